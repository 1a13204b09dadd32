/*
 * Holds one trip from a search result: its date, places, price, seat counts, duration, distance,
 * car and booking fields, each kept exactly as set with no checks. The nested values are their own
 * Serializable types, so a trip serializes together with them. The field names use underscores,
 * and the accessors keep them, as in getSeats_left.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

public class BlablacarJSONTrips implements Serializable {

    /**
     * A fixed version id, so that serialized trips still read back after fields are added.
     */
    private static final long serialVersionUID = 5846054666947217439L;
    private BlablacarJSONTripsLinks links;
    private String frequency;
    /**
     * Kept as the raw string it was given; no date format is enforced here.
     */
    private String departure_date;
    private BlablacarJSONTripsDeparturePlace departure_place;
    private BlablacarJSONTripsArrivalPlace arrival_place;
    private BlablacarJSONTripsPrice price;
    /**
     * Both seat counts are primitive ints, so an unset trip reads 0 rather than unknown. Nothing
     * here checks that seats_left is at most seats.
     */
    private int seats_left;
    private int seats;
    private BlablacarJSONTripsDuration duration;
    private BlablacarJSONTripsDistance distance;
    /**
     * A string id kept as given, separate from the link fields.
     */
    private String permanent_id;
    private BlablacarJSONTripsCar car;
    /**
     * Unlike the ints, these Boolean objects stay null until set, so unboxing getViaggio_rosa() or
     * getFreeway() into a boolean throws NullPointerException on a trip where they were never
     * filled.
     */
    private Boolean viaggio_rosa;
    private Boolean freeway;
    /**
     * Both booking fields are free strings; no set of allowed values is checked here.
     */
    private String booking_mode;
    private String booking_type;

    public BlablacarJSONTripsLinks getLinks() {
        return links;
    }

    public void setLinks(BlablacarJSONTripsLinks links) {
        this.links = links;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDeparture_date() {
        return departure_date;
    }

    public void setDeparture_date(String departure_date) {
        this.departure_date = departure_date;
    }

    public BlablacarJSONTripsDeparturePlace getDeparture_place() {
        return departure_place;
    }

    public void setDeparture_place(BlablacarJSONTripsDeparturePlace departure_place) {
        this.departure_place = departure_place;
    }

    public BlablacarJSONTripsArrivalPlace getArrival_place() {
        return arrival_place;
    }

    public void setArrival_place(BlablacarJSONTripsArrivalPlace arrival_place) {
        this.arrival_place = arrival_place;
    }

    public BlablacarJSONTripsPrice getPrice() {
        return price;
    }

    public void setPrice(BlablacarJSONTripsPrice price) {
        this.price = price;
    }

    public int getSeats_left() {
        return seats_left;
    }

    public void setSeats_left(int seats_left) {
        this.seats_left = seats_left;
    }

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public BlablacarJSONTripsDuration getDuration() {
        return duration;
    }

    public void setDuration(BlablacarJSONTripsDuration duration) {
        this.duration = duration;
    }

    public BlablacarJSONTripsDistance getDistance() {
        return distance;
    }

    public void setDistance(BlablacarJSONTripsDistance distance) {
        this.distance = distance;
    }

    public String getPermanent_id() {
        return permanent_id;
    }

    public void setPermanent_id(String permanent_id) {
        this.permanent_id = permanent_id;
    }

    public BlablacarJSONTripsCar getCar() {
        return car;
    }

    public void setCar(BlablacarJSONTripsCar car) {
        this.car = car;
    }

    public Boolean getViaggio_rosa() {
        return viaggio_rosa;
    }

    public void setViaggio_rosa(Boolean viaggio_rosa) {
        this.viaggio_rosa = viaggio_rosa;
    }

    public Boolean getFreeway() {
        return freeway;
    }

    public void setFreeway(Boolean freeway) {
        this.freeway = freeway;
    }

    public String getBooking_mode() {
        return booking_mode;
    }

    public void setBooking_mode(String booking_mode) {
        this.booking_mode = booking_mode;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }


}
