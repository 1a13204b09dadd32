/*
 * Bundles the data cached between launches. InitEstadoLocal turns an instance into JSON with Gson,
 * stores it under a preferences key, and at start-up reads it back and gives it to AppManager. The
 * list fields start as empty lists, so a fresh instance serializes to empty lists rather than
 * nulls. The two plain array fields start as null. Gson skips the transient Bitmap fields and
 * builds instances through the no-arg constructor, so after a reload the Bitmap list is a new
 * empty list and the Bitmap array is null.
 */
package com.zalrilio.compartemesaave.modelo.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class RowModelSharePreferencesData implements Serializable {


	/**
	 * Fixed value that keeps Java-serialized instances readable while the class stays compatible;
	 * Gson ignores static fields, so it plays no part in the JSON cache.
	 */
	private static final long serialVersionUID = -8970534391881654295L;
	private ArrayList<RowModelEstado> stateArray = new ArrayList<RowModelEstado>();
	private ArrayList<RowModelEstacion> estacionesArray = new ArrayList<RowModelEstacion>();
	private ArrayList<String> estacionesNombreArray = new ArrayList<String>();
	private ArrayList<String> estacionesImagenUrlArray = new ArrayList<String>();
	/**
	 * Transient, so neither Gson nor Java serialization writes the decoded images; only the String
	 * lists and arrays below outlive a save and reload.
	 */
	private transient ArrayList<Bitmap> estacionesImagenArrayList = new ArrayList<Bitmap>();
	private transient Bitmap[] estacionesImagenArray;
	/**
	 * Not transient, so this list is written to the JSON cache along with the names and URLs.
	 */
	private ArrayList<String> estacionesImagenArrayListEncode = new ArrayList<String>();
	private String[] estacionesImagenArrayEncode;
	
	
	public ArrayList<RowModelEstado> getStateArray() {
		return stateArray;
	}
	public void setStateArray(ArrayList<RowModelEstado> stateArray) {
		this.stateArray = stateArray;
	}
	public ArrayList<RowModelEstacion> getEstacionesArray() {
		return estacionesArray;
	}
	public void setEstacionesArray(ArrayList<RowModelEstacion> estacionesArray) {
		this.estacionesArray = estacionesArray;
	}
	public ArrayList<String> getEstacionesNombreArray() {
		return estacionesNombreArray;
	}
	public void setEstacionesNombreArray(ArrayList<String> estacionesNombreArray) {
		this.estacionesNombreArray = estacionesNombreArray;
	}
	public ArrayList<String> getEstacionesImagenUrlArray() {
		return estacionesImagenUrlArray;
	}
	public void setEstacionesImagenUrlArray(
			ArrayList<String> estacionesImagenUrlArray) {
		this.estacionesImagenUrlArray = estacionesImagenUrlArray;
	}
	public ArrayList<Bitmap> getEstacionesImagenArrayList() {
		return estacionesImagenArrayList;
	}
	public void setEstacionesImagenArrayList(ArrayList<Bitmap> estacionesImagenArrayList) {
		this.estacionesImagenArrayList = estacionesImagenArrayList;
	}
	public Bitmap[] getEstacionesImagenArray() {
		return estacionesImagenArray;
	}
	public void setEstacionesImagenArray(Bitmap[] estacionesImagenArray) {
		this.estacionesImagenArray = estacionesImagenArray;
	}
	public ArrayList<String> getEstacionesImagenArrayListEncode() {
		return estacionesImagenArrayListEncode;
	}
	public void setEstacionesImagenArrayListEncode(
			ArrayList<String> estacionesImagenArrayListEncode) {
		this.estacionesImagenArrayListEncode = estacionesImagenArrayListEncode;
	}
	public String[] getEstacionesImagenArrayEncode() {
		return estacionesImagenArrayEncode;
	}
	public void setEstacionesImagenArrayEncode(String[] estacionesImagenArrayEncode) {
		this.estacionesImagenArrayEncode = estacionesImagenArrayEncode;
	} 
	
	
	
	
}
