/*
 * Serializable wrapper around a list of TrenhubTicket objects; the setter stores the given list
 * reference as is, so a null list stays null.
 */
package com.zalrilio.compartemesaave.apis.travel.trenhub.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TrenHubJSON implements Serializable {
	
	

	private static final long serialVersionUID = -5302577270603663638L;
	
	private ArrayList<TrenhubTicket> tickets;

	public ArrayList<TrenhubTicket> getTickets() {
		return tickets;
	}

	public void setTickets(ArrayList<TrenhubTicket> tickets) {
		this.tickets = tickets;
	}


}
