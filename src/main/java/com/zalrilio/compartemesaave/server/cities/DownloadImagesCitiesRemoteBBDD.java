/*
 * Counts image downloads until all of them have finished, then saves the station data once.
 * Callers create it with the expected total and call downloadImage once per index. For an image to
 * be kept, getEstacionesImagenArrayEncode must already hold an array that covers its index. Each
 * success writes its Base64 text into its slot, and every success or error calls terminada.
 */
package com.zalrilio.compartemesaave.server.cities;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.model.RowModelSharePreferencesData;
import com.zalrilio.compartemesaave.server.app.InitEstadoLocal;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Descarga las imágenes de las ciudades (GET) y las guarda en Base64 en
 * getEstacionesImagenArrayEncode()[index]. Cuando han llegado todas (con éxito o con error) pasa
 * el array a la lista, en el mismo orden que los nombres, y guarda el modelo con initPut.
 */
public class DownloadImagesCitiesRemoteBBDD {

	private RequestQueue mQueue;
	private int mTotal;
	/**
	 * This counts finished requests, successes and errors alike. Saving happens when it reaches
	 * mTotal.
	 */
	private int mTerminadas = 0;

	public DownloadImagesCitiesRemoteBBDD(Context context, int total) {
		mQueue = GoogleAnalyticsApp.getRequestQueue(context);
		mTotal = total;
		// Sin imágenes no llegará ninguna respuesta: se guarda ya lo que hay.
		if (mTotal == 0) {
			guardarDatos();
		}
	}

	public void downloadImage(Context context, String url, final int index) {

		Base64ImageRequest request = new Base64ImageRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String imagenBase64) {
						String[] encode = AppManager.getInstance().getSharePreferencesData().getEstacionesImagenArrayEncode();
						// An index outside the array, or no array at all, drops the image, but the
						// request still counts as finished.
						if (encode != null && index < encode.length) {
							encode[index] = imagenBase64;
						}
						terminada();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Esa ciudad se queda sin imagen (null).
						Log.d("Error.Response", error.toString());
						terminada();
					}
				});
		mQueue.add(request);
	}

	/**
	 * Volley entrega las respuestas en el hilo UI, de una en una.
	 */
	private synchronized void terminada() {
		mTerminadas++;
		// The check is equality, not >=, so saving happens once. With a total of 3, the third
		// response saves and any extra response does not.
		if (mTerminadas == mTotal) {
			guardarDatos();
		}
	}

	private void guardarDatos() {
		RowModelSharePreferencesData data = AppManager.getInstance().getSharePreferencesData();
		String[] encode = data.getEstacionesImagenArrayEncode();
		// The array is copied into a new list in slot order, so image i still matches name i.
		// Slots whose download failed become null entries.
		data.setEstacionesImagenArrayListEncode(encode != null
				? new ArrayList<String>(Arrays.asList(encode)) : new ArrayList<String>());
		new InitEstadoLocal().initPut(data);
	}

	/**
	 * Petición GET que devuelve el cuerpo en bruto codificado en Base64 (NO_WRAP).
	 */
	private static class Base64ImageRequest extends Request<String> {

		private final Response.Listener<String> mListener;

		public Base64ImageRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(Request.Method.GET, url, errorListener);
			mListener = listener;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			// This runs on Volley's worker thread, so the Base64 encoding does not block the UI.
			String encoded = Base64.encodeToString(response.data, Base64.NO_WRAP);
			// The cache headers are kept, so Volley's cache may answer a repeat request for the
			// same URL.
			return Response.success(encoded, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String response) {
			mListener.onResponse(response);
		}
	}
}
