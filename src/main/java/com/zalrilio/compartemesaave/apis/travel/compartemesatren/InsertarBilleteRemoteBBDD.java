/*
 * Sends one ticket's route, date, hour, price and seller email to the insert script while a
 * blocking progress dialog is shown. It then reports the outcome with a toast. The fields carry
 * the context, row and dialog from registrar into the Volley callbacks, which run after registrar
 * has returned.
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
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publica un billete a la venta. La pantalla lo llama una vez por billete, así que cada llamada
 * usa su propia instancia (nada compartido entre peticiones).
 */
public class InsertarBilleteRemoteBBDD extends BaseServerRemoteBBDD {

	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "insertar_billete.php";
	private Context mContext;
	private RowModelBillete mRowBillete;
	private ProgressDialog mPd;

	/**
	 * Static entry point; the new instance lives on only through the callbacks that reference it.
	 */
	public static void registrarBillete(Activity activity, RowModelBillete rowBillete) {
		new InsertarBilleteRemoteBBDD().registrar(activity, rowBillete);
	}

	private void registrar(Activity activity, RowModelBillete rowBillete) {

		// The activity is kept, not the application, because the progress dialog needs an activity
		// window and the toasts reuse it.
		mContext = activity;
		mRowBillete = rowBillete;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(activity);
		// Shown before the request is queued and dismissed first in both callbacks, so the dialog
		// closes on every outcome.
		mPd = ProgressDialog.show(activity,
				activity.getResources().getString(R.string.please_wait), "Publicando billete...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("origen", nvl(mRowBillete.getOut()));
		params.put("destino", nvl(mRowBillete.getIn()));
		params.put("fecha_ida", nvl(mRowBillete.getOutDate()));
		params.put("hora", nvl(mRowBillete.getHour()));
		params.put("precio", nvl(mRowBillete.getPrice()));
		params.put("email", nvl(mRowBillete.getEmail()));
		// Form fields are sent under the server's Spanish keys, and each value goes through nvl
		// first.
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
						// Network failures get a long toast, while server-side refusals below get
						// a short one.
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
					}
				});
		// Un insert no se reintenta: un reintento tras un timeout publicaría el billete dos veces.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
		queue.add(postRequest);
	}

	private void parserJSON(String result) {

		try {
			JSONObject responseJson = new JSONObject(result);
			// "1" confirms publication. Any other success value, a missing key or non-numeric text
			// shows the generic server error.
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				Toast.makeText(mContext, "Billete publicado", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException | NumberFormatException e) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
