/*
 * Fetches the city list from consultar_ciudades.php and, on success, passes the splash listener on
 * to AppManager's listener. consultarCiudades stores the context and both listeners in fields,
 * then posts lanzarConsulta to the UI thread, where the request is queued. The callbacks read
 * those fields later, so one instance serves one query at a time. A network error, bad JSON or a
 * success value other than 1 all end in error().
 */
package com.zalrilio.compartemesaave.server.cities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.model.RowModelEstacion;
import com.zalrilio.compartemesaave.modelo.model.RowModelSharePreferencesData;
import com.zalrilio.compartemesaave.vista.activities.SplashActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consulta las ciudades (estaciones) del servidor y rellena el modelo de datos de AppManager:
 * estaciones, sus nombres y las URLs de sus imágenes, en el mismo orden.
 */
public class ConsultarCiudadesRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * This is the only "success" value treated as a valid answer.
	 */
	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "consultar_ciudades.php";
	private Context mContext;
	private AppManager.OnConsultaCiudadesListener mOnConsultaCiudades;
	private SplashActivity.OnInitListener mOnFinishListener;

	/**
	 * Se llama desde el hilo de InitEstadoRemoteBBDD, así que la petición se lanza en el hilo UI.
	 * Con error el splash sigue adelante igualmente (onFinish(true)).
	 */
	public void consultarCiudades(Context context, Activity activity,
			AppManager.OnConsultaCiudadesListener onConsultaCiudades,
			SplashActivity.OnInitListener onFinishListener) {

		mContext = context;
		mOnConsultaCiudades = onConsultaCiudades;
		mOnFinishListener = onFinishListener;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lanzarConsulta();
			}
		});
	}

	private void lanzarConsulta() {

		// The query uses the app-wide queue rather than creating a new one.
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(mContext);
		StringRequest postRequest = postRequest(EXTENSION_URL, null,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// onConsultaFinish is reached only when parserJSON returned 1, which means
						// the lists have already been stored.
						if (parserJSON(response) == MESSAGE_OK) {
							mOnConsultaCiudades.onConsultaFinish(mOnFinishListener);
						} else {
							error();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error.toString());
						// A network failure takes the same path as a bad answer.
						error();
					}
				});
		queue.add(postRequest);
	}

	private void error() {
		// The toast uses mContext, which was stored before the request, so the context passed in
		// has to outlive the request.
		Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
		mOnFinishListener.onFinish(true);
	}

	/**
	 * Las listas se sustituyen por listas nuevas, así una segunda descarga no duplica ciudades.
	 */
	private int parserJSON(String result) {

		// status starts at 0, so any path that never reads "success" reports failure.
		int status = 0;
		try {
			JSONObject responseJson = new JSONObject(result);
			// "success" arrives as text and is parsed here. "1" passes, while "ok" throws
			// NumberFormatException and is caught as 0.
			status = Integer.parseInt(responseJson.getString("success"));
			if (status == MESSAGE_OK) {
				JSONArray ciudades = responseJson.getJSONArray("ciudades");
				ArrayList<RowModelEstacion> estaciones = new ArrayList<RowModelEstacion>();
				ArrayList<String> nombres = new ArrayList<String>();
				ArrayList<String> imagenes = new ArrayList<String>();

				for (int i = 0; i < ciudades.length(); i++) {
					JSONObject ciudad = ciudades.getJSONObject(i);
					RowModelEstacion estacion = new RowModelEstacion();
					// Because optString falls back to "", a city with a missing key is still added
					// with that field empty, and no exception is thrown.
					estacion.setId(ciudad.optString("id", ""));
					estacion.setNombre(ciudad.optString("nombre", ""));
					estacion.setTrenhubId(ciudad.optString("trenhub_id", ""));
					estacion.setImagen(ciudad.optString("imagen", ""));
					estaciones.add(estacion);
					nombres.add(estacion.getNombre());
					imagenes.add(estacion.getImagen());
				}

				// app: el singleton AppManager que guarda BaseServerRemoteBBDD
				RowModelSharePreferencesData data = app.getSharePreferencesData();
				// The lists are stored only after the whole loop. A JSONException partway through
				// therefore leaves the previous lists in place.
				data.setEstacionesArray(estaciones);
				data.setEstacionesNombreArray(nombres);
				data.setEstacionesImagenUrlArray(imagenes);
			}
		} catch (JSONException e) {
			status = 0;
			e.printStackTrace();
		} catch (NumberFormatException e) {
			status = 0;
			e.printStackTrace();
		}
		return status;
	}
}
