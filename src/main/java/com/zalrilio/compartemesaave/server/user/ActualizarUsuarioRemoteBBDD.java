/*
 * Sends the edited profile to actualizar_usuario.php, with the previous email telling the server
 * which user to change. actualizarUsuario stores the context and the row, shows a progress dialog
 * when it can, and queues a POST. Both callbacks close the dialog first; on success the answer is
 * then parsed, and each outcome shows its own toast.
 */
package com.zalrilio.compartemesaave.server.user;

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
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actualiza el perfil del usuario identificado por su email anterior. Con éxito guarda en el
 * dispositivo el usuario que devuelve el servidor.
 */
public class ActualizarUsuarioRemoteBBDD extends BaseServerRemoteBBDD {

	private static final int MESSAGE_OK = 1;
	/**
	 * This is the server's answer when the new email already belongs to another user.
	 */
	private static final int MESSAGE_REPEAT = 2;
	private final String EXTENSION_URL = "actualizar_usuario.php";
	private Context mContext;
	private String mEmailAnterior;
	private RowModelUsuario mRow;
	private ProgressDialog mPd = null;

	public void actualizarUsuario(Context context, String emailAnterior, RowModelUsuario row) {

		mContext = context;
		mEmailAnterior = emailAnterior;
		mRow = row;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(context);
		// El diálogo necesita una Activity
		if (context instanceof Activity) {
			mPd = ProgressDialog.show(context,
					context.getResources().getString(R.string.please_wait), "Guardando perfil...");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("email_anterior", nvl(mEmailAnterior));
		params.put("nombre", nvl(mRow.getNombre()));
		params.put("apellidos", nvl(mRow.getApellidos()));
		params.put("email", nvl(mRow.getEmail()));
		params.put("password", nvl(mRow.getContraseña()));
		params.put("genero", nvl(mRow.getGenero()));
		params.put("ano_nacimiento", nvl(mRow.getAnoNacimiento()));
		StringRequest postRequest = postRequest(EXTENSION_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						cerrarDialogo();
						parserJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						cerrarDialogo();
						Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
					}
				});
		// The timeout is 10 s with 0 retries, so the update is sent only once. A slow answer ends
		// in the error toast rather than a second POST.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
		queue.add(postRequest);
	}

	private void cerrarDialogo() {
		// The isShowing check avoids dismissing a dialog that is already closed.
		if (mPd != null && mPd.isShowing()) {
			mPd.dismiss();
		}
	}

	private void parserJSON(String result) {

		try {
			JSONObject responseJson = new JSONObject(result);
			// A missing "success" key or a non-numeric value lands in the catch block and shows
			// the server error.
			int status = Integer.parseInt(responseJson.getString("success"));
			if (status == MESSAGE_OK) {
				RowModelUsuario usuario = ConsultarUsuarioRemoteBBDD.parserUsuario(responseJson.getJSONObject("usuario"));
				// This saves the server's copy, not mRow, and also marks the user as registered
				// and logged in.
				Utils.savingUserProfileInDevice(mContext, usuario);
				Toast.makeText(mContext, "Perfil actualizado", Toast.LENGTH_SHORT).show();
			} else if (status == MESSAGE_REPEAT) {
				// Nothing is saved on this path, so the device keeps the old profile.
				Toast.makeText(mContext, "Ya existe un usuario con ese email", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException | NumberFormatException e) {
			// This shows the same message as a status other than 1 or 2, so the user cannot tell
			// the two cases apart.
			Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
