package com.zalrilio.compartemesaave.apis.travel.blablacar;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalrilio.compartemesaave.modelo.commons.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class UtilsBlablacar {

	/**
	 * Returns true when no expiry is stored, when it is not a date or when the current time has
	 * reached it. The stored value is parsed as "dd/MM/yyyy HH:mm:ss" in the device's default time
	 * zone.
	 */
	public static boolean checkExpiresBlablacarToken(Context context) {

		boolean expired = false;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		 
		Date currentDate = cal.getTime();

		String dateExpired = Utils.getDataSharedPreferences(context, "BLABLACAR_EXPIRES");
		SimpleDateFormat tokenExpireDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		if (dateExpired != null) {
			
			Date dateExpires = null;
			
			try {
				dateExpires = tokenExpireDateFormat.parse(dateExpired);
				
			} catch (ParseException e) {
				e.printStackTrace();
				return true;
			}
			
			// A current time exactly equal to the expiry already counts as expired.
			if (currentDate.compareTo(dateExpires) >= 0) {
				expired = true;
			} 		
		} else {
			expired = true;
		}
		
		return expired;
	}
}
