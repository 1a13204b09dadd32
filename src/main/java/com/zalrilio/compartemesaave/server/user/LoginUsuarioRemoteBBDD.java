/*
 * Logs a user in by posting email and password, and on success replaces the profile saved on the
 * device with the one the server returns. The static loguearUsuario makes a new instance per call.
 * loguear shows a progress dialog that both listeners dismiss first. parserJSON then either saves
 * the profile, closes the login dialog and refreshes the menu, or shows a toast.
 */
package com.zalrilio.compartemesaave.server.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseServerRemoteBBDD;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.fragments.user.LoginUserDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login por email (con contraseña) o por Facebook (sin diálogo y contraseña ""). Con éxito guarda
 * el usuario del servidor en el dispositivo y actualiza el menú del action bar.
 */
public class LoginUsuarioRemoteBBDD extends BaseServerRemoteBBDD {

	/**
	 * Only this success value logs the user in.
	 */
	private static final int MESSAGE_OK = 1;
	private final String EXTENSION_URL = "login_usuario.php";
	private ActionBarActivity mActivity;
	private LoginUserDialogFragment mDialog;
	private RowModelUsuario mRow;
	private ProgressDialog mPd;

	/**
	 * dialog may be null; parserJSON checks it before closing it.
	 */
	public static void loguearUsuario(ActionBarActivity activity, LoginUserDialogFragment dialog, RowModelUsuario row) {
		new LoginUsuarioRemoteBBDD().loguear(activity, dialog, row);
	}

	private void loguear(ActionBarActivity activity, LoginUserDialogFragment dialog, RowModelUsuario row) {

		mActivity = activity;
		mDialog = dialog;
		mRow = row;
		RequestQueue queue = GoogleAnalyticsApp.getRequestQueue(activity);
		mPd = ProgressDialog.show(activity,
				activity.getResources().getString(R.string.please_wait), "Iniciando sesión...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", nvl(mRow.getEmail()));
		// Cuentas de Facebook: contraseña vacía
		params.put("password", nvl(mRow.getContraseña()));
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
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
						Log.d("Error.Response", error.toString());
					}
				});
		queue.add(postRequest);
	}

	private void parserJSON(String result) {

		Context context = mActivity;
		try {
			JSONObject responseJson = new JSONObject(result);
			if (Integer.parseInt(responseJson.getString("success")) == MESSAGE_OK) {
				RowModelUsuario usuario = ConsultarUsuarioRemoteBBDD.parserUsuario(responseJson.getJSONObject("usuario"));
				// Saved from the server's "usuario" object through parserUsuario, so the stored
				// contraseña is whatever the server sends under "password", or "" when absent.
				Utils.savingUserProfileInDevice(context, usuario);
				// El diálogo puede estar ya cerrado (o no haberlo: login de Facebook)
				if (mDialog != null && mDialog.isAdded()) {
					// AllowingStateLoss lets the dismissal go through even when the response
					// arrives after the activity has saved its state, where a plain dismiss would
					// throw.
					mDialog.dismissAllowingStateLoss();
				}
				Toast.makeText(context, "Bienvenido, " + usuario.getNombre(), Toast.LENGTH_SHORT).show();
				mActivity.supportInvalidateOptionsMenu();
			} else {
				// Every success value other than 1 ends here, so a wrong password and an unknown
				// email show the same message.
				Toast.makeText(context, "Email o contraseña incorrectos", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException | NumberFormatException e) {
			// A body that is not JSON or lacks a numeric success shows the generic server error,
			// not the credentials message.
			Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
