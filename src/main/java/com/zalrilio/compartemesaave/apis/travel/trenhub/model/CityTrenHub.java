/*
 * Carries one city of a TRENHUB ticket as a bare id string. The from and to fields of
 * TrenhubTicket both use it.
 */
package com.zalrilio.compartemesaave.apis.travel.trenhub.model;

import java.io.Serializable;

/**
 * Ciudad de un ticket de TRENHUB ("from" / "to"): only its TRENHUB id.
 */
public class CityTrenHub implements Serializable {

	private static final long serialVersionUID = -2411989928090845367L;

	private String tid;

	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
}
