package com.zalrilio.compartemesaave.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.commons.Constants;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Base for remote data access. The constructor caches the AppManager singleton in app.
 */
public class BaseServerRemoteBBDD {

	/**
	 * Config
	 */
	protected Context mContext;
	protected ProgressDialog pd = null;
	protected AppManager app;
	
	/**
	 * Constructor
	 */
	public BaseServerRemoteBBDD(){
		app = AppManager.getInstance();
	}
	
	
	
	/**
	 * Creating basic auth header
	 * @param username
	 * @param password
	 * @return
	 */
	public Map<String, String> createBasicAuthHeader(String username, String password) {
	    Map<String, String> headerMap = new HashMap<String, String>();

	    // Example: "user" and "pass" give "user:pass", which encodes to "dXNlcjpwYXNz" and yields
	    // the header "Basic dXNlcjpwYXNz".
	    String credential = username+":"+password;
	    // NO_WRAP keeps the encoded value on one line with no trailing newline, which a header
	    // value cannot contain.
	    String encodedCredential = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
	    String headerValue = "Basic " + encodedCredential;
	    headerMap.put("Authorization", headerValue);

	    return headerMap;
	}
	
	/**
	 * POST al servidor propio (Constants.SERVER_URL + extensionUrl) con la cabecera de autenticación
	 * y estos parámetros (null: sin cuerpo). Quien la pide la pone en la cola, tras cambiar su
	 * política de reintentos si hace falta.
	 */
	protected StringRequest postRequest(String extensionUrl, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		return new StringRequest(Request.Method.POST, Constants.SERVER_URL + extensionUrl, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return createBasicAuthHeader("YOUR_USER", "YOUR_PASSWORD");
			}

			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
	}

	/**
	 * Valor para los parámetros de una petición: Volley rejects a null value, so null is sent as "".
	 */
	protected static String nvl(String value) {
		return value != null ? value : "";
	}
	
	/**
	 * Sets basic auth credentials on the client
	 * @param httpclient
	 * @return
	 */
	public HttpClient createBasicAuthHeader(HttpClient httpclient) {
	    
		((AbstractHttpClient) httpclient).getCredentialsProvider().setCredentials(
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER"));
		
	    // Returns the same client, now holding credentials for any host and port. A client that is
	    // not an AbstractHttpClient fails the cast above.
	    return httpclient;
	}
	
}
