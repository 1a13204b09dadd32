/*
 * Plain holder for one user's profile: id, gender, names, email, password, birth year, age,
 * counts, rating, registration fields, operating system and profile image. Every value except the
 * image is a String, including numeric ones such as age and trip counts, so callers must parse
 * them and null means unset. The class is not Serializable, so when Java serialization writes a
 * subclass such as RowModelUsuarioMesa it skips these fields. On reading, it rebuilds them through
 * this class's implicit no-arg constructor, which leaves them all null.
 */
package com.zalrilio.compartemesaave.modelo.model.user;

import android.graphics.Bitmap;

public class RowModelUsuario  {
	
	private String id;
	private String genero;
	private String nombre;
	private String apellidos;
	private String email;
	/**
	 * Java identifiers may contain ñ, so this field and its accessors depend on the source file
	 * keeping its encoding.
	 */
	private String contraseña;
	/**
	 * Birth year and age are stored separately, and nothing here derives one from the other, so
	 * they agree only if callers set both.
	 */
	private String anoNacimiento;
	private String edad;
	private String numViajes;
	private String numBilletes;
	private String valoracion;
	private String registrado;
	private String tipoDeRegistro;
	private String operatingSystem;
	/**
	 * Kept as a decoded Bitmap in memory; profileImageIDFB is a separate String stored alongside
	 * it.
	 */
	private Bitmap profileImage;
	private String profileImageIDFB;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGenero() {
		return genero;
	}
	public void setGenero(String genero) {
		this.genero = genero;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getApellidos() {
		return apellidos;
	}
	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getContraseña() {
		return contraseña;
	}
	public void setContraseña(String contraseña) {
		this.contraseña = contraseña;
	}
	public String getAnoNacimiento() {
		return anoNacimiento;
	}
	public void setAnoNacimiento(String anoNacimiento) {
		this.anoNacimiento = anoNacimiento;
	}
	public String getEdad() {
		return edad;
	}
	public void setEdad(String edad) {
		this.edad = edad;
	}
	public String getNumViajes() {
		return numViajes;
	}
	public void setNumViajes(String numViajes) {
		this.numViajes = numViajes;
	}
	public String getNumBilletes() {
		return numBilletes;
	}
	public void setNumBilletes(String numBilletes) {
		this.numBilletes = numBilletes;
	}
	public String getValoracion() {
		return valoracion;
	}
	public void setValoracion(String valoracion) {
		this.valoracion = valoracion;
	}
	public String getRegistrado() {
		return registrado;
	}
	public void setRegistrado(String registrado) {
		this.registrado = registrado;
	}
	public String getTipoDeRegistro() {
		return tipoDeRegistro;
	}
	public void setTipoDeRegistro(String tipoDeRegistro) {
		this.tipoDeRegistro = tipoDeRegistro;
	}
	public String getOperatingSystem() {
		return operatingSystem;
	}
	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}
	public Bitmap getProfileImage() {
		return profileImage;
	}
	public void setProfileImage(Bitmap profileImage) {
		this.profileImage = profileImage;
	}
	public String getProfileImageIDFB() {
		return profileImageIDFB;
	}
	public void setProfileImageIDFB(String profileImageIDFB) {
		this.profileImageIDFB = profileImageIDFB;
	}
	
	
	
}
