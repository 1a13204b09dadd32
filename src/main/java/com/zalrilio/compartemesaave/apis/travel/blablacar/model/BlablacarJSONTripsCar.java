/*
 * Holder for a trip's car. Gson fills id, comfort and comfort_nb_star as well, but only make and
 * model have accessors. A missing key leaves its field null, or 0 for the star count.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

/**
 * Coche de un viaje ("car"). Gson fills the fields by name; the app shows make and model.
 */
public class BlablacarJSONTripsCar implements Serializable {

	private static final long serialVersionUID = 3619781935531452480L;
	private String id;
	private String model;
	private String make;
	private String comfort;
	private int comfort_nb_star;

	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getMake() {
		return make;
	}
	public void setMake(String make) {
		this.make = make;
	}

}
