/*
 * Looks up users by email on the server and turns each returned JSON user into a RowModelUsuario.
 * consultarUsuario posts the email, and parserJSON turns the body into a list that is empty on any
 * failure or on a success other than 1. parserUsuario and texto are static, so other requests can
 * reuse the same field mapping.
 */
package com.zalrilio.compartemesaave.server.user;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.TicketDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consulta un usuario por su email (p. ej. el vendedor de un billete).
 */
public class ConsultarUsuarioRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * Only a success of 1 makes parserJSON read the "usuarios" array.
	 */
	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "consultar_usuario.php";
	private Context mContext;
	private String mEmail;
	private TicketDetailFragment.OnConsultaUsuarioListener mOnConsultaUsuario;

	/**
	 * El listener solo se llama con al menos un usuario: la pantalla lee el primero. Sin usuario
	 * o con error se queda el texto que tenga.
	 */
	public void consultarUsuario(Activity activity, String email,
			TicketDetailFragment.OnConsultaUsuarioListener onConsultaUsuario) {

		mContext = activity;
		mEmail = email;
		mOnConsultaUsuario = onConsultaUsuario;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", nvl(mEmail));
		StringRequest postRequest = postRequest(EXTENSION_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ArrayList<RowModelUsuario> usuarios = parserJSON(response);
						// The list is empty both when the server matched nobody and when the body
						// could not be parsed, and both cases end here the same way.
						if (!usuarios.isEmpty()) {
							mOnConsultaUsuario.onConsultaFinish(usuarios);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors are only logged: the listener is not called and
						// no toast is shown.
						Log.d("Error.Response", error.toString());
					}
				});
		queue.add(postRequest);
	}

	private ArrayList<RowModelUsuario> parserJSON(String result) {

		// Created before the try, so the method always returns a list and never null.
		ArrayList<RowModelUsuario> usuarios = new ArrayList<RowModelUsuario>();
		try {
			JSONObject responseJson = new JSONObject(result);
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				JSONArray array = responseJson.getJSONArray("usuarios");
				// An element that is not an object makes getJSONObject throw; users added before
				// it stay in the list, because this catch does not clear it, and the listener
				// still receives them.
				for (int i = 0; i < array.length(); i++) {
					usuarios.add(parserUsuario(array.getJSONObject(i)));
				}
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		return usuarios;
	}

	/**
	 * USER del servidor -> RowModelUsuario. Las claves que falten (o null) quedan como "".
	 * Lo usan también login, registro y actualización.
	 */
	public static RowModelUsuario parserUsuario(JSONObject json) {
		// Every setter gets texto's result, so no field is ever null: {"id":"7","nombre":null}
		// gives id "7", nombre "" and "" for the other eight fields.
		RowModelUsuario row = new RowModelUsuario();
		row.setId(texto(json, "id"));
		row.setNombre(texto(json, "nombre"));
		row.setApellidos(texto(json, "apellidos"));
		row.setEmail(texto(json, "email"));
		// The server's "password" key fills the model's contraseña field, and "id_facebook"
		// further down fills the profile image id.
		row.setContraseña(texto(json, "password"));
		row.setGenero(texto(json, "genero"));
		row.setAnoNacimiento(texto(json, "ano_nacimiento"));
		row.setRegistrado(texto(json, "registrado"));
		row.setTipoDeRegistro(texto(json, "tipo_registro"));
		row.setProfileImageIDFB(texto(json, "id_facebook"));
		return row;
	}

	/** null o ausente -> "" (optString devolvería "null") */
	public static String texto(JSONObject json, String key) {
		// isNull is true both for an absent key and for JSON null; a number such as 7 comes back
		// as "7" through optString.
		return json.isNull(key) ? "" : json.optString(key, "");
	}
}
