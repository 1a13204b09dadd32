/*
 * Value holder for a trip distance. Because value is an int, a fractional number makes Gson fail
 * the whole answer, and a missing key leaves 0.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

/**
 * Distancia de un viaje ("distance"): value in the unit of unity (e.g. 620 "km").
 */
public class BlablacarJSONTripsDistance implements Serializable {

	private static final long serialVersionUID = 3716455103791026992L;
	private int value;
	private String unity;

	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getUnity() {
		return unity;
	}
	public void setUnity(String unity) {
		this.unity = unity;
	}

}
