/*
 * Shows a dialog with no title where the user can log in by email and password, log in with
 * Facebook, skip, or go to registration. newInstance packs a tag, an integer and a listener into
 * the arguments, and onCreate reads them back into fields. onCreateView inflates the layout, wires
 * every clickable view to one shared click listener and caches the host activity. Each click first
 * hides the soft keyboard. It then either dismisses the dialog and hands off to the host
 * MainActivity, sends the credentials to the remote login call, or replaces the main container
 * with the registration screen.
 */
package com.zalrilio.compartemesaave.vista.fragments.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.server.user.LoginUsuarioRemoteBBDD;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.travel.main.TravelMainSearchPagerFragment;

@SuppressLint("ValidFragment")
public class LoginUserDialogFragment extends DialogFragment {

	private TextView buttonLoginEmail;
	private TextView buttonLoginFB;
	private TextView button_skip_login;
	private EditText editTextLoginEmail;
	private EditText editTextLoginPass;

	private String mTag;
	private int mTag_oneway_return;
	private TravelMainSearchPagerFragment.OnIniciarSesionListener mOnIniciarSesionListener;

	private Context mContext;
	private ActionBarActivity mActivity;
	private String mEmail;
	private String mPass;
	private TextView mLogin_register_text;

	/**
	 * One listener serves all four clickable views and picks the action from the view id; any
	 * other id falls through to the empty default.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before every action, so it is already closed when the dialog
			// is dismissed or the screen is replaced.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			switch (v.getId()) {
			case R.id.button_login_fb:
				loginFB();
				break;
			case R.id.button_login_user_email:
				loginEmail();
				break;
			case R.id.button_skip_login:
				// Skipping passes the stored integer argument to the caller's listener, when one
				// was supplied, and then closes the dialog.
				if (mOnIniciarSesionListener != null)
					mOnIniciarSesionListener.onSkipListener(mTag_oneway_return);
				getDialog().dismiss();
				break;
			case R.id.login_register_text:
				register();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The listener is stored with putSerializable, so any listener passed here must be
	 * Serializable; onCreate reads all three values back under the same keys.
	 */
	public static LoginUserDialogFragment newInstance(String tag,
			int tag_oneway_return,
			TravelMainSearchPagerFragment.OnIniciarSesionListener onIniciarSesionListener) {
		LoginUserDialogFragment f = new LoginUserDialogFragment();
		Bundle args = new Bundle();
		args.putString("tag", tag);
		args.putInt("tag_oneway_return", tag_oneway_return);
		args.putSerializable("listener", onIniciarSesionListener);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = getArguments().getString("tag");
		mTag_oneway_return = getArguments().getInt("tag_oneway_return");
		mOnIniciarSesionListener = (TravelMainSearchPagerFragment.OnIniciarSesionListener) getArguments()
				.getSerializable("listener");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.login_user_dialog, container, false);
		configViews(v);
		// The context and the activity are cached here and read only by click handlers, which
		// cannot fire before this view exists; the cast requires the host to be an
		// ActionBarActivity.
		mContext = getActivity().getApplicationContext();
		mActivity = (ActionBarActivity) getActivity();

		return v;
	}

	private void configViews(View v) {
		// The title is removed here because onCreateView runs before the dialog gets its content
		// view, and requestWindowFeature only works before that point.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		buttonLoginFB = (TextView) v.findViewById(R.id.button_login_fb);
		buttonLoginEmail = (TextView) v
				.findViewById(R.id.button_login_user_email);
		button_skip_login = (TextView) v.findViewById(R.id.button_skip_login);
		button_skip_login.setOnClickListener(onClickListener);
		buttonLoginEmail.setOnClickListener(onClickListener);
		buttonLoginFB.setOnClickListener(onClickListener);

		editTextLoginEmail = (EditText) v.findViewById(R.id.login_email);
		editTextLoginPass = (EditText) v.findViewById(R.id.login_pass);
		
		mLogin_register_text = (TextView) v.findViewById(R.id.login_register_text);
		mLogin_register_text.setOnClickListener(onClickListener);

	}

	/**
	 * The dialog closes first. The host must be a MainActivity or the cast throws, and it runs the
	 * Facebook flow with true; the registration screen calls the same method with false.
	 */
	private void loginFB() {
		getDialog().dismiss();
		((MainActivity)getActivity()).facebookLogin(true);
	}

	private void loginEmail() {
		mEmail = editTextLoginEmail.getText().toString();
		mPass = editTextLoginPass.getText().toString();
		// Only completely empty fields are rejected; input made only of spaces still goes to the
		// remote call.
		if (mEmail.equalsIgnoreCase("") || mPass.equalsIgnoreCase("")) {
			Toast.makeText(mContext, "Debe rellenar todos los campos",
					Toast.LENGTH_SHORT).show();
		} else
			loguearUsuario();
	}

	private void loguearUsuario() {

		RowModelUsuario row = new RowModelUsuario();
		row.setEmail(mEmail);
		row.setContraseña(mPass);
		// The request carries only email and password, and this dialog is passed along with the
		// activity to the remote login call.
		LoginUsuarioRemoteBBDD.loguearUsuario(mActivity, this, row);
	}
	
    private void register() {
    	getDialog().dismiss();
		// The dialog is dismissed before the container is replaced; mActivity is the activity
		// cached in onCreateView.
		RegisterUserFragment newFragment = RegisterUserFragment.newInstance("REGISTRO");
			FragmentManager fm = mActivity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The transaction goes on the back stack so Back undoes the replace.
			// commitAllowingStateLoss avoids the exception a plain commit throws once the activity
			// has saved its state.
			ft.addToBackStack(null);
			BaseActivity.mCurrentFragment = newFragment;
			ft.replace(R.id.container_fragmentcontainer, newFragment, "REGISTRO");
			ft.commitAllowingStateLoss();
	}

}
