/*
 * Gathers the values shared across screens: the backend base URL, the query result codes, the tags
 * of the calendar fields and the month names.
 */
package com.zalrilio.compartemesaave.modelo.commons;

/**
 * Constantes de la aplicación / Application-wide constants.
 */
public class Constants {

	/**
	 * Base URL of the app's own backend. Not final: AppManager.configureServerUrl replaces it with
	 * the URL that init_estado hands out.
	 * URL base del servidor propio (la reasigna AppManager).
	 */
	public static String SERVER_URL = "https://www.server.example/app_server/01produccion/";

	/**
	 * Result codes a query passes to its listener.
	 * Códigos de fin de consulta: correcta / con error.
	 */
	public static final int FINISH_OK = 1;
	/**
	 * Listeners compare the result against these ints, so 1 means success and 0 means failure. No
	 * other values are defined here.
	 */
	public static final int FINISH_ERROR = 0;

	/**
	 * Tags of the date fields that open the calendar: outbound (ida) and return (vuelta).
	 */
	public static final String OUT_KEY = "OUT_KEY";
	/**
	 * These are plain string tags. They must stay distinct so the calendar knows which of the two
	 * date fields to fill.
	 */
	public static final String IN_KEY = "IN_KEY";

	/**
	 * Month names, January first. The calendar writes them into the form ("5-Diciembre-2026") and
	 * UtilsDate.parsearFormatoFecha turns them back into the month number.
	 * Nombres de los meses (índice 0 = Enero).
	 */
	public static final String[] months = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
			"Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

}
