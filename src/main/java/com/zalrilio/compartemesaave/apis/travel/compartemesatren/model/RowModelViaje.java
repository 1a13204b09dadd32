/*
 * Serializable holder for one user trip: origin, destination, dates, hour, passenger counts,
 * email, assignment flag and the table it may belong to. Join requests read its fields as form
 * parameters, so every value is kept as a String.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren.model;

import java.io.Serializable;

/**
 * Clase Item de cada viaje creado por los usuarios
 *
 */
public class RowModelViaje implements Serializable {

	private static final long serialVersionUID = 1L;

	private String out;
	private String in;
	private String outDate;
	/**
	 * A second date string, kept apart from outDate. Join requests send only outDate.
	 */
	private String outDate_ES;
	private String numPax;
	private String hour;
	private String email;
	private String asigned;
	private String idMesa;
	private String numTotalPax;
	private RowModelMesa rowModelMesa;

	public RowModelViaje() {}

	/**
	 * The copy constructor copies every field. Strings are immutable, but rowModelMesa is copied
	 * by reference, so both trips share one table object and changes to it show through both
	 * copies.
	 */
	public RowModelViaje(RowModelViaje rowMiViaje) {

		out = rowMiViaje.out;
		in = rowMiViaje.in;
		outDate = rowMiViaje.outDate;
		outDate_ES = rowMiViaje.outDate_ES;
		numPax = rowMiViaje.numPax;
		hour = rowMiViaje.hour;
		email = rowMiViaje.email;
		asigned = rowMiViaje.asigned;
		idMesa = rowMiViaje.idMesa;
		numTotalPax = rowMiViaje.numTotalPax;
		rowModelMesa = rowMiViaje.rowModelMesa;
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
	public String getNumPax() {
		return numPax;
	}
	public void setNumPax(String numPax) {
		this.numPax = numPax;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAsigned() {
		return asigned;
	}
	public void setAsigned(String asigned) {
		this.asigned = asigned;
	}
	public String getIdMesa() {
		return idMesa;
	}
	public void setIdMesa(String id_mesa) {
		this.idMesa = id_mesa;
	}
	public String getNumTotalPax() {
		return numTotalPax;
	}
	public void setNumTotalPax(String numTotalPax) {
		this.numTotalPax = numTotalPax;
	}
	public RowModelMesa getRowModelMesa() {
		return rowModelMesa;
	}
	public void setRowModelMesa(RowModelMesa rowModelMesa) {
		this.rowModelMesa = rowModelMesa;
	}
	public String getOutDate_ES() {
		return outDate_ES;
	}
	public void setOutDate_ES(String outDate_ES) {
		this.outDate_ES = outDate_ES;
	}
}
