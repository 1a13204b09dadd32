/*
 * Holds the inputs for one train trip search as a serializable bean: a date, origin and
 * destination ids, a session string and the wrapped RowModelViaje. Apart from plain accessors, its
 * one piece of logic is getTrenHubId. That method resolves a city name to a station's trenhub id
 * by reading the station list from the shared-preferences data held by the AppManager singleton,
 * not from this object's fields.
 */
package com.zalrilio.compartemesaave.apis.travel.trenhub.model;

import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.model.RowModelEstacion;
import com.zalrilio.compartemesaave.modelo.model.RowModelSharePreferencesData;

import java.io.Serializable;
import java.util.ArrayList;

public class RowModelViajeTrenHub implements Serializable {
	
	

	private static final long serialVersionUID = 1L;
	
	private String	date;
	private String	idOrigen;
	private String	idDestino;
	private String	session;
	private RowModelViaje rowModelViaje;
	
	
	public RowModelViaje getRowModelViaje() {
		return rowModelViaje;
	}
	public void setRowModelViaje(RowModelViaje rowModelViaje) {
		this.rowModelViaje = rowModelViaje;
	}
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	public String getIdOrigen() {
		return idOrigen;
	}
	public void setIdOrigen(String idOrigen) {
		this.idOrigen = idOrigen;
	}
	public String getIdDestino() {
		return idDestino;
	}
	public void setIdDestino(String idDestino) {
		this.idDestino = idDestino;
	}
	
	/**
	 * Walks the stored station list in order and returns the trenhub id of the first station whose
	 * name equals cityName ignoring case; for example "madrid" matches a station named "Madrid".
	 * It returns "" when nothing matches or the list is empty. cityName must not be null, since
	 * equalsIgnoreCase is called on it.
	 */
	public String getTrenHubId(String cityName) {

		// Recuperar informacion
		RowModelSharePreferencesData data = AppManager.getInstance().getSharePreferencesData();
		ArrayList<RowModelEstacion> estaciones = data.getEstacionesArray();
		String trenHubId = "";

		// Recorrer para obtener objeto
		for(int i=0; i<estaciones.size(); i++){
			RowModelEstacion current = estaciones.get(i);
			if( cityName.equalsIgnoreCase(current.getNombre()) ){
				trenHubId = current.getTrenhubId();
				break;
			}
		}
		
		return trenHubId;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
}
