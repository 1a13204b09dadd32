/*
 * Fetches the app status rows from the server at start-up and gives them to AppManager. initEstado
 * stores the caller's context, activity and listener, then starts a new thread. That thread posts
 * a form request with id=1 through the shared Volley queue and waits up to 10 seconds on a
 * RequestFuture for the reply. The reply is parsed into RowModelEstado rows, which go to
 * AppManager's comparison, together with the listener, and to its server-URL setup. On an error
 * the thread posts a toast and onFinish(true) to the UI thread. mError and the row list are never
 * reset, so each instance serves one check, as InitEstadoLocal arranges.
 */
package com.zalrilio.compartemesaave.server.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.model.RowModelEstado;
import com.zalrilio.compartemesaave.vista.activities.SplashActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InitEstadoRemoteBBDD extends BaseServerRemoteBBDD {


	/**
	 * Value of the success field that marks a reply whose rows should be read.
	 */
	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "init_estado.php";
	private JSONObject mResponseJson;
	private ArrayList<RowModelEstado> stateRemoteArray = new ArrayList<RowModelEstado>();
	private Context mContext;
	private Activity mActivity;
	SplashActivity.OnInitListener mOnInit;
	/**
	 * Seconds runInputStreamRequest waits for the reply before treating it as a timeout.
	 */
	private final int REQUEST_TIMEOUT = 10;
	/**
	 * Set by a request error or a parse failure on the background thread before the UI runnable is
	 * posted, so the UI-thread check sees it.
	 */
	private Boolean mError = false;

	public  InitEstadoRemoteBBDD(){
	}

	public void initEstado(Context context, Activity activity, SplashActivity.OnInitListener onInit) {

		this.mContext = context;
		this.mActivity = activity;
		this.mOnInit = onInit;
		init();
	}


	/**
	 * Sends the request synchronously. The RequestFuture serves as both the success and error
	 * listener, and get() waits on the calling thread, which is why consultarEstado runs off the
	 * main thread. Returns the reply body, or null after calling errorListener on interruption,
	 * Volley failure or timeout. The result reaches the caller only as the return value.
	 */
	public String runInputStreamRequest(int method, String url, Response.Listener<String> response, Response.ErrorListener errorListener) {

		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(mContext);
		RequestFuture<String> future = RequestFuture.newFuture();

		StringRequest request = new StringRequest(Request.Method.POST, url, future, future)	{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return createBasicAuthHeader("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
			}

			@Override
			protected Map<String, String> getParams() {  
				Map<String, String> params = new HashMap<String, String>();  
				// Volley sends these as form fields in the POST body; the status query always asks
				// for id 1.
				params.put("id", "1"); 
				return params;
			}

		};   
		queue.add(request);

		try {
			// Throws TimeoutException after REQUEST_TIMEOUT seconds without a reply; a Volley
			// error arrives wrapped in ExecutionException.
			return future.get(REQUEST_TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.e("ERRROR", "Retrieve cards api call interrupted.");
			errorListener.onErrorResponse(new VolleyError(e));
		} catch (ExecutionException e) {
			Log.e("ERRROR", "Retrieve cards api call failed.", e);
			errorListener.onErrorResponse(new VolleyError(e));
		} catch (TimeoutException e) {
			Log.e("ERRROR", "Retrieve cards api call timed out.", e);
			errorListener.onErrorResponse(new VolleyError(e));
		}
		return null;
	}

	/**
	 * Does nothing for a null reply. When success reads as 1, whether sent as the number 1 or the
	 * string "1", it adds one row for each element of estado.estado_array, so an array of two
	 * objects adds two rows. For any other success value no rows are added, but AppManager is
	 * still called. A missing key or a non-numeric id throws JSONException, which sets mError and
	 * skips the AppManager calls.
	 */
	private void parserJSON(String result){

		try {
			if(result != null){

				mResponseJson = new JSONObject(result);
				if(Integer.parseInt(mResponseJson.getString("success")) == MESSAGE_OK){
					JSONObject estado = mResponseJson.getJSONObject("estado");
					JSONArray jsonEstadoArray = estado.getJSONArray("estado_array");

					for(int i=0; i < jsonEstadoArray.length();i++){
						RowModelEstado rowEstado = new RowModelEstado();

						JSONObject childJSONObject = jsonEstadoArray.getJSONObject(i);
						int id = childJSONObject.getInt("id");
						String mensaje = childJSONObject.getString("mensaje");
						String pruebas = childJSONObject.getString("url_servidor_pru");
						String pre = childJSONObject.getString("url_servidor_pre");
						String produccion = childJSONObject.getString("url_servidor_pro");
						String version = childJSONObject.getString("version_app");
						String version_ciudades = childJSONObject.getString("version_ciudades");
						int sistema_operativo  = childJSONObject.getInt("id_sistema_operativo");

						rowEstado.setId(id);
						rowEstado.setMensaje(mensaje);
						rowEstado.setUrl_servidor_pru(pruebas);
						rowEstado.setUrl_servidor_pre(pre);
						rowEstado.setUrl_servidor_pro(produccion);
						rowEstado.setVersion_app(version);
						rowEstado.setVersion_ciudades(version_ciudades);
						rowEstado.setSistema_operativo(sistema_operativo); 

						stateRemoteArray.add(rowEstado);
					}	 
				}
				AppManager appManager = AppManager.getInstance();
				// Both calls get the same list, which is empty when success was not 1.
				appManager.compareEstadoLocalVSRemoto(stateRemoteArray,mOnInit);
				appManager.configureServerUrl(stateRemoteArray);
			}
		} catch (JSONException e) {
			mError = true;
			e.printStackTrace();
		}
	}

	/**
	 * Moves consultarEstado off the caller's thread because it blocks on the network future.
	 */
	protected void init() {
		// Create the Runnable
		Runnable r = new Runnable() {

			@Override
			public void run() {
				consultarEstado();
			}

		};

		// Execute the runnable in a background thread
		performOnBackgroundThread(r);
	}

	/** Uses a Thread object to execute a Runnable in a background thread. */
	public static Thread performOnBackgroundThread(final Runnable runnable) {
		// A bare thread with no pool; it is returned already started, so the caller may join it.
		final Thread t = new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}

	/**
	 * Runs on the background thread in three steps: fetch, parse, then post the error check to the
	 * UI thread. onFinish is called here only on error; on success the listener is only passed on
	 * to AppManager.
	 */
	private void consultarEstado() {

		String url="https://www.server.example/app_server/01produccion/init_estado.php";
		String response = runInputStreamRequest(Request.Method.POST, url, 
				new Response.Listener<String>() {


			@Override
			public void onResponse(String response) {
				parserJSON(response);
			}


		}, 
		new Response.ErrorListener() {


			@Override
			public void onErrorResponse(VolleyError error) {
				// Called directly from runInputStreamRequest's catch blocks, so mError is set
				// before parserJSON and the UI post run.
				mError = true;
				Log.d("Error.Response", error.toString());


			}
		} );
		// A null reply makes this a no-op, so after a request error only the UI step below reacts.
		parserJSON(response);


		// Toast and the listener need the UI thread, so mActivity must be non-null and still able
		// to run the posted task.
		mActivity.runOnUiThread(new Runnable(){
			public void run() { 
				if(mError){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
					// true is passed only on this error path.
					mOnInit.onFinish(true);
				} 
			} 
		}); 
	}

	
}
