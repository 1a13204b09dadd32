/*
 * Wraps the connectivity check and local storage behind static helpers. Every read and write goes
 * through getPreferences, so all keys share the private "usuario" file. Flags are stored as the
 * text "SI", images as Base64 text and ticket lists as Gson JSON. The profile helpers read and
 * write the same key names, so a key renamed in one place must be renamed in all of them.
 */
package com.zalrilio.compartemesaave.modelo.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.Gson;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenHubJSON;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;

/**
 * Utilidades comunes: connectivity check and the values the app keeps on the device. Every value
 * lives as a String in one SharedPreferences file, "usuario" (the station data that InitEstadoLocal
 * saves lives apart, in "Perfil").
 */
public class Utils {

	/**
	 * Nombre del fichero de preferencias del usuario
	 */
	private static final String PREFERENCES_NAME = "usuario";

	/**
	 * Comprueba si hay una red activa y conectada (wifi o red móvil). Shows nothing: callers decide
	 * what to do without a connection.
	 */
	public static boolean comprobarConectividad(Context context) {
		// getActiveNetworkInfo returns null when there is no network, which is read as offline.
		// The call needs the ACCESS_NETWORK_STATE permission.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/* ************************************************************************
	 *       SHARED PREFERENCES
	 * ************************************************************************/

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Devuelve el valor guardado bajo la key, o null si nunca se guardó.
	 */
	public static String getDataSharedPreferences(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	/**
	 * Guarda el valor bajo la key. A null value removes the key, so the getter then returns null.
	 */
	public static void putDataSharedPreferences(Context context, String key, String value) {
		// commit writes to disk before it returns, so a read right after the call sees the new
		// value. Its boolean result is not used.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Imagen guardada bajo la key como texto Base64 (e.g. "profile_image"), or null when none is
	 * stored.
	 */
	public static Bitmap getImageSharedPreferences(Context context, String key) {
		return decodeBase64(getDataSharedPreferences(context, key));
	}

	/**
	 * Decodifica una imagen en Base64. Null gives null, and so does text that is not an image.
	 */
	public static Bitmap decodeBase64(String input) {
		if (input == null) {
			return null;
		}
		// Decoding with Base64.DEFAULT also reads text that was written with NO_WRAP, which is how
		// DownloadBitmapAsyncTask stores the profile image.
		byte[] bytes = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Tickets de TRENHUB guardados como JSON (Gson), or null when none are stored.
	 */
	public static TrenHubJSON getTrenHubJSONSharedPreferences(Context context, String key) {
		String json = getDataSharedPreferences(context, key);
		if (json == null) {
			return null;
		}
		// Gson maps the JSON keys onto the fields of TrenHubJSON. If a field there is renamed,
		// JSON saved earlier loads without that value.
		return new Gson().fromJson(json, TrenHubJSON.class);
	}

	/**
	 * Guarda los tickets de TRENHUB como JSON. Passing null removes them, so the next search asks
	 * TRENHUB again.
	 */
	public static void putTrenHubJSONSharedPreferences(TrenHubJSON json, Context context, String key) {
		putDataSharedPreferences(context, key, json == null ? null : new Gson().toJson(json));
	}

	/* ************************************************************************
	 *       USUARIO
	 * ************************************************************************/

	/**
	 * Usuario registrado: "registrado" guardado como "SI".
	 */
	public static boolean usuarioRegistrado(Context context) {
		// The constant comes first, so a value that was never stored (null) gives false instead of
		// a NullPointerException. Case is ignored, so "si" also counts as true.
		return "SI".equalsIgnoreCase(getDataSharedPreferences(context, "registrado"));
	}

	/**
	 * Usuario logueado: "login" guardado como "SI".
	 */
	public static boolean usuarioLogueado(Context context) {
		return "SI".equalsIgnoreCase(getDataSharedPreferences(context, "login"));
	}

	/**
	 * Perfil completo: nombre, apellidos, email, genero y ano_nacimiento stored and not empty.
	 */
	public static boolean checkPerfilCompleto(Context context) {
		// The && checks stop at the first missing or empty field. For example, when no "genero" is
		// saved, the year is never read.
		return !isEmpty(getDataSharedPreferences(context, "nombre"))
				&& !isEmpty(getDataSharedPreferences(context, "apellidos"))
				&& !isEmpty(getDataSharedPreferences(context, "email"))
				&& !isEmpty(getDataSharedPreferences(context, "genero"))
				&& !isEmpty(getDataSharedPreferences(context, "ano_nacimiento"));
	}

	private static boolean isEmpty(String value) {
		// Whitespace counts as filled, so a value of " " is not empty here.
		return value == null || value.equals("");
	}

	/**
	 * Recupera el perfil guardado en el dispositivo. Keys never stored come back as null fields.
	 */
	public static RowModelUsuario gettingUserProfileInDevice(Context context) {
		// "registrado" comes back as text, and "login" is not read into the row.
		RowModelUsuario row = new RowModelUsuario();
		row.setId(getDataSharedPreferences(context, "id"));
		row.setNombre(getDataSharedPreferences(context, "nombre"));
		row.setApellidos(getDataSharedPreferences(context, "apellidos"));
		row.setEmail(getDataSharedPreferences(context, "email"));
		// The key "password" feeds setContraseña, and savingUserProfileInDevice writes under the
		// same key.
		row.setContraseña(getDataSharedPreferences(context, "password"));
		row.setGenero(getDataSharedPreferences(context, "genero"));
		row.setAnoNacimiento(getDataSharedPreferences(context, "ano_nacimiento"));
		row.setRegistrado(getDataSharedPreferences(context, "registrado"));
		row.setTipoDeRegistro(getDataSharedPreferences(context, "tipo_registro"));
		return row;
	}

	/**
	 * Guarda el perfil en el dispositivo y deja al usuario registrado y logueado. A null field
	 * removes its key.
	 */
	public static void savingUserProfileInDevice(Context context, RowModelUsuario row) {
		// One editor and one commit write all the keys together. For example, a row with null
		// apellidos leaves that key removed, while registrado and login still become "SI".
		getPreferences(context).edit()
				.putString("id", row.getId())
				.putString("nombre", row.getNombre())
				.putString("apellidos", row.getApellidos())
				.putString("email", row.getEmail())
				.putString("password", row.getContraseña())
				.putString("genero", row.getGenero())
				.putString("ano_nacimiento", row.getAnoNacimiento())
				.putString("tipo_registro", row.getTipoDeRegistro())
				.putString("registrado", "SI")
				.putString("login", "SI")
				.commit();
	}

	/**
	 * Borra todas las preferencias del fichero "usuario": the profile, and also everything else kept
	 * there (favourite cities, profile image, TRENHUB session, BLABLACAR token).
	 */
	public static void deletingAllSharedPreferences(Context context) {
		// After this call, usuarioRegistrado and usuarioLogueado both return false. The station
		// data in "Perfil" is untouched because it lives in another file.
		getPreferences(context).edit().clear().commit();
	}

}
