/*
 * Holder for the access token and its type. Its setters store values as given, except
 * setExpires_in, which turns a lifetime in seconds into an absolute expiry stamp.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Token de acceso de BLABLACAR, as InitConnectionBlablacar reads it from the access_token answer.
 */
@SuppressLint("SimpleDateFormat")
public class BlablacarToken implements Serializable {

	private static final long serialVersionUID = 1353702518424022749L;

	private String token_type;
	private String access_token;
	/**
	 * Fecha de caducidad "dd/MM/yyyy HH:mm:ss", not the seconds of the answer (see setExpires_in).
	 */
	private String expires_in;

	public String getToken_type() {
		return token_type;
	}
	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	/**
	 * Returns the formatted expiry date, or null if setExpires_in never ran.
	 */
	public String getExpires_in() {
		return expires_in;
	}

	/**
	 * BLABLACAR answers expires_in in seconds ("3600"), but UtilsBlablacar.checkExpiresBlablacarToken
	 * reads the stored value as a "dd/MM/yyyy HH:mm:ss" date. So the expiry date, now + seconds, is
	 * kept here in that format.
	 * Guarda la fecha de caducidad: ahora + los segundos recibidos.
	 */
	public void setExpires_in(String expires_in) {
		// Receiving "3600" stores the current time plus one hour, formatted in the device's
		// default time zone. A null or non-numeric value throws NumberFormatException and leaves
		// the previous value in place.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, Integer.parseInt(expires_in));
		this.expires_in = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime());
	}
}
