/*
 * Requests an OAuth access token with the client-credentials grant and stores its type, value and
 * expiry in shared preferences. getTokenBlablacar queues a POST with a Basic Authorization header,
 * and the success callback hands the body to parserJSON. parserJSON fills a BlablacarToken from
 * the keys that are present and passes it to saveTokenInDevice. mContext is set before the request
 * is queued, so every callback reads the context of the latest call.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarToken;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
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

public class InitConnectionBlablacar extends BaseServerRemoteBBDD {
	
	/**
	 * Set by getTokenBlablacar and read later by the callbacks for toasts and preference writes,
	 * so it stays referenced while a request is pending.
	 */
	private Context mContext;
	/**
	 * Holds the last response body that parsed as a JSON object; each successful parse replaces
	 * it.
	 */
	private JSONObject mResponseJson;

	/**
	 * Asynchronous: returns once the request is queued, and the token is stored later from the
	 * response callback. The context is kept for the callbacks. The request goes on the app's one
	 * request queue.
	 */
	public void getTokenBlablacar(Context context) {
		
		mContext = context;
		
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(mContext);
        // There is no getParams override, so the POST carries no form body and the grant type
        // travels only in the query string.
        String url ="https://www.blablacar.es/oauth/access_token?grant_type=client_credentials";
        
        StringRequest postRequest = new StringRequest(
        		Request.Method.POST, 
        		url,
        		new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	parserJSON(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// The raw Volley error text is shown to the user. Nothing is written to
            	// preferences, so any token saved earlier stays in place.
            	Toast.makeText(mContext, error.toString(), Toast.LENGTH_LONG).show();
            	Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                String value = "YOUR_CLIENT_ID :YOUR_CLIENT_SECRET";
                // Base64.DEFAULT inserts line breaks and a trailing newline, which cannot appear
                // in a header value, so every "\n" is stripped to leave one line.
                String valueBase64 = new String(Base64.encode(value.getBytes(), Base64.DEFAULT)).replaceAll("\\n", "");
                params.put("Authorization", "Basic " + valueBase64);
                return params;
            }
        };
        queue.add(postRequest);
	}
	
	
	private void parserJSON(String result) {
        try {
            mResponseJson = new JSONObject(result);
            BlablacarToken token = new BlablacarToken();

            // Each key is optional. A missing key leaves that field as BlablacarToken starts it,
            // and that value is still saved. getString turns a numeric value into text, so an
            // expires_in of 3600 is stored as "3600".
            if (mResponseJson.has("token_type")) {
                String token_type = mResponseJson.getString("token_type");
                token.setToken_type(token_type);
            }
            if (mResponseJson.has("access_token")) {
                String access_token = mResponseJson.getString("access_token");
                token.setAccess_token(access_token);
            }
            if (mResponseJson.has("expires_in")) {
                String expires_in = mResponseJson.getString("expires_in");
                token.setExpires_in(expires_in);
            }
            saveTokenInDevice(token);
        } catch (JSONException e) {
            e.printStackTrace();
            // Nothing is stored, as on a failed request, and the user is told the same way.
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
	
	
	
	/**
	 * Writes the three preference keys. BLABLACAR_EXPIRES is the key that
	 * UtilsBlablacar.checkExpiresBlablacarToken reads back.
	 */
	private void saveTokenInDevice(BlablacarToken token) {
		Utils.putDataSharedPreferences(mContext, "BLABLACAR_TOKEN_TYPE", token.getToken_type());
		Utils.putDataSharedPreferences(mContext, "BLABLACAR_TOKEN", token.getAccess_token());
		Utils.putDataSharedPreferences(mContext, "BLABLACAR_EXPIRES", token.getExpires_in());
	}
	

}
