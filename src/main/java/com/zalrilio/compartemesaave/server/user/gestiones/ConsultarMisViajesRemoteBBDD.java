/*
 * Fetches the table trips a user has joined, keyed by email, and calls the list fragment's
 * listener once per request with a list that is empty on any error. Each trip is parsed with
 * ConsultarMesasRemoteBBDD.parserMesa and then gets the fields that belong to this user rather
 * than to the table: the seat count from "num_pax" and the queried email. Both listeners dismiss
 * the progress dialog from consultarMisViajes before the listener runs.
 */
package com.zalrilio.compartemesaave.server.user.gestiones;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.ConsultarMesasRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytrips.MyTripListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consulta las mesas a las que se ha unido el usuario. Cada viaje lleva las plazas del propio
 * usuario (numPax) y su email, que son los que usa BorrarViajeRemoteBBDD al dejar la mesa.
 */
public class ConsultarMisViajesRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * Only a success of 1 reads the "viajes" array.
	 */
	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "consultar_mis_viajes.php";
	private Context mContext;
	private String mEmail;
	private MyTripListFragment.OnConsultaMisViajesListener mOnConsultaMisViajes;
	private ProgressDialog mPd;

	/**
	 * Con error el listener recibe una lista vacía (la pantalla muestra su mensaje de lista vacía).
	 */
	public void consultarMisViajes(Activity activity, RowModelUsuario rowUsuario,
			MyTripListFragment.OnConsultaMisViajesListener onConsultaMisViajes) {

		mContext = activity;
		// Kept in a field because parserJSON copies it into every parsed trip.
		mEmail = nvl(rowUsuario.getEmail());
		mOnConsultaMisViajes = onConsultaMisViajes;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(activity);
		mPd = ProgressDialog.show(activity,
				activity.getResources().getString(R.string.please_wait),
				activity.getResources().getString(R.string.my_trips_loading));
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", mEmail);
		StringRequest postRequest = postRequest(EXTENSION_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mPd.dismiss();
						mOnConsultaMisViajes.onConsultaFinish(parserJSON(response));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPd.dismiss();
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
						// The failure path also ends with a call to the listener, so the fragment
						// receives exactly one result whether the request succeeded or not.
						mOnConsultaMisViajes.onConsultaFinish(new ArrayList<RowModelViaje>());
					}
				});
		queue.add(postRequest);
	}

	private ArrayList<RowModelViaje> parserJSON(String result) {

		// Created outside the try, so the caller always receives a list.
		ArrayList<RowModelViaje> viajes = new ArrayList<RowModelViaje>();
		try {
			JSONObject responseJson = new JSONObject(result);
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				JSONArray array = responseJson.getJSONArray("viajes");
				for (int i = 0; i < array.length(); i++) {
					JSONObject viaje = array.getJSONObject(i);
					RowModelViaje row = ConsultarMesasRemoteBBDD.parserMesa(viaje);
					// Replaces whatever parserMesa set with the user's own seat count; an absent
					// key gives "0".
					row.setNumPax(viaje.optString("num_pax", "0"));
					// Every trip gets the queried email, not one read from the JSON, because all
					// trips in this response belong to that user.
					row.setEmail(mEmail);
					viajes.add(row);
				}
			}
		} catch (JSONException | NumberFormatException e) {
			// Lo leído hasta el error se descarta
			viajes.clear();
			e.printStackTrace();
		}
		return viajes;
	}
}
