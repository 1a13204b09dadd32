/*
 * Holder for a trip price. Gson also fills value, currency, symbol and price_color, but they have
 * no accessors, so string_value, already formatted by the service, is the only part callers can
 * use.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

/**
 * Precio de un viaje ("price"). Gson fills the fields by name; the app shows string_value, the
 * price as BLABLACAR formats it (e.g. "25,00 €").
 */
public class BlablacarJSONTripsPrice implements Serializable {

	private static final long serialVersionUID = -8891873896044725896L;
	private double value;
	private String currency;
	private String symbol;
	private String string_value;
	private String price_color;

	public String getString_value() {
		return string_value;
	}
	public void setString_value(String string_value) {
		this.string_value = string_value;
	}

}
