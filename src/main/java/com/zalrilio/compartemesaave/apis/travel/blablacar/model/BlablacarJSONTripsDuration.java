/*
 * Only value is exposed; unity is filled but cannot be read. For example, a value of 9000 seconds
 * means 2 h 30 min.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

/**
 * Duración de un viaje ("duration"): value in the unit of unity, which is seconds ("s").
 */
public class BlablacarJSONTripsDuration implements Serializable {

	private static final long serialVersionUID = 6876871922788523134L;
	private int value;
	private String unity;

	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}

}
