/*
 * Deletes one ticket on the app's server. borrarBillete shows a progress dialog and queues a POST
 * carrying the ticket id. The response callback closes the dialog and passes the body to
 * parserJSON, which shows a success or server-error toast. The context and ticket are kept in
 * fields because Volley calls the callbacks and getParams after borrarBillete has returned.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BorrarBilleteRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * The "success" value that means the ticket was deleted; any other number counts as an error.
	 */
	private static final int MESSAGE_OK = 1;
	private JSONObject mResponseJson;
	private Context mContext;
	/**
	 * A static field, so it holds the dialog most recently shown by any instance, and the
	 * callbacks dismiss whatever it refers to when they run.
	 */
	static ProgressDialog pd = null;
	/**
	 * Appended to Constants.SERVER_URL to form the endpoint.
	 */
	private final String EXTENSION_URL = "borrar_billete.php";
	private RowModelBillete mRowBillete;
	
	public BorrarBilleteRemoteBBDD() {
		
	}
	
	public void borrarBillete(Context context, RowModelBillete rowBillete) {
		
		mContext = context;
		// Read by getParams when Volley builds the request body, so it must be set before the
		// request is queued.
		mRowBillete = rowBillete;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(context);
		pd = ProgressDialog.show(
				context,
				context.getResources().getString(R.string.please_wait),
				context.getResources().getString(R.string.my_trips_loading));
		String url =Constants.SERVER_URL + EXTENSION_URL;
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, 
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						parserJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
						}
				}) {
				
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// The header map comes from the base-class helper, built from the given user
					// and password.
					return createBasicAuthHeader("YOUR_USER", "YOUR_PASSWORD");
				}
				
				// Overrides Volley's getParams, so the POST is sent as a form body with a single
				// field, id.
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", mRowBillete.getId());
					return params;
				}
				};
				queue.add(postRequest);
	}
	
	private int parserJSON(String result) {

		// An answer that can't be read counts as a failure
		int status = 0;
		try {
			mResponseJson = new JSONObject(result);
			String message = mResponseJson.getString("success");
			// For example, {"success":"1"} shows the success toast and returns 1, while
			// {"success":"0"} shows the server-error toast and returns 0. A numeric 1 works the
			// same way, because getString turns it into "1".
			if (Integer.parseInt(message) == MESSAGE_OK) {
				Toast.makeText(mContext, "Billete Borrado con éxito", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
			
			status = Integer.parseInt(message);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
		}
		
		// Returns the parsed "success" code, or 0 when the body is not JSON or has no "success"
		// key.
		return status;
	}
}
