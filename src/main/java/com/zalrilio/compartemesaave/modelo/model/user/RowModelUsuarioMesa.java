/*
 * Adds a String num_pax_table to the user profile and marks the class Serializable, so Java
 * serialization writes only this field.
 */
package com.zalrilio.compartemesaave.modelo.model.user;

import java.io.Serializable;

public class RowModelUsuarioMesa extends RowModelUsuario implements Serializable {


	private static final long serialVersionUID = 7202194238158874453L;
	private String num_pax_table;

	public String getNum_pax_table() {
		return num_pax_table;
	}

	public void setNum_pax_table(String num_pax_table) {
		this.num_pax_table = num_pax_table;
	}
	
}
