/*
 * Plain Serializable holder that groups the four result sets of one search, so they can be passed
 * around as a single object. It does no work of its own, and each setter stores the given
 * reference as is.
 */
package com.zalrilio.compartemesaave.apis.travel;

import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarJSON;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenHubJSON;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Resultado de una búsqueda: the results of the four sources for one day (tables, tickets for
 * sale, BLABLACAR trips, TRENHUB tickets). Any of them can be null when its query failed.
 */
public class RowModelResultSearch implements Serializable {

	private static final long serialVersionUID = 3286689779954596068L;

	/**
	 * Tables come as RowModelViaje and sale tickets as RowModelBillete, the types that parserMesa
	 * and parserBillete produce.
	 */
	private ArrayList<RowModelViaje> mViajesTren;
	private ArrayList<RowModelBillete> mBilletesTren;
	/**
	 * The two external results keep their whole parsed answer rather than a list, so callers dig
	 * into the JSON model themselves.
	 */
	private BlablacarJSON mViajesBLABLACAR;
	private TrenHubJSON mTicketsTRENHUB;

	public ArrayList<RowModelViaje> getmViajesTren() {
		return mViajesTren;
	}
	public void setmViajesTren(ArrayList<RowModelViaje> mViajesTren) {
		this.mViajesTren = mViajesTren;
	}
	public ArrayList<RowModelBillete> getmBilletesTren() {
		return mBilletesTren;
	}
	public void setmBilletesTren(ArrayList<RowModelBillete> mBilletesTren) {
		this.mBilletesTren = mBilletesTren;
	}
	public BlablacarJSON getmViajesBLABLACAR() {
		return mViajesBLABLACAR;
	}
	public void setmViajesBLABLACAR(BlablacarJSON mViajesBLABLACAR) {
		this.mViajesBLABLACAR = mViajesBLABLACAR;
	}
	public TrenHubJSON getmTicketsTRENHUB() {
		return mTicketsTRENHUB;
	}
	public void setmTicketsTRENHUB(TrenHubJSON mTicketsTRENHUB) {
		this.mTicketsTRENHUB = mTicketsTRENHUB;
	}
}
