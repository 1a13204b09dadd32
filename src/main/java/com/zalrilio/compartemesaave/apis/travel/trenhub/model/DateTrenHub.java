/*
 * Carries a ticket date exactly as TRENHUB sends it, with every part a String and nothing parsed
 * here.
 */
package com.zalrilio.compartemesaave.apis.travel.trenhub.model;

import java.io.Serializable;

/**
 * Fecha de un ticket de TRENHUB. value is "yyyy-MM-dd HH:mm:ss"; timeZone and timeZone_db hold the
 * answer's "timezone" and "timezone_db".
 */
public class DateTrenHub implements Serializable {

	private static final long serialVersionUID = -4875089278456475962L;

	/**
	 * UtilsDate.formatSinceTrenHUBDate turns this value into "dd/MM/yyyy". Text that does not
	 * match "yyyy-MM-dd HH:mm:ss" comes back from it unchanged.
	 */
	private String value;
	private String timeZone;
	private String timeZone_db;
	private String date_type;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getTimeZone_db() {
		return timeZone_db;
	}
	public void setTimeZone_db(String timeZone_db) {
		this.timeZone_db = timeZone_db;
	}
	public String getDate_type() {
		return date_type;
	}
	public void setDate_type(String date_type) {
		this.date_type = date_type;
	}
}
