/*
 * Holds the three link strings of a single trip, matching BlablacarJSONLinks field for field.
 * Being a separate type, one cannot be passed where the other is expected. Each value is null
 * until set.
 */
package com.zalrilio.compartemesaave.apis.travel.blablacar.model;

import java.io.Serializable;

public class BlablacarJSONTripsLinks implements Serializable {

    private static final long serialVersionUID = -6139808829575598751L;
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
