/*
 * Shows one page of travel search results as a single scrolling list that joins four sources:
 * shared-table trips, RowModelBillete tickets, Trenhub tickets and BlaBlaCar car trips.
 * newInstance packs the user's search row and the four result sets into the arguments Bundle, and
 * onCreate reads them back. onViewCreated then finds the views and builds one adapter per source,
 * merged in a fixed order. A tap on a row is routed by its position, counted against the sizes of
 * the same lists, to a detail or web-view fragment that replaces the main container. When both
 * train and car results are empty the list is hidden, and a create-table button walks the user
 * through register, login and profile checks before inserting the search as a new table.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.resultado;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarJSON;
import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarJSONTrips;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.InsertarMesaRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenHubJSON;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenhubTicket;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseDialogFragment;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnListenerDialogFragment;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_blablacar.WebViewBlablacarFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.TicketDetailFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.TrainDetailFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_trenhub.WebViewTrenhubFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.LoginUserDialogFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.RegisterUserFragment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Being Serializable lets the page and its anonymous listeners, which also declare
 * serialVersionUID, be stored in a Bundle; state comes only from the arguments, never from
 * savedInstanceState.
 */
public class ResultViewPagerPage extends BaseFragment implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * The user's own search row; it is passed on to the detail fragments and is the trip inserted
	 * when a new table is created.
	 */
	private RowModelViaje mRowMiBusqueda; 
	/**
	 * These initializers are replaced in onCreate by whatever the arguments hold, so each field
	 * may be null afterwards if null was passed to newInstance, hence the null checks before sizes
	 * are read.
	 */
	private ArrayList<RowModelViaje> mViajesTren =	new ArrayList<RowModelViaje>();
	private ArrayList<RowModelBillete> mBilletesTren = new ArrayList<RowModelBillete>();
	private BlablacarJSON mViajesBLABLACAR = new BlablacarJSON();
	private TrenHubJSON mTicketsTRENHUB = new TrenHubJSON();

	private ListView listView;
	private TextView text_list_empty;
	private TextView create_table_button;
	private TextView text_title_insert_trip;

	/**
	 * Passing data through setArguments keeps it available when the framework recreates the
	 * fragment with its no-argument constructor; each key written here must match the key read in
	 * onCreate.
	 */
	public static ResultViewPagerPage newInstance(RowModelViaje row, 
			ArrayList<RowModelViaje> viajesEncontrados,
			ArrayList<RowModelBillete> billetesEncontrados,
			BlablacarJSON viajesEncontradosBLABLACAR,
			TrenHubJSON ticketsTRENHUB) {

		ResultViewPagerPage f = new ResultViewPagerPage();
		Bundle args = new Bundle();
		args.putSerializable("row", row);
		args.putSerializable("rows", viajesEncontrados);
		args.putSerializable("rows_tickets", billetesEncontrados);
		args.putSerializable("rows_blablacar", viajesEncontradosBLABLACAR);
		args.putSerializable("rows_trenhub", ticketsTRENHUB);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each cast relies on the key holding the type newInstance stored under it; a missing key
		// yields null here rather than an exception.
		mRowMiBusqueda = (RowModelViaje) getArguments().getSerializable("row");
		mViajesTren = (ArrayList<RowModelViaje>) getArguments().getSerializable("rows");
		mBilletesTren = (ArrayList<RowModelBillete>) getArguments().getSerializable("rows_tickets");
		mViajesBLABLACAR = (BlablacarJSON) getArguments().getSerializable("rows_blablacar");
		mTicketsTRENHUB = (TrenHubJSON) getArguments().getSerializable("rows_trenhub");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.travel_search_result_pager_fragment, 
				container, 
				false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// gettingViews must run first, since configViews reads the four view fields it fills.
		gettingViews(view);
		configViews();
		super.onViewCreated(view, savedInstanceState);
	}

	private void gettingViews(View view) {
		this.listView = (ListView) view.findViewById(R.id.search_list);
		this.text_list_empty = (TextView) view.findViewById(R.id.text_list_empty);
		this.create_table_button = (TextView) view.findViewById(R.id.create_table_button);
		this.text_title_insert_trip = (TextView) view.findViewById(R.id.text_title_insert_trip);
	}

	private void configViews() {
		// Each source gets its own adapter; the Trenhub one is built only when the response object
		// exists and stays null otherwise, so it is skipped when merging.
		SearchBaseAdapter adapter = new SearchBaseAdapter(getActivity(), mViajesTren);
		SearchBaseAdapterTicket adapterTickets = new SearchBaseAdapterTicket(getActivity(), mBilletesTren);
		SearchBaseAdapterTRENHUB adapterTicketsTrenhub = null;
		if (mTicketsTRENHUB != null)
			adapterTicketsTrenhub = new SearchBaseAdapterTRENHUB(getActivity(), mTicketsTRENHUB.getTickets());
		SearchBaseAdapterBLABLACAR adapterBlablacar = new SearchBaseAdapterBLABLACAR(getActivity(), mViajesBLABLACAR);

		// The listener recomputes the section sizes on every tap from the same fields the adapters
		// were built from, so its position ranges line up with the order in which the adapters are
		// added to the MergeAdapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				BaseFragment newFragment = null;
				String tag = "";

				int numMesas = 0;
				int numBilletes = 0;
				int numTicketsTrenhub = 0;
				if (mViajesTren != null) { numMesas = mViajesTren.size(); }
				if (mBilletesTren != null) { numBilletes = mBilletesTren.size(); } 
				// Example: 2 tables, 1 ticket and 3 Trenhub tickets give numComparteMesaTren = 3
				// and numTotalTrenes = 6, so positions 0–1 are tables, 2 is the ticket, 3–5 are
				// Trenhub and 6 onward are BlaBlaCar trips.
				int numComparteMesaTren = numMesas + numBilletes;
				if (mTicketsTRENHUB != null) { numTicketsTrenhub = mTicketsTRENHUB.getTickets().size(); }
				int numTotalTrenes = numComparteMesaTren + numTicketsTrenhub;

				// getItem on the merged adapter returns the object of whichever sub-adapter owns
				// the position, so each cast must match the section chosen by its range.
				if (position <= numMesas - 1) {
					RowModelViaje row = (RowModelViaje) listView.getAdapter().getItem(position);
					newFragment = TrainDetailFragment.newInstance(MainActivity.mStackLevel, mRowMiBusqueda, row);
					tag = "trip_detail";
				} else if (position > (numMesas - 1) && position <= (numComparteMesaTren - 1)) {
					RowModelBillete rowBillete = (RowModelBillete) listView.getAdapter().getItem(position);
					newFragment = TicketDetailFragment.newInstance(MainActivity.mStackLevel, mRowMiBusqueda, rowBillete);
					tag = "ticket_detail";
				} else if (position > (numComparteMesaTren - 1) && position <= (numTotalTrenes - 1)) {
					TrenhubTicket ticket = (TrenhubTicket)listView.getAdapter().getItem(position);
					newFragment = WebViewTrenhubFragment.newInstance(MainActivity.mStackLevel, ticket);
					tag = "ticket_trenhub_webview";
				} else if (position >= numTotalTrenes) {
					BlablacarJSONTrips blablacarTrip = (BlablacarJSONTrips)listView.getAdapter().getItem(position);
					newFragment = WebViewBlablacarFragment.newInstance(MainActivity.mStackLevel, blablacarTrip.getLinks().get_front());
					tag = "ticket_car_detail";
				}		

				// The shared BaseActivity.mCurrentFragment is set before the replace, and
				// addToBackStack lets Back return to this result list; the tag names the kind of
				// detail shown in the FragmentManager.
				if (newFragment != null) {
					BaseActivity.mCurrentFragment = newFragment;
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.addToBackStack(null); 
					ft.replace(R.id.container_fragmentcontainer, newFragment, tag).commit();
				}
			}
		});

		// Order matters: tables, tickets, Trenhub, BlaBlaCar, the same order the click handler
		// assumes when it maps positions to sections.
		MergeAdapter mergerAdapter = new MergeAdapter();

		mergerAdapter.addAdapter(adapter);
		mergerAdapter.addAdapter(adapterTickets);
		if (adapterTicketsTrenhub != null)
			mergerAdapter.addAdapter(adapterTicketsTrenhub);
		mergerAdapter.addAdapter(adapterBlablacar);

		listView.setAdapter(mergerAdapter);

		Boolean noResultTrain = false;
		Boolean noResultCar = false;

		// A train "no result" needs mViajesTren non-null and the table, ticket and Trenhub lists
		// empty (sin mesas, billetes ni tickets de Trenhub).
		if (mViajesTren != null) {
			if ((mViajesTren.isEmpty()) && (mBilletesTren != null && mBilletesTren.isEmpty())
					&& (adapterTicketsTrenhub == null || adapterTicketsTrenhub.getCount() == 0))
				noResultTrain = true;
		}
		// A car "no result" holds when there is no BlaBlaCar response, its trip list is null, or
		// that list is empty.
		if ((mViajesBLABLACAR != null && mViajesBLABLACAR.getTrips() != null && mViajesBLABLACAR.getTrips().isEmpty()) 
				|| (mViajesBLABLACAR == null || mViajesBLABLACAR.getTrips() == null))
			noResultCar = true;

		// Only when both searches came back empty is the empty message shown and the list hidden;
		// the title then switches to the text inviting the user to add a trip.
		if ((noResultTrain) && (noResultCar)) {
			this.text_list_empty.setVisibility(TextView.VISIBLE);
			this.listView.setVisibility(ListView.INVISIBLE);
			this.text_title_insert_trip.setText(getActivity().getResources().getString(R.string.insert_new_trip_list_empty));
		} 
		// The button listener is attached in every case, not only when the list is empty.
		this.create_table_button.setOnClickListener(this.listenerCreateTable);	
	}

	/**
	 * Checks run from outermost to innermost: an unregistered user is sent to the registration
	 * screen, a registered but logged-out user gets the login dialog, a logged-in user with an
	 * incomplete profile gets a dialog leading to the profile, and only a complete profile reaches
	 * the confirmation dialog that creates the table.
	 */
	private View.OnClickListener listenerCreateTable = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.usuarioRegistrado(getActivity())) { 				
				if (Utils.usuarioLogueado(getActivity())) {
					if (Utils.checkPerfilCompleto(getActivity())) {
						// solo si el perfil del usuario está completo
						BaseDialogFragment dialogFragment = BaseDialogFragment.newInstance
								("Crear Mesa", "¿Quieres crear una mesa nueva?", 0, onListenerDialogFragment);
						// The confirmation's answer arrives in onListenerDialogFragment, which
						// performs the insert only on a positive result.
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.commitAllowingStateLoss();
						dialogFragment.show(fm, "dialog_fragment");
					} else {
						BaseDialogFragment dialogFragment = BaseDialogFragment.newInstance
								("Completa tu Perfil", "Para poder unirte al viaje, antes, debes completar tu perfil.", 0, onListenerProfileFragment);
						// This dialog's answer goes to onListenerProfileFragment, which opens the
						// profile screen only on a positive result.
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.commitAllowingStateLoss();
						dialogFragment.show(fm, "dialog_fragment");
					}
				} else {
					// The login screen is shown as a dialog over the list rather than through a
					// replace, so no back-stack entry is added on this path.
					LoginUserDialogFragment newFragment =  LoginUserDialogFragment.newInstance("login", -1, null);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.commitAllowingStateLoss();
					newFragment.show(fm, "login");
				}
			} else {
				// Registration, unlike the dialogs, replaces the main container and is pushed on
				// the back stack; commitAllowingStateLoss lets it commit even after the activity
				// state was saved, at the cost of the change being lost on restore.
				final RegisterUserFragment newFragment =  RegisterUserFragment.newInstance("REGISTRO");
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(null); 
				BaseActivity.mCurrentFragment = newFragment;
				ft.replace(R.id.container_fragmentcontainer, newFragment, "REGISTRO");
				ft.commitAllowingStateLoss();
			}
		}
	};

	/**
	 * Callback for the incomplete-profile dialog: a negative answer does nothing, a positive one
	 * replaces the container with the profile screen under the back-stack name "profile" and shows
	 * a short toast.
	 */
	private OnListenerDialogFragment onListenerProfileFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onDialogFragmentResult(boolean result) {
			if (result) {
				BaseFragment newFragment = ProfileUserFragment
						.newInstance(MainActivity.mStackLevel);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack("profile");
				ft.replace(R.id.container_fragmentcontainer, newFragment)
				.commit();
				Toast.makeText(getActivity(), "Completa tu perfil", Toast.LENGTH_SHORT).show();
			}
		}
	}; 

	/**
	 * Callback for the create-table confirmation: on a positive answer it hands the user's search
	 * row to InsertarMesaRemoteBBDD to be stored remotely, and does nothing otherwise.
	 */
	private OnListenerDialogFragment onListenerDialogFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onDialogFragmentResult(boolean result) {
			if (result) {						
				InsertarMesaRemoteBBDD ivrBBDD = new InsertarMesaRemoteBBDD();
				ivrBBDD.insertarViaje(getActivity(), mRowMiBusqueda);                       
			} 
		}
	}; 

	/**
	 * Adapter for the RowModelBillete results; each row shows the departure hour and the price
	 * followed by a euro sign, and a null list counts as zero rows.
	 */
	private static class SearchBaseAdapterTicket extends BaseAdapter {

		private Context mContext;
		private final LayoutInflater mInflater;
		private ArrayList<RowModelBillete> mBilletesEncontrados = new ArrayList<RowModelBillete>();

		public SearchBaseAdapterTicket(Context context, 
				ArrayList<RowModelBillete> billetesEncontrados) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mBilletesEncontrados = billetesEncontrados;
		}

		@Override
		public int getCount() {
			return mBilletesEncontrados != null ? mBilletesEncontrados.size() : 0;
		}

		@Override
		public RowModelBillete getItem(int position) {
			RowModelBillete ticket  = mBilletesEncontrados.get(position);
			return ticket;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, 
				View convertView, 
				ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			if(row == null) {
				// A recycled row already carries its ViewHolder in its tag, so the findViewById
				// lookups happen only when a new row is inflated.
				row = this.mInflater.inflate(R.layout.travel_search_result_item_ticket, parent, false);
				holder = new ViewHolder();
				holder.hour = (TextView) row.findViewById(R.id.search_item_hour_ticket);		
				holder.price = (TextView) row.findViewById(R.id.search_item_ticket_price);		
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// hora
			holder.hour.setText(this.mBilletesEncontrados.get(position).getHour());

			//precio
			Spannable customText = customPriceText(this.mBilletesEncontrados.get(position).getPrice() + " \u20AC");
			// BufferType.SPANNABLE keeps the color and size spans from customPriceText when the
			// text is set.
			holder.price.setText(customText, TextView.BufferType.SPANNABLE);

			return row;	
		}

		/**
		 * Colors the whole string with trip_color and draws it 1.8 times the normal size; e.g. "25
		 * €" is shown larger in that color as one unit.
		 */
		private SpannableString customPriceText(String text) {
			SpannableString customText = new SpannableString(text);
			customText.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.trip_color)), 0, text.length(), 0);  	
			customText.setSpan(new RelativeSizeSpan(1.8f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 		
			return customText;
		}

		private static class ViewHolder {
			public TextView hour;			
			public TextView price;
		}
	}

	/**
	 * Adapter for Trenhub tickets with the same row pattern as the ticket adapter, except that the
	 * hour is cut out of markup by formatHour and the price comes from the ticket's price value.
	 */
	private static class SearchBaseAdapterTRENHUB extends BaseAdapter {

		private Context mContext;
		private final LayoutInflater mInflater;
		private ArrayList<TrenhubTicket> mTicketsTRENHUB = new ArrayList<TrenhubTicket>();

		public SearchBaseAdapterTRENHUB(Context context, 
				ArrayList<TrenhubTicket> ticketsTRENHUB) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mTicketsTRENHUB = ticketsTRENHUB;
		}

		@Override
		public int getCount() {
			// A Trenhub response whose ticket list is null shows as zero rows.
			return mTicketsTRENHUB != null ? mTicketsTRENHUB.size() : 0;
		}

		@Override
		public TrenhubTicket getItem(int position) {
			TrenhubTicket ticket  = mTicketsTRENHUB.get(position);
			return ticket;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, 
				View convertView, 
				ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			if(row == null) {
				row = this.mInflater.inflate(R.layout.travel_search_result_item_ticket_trenhub, parent, false);
				holder = new ViewHolder();
				holder.hour = (TextView) row.findViewById(R.id.search_item_hour_ticket);		
				holder.price = (TextView) row.findViewById(R.id.search_item_ticket_price);		
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// hora
			holder.hour.setText(formatHour(this.mTicketsTRENHUB.get(position).getDeparture_time()));

			//precio
			Spannable customText = customPriceText(this.mTicketsTRENHUB.get(position).getPrice().getValue() + " \u20AC");
			holder.price.setText(customText, TextView.BufferType.SPANNABLE);

			return row;	
		}

		private SpannableString customPriceText(String text) {
			SpannableString customText = new SpannableString(text);
			customText.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.trip_color)), 0, text.length(), 0);  	
			customText.setSpan(new RelativeSizeSpan(1.8f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 		
			return customText;
		}

		private static class ViewHolder {
			public TextView hour;			
			public TextView price;
		}

		/**
		 * Returns the text between the first '>' and the next '<', e.g. "<b>08:15</b>" gives
		 * "08:15"; input with no '>' makes the [1] lookup throw ArrayIndexOutOfBoundsException,
		 * and with no later '<' the whole rest of the string is returned.
		 */
		public static String formatHour(String hour) {
			// texto entre el primer '>' y el siguiente '<'
			String hourFinal = hour.split(">", 2)[1].split("<", 2)[0];
			return hourFinal;
		}

	} // fin de la clase

	/**
	 * Adapter for BlaBlaCar trips; it keeps only the response's trip list, so a null response
	 * leaves the initial empty list and a null trip list gives zero rows.
	 */
	private static class SearchBaseAdapterBLABLACAR extends BaseAdapter {

		private Context mContext;
		private final LayoutInflater mInflater;
		private ArrayList<BlablacarJSONTrips> mTrips = new ArrayList<BlablacarJSONTrips>();

		public SearchBaseAdapterBLABLACAR(Context context, 
				BlablacarJSON viajesEncontradosBLABLACAR) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (viajesEncontradosBLABLACAR != null) 
				mTrips = viajesEncontradosBLABLACAR.getTrips();
		}

		@Override
		public int getCount() {
			return mTrips != null ? mTrips.size() : 0;
		}

		@Override
		public BlablacarJSONTrips getItem(int position) {
			BlablacarJSONTrips trip  = mTrips.get(position);
			return trip;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, 
				View convertView, 
				ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			if(row == null) {
				row = this.mInflater.inflate(R.layout.travel_search_result_item_car, parent, false);
				holder = new ViewHolder();
				holder.hour = (TextView) row.findViewById(R.id.search_item_hour_car);		
				holder.price = (TextView) row.findViewById(R.id.search_item_price_car);		
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// hora
			holder.hour.setText(UtilsDate.parsearHoraBlablacar(this.mTrips.get(position).getDeparture_date()));						

			//precio
			Spannable customText = customPriceText(this.mTrips.get(position).getPrice().getString_value()); 
			// The price string from the response is shown as it comes, with no euro sign appended,
			// unlike the two ticket adapters.
			holder.price.setText(customText, TextView.BufferType.SPANNABLE);

			return row;	
		}

		private SpannableString customPriceText(String text) {
			SpannableString customText = new SpannableString(text);
			customText.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.trip_color)), 0, text.length(), 0);  	
			customText.setSpan(new RelativeSizeSpan(1.8f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 		
			return customText;
		}

		private static class ViewHolder {
			public TextView hour;			
			public TextView price;
		}
	} // fin de la clase

	/**
	 * Adapter for shared-table trips; instead of a price each row shows how many of the
	 * NUM_MAX_PAX seats are still free.
	 */
	private static class SearchBaseAdapter extends BaseAdapter {

		private Context mContext;
		private final LayoutInflater mInflater;
		private ArrayList<RowModelViaje> mViajesEncontrados = new ArrayList<RowModelViaje>();

		/**
		 * Seat capacity per table; free places are this value minus the trip's passenger count.
		 */
		private final int NUM_MAX_PAX = 4;

		public SearchBaseAdapter(Context context, ArrayList<RowModelViaje> viajesEncontrados) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mViajesEncontrados = viajesEncontrados;
		}

		@Override
		public int getCount() {
			return mViajesEncontrados != null ? mViajesEncontrados.size() : 0;
		}

		@Override
		public RowModelViaje getItem(int position) {
			RowModelViaje trip  = mViajesEncontrados.get(position);
			return trip;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, 
				View convertView, 
				ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			if(row == null) {
				row = this.mInflater.inflate(R.layout.travel_search_result_item_table, parent, false);
				holder = new ViewHolder();
				holder.hour = (TextView) row.findViewById(R.id.search_item_hour);		
				holder.places_free = (TextView) row.findViewById(R.id.search_item_free_places);		
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// hora
			holder.hour.setText(this.mViajesEncontrados.get(position).getHour());

			// plazas libres
			int numTotalPax = Integer.parseInt(this.mViajesEncontrados.get(position).getNumTotalPax());
			// numTotalPax is parsed from a string, so a non-numeric value throws
			// NumberFormatException before this line; e.g. "1" gives 3 free places.
			int free_places = NUM_MAX_PAX - numTotalPax; 

			SpannableString customText = null;
			String text = "";
			// With a capacity of 4: 1 passenger leaves 3 and takes the plural text, 4 leave 0 and
			// show "Completo" in red, 3 leave 1 and take the singular text; every value neither
			// above 1 nor 0 lands in the singular branch.
			if (free_places > 1) {
				text = String.valueOf(free_places) + "\n asientos libres";
				customText = customFreePlacesText(text);
			} else if (free_places == 0) {
				text = "Completo";
				customText = customFreePlacesTextRed(text);
			} else {
				text = String.valueOf(free_places) + "\n asiento libre";
				customText = customFreePlacesText(text);
			}

			// deshabilito foco y clics en las plazas libres
			holder.places_free.setMovementMethod(LinkMovementMethod.getInstance());
			holder.places_free.setText(customText, TextView.BufferType.SPANNABLE);
			// These three setters run after setMovementMethod so they have the final say over
			// focus and clicks, leaving row taps to the ListView's item listener.
			holder.places_free.setFocusable(false);
			holder.places_free.setClickable(false);
			holder.places_free.setLongClickable(false);

			return row;
		}

		/**
		 * Paints the whole text green and makes only the first character bold and twice as large,
		 * which covers the whole count for one-digit values; e.g. "3\n asientos libres" gets a
		 * large bold "3".
		 */
		private SpannableString customFreePlacesText(String text) {
			SpannableString customText = new SpannableString(text);
			customText.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.green_app)), 0, text.length(), 0);
			customText.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
			customText.setSpan(new RelativeSizeSpan(2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			return customText;
		}

		/**
		 * Used only for the full-table text; plain red with no size or style change.
		 */
		private SpannableString customFreePlacesTextRed(String text) {
			SpannableString customText = new SpannableString(text);
			customText.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), 0);
			return customText;
		}

		private static class ViewHolder {
			public TextView hour;			
			public TextView places_free;
		}
	} //fin de la clase

	/**
	 * After the normal detach, clears the support Fragment's private mChildFragmentManager field
	 * by reflection.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// The field is looked up by name on the support Fragment class; if it is not found or
			// cannot be set, the checked exception is wrapped in a RuntimeException and thrown
			// from onDetach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

} // fin de la clase
