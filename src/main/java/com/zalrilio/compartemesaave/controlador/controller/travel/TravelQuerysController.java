/*
 * Runs four travel searches for one trip row and hands all results to a listener once.
 * executeQuerys starts a car search, a table search and an on-sale ticket search for the same
 * route and date. It also starts a TrenHub search, unless TrenHub tickets are already stored in
 * shared preferences. Each callback stores its result, sets its own flag and calls
 * checkedQueryFinish, which notifies only after all four flags are true and only the first time.
 * The flags and finish are never reset, so one controller serves one run.
 */
package com.zalrilio.compartemesaave.controlador.controller.travel;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalrilio.compartemesaave.apis.travel.blablacar.ConsultarCochesBlablacarRemote;
import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarJSON;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.ConsultarBilletesVentaRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.ConsultarMesasRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.apis.travel.trenhub.ConsultarTicketsTrenhub;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.RowModelViajeTrenHub;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenHubJSON;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.vista.fragments.travel.TravelInterfaces;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TravelQuerysController {

	private Context mContext;
	/**
	 * The searched trip; its stations and date feed every query.
	 */
	private RowModelViaje mRow;
	
	private TravelInterfaces.OnTravelQuerysListener mOnConsultaViajeListener = null;
	
	/**
	 * Start as empty values and are replaced by each callback's result, which may itself be null.
	 */
	private ArrayList<RowModelViaje> mViajesTren = new ArrayList<RowModelViaje>();
	private ArrayList<RowModelBillete> mBilletesTren = new ArrayList<RowModelBillete>();
	private BlablacarJSON mViajesBLABLACAR = new BlablacarJSON();
	private TrenHubJSON mViajesTRENHUB = new TrenHubJSON();
		
	/**
	 * One flag per query. Each turns true once that result, or the cached TrenHub tickets, is in
	 * place.
	 */
	private Boolean flagMesasTren 	= false;
	private Boolean flagBilletesTren = false;
	private Boolean flagCoches 		= false;
	private Boolean flagTrenHub 		= false;
	
	public TravelQuerysController(Context context, RowModelViaje rowFrom, TravelInterfaces.OnTravelQuerysListener onConsultaViajeListener){
		mRow = rowFrom;
		// Keeps the application context, so callbacks that keep this controller alive do not also
		// hold the caller's component.
		mContext = context.getApplicationContext();
		mOnConsultaViajeListener = onConsultaViajeListener;
	}
	
	public void executeQuerys(){
		// Without connectivity no query starts, no flag is set and the listener is never called.
		if(Utils.comprobarConectividad(mContext)){
			
			/*
			 * 1.- Realizar busqueda de viajes en coches en BlaBla.
			 */
			ConsultarCochesBlablacarRemote ccbr = new ConsultarCochesBlablacarRemote();
			ccbr.consultarViajesBlablacar(mContext, mRow, onConsultaViajesBLABLACAR);

			/*
			 * 2.- Comprobar si existen viajes en CompartemosMesa.
			 */
			ConsultarMesasRemoteBBDD cvrBBDD = new ConsultarMesasRemoteBBDD();
			cvrBBDD.consultarViajes(mContext, mRow, onConsultaViajesTren);

			//Consultar los billetes en venta para el mismo trayecto y fecha.
			RowModelBillete rowBilleteFrom = new RowModelBillete();
			rowBilleteFrom.setOut(mRow.getOut());
			rowBilleteFrom.setIn(mRow.getIn());
			rowBilleteFrom.setOutDate(mRow.getOutDate());
			ConsultarBilletesVentaRemoteBBDD cbvrBBDD = new ConsultarBilletesVentaRemoteBBDD();
			cbvrBBDD.consultarBilletesVenta(mContext, rowBilleteFrom, onConsultaBilletesTren);

			/*
			 * 3.- Comprobar si existen viajes en TrenHub.
			 */
			
			//3.1 Comprobamos si los tickets de TRENHUB ya fueron consultados.
			TrenHubJSON trenhubTicket = Utils.getTrenHubJSONSharedPreferences(mContext, "TRENHUB_TICKETS");
			// A null cache entry means TrenHub must be queried; any stored value is reused
			// instead.
			if(trenhubTicket==null){
				//3.2 Consultar los viajes disponibles de TRENHUB.
				RowModelViajeTrenHub rowTrenHub = new RowModelViajeTrenHub();
				rowTrenHub.setRowModelViaje(mRow);
				rowTrenHub.setSession(Utils.getDataSharedPreferences(mContext, "TRENHUB_SESSION"));
				//Convertir CCA a TRENHUB ID.
				String idOrigenTrenhub = rowTrenHub.getTrenHubId(mRow.getOut());
				String idDestinoTrenhub = rowTrenHub.getTrenHubId(mRow.getIn());
				rowTrenHub.setIdOrigen(idOrigenTrenhub);
				rowTrenHub.setIdDestino(idDestinoTrenhub);
				rowTrenHub.setDate(mRow.getOutDate_ES());
				ConsultarTicketsTrenhub ctth = new ConsultarTicketsTrenhub();
				ctth.getTicketsTrenhub(mContext, rowTrenHub, onConsultaViajesTRENHUB);
			}else{
				//Recibir tickets del ShareReferences.
				mViajesTRENHUB = trenhubTicket;
				// Cached tickets are filtered by the trip's getOutDate_ES value, the same as fresh
				// results. flagTrenHub is set without calling checkedQueryFinish, so the
				// completion check runs on the next of the other three callbacks.
				mViajesTRENHUB.setTickets(ConsultarTicketsTrenhub.filterTRENHUBArray(mViajesTRENHUB.getTickets(), mRow.getOutDate_ES()));
				flagTrenHub = true;
			}
		}
	}
	/**
	 * Each callback stores its result before flagging. Arrival order does not matter because
	 * completion is rechecked on every call.
	 */
	private TravelInterfaces.OnConsultaTrenesListener onConsultaViajesTren = new TravelInterfaces.OnConsultaTrenesListener() {
		@Override
		public void onConsultaFinish(ArrayList<RowModelViaje> viajes, int message, int finish) {
			mViajesTren = viajes;
			flagMesasTren = true;
			checkedQueryFinish();
		}
	};
	private TravelInterfaces.OnConsultaBilletesListener onConsultaBilletesTren = new TravelInterfaces.OnConsultaBilletesListener() {
		@Override
		public void onConsultaFinish(ArrayList<RowModelBillete> billetes, int message, int finish) {
			mBilletesTren = billetes;
			flagBilletesTren = true;
			checkedQueryFinish();
		}
	};
	private TravelInterfaces.OnConsultaViajesBLABLACARListener onConsultaViajesBLABLACAR = new TravelInterfaces.OnConsultaViajesBLABLACARListener() {
		@Override
		public void onConsultaFinish(BlablacarJSON viajesBLABLACAR, int message, int finish) {
			mViajesBLABLACAR = viajesBLABLACAR;
			flagCoches = true;
			checkedQueryFinish();
		}
	};
	private TravelInterfaces.OnConsultaViajesTRENHUBListener onConsultaViajesTRENHUB = new TravelInterfaces.OnConsultaViajesTRENHUBListener() {
		@Override
		public void onConsultaFinish(TrenHubJSON viajesTRENHUB,int message,int finish) {
			mViajesTRENHUB = viajesTRENHUB;
			//Now we have to filter the tickets not available for the search.
			if(mViajesTRENHUB!=null){
				mViajesTRENHUB.setTickets(ConsultarTicketsTrenhub.filterTRENHUBArray(mViajesTRENHUB.getTickets(), mRow.getOutDate_ES()));
			}
			flagTrenHub = true;
			checkedQueryFinish();
		}
	};

	/**
	 * Set before the listener call, so a second call sees true and returns.
	 */
	private Boolean finish = false;
	//Notifica al listener una sola vez, cuando todas las consultas han terminado.
	private synchronized void checkedQueryFinish(){
		if(	!finish 		&&
			flagMesasTren 	&&
			flagBilletesTren&&
			flagCoches 		&&
			flagTrenHub){
			finish = true;
			mOnConsultaViajeListener.onTravelQuerysFinish(
					finish, 
					mViajesTren, 
					mBilletesTren, 
					mViajesBLABLACAR, 
					mViajesTRENHUB);
		}
	}
}
