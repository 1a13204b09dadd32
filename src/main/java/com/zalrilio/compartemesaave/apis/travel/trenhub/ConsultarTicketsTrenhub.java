/*
 * Fetches train tickets for an origin/destination pair and a session from the server, and filters
 * them by date. getTicketsTrenhub stores the context, trip and listener in fields and posts a form
 * request with a short retry policy. On success, parserJSON builds a TrenHubJSON from the returned
 * array, saves it to shared preferences, then calls the listener with FINISH_OK. Both a network
 * error and a parse error call the listener with null and FINISH_ERROR. filterTRENHUBArray is
 * static and separate: it keeps only tickets whose normalized date equals a given string.
 */
package com.zalrilio.compartemesaave.apis.travel.trenhub;

import android.content.Context;
import android.util.Log;

import com.zalrilio.compartemesaave.apis.travel.trenhub.model.CityTrenHub;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.DateTrenHub;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.PriceTrenHub;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.RowModelViajeTrenHub;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenHubJSON;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenhubTicket;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.vista.fragments.travel.TravelInterfaces;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultarTicketsTrenhub {
	
	private JSONObject mResponseJson;
	/**
	 * These fields are set on each getTicketsTrenhub call and read later by the callbacks. Reusing
	 * one instance for overlapping calls sends both results to the latest listener.
	 */
	private Context mContext;
	private RowModelViajeTrenHub mRowViajeTrenHub;
	private TravelInterfaces.OnConsultaViajesTRENHUBListener mOnConsultaViajesTRENHUB;
	
	/**
	 * Método para recuperar los tickets del servicio de TRENHUB
	 */
	public void getTicketsTrenhub(final Context context, final RowModelViajeTrenHub rowViajeTrenHub, 
								  final TravelInterfaces.OnConsultaViajesTRENHUBListener onConsultaViajesTRENHUB) {

		mContext  = context;
		
		final RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(mContext);
		
		mRowViajeTrenHub = rowViajeTrenHub;
		mOnConsultaViajesTRENHUB = onConsultaViajesTRENHUB;
		
		String url = Constants.SERVER_URL + "TrenHub/trenHub_getTickets.php";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						parserJSON(response);
						
					}
				},
				
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						// The listener gets a null result and 0 on any network or HTTP failure.
						mOnConsultaViajesTRENHUB.onConsultaFinish(null, 0, Constants.FINISH_ERROR);

						Log.d("Error.Response", error.toString());
					}
				}
				
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				// Declares a form-encoded body. The parameters below are sent form-encoded.
				params.put("Content-Type",
						"application/x-www-form-urlencoded");

				return params;
			}

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();

				params.put("IdOrigen", mRowViajeTrenHub.getIdOrigen());
				params.put("IdDestino", mRowViajeTrenHub.getIdDestino());
				params.put("session", mRowViajeTrenHub.getSession());

				return params;
			}
		};
		
		// The timeout is 5000 ms with one retry and a backoff multiplier of 1.0. Volley adds
		// timeout times multiplier on a retry, so the second attempt waits 10000 ms.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 
														  1,
                							      1.0F));

		queue.add(postRequest);

	}
	
	/**
	 * Método para parsear la respuesta que devuelve el servidor en formato JSON
	 */
	private void parserJSON(String result) {

		try {
			
			// The body must be a top-level JSON array. An object or plain text throws
			// JSONException and ends in the error callback.
			JSONArray responseTrenHubJSON = new JSONArray(result);
			
			ArrayList<TrenhubTicket> ticketsArray = new ArrayList<TrenhubTicket>();
			
			for (int i = 0; i < responseTrenHubJSON.length(); i++) {
				
				TrenhubTicket ticket = new TrenhubTicket();
				
				JSONObject ticketObject = responseTrenHubJSON.getJSONObject(i);
				
				// Each top-level key is optional and is skipped when absent. When a nested object
				// is present, all of its inner keys are required: a "date" without "timezone_db"
				// throws JSONException and discards the whole list.
				if (ticketObject.has("nid")) {
					ticket.setNid(ticketObject.getString("nid"));
				}
				
				if (ticketObject.has("title")) {
					ticket.setTitle(ticketObject.getString("title"));
				}
				
				if (ticketObject.has("from")) {
					JSONObject fromObject = ticketObject.getJSONObject("from");
					String fromTid = fromObject.getString("tid");
					CityTrenHub from = new CityTrenHub();
					from.setTid(fromTid);
					ticket.setFrom(from);
				}
				
				if (ticketObject.has("to")) {
					JSONObject toObject = ticketObject.getJSONObject("to");
					String toTid = toObject.getString("tid");
					CityTrenHub to = new CityTrenHub();
					to.setTid(toTid);
					ticket.setTo(to);
				}
				
				if (ticketObject.has("date")) {
					JSONObject dateObject = ticketObject.getJSONObject("date");
					DateTrenHub date = new DateTrenHub();
					date.setValue(dateObject.getString("value"));
					date.setTimeZone(dateObject.getString("timezone"));
					date.setTimeZone_db(dateObject.getString("timezone_db"));
					date.setDate_type(dateObject.getString("date_type"));
					ticket.setDate(date);
				}
				
				if (ticketObject.has("departure_time")) {
					ticket.setDeparture_time(ticketObject.getString("departure_time"));
				}

				if (ticketObject.has("arrival_time")) {
					ticket.setArrival_time(ticketObject.getString("arrival_time"));
				}

				if (ticketObject.has("price")) {
					JSONObject priceObject = ticketObject.getJSONObject("price");
					PriceTrenHub price = new PriceTrenHub();
					price.setValue(priceObject.getString("value"));
					ticket.setPrice(price);
				}
				
				if (ticketObject.has("train_type")) {
					ticket.setTrain_type(ticketObject.getString("train_type"));
				}
				
				// Every array element becomes a ticket, even one with none of the expected keys.
				ticketsArray.add(ticket);

			}
			
			// The device copy is saved before the listener runs, so the listener can read it from
			// shared preferences.
			TrenHubJSON json = new TrenHubJSON();
			json.setTickets(ticketsArray);
			
			// GUARDAR EL JSON DE TRENHUB EN EL DISPOSITIVO
			saveTicketsTrenhubInDevice(json);
			
			// On success the listener gets the constant 1, whatever the number of tickets.
			mOnConsultaViajesTRENHUB.onConsultaFinish(json, 1, Constants.FINISH_OK);
			
			return;

		} catch (JSONException e) {
			
			// A parse failure reports the same way as a network error and saves nothing.
			mOnConsultaViajesTRENHUB.onConsultaFinish(null, 0, Constants.FINISH_ERROR);

			e.printStackTrace();
		}
	}
	
	/**
	 * Método para filtrar por fecha el array de tickets trenhub
	 */
	public static ArrayList<TrenhubTicket> filterTRENHUBArray(final ArrayList<TrenhubTicket> ticketsArray, 
															  String dateAux) {
		
		// Returns a new list, empty when nothing matches, while keeping the input elements' order.
		ArrayList<TrenhubTicket> newTicketsArray = new ArrayList<TrenhubTicket>();
		
		for (int i = 0; i <  ticketsArray.size(); i++) {
			
			// Every ticket must have a date; a ticket parsed without "date" has none here, and
			// getValue on it throws.
			String date = ticketsArray.get(i).getDate().getValue();
			date = UtilsDate.formatSinceTrenHUBDate(date);
			
			// dateAux must use the same format that formatSinceTrenHUBDate produces. The
			// comparison ignores case.
			if (date.equalsIgnoreCase(dateAux)) {
				// This writes to the original ticket object, so the caller's input list sees the
				// normalized date too.
				ticketsArray.get(i).setDateNormalize(date);
				newTicketsArray.add(ticketsArray.get(i));
			}
		}
		
		return newTicketsArray;
	}
	
	/**
	 * Método para guardar el objeto JSON de Tickets TRENHUB en el dispositivo. 
	 * Utilizaremos el método putTrenHubJSONSharedPreferences() de Utils pasándole el 
	 * objeto a grabar y la key que servirá para identificarlo en las shared preferences.
	 */
	private void saveTicketsTrenhubInDevice(TrenHubJSON json) {

		// Stored under "TRENHUB_TICKETS". Each successful fetch overwrites the previous value.
		Utils.putTrenHubJSONSharedPreferences(json, mContext, "TRENHUB_TICKETS");
	}
}
