/*
 * Deletes a trip on the app's server and then reloads the user's trip list. borrarViaje stores the
 * context, trip and listener, shows a progress dialog, and queues a POST with the email, table id
 * and the old and new passenger totals. The response callback closes the dialog and reads the
 * success code through parserJSON. On success with a listener, it starts
 * ConsultarMisViajesRemoteBBDD for the trip's email. Both the error callback and a non-success
 * code show the same server-error toast.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.server.user.gestiones.ConsultarMisViajesRemoteBBDD;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytrips.MyTripListFragment;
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

@SuppressLint("NewApi")
public class BorrarViajeRemoteBBDD extends BaseServerRemoteBBDD {
	
	private static final int MESSAGE_OK = 1;
	private JSONObject mResponseJson;
	private Context mContext;
	/**
	 * A static field, so it holds the dialog most recently shown by any instance; both callbacks
	 * dismiss whatever it refers to when they run.
	 */
	static ProgressDialog pd = null;
	private final String EXTENSION_URL = "borrar_viaje.php";
	private RowModelViaje mRowViaje;
	/**
	 * May be null; on success the callback then only closes the dialog and does no reload.
	 */
	private MyTripListFragment.OnConsultaMisViajesListener mOnConsultaMisViajes;
	
	public BorrarViajeRemoteBBDD() {
		
	}
	
	public void borrarViaje(Context context, RowModelViaje rowViaje, MyTripListFragment.OnConsultaMisViajesListener onConsultaMisViajes) {
		mContext = context;
		mRowViaje = rowViaje;
		mOnConsultaMisViajes = onConsultaMisViajes;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(context);
		pd = ProgressDialog.show(
				context,
				context.getResources().getString(R.string.please_wait),
				context.getResources().getString(R.string.my_trips_loading));
		String url =Constants.SERVER_URL + EXTENSION_URL;
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, 
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						// Once the trip is gone, the listener gets the user's trips asked again
						if (parserJSON(response) != MESSAGE_OK) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						} else if (mOnConsultaMisViajes != null) {
							RowModelUsuario rowUsuario = new RowModelUsuario();
							// Only the email is filled in, taken from the deleted trip, so the
							// reload asks for that owner's trips.
							rowUsuario.setEmail(mRowViaje.getEmail());
							// The cast requires the context given to borrarViaje to be an Activity
							// whenever a listener is passed; otherwise this throws
							// ClassCastException.
							new ConsultarMisViajesRemoteBBDD().consultarMisViajes((Activity) mContext, rowUsuario, mOnConsultaMisViajes);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
					}
				}) {
				
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return createBasicAuthHeader("YOUR_USER", "YOUR_PASSWORD");
				}
				
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					// Computed when Volley builds the body, not when borrarViaje runs. For
					// example, a total of "5" and a passenger count of "2" send
					// old_num_total_pax=5 and new_num_total_pax=3. Both values must be integer
					// strings, or parseInt throws here.
					String oldNumTotalPax = mRowViaje.getNumTotalPax();
					int newNumTotalPax = Integer.parseInt(mRowViaje.getNumTotalPax()) - Integer.parseInt(mRowViaje.getNumPax());
					params.put("email", mRowViaje.getEmail());
					params.put("id_mesa", mRowViaje.getIdMesa());
					params.put("old_num_total_pax",  oldNumTotalPax);
					params.put("new_num_total_pax", Integer.toString(newNumTotalPax));
					return params;
				}
			};
			queue.add(postRequest);
	}
	
	private int parserJSON(String result) {

		// An answer that can't be read counts as a failure
		int status = 0;
		try {
			mResponseJson = new JSONObject(result);
			String message = mResponseJson.getString("success");
			// For example, {"success":"1"} gives 1, which the callback treats as success. A
			// missing key or a non-JSON body raises JSONException and leaves the result at 0.
			status = Integer.parseInt(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
}
