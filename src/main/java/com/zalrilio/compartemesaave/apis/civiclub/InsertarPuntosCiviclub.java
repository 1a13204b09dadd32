/*
 * Posts the user's email and an action code to the points endpoint as form parameters. When the
 * answer's success is 1, it shows a toast with the new total. Nothing is returned to the caller,
 * and failures only reach the log.
 */
package com.zalrilio.compartemesaave.apis.civiclub;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suma en Civiclub los puntos de una acción (p. ej. "316": unirse a una mesa) al email del
 * usuario. Los errores solo se registran en el log.
 */
public class InsertarPuntosCiviclub {

	private static final int MESSAGE_OK = 1;
	private final String URL = "https://www.civiclub.example/api/insertar_puntos.php";
	private Context mContext;
	private String mEmail;
	private String mAccion;

	public void insertarCivis(Context context, RowModelUsuario user, String accion) {

		// Uses the application context, so the toast shown from parserJSON does not depend on the
		// calling activity.
		mContext = context.getApplicationContext();
		// A null user, a null email and a null action are all sent as empty strings rather than
		// failing.
		mEmail = user != null && user.getEmail() != null ? user.getEmail() : "";
		mAccion = accion != null ? accion : "";
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(mContext);

		StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parserJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures are only logged, and the user sees nothing.
						Log.d("Error.Response", error.toString());
					}
				}) {
			// Volley reads the params when it sends the request, taking them from the fields set
			// above.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", mEmail);
				params.put("accion", mAccion);
				return params;
			}
		};
		// Sumar puntos no se reintenta: se sumarían dos veces.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
		queue.add(postRequest);
	}

	private void parserJSON(String result) {
		try {
			JSONObject responseJson = new JSONObject(result);
			// success arrives as a string and is parsed to int. "1" gives the toast, any other
			// number logs the raw answer, and a missing key or non-numeric value is caught below.
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				// "puntos" es el nuevo total del usuario
				Toast.makeText(mContext, "Has sumado puntos Civiclub (total: "
						+ responseJson.optString("puntos", "0") + ")", Toast.LENGTH_SHORT).show();
			} else {
				Log.d("Civiclub", "Puntos no sumados: " + result);
			}
		} catch (JSONException | NumberFormatException e) {
			Log.d("Civiclub", "Respuesta no válida: " + result);
		}
	}
}
