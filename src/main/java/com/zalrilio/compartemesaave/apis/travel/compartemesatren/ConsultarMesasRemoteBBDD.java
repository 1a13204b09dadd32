/*
 * Posts origin, destination and departure date to the tables script. Each entry of the answer's
 * mesas array becomes a RowModelViaje carrying a RowModelMesa with the table's passengers. The
 * request goes through the base-class postRequest on the shared Volley queue, and the callbacks
 * read the fields stored by consultarViajes. The listener gets either the full list with FINISH_OK
 * or an empty one with FINISH_ERROR.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelMesa;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuarioMesa;
import com.zalrilio.compartemesaave.vista.fragments.travel.TravelInterfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consulta las mesas compartidas de un trayecto y día. Sin ProgressDialog: la página de
 * resultados tiene su propia vista de carga (y el contexto es el de la aplicación).
 */
public class ConsultarMesasRemoteBBDD extends BaseServerRemoteBBDD {

	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "consultar_mesas.php";
	private RowModelViaje mRowViaje;
	private TravelInterfaces.OnConsultaTrenesListener mOnConsultaTrenes;

	/**
	 * El listener recibe (mesas, 1, FINISH_OK) o, con error, (lista vacía, 0, FINISH_ERROR).
	 */
	public void consultarViajes(Context context, RowModelViaje rowViaje,
			TravelInterfaces.OnConsultaTrenesListener onConsultaTrenes) {

		// Stored on the instance for the callbacks; a second call before the answer replaces them.
		mRowViaje = rowViaje;
		mOnConsultaTrenes = onConsultaTrenes;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("origen", nvl(mRowViaje.getOut()));
		params.put("destino", nvl(mRowViaje.getIn()));
		params.put("fecha_ida", nvl(mRowViaje.getOutDate()));
		StringRequest postRequest = postRequest(EXTENSION_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parserJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures give the same empty-list result as an unusable
						// answer.
						Log.d("Error.Response", error.toString());
						mOnConsultaTrenes.onConsultaFinish(new ArrayList<RowModelViaje>(), 0, Constants.FINISH_ERROR);
					}
				});
		queue.add(postRequest);
	}

	private void parserJSON(String result) {

		ArrayList<RowModelViaje> viajes = new ArrayList<RowModelViaje>();
		try {
			JSONObject responseJson = new JSONObject(result);
			// Only success "1" reads the array. Any other value, or a missing or non-numeric
			// success, ends in the error call with an empty list.
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				JSONArray mesas = responseJson.getJSONArray("mesas");
				for (int i = 0; i < mesas.length(); i++) {
					// parserMesa throws JSONException on a bad passenger entry, which aborts the
					// whole list rather than skipping that table.
					viajes.add(parserMesa(mesas.getJSONObject(i)));
				}
				mOnConsultaTrenes.onConsultaFinish(viajes, 1, Constants.FINISH_OK);
				return;
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		mOnConsultaTrenes.onConsultaFinish(new ArrayList<RowModelViaje>(), 0, Constants.FINISH_ERROR);
	}

	/**
	 * MESA del servidor -> RowModelViaje con su RowModelMesa (id, total y pasajeros).
	 * numPax y email no vienen en MESA: los pone quien los necesite (mis viajes).
	 * Lo usa también ConsultarMisViajesRemoteBBDD.
	 */
	public static RowModelViaje parserMesa(JSONObject json) throws JSONException {

		// Missing keys become empty strings, except num_total_pax, which defaults to "0".
		RowModelViaje row = new RowModelViaje();
		row.setOut(json.optString("origen", ""));
		row.setIn(json.optString("destino", ""));
		row.setOutDate(json.optString("fecha_ida", ""));
		// The Spanish date is derived from the stored one here, so the row carries both formats.
		// ConsultarCochesBlablacarRemote prefers this field when it builds its URL.
		row.setOutDate_ES(UtilsDate.spanishDate(row.getOutDate()));
		row.setHour(json.optString("hora", ""));
		row.setIdMesa(json.optString("id_mesa", ""));
		row.setNumTotalPax(json.optString("num_total_pax", "0"));

		ArrayList<RowModelUsuarioMesa> usuarios = new ArrayList<RowModelUsuarioMesa>();
		// optJSONArray gives null when usuarios is missing or is not an array, so the loop
		// condition leaves an empty passenger list instead of failing.
		JSONArray array = json.optJSONArray("usuarios");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject usuario = array.getJSONObject(i);
			RowModelUsuarioMesa rowUsuario = new RowModelUsuarioMesa();
			rowUsuario.setNombre(usuario.optString("nombre", ""));
			rowUsuario.setEmail(usuario.optString("email", ""));
			// Each passenger's seat count is kept as text and defaults to an empty string.
			rowUsuario.setNum_pax_table(usuario.optString("num_pax", ""));
			usuarios.add(rowUsuario);
		}

		RowModelMesa mesa = new RowModelMesa();
		// The table copies id and total from the row, so both views of the same table agree.
		mesa.setIdMesa(row.getIdMesa());
		mesa.setNumTotalPax(row.getNumTotalPax());
		mesa.setUserList(usuarios);
		row.setRowModelMesa(mesa);
		return row;
	}
}
