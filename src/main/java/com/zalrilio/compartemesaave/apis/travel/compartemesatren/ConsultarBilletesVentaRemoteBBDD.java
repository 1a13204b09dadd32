/*
 * Posts origin, destination and departure date to the tickets-for-sale script through the
 * base-class postRequest and the shared Volley queue. It then turns the answer's billetes array
 * into RowModelBillete rows. On failure the listener gets an empty list, never null, so callers
 * can iterate without a check. parserBillete is static and keeps no state, so other query classes
 * reuse it.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.vista.fragments.travel.TravelInterfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consulta los billetes en venta de un trayecto y día. Sin ProgressDialog: la página de
 * resultados tiene su propia vista de carga (y el contexto es el de la aplicación).
 */
public class ConsultarBilletesVentaRemoteBBDD extends BaseServerRemoteBBDD {

	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "consultar_billetes_venta.php";
	private RowModelBillete mRowBillete;
	private TravelInterfaces.OnConsultaBilletesListener mOnConsultaBilletes;

	/**
	 * El listener recibe (billetes, 1, FINISH_OK) o, con error, (lista vacía, 0, FINISH_ERROR).
	 */
	public void consultarBilletesVenta(Context context, RowModelBillete rowBillete,
			TravelInterfaces.OnConsultaBilletesListener onConsultaBilletes) {

		// Kept on the instance because the Volley callbacks run later and read them.
		mRowBillete = rowBillete;
		mOnConsultaBilletes = onConsultaBilletes;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("origen", nvl(mRowBillete.getOut()));
		params.put("destino", nvl(mRowBillete.getIn()));
		params.put("fecha_ida", nvl(mRowBillete.getOutDate()));
		StringRequest postRequest = postRequest(EXTENSION_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parserJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error.toString());
						// HTTP and network errors give the same empty-list error result as a bad
						// answer.
						mOnConsultaBilletes.onConsultaFinish(new ArrayList<RowModelBillete>(), 0, Constants.FINISH_ERROR);
					}
				});
		queue.add(postRequest);
	}

	private void parserJSON(String result) {

		ArrayList<RowModelBillete> billetes = new ArrayList<RowModelBillete>();
		try {
			JSONObject responseJson = new JSONObject(result);
			// The answer must carry success "1". Any other value, a missing key or non-numeric
			// text skips the array and ends in the error call.
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				JSONArray array = responseJson.getJSONArray("billetes");
				// A single element that is not an object throws, and the whole list is dropped in
				// favour of the error result.
				for (int i = 0; i < array.length(); i++) {
					billetes.add(parserBillete(array.getJSONObject(i)));
				}
				mOnConsultaBilletes.onConsultaFinish(billetes, 1, Constants.FINISH_OK);
				return;
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		mOnConsultaBilletes.onConsultaFinish(new ArrayList<RowModelBillete>(), 0, Constants.FINISH_ERROR);
	}

	/**
	 * BILLETE del servidor -> RowModelBillete. Lo usa también ConsultarMisBilletesRemoteBBDD.
	 */
	public static RowModelBillete parserBillete(JSONObject json) {

		// Every key is optional. A missing one becomes an empty string, so the row never holds
		// null, and numbers such as a price arrive as their text form.
		RowModelBillete row = new RowModelBillete();
		row.setId(json.optString("id", ""));
		row.setOut(json.optString("origen", ""));
		row.setIn(json.optString("destino", ""));
		row.setOutDate(json.optString("fecha_ida", ""));
		row.setHour(json.optString("hora", ""));
		row.setPrice(json.optString("precio", ""));
		row.setEmail(json.optString("email", ""));
		return row;
	}
}
