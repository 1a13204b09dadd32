/*
 * Data-only holder: Gson writes the four page counts by reflection, and since they have no
 * getters, nothing reads them.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

/**
 * Paginación de la búsqueda ("pager"). Gson fills the fields by name; the app does not read them.
 */
public class BlablacarJSONPager implements Serializable {

	private static final long serialVersionUID = -6790898049533964091L;
	private int page;
	private int pages;
	private int total;
	private int limit;

}
