/*
 * Holds one station as four strings filled from consultar_ciudades. ConsultarCiudadesRemoteBBDD
 * sets every field and uses "" when a key is missing.
 */
package com.zalrilio.compartemesaave.modelo.model;

import java.io.Serializable;

/**
 * Una estación (ciudad) de consultar_ciudades: id, nombre, its TRENHUB id and the URL of its
 * image. Kept inside RowModelSharePreferencesData, which Gson saves by field name.
 */
public class RowModelEstacion implements Serializable {

	private static final long serialVersionUID = -5722452225292509480L;

	private String id;
	private String nombre;
	/**
	 * The field is spelled trenhudId while the accessors say TrenhubId. Gson stores the field
	 * name, so renaming the field makes stations saved earlier load with a null id.
	 */
	private String trenhudId;
	private String imagen;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getTrenhubId() {
		return trenhudId;
	}
	public void setTrenhubId(String trenhudId) {
		this.trenhudId = trenhudId;
	}
	public String getImagen() {
		return imagen;
	}
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
}
