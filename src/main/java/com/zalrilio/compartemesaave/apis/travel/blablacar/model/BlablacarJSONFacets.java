/*
 * Data-only holder: Gson writes the private fields by reflection, and since there are no getters,
 * name and type are never read back.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

/**
 * Un filtro de la búsqueda ("facets"). Gson fills the fields by name; the app does not read them.
 * The facet's "items" are left out (Gson skips keys with no field).
 */
public class BlablacarJSONFacets implements Serializable {

	private static final long serialVersionUID = 2910942669987568807L;
	private String name;
	private String type;

}
