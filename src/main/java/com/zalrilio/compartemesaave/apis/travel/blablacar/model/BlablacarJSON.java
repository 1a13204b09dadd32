/*
 * Holds one parsed search result: its links, pager data, list of trips and facets, each set and
 * read through plain accessors with no checks. It is Serializable so the whole tree can be written
 * as one object, which works only if every nested type is Serializable too.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BlablacarJSON implements Serializable {
	
	/**
	 * A fixed version id, so that copies serialized before a field change still read back.
	 */
	private static final long serialVersionUID = -5302577270603663638L;
	private BlablacarJSONLinks links;
	private BlablacarJSONPager pager;
	private ArrayList<BlablacarJSONTrips> trips;
	private ArrayList<BlablacarJSONFacets> facets;
	
	public BlablacarJSONLinks getLinks() {
		return links;
	}
	public void setLinks(BlablacarJSONLinks links) {
		this.links = links;
	}
	public BlablacarJSONPager getPager() {
		return pager;
	}
	public void setPager(BlablacarJSONPager pager) {
		this.pager = pager;
	}
	public ArrayList<BlablacarJSONTrips> getTrips() {
		return trips;
	}
	public void setTrips(ArrayList<BlablacarJSONTrips> trips) {
		this.trips = trips;
	}
	public ArrayList<BlablacarJSONFacets> getFacets() {
		return facets;
	}
	public void setFacets(ArrayList<BlablacarJSONFacets> facets) {
		this.facets = facets;
	}
	
}
