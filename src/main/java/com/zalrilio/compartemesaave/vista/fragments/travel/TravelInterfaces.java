/*
 * Groups the callback interfaces that hand query results back to their callers, each with a single
 * method. Four take one kind of result (train trips, tickets, car trips, train rides) plus
 * totalConsultas and paginaActual. The fifth takes all four result kinds together.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel;

import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarJSON;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenHubJSON;

import java.util.ArrayList;

public class TravelInterfaces {

	public interface OnConsultaTrenesListener {
		public void onConsultaFinish(ArrayList<RowModelViaje> listaViajes,
				int totalConsultas, int paginaActual);
	}
	
	public interface OnConsultaBilletesListener {
		public void onConsultaFinish(ArrayList<RowModelBillete> listaBilletes,
				int totalConsultas, int paginaActual);
	}
	
	public interface OnConsultaViajesBLABLACARListener {
		public void onConsultaFinish(BlablacarJSON coches,
				int totalConsultas, int paginaActual);
	}
	
	public interface OnConsultaViajesTRENHUBListener {
		public void onConsultaFinish(TrenHubJSON trains,
				int totalConsultas, int paginaActual);
	}
	
	/**
	 * Unlike the others, this callback has no paging counts, and its flag is a Boolean object, so
	 * it can arrive as null.
	 */
	public interface OnTravelQuerysListener {
		public void onTravelQuerysFinish(Boolean finish, ArrayList<RowModelViaje> newTrains, ArrayList<RowModelBillete> newTickets, BlablacarJSON newCars, TrenHubJSON newRides);
	}
}
