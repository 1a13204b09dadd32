/*
 * Registers a new user. The static registrarUsuario creates a fresh instance per call, so the
 * fields hold one request's context, activity, model and progress dialog. registrar shows a
 * progress dialog and posts every profile field, and both listeners dismiss that dialog before
 * anything else. parserJSON then branches on the success code: 1 saves the server's copy of the
 * user on the device and refreshes the action bar menu, 2 reports a repeated email, and any other
 * value or an unreadable body shows the generic server error.
 */
package com.zalrilio.compartemesaave.server.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registro de usuario (EMAIL o FACEBOOK). Con éxito el usuario queda guardado y logueado, con el
 * id que asigna el servidor.
 */
public class InsertarUsuarioRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * Codes of the "success" field: 1 means created, 2 means the email is already registered.
	 */
	private static final int MESSAGE_OK = 1;
	private static final int MESSAGE_REPEAT = 2;
	private final String EXTENSION_URL = "insertar_usuario.php";
	private Context mContext;
	private ActionBarActivity mActivity;
	private RowModelUsuario mRow;
	private ProgressDialog mPd;

	/**
	 * A new object per call keeps two registrations in flight from overwriting each other's
	 * fields.
	 */
	public static void registrarUsuario(Context context, ActionBarActivity activity, RowModelUsuario row) {
		new InsertarUsuarioRemoteBBDD().registrar(context, activity, row);
	}

	private void registrar(Context context, ActionBarActivity activity, RowModelUsuario row) {

		mContext = context;
		mActivity = activity;
		mRow = row;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(context);
		// Shown on the activity, not on the context argument, because a dialog needs an activity
		// window; both listeners dismiss it, so it does not stay up after the request ends.
		mPd = ProgressDialog.show(activity,
				activity.getResources().getString(R.string.please_wait), "Registrando usuario...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("nombre", nvl(mRow.getNombre()));
		params.put("apellidos", nvl(mRow.getApellidos()));
		params.put("email", nvl(mRow.getEmail()));
		params.put("password", nvl(mRow.getContraseña()));
		params.put("genero", nvl(mRow.getGenero()));
		params.put("ano_nacimiento", nvl(mRow.getAnoNacimiento()));
		params.put("registrado", nvl(mRow.getRegistrado()));
		params.put("tipo_registro", nvl(mRow.getTipoDeRegistro()));
		// Sent from the model's operating system field; parserUsuario does not read it back, so
		// the profile saved after success does not carry it.
		params.put("sistema_operativo", nvl(mRow.getOperatingSystem()));
		params.put("id_facebook", nvl(mRow.getProfileImageIDFB()));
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
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
					}
				});
		// Un insert no se reintenta: un reintento tras un timeout duplicaría el alta.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
		queue.add(postRequest);
	}

	private void parserJSON(String result) {

		try {
			JSONObject responseJson = new JSONObject(result);
			int status = Integer.parseInt(responseJson.getString("success"));
			if (status == MESSAGE_OK) {
				// mRow is not what gets saved: the stored profile comes entirely from the response
				// object, so any field the server omits is stored as "".
				RowModelUsuario usuario = ConsultarUsuarioRemoteBBDD.parserUsuario(responseJson.getJSONObject("usuario"));
				Utils.savingUserProfileInDevice(mContext, usuario);
				Toast.makeText(mContext, "Bienvenido, " + usuario.getNombre(), Toast.LENGTH_SHORT).show();
				// Makes the activity rebuild its options menu, so it is drawn again with the newly
				// saved profile.
				mActivity.supportInvalidateOptionsMenu();
			} else if (status == MESSAGE_REPEAT) {
				Toast.makeText(mContext, "Ya existe un usuario con ese email", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException | NumberFormatException e) {
			// A body without a readable success code is reported to the user as a server error
			// here, not only printed.
			Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
