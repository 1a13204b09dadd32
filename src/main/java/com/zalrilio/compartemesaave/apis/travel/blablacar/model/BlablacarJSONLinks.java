/*
 * Holds three link strings with plain get and set pairs and no checks. Each value is null until it
 * is set, and set again replaces it.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

public class BlablacarJSONLinks implements Serializable {

	private static final long serialVersionUID = -1686305999671885652L;
	private String _self;
	private String _front;
	private String _thread;
	
	public String get_self() {
		return _self;
	}
	public void set_self(String _self) {
		this._self = _self;
	}
	public String get_front() {
		return _front;
	}
	public void set_front(String _front) {
		this._front = _front;
	}
	public String get_thread() {
		return _thread;
	}
	public void set_thread(String _thread) {
		this._thread = _thread;
	}
	
}
