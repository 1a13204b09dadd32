/*
 * Sends the user's id and email as a POST to the delete endpoint and reports the outcome only as a
 * toast, with no callback to the caller. borrarUsuario stores the application context and both
 * values in fields and queues the request. On response, parserJSON reads the numeric "success"
 * flag and picks the toast.
 */
package com.zalrilio.compartemesaave.server.user;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Borra el usuario (id + email) del servidor. La pantalla no espera: cierra la sesión y borra
 * los datos locales a la vez, así que aquí solo hay un toast con el resultado.
 */
public class BorrarUsuarioRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * Value of the response's "success" field that counts as deleted; any other number shows the
	 * generic server error.
	 */
	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "borrar_usuario.php";
	private Context mContext;
	private String mId;
	private String mEmail;

	public void borrarUsuario(Activity activity, RowModelUsuario row) {

		// The application context is kept rather than the activity, so the callbacks can still
		// show toasts after the activity has finished.
		mContext = activity.getApplicationContext();
		// Se copian ahora: los datos locales se borran justo después de esta llamada
		mId = nvl(row.getId());
		mEmail = nvl(row.getEmail());
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", mId);
		params.put("email", mEmail);
		StringRequest postRequest = postRequest(EXTENSION_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parserJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
					}
				});
		// 10 second timeout, zero retries, backoff multiplier 1.0: a timed-out delete ends in the
		// error toast and is not sent again.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
		queue.add(postRequest);
	}

	private void parserJSON(String result) {

		try {
			JSONObject responseJson = new JSONObject(result);
			// getString turns a numeric success into text before parseInt; a missing key or a
			// non-numeric value jumps to the catch, where the user sees nothing.
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				Toast.makeText(mContext, "Usuario borrado", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
