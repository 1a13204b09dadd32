/*
 * Holder for the end of a trip. Gson also fills address, coordinates and country_code by
 * reflection, but only city_name has accessors, so that is all callers can read.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

/**
 * Lugar de llegada de un viaje ("arrival_place"). Gson fills the fields by name; only the city is read.
 */
public class BlablacarJSONTripsArrivalPlace implements Serializable {

	private static final long serialVersionUID = -2379260804807951185L;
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
