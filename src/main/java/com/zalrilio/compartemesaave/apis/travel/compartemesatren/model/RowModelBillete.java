/*
 * Holds one ticket that a user puts up for sale, as plain bean fields that are all Strings. The
 * getters and setters copy values through with no checks, so null or any other text is kept as
 * given. It is Serializable, so a listing can be written with Java serialization.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren.model;

import java.io.Serializable;

/**
 * Clase Item de cada billete puesto a la venta por los usuarios. outDate is "M/d/yyyy", and email
 * is the seller's.
 */
public class RowModelBillete implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable after the fields change. Changing this number
	 * makes forms written earlier unreadable.
	 */
	private static final long serialVersionUID = 2307860189709361887L;

	private String id;
	private String out;
	private String in;
	private String outDate;
	private String hour;
	/**
	 * The price stays text, so this class never parses it as a number or compares it.
	 */
	private String price;
	private String email;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOut() {
		return out;
	}
	public void setOut(String out) {
		this.out = out;
	}
	public String getIn() {
		return in;
	}
	public void setIn(String in) {
		this.in = in;
	}
	public String getOutDate() {
		return outDate;
	}
	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
