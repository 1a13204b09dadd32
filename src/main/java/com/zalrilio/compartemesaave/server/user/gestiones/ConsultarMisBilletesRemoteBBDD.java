/*
 * Fetches the tickets a user has put on sale, keyed by the user's email, and answers the list
 * fragment's listener once per request. consultarMisBilletes shows a progress dialog and posts the
 * email. On response, parserJSON builds RowModelBillete entries with the parser shared with
 * ConsultarBilletesVentaRemoteBBDD; on error, an empty list is sent after a toast. So the listener
 * cannot tell a user with no tickets from a failed parse.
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
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.ConsultarBilletesVentaRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytickets.MyTicketsListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consulta los billetes que el usuario ha puesto a la venta.
 */
public class ConsultarMisBilletesRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * Only a success of 1 reads the "billetes" array; any other value gives an empty list.
	 */
	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "consultar_mis_billetes.php";
	private Context mContext;
	private String mEmail;
	private MyTicketsListFragment.OnConsultaMisBilletesListener mOnConsultaMisBilletes;
	private ProgressDialog mPd;

	/**
	 * Con error el listener recibe una lista vacía (la pantalla muestra su mensaje de lista vacía).
	 */
	public void consultarMisBilletes(Activity activity, RowModelUsuario rowUsuario,
			MyTicketsListFragment.OnConsultaMisBilletesListener onConsultaMisBilletes) {

		mContext = activity;
		// Read once at call time; it is the only parameter the server gets.
		mEmail = nvl(rowUsuario.getEmail());
		mOnConsultaMisBilletes = onConsultaMisBilletes;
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
						// Dismissed before the listener runs, so the fragment updates with the
						// dialog already gone.
						mPd.dismiss();
						mOnConsultaMisBilletes.onConsultaFinish(parserJSON(response));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPd.dismiss();
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
						mOnConsultaMisBilletes.onConsultaFinish(new ArrayList<RowModelBillete>());
					}
				});
		queue.add(postRequest);
	}

	private ArrayList<RowModelBillete> parserJSON(String result) {

		ArrayList<RowModelBillete> billetes = new ArrayList<RowModelBillete>();
		try {
			JSONObject responseJson = new JSONObject(result);
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				JSONArray array = responseJson.getJSONArray("billetes");
				for (int i = 0; i < array.length(); i++) {
					// If any element fails to parse, the catch below empties the whole list.
					billetes.add(ConsultarBilletesVentaRemoteBBDD.parserBillete(array.getJSONObject(i)));
				}
			}
		} catch (JSONException | NumberFormatException e) {
			// Clearing means a partial read is never returned: one bad element out of five yields
			// an empty list, not four tickets.
			billetes.clear();
			e.printStackTrace();
		}
		return billetes;
	}
}
