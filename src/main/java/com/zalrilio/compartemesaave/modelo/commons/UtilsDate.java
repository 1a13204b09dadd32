/*
 * Converts date text between the formats that the app, TRENHUB and BLABLACAR use, and moves a date
 * by whole days. Every public method except parsearFormatoFecha goes through parseDate. parseDate
 * builds a new SimpleDateFormat on each call, so no formatter is shared between threads.
 */
package com.zalrilio.compartemesaave.modelo.commons;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Conversión de fechas. The app's dates are "M/d/yyyy" (outDate, fecha_ida on the wire) and
 * "dd/MM/yyyy" (outDate_ES). A date that does not parse is logged and handed back unchanged, so
 * it is shown as it came and matches no other date.
 */
@SuppressLint("SimpleDateFormat")
public class UtilsDate {

	/**
	 * Days to move for calcPreviousOrNextDate: día anterior / día siguiente.
	 */
	public static final int PREVIOUS_DAY = -1;
	/**
	 * addDays accepts any int as the step. These two constants only name the usual cases.
	 */
	public static final int NEXT_DAY = 1;

	private static final String FORMAT_DATE = "M/d/yyyy";
	private static final String FORMAT_DATE_ES = "dd/MM/yyyy";
	private static final String FORMAT_TRENHUB = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_BLABLACAR = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Convierte "dia-mes-año" (the calendar's text, e.g. "5-Diciembre-2026") en "mes/dia/año" con el
	 * mes como número ("12/5/2026"). Same rule as TravelMainPublishPagerFragment.parsearFormatoFecha:
	 * the day stays as written, and a month name not in Constants.months leaves the month empty.
	 */
	public static String parsearFormatoFecha(String fecha) {
		// The limit of 3 keeps any further dashes inside the year part. Text with fewer than two
		// dashes throws ArrayIndexOutOfBoundsException at dateSeparate[1] or dateSeparate[2].
		String dateSeparate[] = fecha.split("-", 3);
		String mes = "";

		// The scan is linear and ignores case. For example, "diciembre" matches index 11, which
		// gives mes "12".
		for (int i = 0, size = Constants.months.length; i < size; i++) {
			if (dateSeparate[1].equalsIgnoreCase(Constants.months[i])) {
				mes = Integer.toString(i + 1);
				break;
			}
		}

		// The day is not padded. "5-Diciembre-2026" gives "12/5/2026", which then parses with
		// "M/d/yyyy".
		return mes + "/" + dateSeparate[0] + "/" + dateSeparate[2];
	}

	/**
	 * "M/d/yyyy" → "dd/MM/yyyy", e.g. "12/5/2026" → "05/12/2026".
	 */
	public static String spanishDate(String date) {
		return convertDate(date, FORMAT_DATE, FORMAT_DATE_ES);
	}

	/**
	 * "M/d/yyyy" → fecha legible en español, e.g. "12/5/2026" → "5 Diciembre 2026".
	 */
	public static String formatToSpanishDate(String date) {
		Date parsed = parseDate(date, FORMAT_DATE);
		if (parsed == null) {
			return date;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(parsed);
		// Calendar.MONTH is zero-based, so it indexes months directly: December is 11, which gives
		// "Diciembre".
		return cal.get(Calendar.DAY_OF_MONTH) + " " + Constants.months[cal.get(Calendar.MONTH)] + " "
				+ cal.get(Calendar.YEAR);
	}

	/**
	 * Día anterior o siguiente (PREVIOUS_DAY / NEXT_DAY) de una fecha "M/d/yyyy", en "M/d/yyyy".
	 */
	public static String calcPreviousOrNextDate(String date, int day) {
		return addDays(date, FORMAT_DATE, day);
	}

	/**
	 * Día anterior o siguiente (PREVIOUS_DAY / NEXT_DAY) de una fecha "dd/MM/yyyy", en "dd/MM/yyyy".
	 */
	public static String calcPreviousOrNextDate_ES(String date, int day) {
		return addDays(date, FORMAT_DATE_ES, day);
	}

	/**
	 * Fecha de TRENHUB "yyyy-MM-dd HH:mm:ss" → "dd/MM/yyyy" (the time of day is dropped).
	 */
	public static String formatSinceTrenHUBDate(String date) {
		return convertDate(date, FORMAT_TRENHUB, FORMAT_DATE_ES);
	}

	/**
	 * Salida de BLABLACAR "dd/MM/yyyy HH:mm:ss" → hora "HH:mm".
	 */
	public static String parsearHoraBlablacar(String date) {
		return convertDate(date, FORMAT_BLABLACAR, "HH:mm");
	}

	/**
	 * Salida de BLABLACAR "dd/MM/yyyy HH:mm:ss" → fecha "dd/MM/yyyy".
	 */
	public static String parsearFechaBlablacar(String date) {
		return convertDate(date, FORMAT_BLABLACAR, FORMAT_DATE_ES);
	}

	/* ************************************************************************
	 *       METODOS PRIVADOS
	 * ************************************************************************/

	/**
	 * Null when the text does not parse with the format.
	 */
	private static Date parseDate(String date, String format) {
		try {
			// SimpleDateFormat is lenient, so "13/1/2026" rolls over to January 2027 instead of
			// failing to parse.
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String convertDate(String date, String formatIn, String formatOut) {
		Date parsed = parseDate(date, formatIn);
		if (parsed == null) {
			return date;
		}
		// Parsing and formatting both use the device's default time zone, so the day does not
		// shift during the conversion.
		return new SimpleDateFormat(formatOut).format(parsed);
	}

	private static String addDays(String date, String format, int days) {
		Date parsed = parseDate(date, format);
		if (parsed == null) {
			return date;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(parsed);
		// Adding to DAY_OF_MONTH rolls over the month and the year. For example, "12/31/2026" plus
		// NEXT_DAY gives "1/1/2027".
		cal.add(Calendar.DAY_OF_MONTH, days);
		// The result is formatted with the input's own pattern, so callers get back the same form
		// they passed in.
		return new SimpleDateFormat(format).format(cal.getTime());
	}

}
