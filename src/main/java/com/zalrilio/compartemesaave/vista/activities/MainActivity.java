package com.zalrilio.compartemesaave.vista.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.commons.DownloadBitmapAsyncTask;
import com.zalrilio.compartemesaave.modelo.commons.GestorTareasPendientes;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.server.user.InsertarUsuarioRemoteBBDD;
import com.zalrilio.compartemesaave.server.user.LoginUsuarioRemoteBBDD;
import com.zalrilio.compartemesaave.vista.fragments.WONOWOWebViewFragment;
import com.zalrilio.compartemesaave.vista.fragments.help.HelpFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytickets.MyTicketsListFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytrips.MyTripListFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.main.TravelMainViewPager;
import com.zalrilio.compartemesaave.vista.fragments.user.LoginUserDialogFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.RegisterUserFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Main screen that hosts the fragment container and the navigation drawer. It also receives
 * Facebook session state changes through call(), because it implements Session.StatusCallback.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements Session.StatusCallback {

	/*** Facebook ***/
	private UiLifecycleHelper elFacebookLifeCycleHelper;
	/**
	 * Kept so that initFB() can pass the restored state to UiLifecycleHelper.onCreate().
	 */
	private Bundle mSavedInstanceState;
	
	/****View Navigation Drawer***/
	private ImageView mImage_profile_navigation;
	private LinearLayout mView_no_login;
	private TextView mUser_name_navigation;
	private TextView mBtnInitSession;
	private TextView mBtnRegister;
	private TextView mBtn_closeSession;

	/*** Context and activity ***/
	private Context mContext;
	private ActionBarActivity mActivity;
	private ProgressDialog dialogLoginFB;
	
	/*** Para TAREAS PENDIENTES (tras recibir respuesta de FB) ***/
	private GestorTareasPendientes lasTareasPendientes = new GestorTareasPendientes();

	/* Gestor de fragments */
	private FragmentManager fm;
	/**
	 * Static, so its value is shared by every instance of this activity. It is read back from the
	 * "level" key on recreation and passed to the newInstance factories.
	 */
	public static int mStackLevel = 0;
	private FragmentTransaction ft;

	/**
	 * Set by facebookLogin(). When the /me request completes, true logs the user in remotely and
	 * false registers them remotely.
	 */
	private boolean mCallFromLoginDialog;

	/**
	 * Shared by the three drawer buttons. Every handled button closes the drawer after its action.
	 */
	View.OnClickListener navigationDrawerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_inicia_sesion:
			iniciarSesion();
			mDrawerLayout.closeDrawer(mDrawer);
			break;

		case R.id.btn_registrar:
			register();
			mDrawerLayout.closeDrawer(mDrawer);
			break;

		// cerrarSesion() does not touch the drawer views, so the guest state is set here directly.
		// This makes the drawer show it at once.
		case R.id.btn_close_sesion:
			cerrarSesion(true);
			
			mView_no_login.setVisibility(View.VISIBLE);
			mBtn_closeSession.setVisibility(View.GONE);
			mDrawerLayout.closeDrawer(mDrawer);
			
			break;

		default:
			break;
		 }

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Analytics
		GoogleAnalyticsApp application =
		(GoogleAnalyticsApp) getApplication();
		// Get the app's shared tracker instance
		Tracker t = application.getTracker
		(GoogleAnalyticsApp.TrackerName.APP_TRACKER); // Send a screen view
		t.setScreenName("Home-Android");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		mContext = this;
		mActivity = this;

		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		// App
		AppManager app = AppManager.getInstance();
		app.setmActivity(mActivity);
		app.setmContext(mContext);

		// Comprobar conectividad wifi/red-movil
		Utils.comprobarConectividad(getApplicationContext());
		
		// Configuracion del navigation drawer
	    configViewsNavigationDrawer();

		// The initial fragment is created and pushed only on a fresh start. On recreation the stack
		// level is read back, and the fragment manager and the restored initial fragment taken.
		if (savedInstanceState == null) {
			// Inicializar el fragment principal
			BaseFragment newFragment = TravelMainViewPager.newInstance();

			// onBackPressed() compares mCurrentFragment with this reference by identity to decide
			// whether to finish. Every navigation method must update mCurrentFragment.
			mCurrentFragment = newFragment;
			mInitialFragment = newFragment;
			
			// Añadir fragment en la pila
			fm = getSupportFragmentManager();
			ft = fm.beginTransaction();
			ft.addToBackStack("main");
			// Mostrar el fragment
			ft.replace(R.id.container_fragmentcontainer, newFragment, "main").commit();
		} else {
			// Pila
			mStackLevel = savedInstanceState.getInt("level");
			fm = getSupportFragmentManager();
			// The initial fragment is now the one restored under its tag, not the old instance
			BaseFragment restored = (BaseFragment) fm.findFragmentByTag("main");
			if (mCurrentFragment == mInitialFragment) {
				mCurrentFragment = restored;
			}
			mInitialFragment = restored;
		}
		
		// FB
		mSavedInstanceState = savedInstanceState;
		// initFB() closes any active Facebook session, so each launch starts without an open
		// Facebook session.
		initFB();	
	}
	
	/* ***********************************************************************
	 *       SE GESTIONAN LOS ITEM CLICK Y SE LLAMAN A SUS METODOS
	 * ***********************************************************************/
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The drawer toggle consumes the home/up tap before the menu items are checked.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.menu_action_profile:
			profile();
			return true;
		case R.id.menu_action_my_trips:
			myTripsList();
			return true;
		case R.id.menu_action_my_tickets:
			myTicketsList();
			return true;
		case R.id.menu_action_promo:
			promo();
			return true;
		case R.id.menu_action_logout:
			cerrarSesion(true);
			return true;
		case R.id.menu_item_share:
			share();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	// Share
	private void share() {
		
		String shared_message = getResources().getString(R.string.shared_message);
		String direccion = getResources().getString(R.string.url_google_play);

		// No separator is inserted, so any space between the message and the store address has to
		// come from the string resources.
		String message = shared_message + direccion;

		Intent shared = new Intent(Intent.ACTION_SEND);
		shared.setType("text/plain");
		shared.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(shared, getResources().getString(R.string.shared_by)));

	}

	/**
	 * Shows the login DialogFragment under the tag "login".
	 */
	private void iniciarSesion() {

		FragmentActivity activity = (FragmentActivity) mContext;
		
		// Create and show the dialog.
		LoginUserDialogFragment newFragment = LoginUserDialogFragment.newInstance("login", -1,  null);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.commitAllowingStateLoss();
		newFragment.show(fm, "login");
	}

	/**
	 * Same pattern as the other menu destinations: replace the container, push a named back-stack
	 * entry and record the current fragment for onBackPressed().
	 */
	private void profile() {

		// Inicializar el fragment 
		BaseFragment newFragment = ProfileUserFragment.newInstance(mStackLevel);

		mCurrentFragment = newFragment;
		
		// Añadir fragment en la pila
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.addToBackStack("profile");
		
		// Mostrar el fragment
		ft.replace(R.id.container_fragmentcontainer, newFragment).commit();

	}
	
	private void myTripsList() {

		// Inicializar el fragment 
		BaseFragment newFragment = MyTripListFragment.newInstance(mStackLevel);

		mCurrentFragment = newFragment;
		
		// Añadir fragment en la pila
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.addToBackStack("mytrips");
		
		// Mostrar el fragment
		ft.replace(R.id.container_fragmentcontainer, newFragment).commit();
	}
	
	private void myTicketsList() {

		// Inicializar el fragment 
		BaseFragment newFragment = MyTicketsListFragment.newInstance(mStackLevel);

		mCurrentFragment = newFragment;
		
		// Añadir fragment en la pila
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.addToBackStack("mytickets");
		
		// Mostrar el fragment
		ft.replace(R.id.container_fragmentcontainer, newFragment).commit();

	}
	
	private void help() {
		
		// Inicializar el fragment 
		BaseFragment newFragment = HelpFragment.newInstance(mStackLevel);

		mCurrentFragment = newFragment;
		
		// Añadir fragment en la pila
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.addToBackStack("help");
			
		// Mostrar el fragment
		ft.replace(R.id.container_fragmentcontainer, newFragment).commit();
	}
	
	private void promo() {
		
			// Inicializar el fragment 
			BaseFragment newFragment = WONOWOWebViewFragment.newInstance();
			 
			mCurrentFragment = newFragment;
			
			// Añadir fragment en la pila
			fm = getSupportFragmentManager();
			ft = fm.beginTransaction();
			ft.addToBackStack("promo_wonowo");
			
			// Mostrar el fragment
			ft.replace(R.id.container_fragmentcontainer, newFragment).commit();
	}
	
	/**
	 * Pushed with no back-stack name but tagged "REGISTRO". commitAllowingStateLoss() lets it run
	 * after state is saved, at the cost of the change possibly not surviving a restore.
	 */
	private void register() {
		
		FragmentActivity activity = (FragmentActivity) mContext;

		RegisterUserFragment newFragment;
		FragmentManager fm;
		FragmentTransaction ft;
		
		// Create and show the fragment.
		newFragment = RegisterUserFragment.newInstance("REGISTRO");
		mCurrentFragment = newFragment;
		fm = activity.getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.addToBackStack(null);
		ft.replace(R.id.container_fragmentcontainer, newFragment, "REGISTRO");
		ft.commitAllowingStateLoss();
	}
	
	/* GESTION DEL BOTON DE NAVEGACION ****************************************** */
	@Override
	public void onBackPressed() {
		
		// With no current fragment the press is ignored. On the initial fragment the app closes.
		// Otherwise one of the detail fragments can claim the press through allowBackPressed(); if
		// none does, the initial fragment is shown again.
		if (mCurrentFragment != null) {
			// Si pulsamos atras el current fragment es el inicial. Cerrar la app.
			if (mCurrentFragment == mInitialFragment) {
				this.finish();
			} else {
				// Si el fragment necesita atras se ejecuta el metodo.
				// Comprobar que fragment necesita el metodo
				BaseFragment fragmentTrain = (BaseFragment) getSupportFragmentManager()
						.findFragmentByTag("trip_detail");
				BaseFragment fragmentTicket = (BaseFragment) getSupportFragmentManager()
						.findFragmentByTag("ticket_detail");
				BaseFragment fragmentCar = (BaseFragment) getSupportFragmentManager()
						.findFragmentByTag("ticket_car_detail");
				BaseFragment fragmentWebViewBlablacar = (BaseFragment) getSupportFragmentManager()
						.findFragmentByTag("ticket_car_webview");
				BaseFragment fragmentWebViewTrenHub = (BaseFragment) getSupportFragmentManager()
						.findFragmentByTag("ticket_trenhub_webview");
							
				 
				// Si alguno de estos fragments usan backpressed
				if ((fragmentTrain != null && fragmentTrain
						.allowBackPressed(fragmentTrain.getTag())) || 
					(fragmentTicket != null && fragmentTicket
							.allowBackPressed(fragmentTicket.getTag())) ||
					(fragmentCar != null && fragmentCar
							.allowBackPressed(fragmentCar.getTag())) ||
					(fragmentWebViewTrenHub != null && fragmentWebViewTrenHub
							.allowBackPressed(fragmentWebViewTrenHub.getTag())) ||
					(fragmentWebViewBlablacar != null && fragmentWebViewBlablacar
							.allowBackPressed(fragmentWebViewBlablacar.getTag()))) {
					// Pops only when one of the tagged detail fragments is present and accepts the
					// back press.
					fm.popBackStack();
				} else {
					// Si no es ninguno de ellos
					// Cargar de nuevo el fragment inicial
					FragmentTransaction ft = fm.beginTransaction();
					// This path replaces the container without popping, so earlier back-stack
					// entries stay on the stack.
					mCurrentFragment = mInitialFragment;
					ft.replace(R.id.container_fragmentcontainer,
							mInitialFragment).commit();
				}

			}
		}
	}
	
	/* 
	 * METODOS DEL CICLO DE VIDA DEL ACTIVITY
	 * **************************************************************************
	 */
	@Override
	protected void onStart() { /** para google analytics */
		super.onStart();
		// Paired with reportActivityStop() in onStop().
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// FB
		if (elFacebookLifeCycleHelper != null) {
			elFacebookLifeCycleHelper.onResume();
		}
			
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// FB
		elFacebookLifeCycleHelper.onPause();
	}
	
	@Override
	protected void onStop() { /** para google analytics */
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		
		// Pending tasks run when the activity stops as well as on every session state change.
		lasTareasPendientes.ejecutarTareas();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// FB
		elFacebookLifeCycleHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		// Forwards the result to the active Facebook session so that a login started by
		// openActiveSession() can complete.
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);

	}//onActivityResult

	
	/* ***********************************************************************
	 *       FACEBOOK ****************************************************
	 * **********************************************************************/
	private void initFB() { // inicializacion
		// FB
		elFacebookLifeCycleHelper = new UiLifecycleHelper(this, this);
		// The helper must get onCreate() with the saved state. It also gets onResume(), onPause()
		// and onDestroy() from the matching lifecycle methods.
		elFacebookLifeCycleHelper.onCreate(mSavedInstanceState);
	
		// Prevenir primer acceso desde FB
		cerrarSesionAlInicio();			
	}

	
	/**
	 * Runs on every session state change. It refreshes the user through /me when a session is
	 * open, then runs the pending tasks.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) { // se ejecuta al cambiar el estado de la sesion
		Log.d("appdev.call", "CAMBIO DE ESTADO a=" + state.name() +
				", sesion abierta=" + state.isOpened());
		
		actualizarVentanita();
		
		lasTareasPendientes.ejecutarTareas();
	}
	
	
	/**
	 * Cierra la sesión activa de Facebook y vacía las tareas pendientes
	 */
	public void cerrarSesionAlInicio() { 
	
		// Prevenir primer acceso desde FB
		Session laSesion = Session.getActiveSession();
		// Closing the session discards the pending tasks as well.
		if (laSesion != null) {
			laSesion.close();  //ojo, con esto asumo que cualquier tarea pendiente se pierde
			lasTareasPendientes.vaciar();
		}
	
	}
	
	/**
	 * @param showToast 
	 * Cierra sesion en Facebook y
	 * actualiza las distintas ventanitas de los usuarios
	 */
	public void cerrarSesion(boolean showToast) {
		  
		if (showToast) {
			Toast.makeText(this, getResources().getString(R.string.message_session_close), Toast.LENGTH_LONG).show();			
		}
		
	    // Volver al inicial
		FragmentTransaction ft = fm.beginTransaction();
		mCurrentFragment = mInitialFragment;
		ft.replace(R.id.container_fragmentcontainer, mInitialFragment).commit();
		
		// Actualizar sharedpreferences login
		Utils.putDataSharedPreferences(mContext, "login", "NO");
		Utils.putDataSharedPreferences(mContext, "profile_image", null);
		
		// Actualizar actionbar menu
		mActivity.supportInvalidateOptionsMenu();
		
	    // cerrar sesion en FB
		Session laSesion = Session.getActiveSession();
		if (laSesion != null) {
			laSesion.close();  //ojo, con esto asumo que cualquier tarea pendiente se pierde
			lasTareasPendientes.vaciar();
		}
	}//cerrarSesion

	
	/**
	 * @return Session activa y abierta, o null si no la hay
	 */
	private Session getLaSesion() { // cogemos la segura
		
		Session laSesion = Session.getActiveSession();
				
		// A session that exists but is not open counts the same as no session.
		if (laSesion == null || !laSesion.isOpened()) { // null
			laSesion = null;
		}
			
		return laSesion;
	}//getLaSesion
	
	
	
	// ********************************************************** //
	// ** Flujo principal de login (se ejecuta desde la activity
	// ********************************************************** //
	/**
	 * Logueamos a la aplicación mediante FB sin más
	 */
	public void facebookLogin(boolean callFromLoginDialog) {

		// guardamos para saber desde donde se llama
		mCallFromLoginDialog = callFromLoginDialog;

		// Desde el dialogo de login se cierra la sesion previa
		if (mCallFromLoginDialog) {
			cerrarSesionAlInicio();
		}
		
		// Dismissed in the /me callback. It is cancelable so the user can leave it if that
		// callback never arrives.
		dialogLoginFB = ProgressDialog.show(this, "",
				"Conectando con Facebook. Espere por favor...", true);
		dialogLoginFB.setCancelable(true);
		
		Utils.comprobarConectividad(this);
		
		Session laSesion = getLaSesion();
		
		// A new session is requested only when none is open. It asks for the "email" read
		// permission and registers this activity as the status callback. An open session (e.g. after a
		// refused Facebook login) is asked for /me at once.
		if (laSesion == null) {
			Log.d("appdev.hacerLogin()","hacerLogin(): voy a hacer login en Facebook");
			
			try {
        		// With allowLoginUI set to true this may show the Facebook login screen. Its
        		// result arrives through onActivityResult().
        		Session.openActiveSession(this, true, Arrays.asList("email"), this);  
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	Log.d("appdev.hacerLogin()","hacerLogin(): ya he pedido el login (openActiveSession())");
		} else {
			actualizarVentanita();
		}
	}//facebookLogin

	

	/*
	 * Si hay una sesion de Facebook abierta, pide /me y con los datos
	 * del usuario lo loguea o lo registra en remoto
	 */
	private void actualizarVentanita() {

		Log.d("appdev.actualizarVentanita","empiezo");

		// y buscamos una FbSession segura
		Session laSesion = getLaSesion();

		if (laSesion == null) {
			Log.d("appdev.actualizarVentanita","no hay sesion,deshabilito");
		}
		else { //laSesion OK
			Log.d("appdev.actualizarVentanita","hay sesion habilito y hago resquest a /me");

				//buscamos nuestra informacion
				Request.newMeRequest(laSesion, new Request.GraphUserCallback() {
					
					@Override
					public void onCompleted(GraphUser usuario, Response respuesta) {
						
						Log.d("appdev.actualizarVentana()","request a /me terminado");
						
                		// A null user means /me returned no profile. The dialog is dismissed and
                		// the session is closed with a toast.
                		if (usuario != null) {

                			String user_id = usuario.getId();
                			String user_name = usuario.getFirstName();
                			String user_surname = usuario.getLastName();
                			String user_gender = (String)usuario.getProperty("gender");
                			String user_email = (String)usuario.getProperty("email");

                			// Descargar imagen profile
                			ArrayList<String> arrayList = new ArrayList<String>();
                			// The Facebook id is placed in the Graph picture path, and type=large
                			// asks for the large size.
                			arrayList.add("https://graph.facebook.com/" + user_id + "/picture?type=large");
                			
                			DownloadBitmapAsyncTask dbasyntask = new DownloadBitmapAsyncTask(mContext,DownloadBitmapAsyncTask.PROFILE_IMAGE);
                			dbasyntask.execute(arrayList);
                			
                			RowModelUsuario row = new RowModelUsuario();
                			
                			// Only "male" and "female" are mapped, ignoring case. Any other value,
                			// or none, leaves genero unset.
                			if("male".equalsIgnoreCase(user_gender))
                				row.setGenero("Hombre");
                			else if("female".equalsIgnoreCase(user_gender))
                				row.setGenero("Mujer");
                								
                			row.setNombre(user_name);
                			row.setApellidos(user_surname);
                			row.setEmail(user_email);
                			
                			// true means a remote login with the basic profile. false means a
                			// remote registration marked as Facebook, Android, with the Facebook
                			// id kept for the profile image.
                			if(mCallFromLoginDialog){
                			
	                			// Logueo remoto
	                			LoginUsuarioRemoteBBDD.loguearUsuario(mActivity, null,row);
                			}
                			else
                			{
	    					      	// Registro remoto
	    					    	row.setRegistrado("SI");
	    					    	row.setTipoDeRegistro("FACEBOOK");
	    					     	row.setOperatingSystem("ANDROID");
	    					     	row.setProfileImageIDFB(user_id);
	                				InsertarUsuarioRemoteBBDD.registrarUsuario(mContext,mActivity,row);
                			}
                				
                			// Quitar el progressdialog de carga
                			if (dialogLoginFB != null) {
                				dialogLoginFB.dismiss();
                			}
                		}
                		else {
                			Log.d("appdev.actualizarVentana","request a /me terminado pero usuario es null");
                			
                			// Quitar el progressdialog de carga
                			if (dialogLoginFB != null) {
                				dialogLoginFB.dismiss();
                			}
                			
                			cerrarSesion(true);
                		}

					}
                }).executeAsync();
		}//el else de si hay sesion
		
	}//actualizarVentanita

    private void configViewsNavigationDrawer() {
    	
		// These drawer fields belong to BaseActivity and must be set before configDrawerLayout()
		// uses them.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawer = (RelativeLayout) findViewById(R.id.navigation_drawer_layout);
        
        // Views
        mUser_name_navigation = (TextView) findViewById(R.id.user_name_navigation);
        mImage_profile_navigation = (ImageView) findViewById(R.id.image_profile_navigation);
    	mView_no_login = (LinearLayout) findViewById(R.id.view_no_login);
		
			// TextView
		mBtnInitSession = (TextView) findViewById(R.id.btn_inicia_sesion);
		mBtnInitSession.setOnClickListener(navigationDrawerListener);
	
			mBtnRegister = (TextView) findViewById(R.id.btn_registrar);
			mBtnRegister.setOnClickListener(navigationDrawerListener);
			
		mBtn_closeSession = (TextView) findViewById(R.id.btn_close_sesion);
		mBtn_closeSession.setOnClickListener(navigationDrawerListener);
				
    	configDrawerLayout();
	
    }

	/**
	 * The adapter is chosen from the current login state. isLoginConfigureViews() then sets it
	 * again along with the header views.
	 */
	protected void configDrawerLayout() {
    
		// Merger Adapters
     	MergeAdapter mergerAdapter = mergingAdapters(Utils
				.usuarioLogueado(getApplicationContext()));
		mDrawerList.setAdapter(mergerAdapter);
			
		// Item Click Listener
		mDrawerList.setOnItemClickListener(this);
		
		// Diferentes vista si el usuario está logueado
	    isLoginConfigureViews();
		
		// ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_navigation_drawer_margin, /* Custom Nav Drawer Icon */
		R.string.drawer_open, /* "open navigation drawer" description */
		R.string.drawer_close /* "close navigation drawer" description */
		) {

			// Both drawer events refresh the login views, so a login or logout made elsewhere
			// shows the next time the drawer moves.
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(getTitle());
				isLoginConfigureViews();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				String open_drawer = "Seleccione opcion";
				getSupportActionBar().setTitle(open_drawer);
				isLoginConfigureViews();
			}
		};

		// Set Drawer Layout
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	/**
	 * Reads the login state on every call. A logged-in user gets the name and image from shared
	 * preferences; otherwise a fixed guest label and the default icon are shown.
	 */
	private void isLoginConfigureViews() {
		
		// Diferentes vista si el usuario está logueado
		if (Utils.usuarioLogueado(getApplicationContext())) {

			// Actualizar el menu
			mDrawerList.setAdapter(mergingAdapters(true));

			// Obtenemos los datos del shared prefences
			// User name
			mUser_name_navigation.setText(Utils.getDataSharedPreferences(
					getApplicationContext(), "nombre"));

			// User Image = FACEBOOK
			mImage_profile_navigation.setImageBitmap(Utils
					.getImageSharedPreferences(getApplicationContext(),
							"profile_image"));

			// Actualizar el menu
			mView_no_login.setVisibility(View.GONE);
			mBtn_closeSession.setVisibility(View.VISIBLE);
		} else {

			mDrawerList.setAdapter(mergingAdapters(false));

			// Text views no login
			mUser_name_navigation.setText("Usuario invitado");
			mImage_profile_navigation.setImageResource(R.drawable.ic_userbasic);

			// Views no login
			mView_no_login.setVisibility(View.VISIBLE);

			// Button Close
			mBtn_closeSession.setVisibility(View.GONE);
		}

	}
	
}//MainActivity
