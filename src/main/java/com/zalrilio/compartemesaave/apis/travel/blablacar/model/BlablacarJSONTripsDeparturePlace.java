/*
 * Mirror of the arrival-place holder for the starting point. Address, coordinates and country_code
 * are filled by Gson but have no accessors, leaving city_name as the only readable value.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

/**
 * Lugar de salida de un viaje ("departure_place"). Gson fills the fields by name; only the city is read.
 */
public class BlablacarJSONTripsDeparturePlace implements Serializable {

	private static final long serialVersionUID = 8063100398265275592L;
	private String city_name;
	private String address;
	private double latitude;
	private double longitude;
	private String country_code;

	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

}
