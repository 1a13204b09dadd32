/*
 * Sends a join-table request for one trip to the server and reacts to the outcome on screen.
 * unirteMesa stores the context, trip and device user profile in fields, shows a progress dialog
 * and queues a Basic-auth POST through Volley. getParams and the two listeners read those fields
 * later. On a response, parserJSON turns the "success" field into a result code. Error and repeat
 * codes show a toast. The OK code awards points and replaces the fragment container with
 * ValidateUserActionFragment.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.civiclub.InsertarPuntosCiviclub;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.fragments.user.ValidateUserActionFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnirteMesaRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * Appended to Constants.SERVER_URL to form the request URL.
	 */
	private final String EXTENSION_URL = "unirte_mesa.php";

	private JSONObject mResponseJson;

	/**
	 * These three fields are set on each unirteMesa call and read later by the Volley callbacks. A
	 * second call on the same instance before the first finishes changes what the first request
	 * sends and uses.
	 */
	private Context mContext = null;
	private RowModelUsuario mUser = null;
	private RowModelViaje mRowMiViaje = null;
	
	/**
	 * These codes match the integer carried in the response's "success" field. MESSAGE_ERROR is
	 * also the fallback when parsing fails.
	 */
	private static final int MESSAGE_OK = 1;
	private static final int MESSAGE_ERROR = 0;
	private static final int MESSAGE_REPEAT = 2;
	
	/**
	 * The dialog is static, so all instances share it. A second call replaces the reference, and
	 * both callbacks then dismiss the newest dialog.
	 */
	static ProgressDialog pd = null;

	/**
	 * Método para unirte mesa
	 */
	public void unirteMesa(final Context context, final RowModelViaje rowMiViaje) {

		mContext = context;
		mRowMiViaje = rowMiViaje;
		final RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(context);

		// The email of this profile is sent as the "email" parameter.
		mUser = Utils.gettingUserProfileInDevice(mContext);
		
		// The dialog is shown before the request is queued and is dismissed in both the success
		// and the error listener.
		pd = ProgressDialog.show(context, context.getResources().getString(R.string.please_wait), 
										  context.getResources().getString(R.string.join_table));

		String url = Constants.SERVER_URL + EXTENSION_URL;

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						pd.dismiss();

						// Any value other than 0, 1 or 2 matches no case, so nothing is shown. For
						// example, {"success":"2"} yields MESSAGE_REPEAT and the repeat toast.
						int result = parserJSON(response);

						switch (result) {
						case MESSAGE_ERROR:
							Toast.makeText(mContext, mContext.getResources().getString(R.string.join_table_error), Toast.LENGTH_LONG).show();
							break;
						case MESSAGE_OK:
							
							// INSERTAR CIVIS
							InsertarPuntosCiviclub ipcc = new InsertarPuntosCiviclub();
							// The same code "316" is passed both here and to the fragment below.
							ipcc.insertarCivis(mContext, mUser, "316");

							ValidateUserActionFragment newFragment = ValidateUserActionFragment
									.newInstance("316");
							// This cast requires mContext to be a FragmentActivity; any other
							// Context throws ClassCastException here.
							FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							// Records the shown fragment in BaseActivity's static field.
							BaseActivity.mCurrentFragment = newFragment;
							ft.addToBackStack(null);
							ft.replace(R.id.container_fragmentcontainer,
									newFragment);
							// commitAllowingStateLoss lets the commit go through even after the
							// activity has saved its state, for example when the response arrives
							// while the app is in the background.
							ft.commitAllowingStateLoss();
							break;
						case MESSAGE_REPEAT:
							Toast.makeText(mContext, mContext.getResources().getString(R.string.join_table_repeat), Toast.LENGTH_LONG).show();
							break;
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						pd.dismiss();

						// Any network or HTTP failure gives the same generic server-error toast.
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
					}
				}

		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Builds the Authorization header through the base class helper.
				return createBasicAuthHeader("BASIC_AUTH_USER",
						"BASIC_AUTH_PASSWORD");
			}

			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the body, so these values come from the
				// fields at send time, not at creation time.
				Map<String, String> params = new HashMap<String, String>();

				params.put("origen", mRowMiViaje.getOut());
				params.put("destino", mRowMiViaje.getIn());
				params.put("fecha_ida", mRowMiViaje.getOutDate());
				params.put("hora", mRowMiViaje.getHour());
				params.put("num_pax", mRowMiViaje.getNumPax());
				params.put("email", mUser.getEmail());
				params.put("id_mesa", mRowMiViaje.getIdMesa());
				params.put("num_total_pax", mRowMiViaje.getNumTotalPax());

				return params;
			}
		};
		queue.add(postRequest);
	}

	
	/**
	 * Método para parsear el json de respuesta
	 */
	private int parserJSON(String result) {
		
		// The code stays MESSAGE_ERROR when the body is not JSON or has no "success" key.
		int response = MESSAGE_ERROR;

		try {
			mResponseJson = new JSONObject(result);

			String message = mResponseJson.getString("success");
			
			// getString also coerces numbers, so {"success":1} and {"success":"1"} both give 1,
			// which is MESSAGE_OK.
			response = Integer.parseInt(message);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return response;
	}
}
