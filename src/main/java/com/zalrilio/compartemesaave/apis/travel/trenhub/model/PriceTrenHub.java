/*
 * Carries a ticket price as the text TRENHUB sends. Keeping it a String means nothing is rounded
 * or parsed before it is shown.
 */
package com.zalrilio.compartemesaave.apis.travel.trenhub.model;

import java.io.Serializable;

/**
 * Precio de un ticket de TRENHUB, as the text of the answer (e.g. "39").
 */
public class PriceTrenHub implements Serializable {

	private static final long serialVersionUID = 9190804158089498783L;

	private String value;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
