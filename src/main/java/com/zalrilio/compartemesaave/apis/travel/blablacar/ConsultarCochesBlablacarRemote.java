/*
 * Builds a GET URL for the trips endpoint from the origin, destination and day of a RowModelViaje.
 * It sends the request on the shared Volley queue with a bearer token read from shared
 * preferences, and Gson maps the JSON answer into BlablacarJSON. Every path ends in one
 * onConsultaFinish call. A bad date or city fails at once, before any request is sent, while
 * network, parse or empty-body failures fail from the callbacks.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarJSON;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.vista.fragments.travel.TravelInterfaces;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Busca viajes en coche en BlaBlaCar para el trayecto y el día de la búsqueda, con el token que
 * guardó InitConnectionBlablacar. La respuesta se lee con Gson en BlablacarJSON.
 */
@SuppressLint("SimpleDateFormat")
public class ConsultarCochesBlablacarRemote extends BaseServerRemoteBBDD {

	private final String URL_TRIPS = "https://www.blablacar.es/api/v2/trips";
	private Context mContext;
	private TravelInterfaces.OnConsultaViajesBLABLACARListener mOnConsultaViajesBLABLACAR;

	/**
	 * El listener recibe (coches, 1, FINISH_OK) o, con error, (null, 0, FINISH_ERROR).
	 */
	public void consultarViajesBlablacar(Context context, RowModelViaje rowViaje,
			TravelInterfaces.OnConsultaViajesBLABLACARListener onConsultaViajesBLABLACAR) {

		// The callbacks read these fields, so they stay bound to this instance until the response
		// arrives.
		mContext = context;
		mOnConsultaViajesBLABLACAR = onConsultaViajesBLABLACAR;

		String url;
		try {
			// db = de = el día de la búsqueda, de dd/MM/yyyy a yyyy-MM-dd
			String fechaES = rowViaje.getOutDate_ES() != null ? rowViaje.getOutDate_ES()
					: UtilsDate.spanishDate(rowViaje.getOutDate());
			// A null or unparsable date throws here and lands in the catch below, so no request is
			// sent.
			String dia = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(fechaES));
			url = URL_TRIPS + "?fn=" + encode(rowViaje.getOut()) + "&tn=" + encode(rowViaje.getIn())
					+ "&db=" + dia + "&de=" + dia + "&locale=es_ES&_format=json";
		} catch (ParseException | RuntimeException | UnsupportedEncodingException e) {
			e.printStackTrace();
			mOnConsultaViajesBLABLACAR.onConsultaFinish(null, 0, Constants.FINISH_ERROR);
			return;
		}

		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(context);
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parserJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error.toString());
						mOnConsultaViajesBLABLACAR.onConsultaFinish(null, 0, Constants.FINISH_ERROR);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				String token = Utils.getDataSharedPreferences(mContext, "BLABLACAR_TOKEN");
				headers.put("Authorization", "Bearer " + nvl(token));
				return headers;
			}
		};
		queue.add(getRequest);
	}

	private void parserJSON(String result) {
		try {
			BlablacarJSON json = new Gson().fromJson(result, BlablacarJSON.class);
			// Gson returns null for an empty body, which falls through to the error call below.
			if (json != null) {
				mOnConsultaViajesBLABLACAR.onConsultaFinish(json, 1, Constants.FINISH_OK);
				return;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		mOnConsultaViajesBLABLACAR.onConsultaFinish(null, 0, Constants.FINISH_ERROR);
	}

	/**
	 * Nombres de ciudad en la URL: espacios como %20 (no "+").
	 */
	private static String encode(String ciudad) throws UnsupportedEncodingException {
		// URLEncoder does form encoding, where a space becomes "+". Swapping it turns, for
		// example, "Ciudad Real" into "Ciudad%20Real". A literal plus in a name was already
		// encoded as %2B, so it is not affected.
		return URLEncoder.encode(nvl(ciudad), "UTF-8").replace("+", "%20");
	}
}
