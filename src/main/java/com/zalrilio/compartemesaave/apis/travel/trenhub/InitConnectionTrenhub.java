package com.zalrilio.compartemesaave.apis.travel.trenhub;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Clase para recuperar la session del user connection trenhub
 * 
 */
public class InitConnectionTrenhub extends BaseServerRemoteBBDD {
	
	private JSONObject mResponseJson;
	
	private Context mContext = null;
	
	/**
	 * Método para recuperar la session del servicio de TRENHUB
	 */
	public void getSessionTrenhub(final Context context) {
		
		mContext  = context;
		
		final RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(mContext);
		
		String url = Constants.SERVER_URL + "TrenHub/trenHub_getSession.php";

		// The POST sends no parameters.
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						parserJSON(response);
						
					}
				},
				
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// The raw error text is shown to the user. Nothing is stored, so any
						// previous session stays in place.
						Toast.makeText(mContext, error.toString(), Toast.LENGTH_LONG).show();

						Log.d("Error.Response", error.toString());
					}
				}
				
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// The map is empty, so no authentication or content-type header is added here.
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}
		};

		queue.add(postRequest);

	}
	
	/**
	 * Método para tratar la respuesta que devuelve el servidor, que es la session
	 */
	private void parserJSON(String result) {

		// GUARDAR LA SESSION EN EL DISPOSITIVO
		// The whole body is stored unparsed as the session, whitespace included, and an empty body
		// is stored as it is.
		saveSessionTrenHubInDevice(result);
		
	}
	
	/**
	 * Método para guardar la session de TRENHUB en el dispositivo. 
	 * Utilizaremos el método putDataSharedPreferences() de Utils pasándole la 
	 * key que servirá para identificarla en las shared preferences y el valor a grabar.
	 */
	private void saveSessionTrenHubInDevice(String session) {

		// This overwrites the session kept under this key on every successful response.
		Utils.putDataSharedPreferences(mContext, "TRENHUB_SESSION", session);
	}
}
