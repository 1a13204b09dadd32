/*
 * Serializable holder for one table: its id, its total passenger count kept as text, and the list
 * of users seated at it.
 */
package com.zalrilio.compartemesaave.apis.travel.compartemesatren.model;

import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuarioMesa;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Clase row model Item de cada mesa creada por los usuarios
 *
 */
public class RowModelMesa implements Serializable {
	
	/**
	 * Fixed version id for Java serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	private String idMesa;
	private String numTotalPax;
	/**
	 * The list reference is stored and returned as given, so callers share the same list.
	 */
	private ArrayList<RowModelUsuarioMesa> userList;
	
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
	public ArrayList<RowModelUsuarioMesa> getUserList() {
		return userList;
	}
	public void setUserList(ArrayList<RowModelUsuarioMesa> userList) {
		this.userList = userList;
	}
}
