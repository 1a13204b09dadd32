/*
 * Mirrors one TRENHUB ticket so it can be filled field by field from the answer, using nested
 * types for the two cities, the date and the price. Every other value stays the string that was
 * received. Only dateNormalize is written by the app, and it gives a day string that can be
 * matched against the app's other "dd/MM/yyyy" dates.
 */
package com.zalrilio.compartemesaave.apis.travel.trenhub.model;

import java.io.Serializable;

/**
 * Un ticket de TRENHUB, as trenHub_getTickets answers it. departure_time and arrival_time come
 * wrapped in markup ("<span>08:30</span>"). dateNormalize is not in the answer: filterTRENHUBArray
 * writes there the day of date as "dd/MM/yyyy".
 */
public class TrenhubTicket implements Serializable {

	private static final long serialVersionUID = -357130548999303371L;

	private String nid;
	private String title;
	private CityTrenHub from;
	private CityTrenHub to;
	/**
	 * Reading date.getValue() through UtilsDate.formatSinceTrenHUBDate gives the same "dd/MM/yyyy"
	 * form that dateNormalize holds.
	 */
	private DateTrenHub date;
	/**
	 * Because of the wrapping markup, these two values need their tags removed before they read as
	 * a bare "HH:mm".
	 */
	private String departure_time;
	private String arrival_time;
	private PriceTrenHub price;
	private String train_type;
	/**
	 * This field is null until filterTRENHUBArray runs, so any code that reads it earlier sees no
	 * date.
	 */
	private String dateNormalize;

	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public CityTrenHub getFrom() {
		return from;
	}
	public void setFrom(CityTrenHub from) {
		this.from = from;
	}
	public CityTrenHub getTo() {
		return to;
	}
	public void setTo(CityTrenHub to) {
		this.to = to;
	}
	public DateTrenHub getDate() {
		return date;
	}
	public void setDate(DateTrenHub date) {
		this.date = date;
	}
	public String getDeparture_time() {
		return departure_time;
	}
	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}
	public String getArrival_time() {
		return arrival_time;
	}
	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}
	public PriceTrenHub getPrice() {
		return price;
	}
	public void setPrice(PriceTrenHub price) {
		this.price = price;
	}
	public String getTrain_type() {
		return train_type;
	}
	public void setTrain_type(String train_type) {
		this.train_type = train_type;
	}
	public String getDateNormalize() {
		return dateNormalize;
	}
	public void setDateNormalize(String dateNormalize) {
		this.dateNormalize = dateNormalize;
	}
}
