/*
 * Posts a new table built from the searched route, date, hour and seat count, with the currently
 * stored email as creator, while a progress dialog blocks the screen. It then reports the result
 * with a toast. insertarViaje is an instance method, so the caller supplies the instance, and the
 * Volley callbacks read the context, row, email and dialog from its fields.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crea una mesa nueva con la búsqueda del usuario; el creador es su primer pasajero.
 */
public class InsertarMesaRemoteBBDD extends BaseServerRemoteBBDD {

	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "insertar_mesa.php";
	private Context mContext;
	private RowModelViaje mRowViaje;
	private String mEmail;
	private ProgressDialog mPd;

	public void insertarViaje(Activity activity, RowModelViaje rowViaje) {

		// The activity is kept for the toasts that run in the callbacks after this method returns.
		mContext = activity;
		mRowViaje = rowViaje;
		// El creador es el usuario logueado ahora (puede haber entrado tras la búsqueda)
		mEmail = Utils.getDataSharedPreferences(activity, "email");
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(activity);
		// The dialog needs an activity context, and both callbacks dismiss it before doing
		// anything else.
		mPd = ProgressDialog.show(activity,
				activity.getResources().getString(R.string.please_wait), "Creando mesa...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("origen", nvl(mRowViaje.getOut()));
		params.put("destino", nvl(mRowViaje.getIn()));
		params.put("fecha_ida", nvl(mRowViaje.getOutDate()));
		params.put("hora", nvl(mRowViaje.getHour()));
		params.put("num_pax", nvl(mRowViaje.getNumPax()));
		params.put("email", nvl(mEmail));
		StringRequest postRequest = postRequest(EXTENSION_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mPd.dismiss();
						parserJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPd.dismiss();
						// Transport failures show the generic server error as a long toast, and
						// the policy set below means no retry follows.
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
					}
				});
		// Un insert no se reintenta: un reintento tras un timeout crearía dos mesas.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
		queue.add(postRequest);
	}

	private void parserJSON(String result) {

		try {
			JSONObject responseJson = new JSONObject(result);
			// Success "1" confirms the table. Any other value, a missing key or a non-numeric
			// value shows the generic server error.
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				Toast.makeText(mContext, "Mesa creada con éxito", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException | NumberFormatException e) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
