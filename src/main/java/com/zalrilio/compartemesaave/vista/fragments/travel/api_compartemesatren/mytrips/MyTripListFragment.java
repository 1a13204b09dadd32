/*
 * Lists the signed-in user's trips and opens the detail of the tapped one. onCreate reports a
 * screen view to analytics. onViewCreated wires the item click, and onActivityCreated then asks
 * ConsultarMisViajesRemoteBBDD for the trips of the user whose email is in shared preferences. The
 * answer arrives in onConsultaMisViajes, which stores it in mMisViajes and binds it through
 * TripBaseAdapter. A tap pushes MyTripDetailFragment for the trip at that position. The
 * OnConsultaMisViajesListener interface declared here is also used by the detail fragment's delete
 * call.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytrips;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.server.user.gestiones.ConsultarMisViajesRemoteBBDD;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;

import java.util.ArrayList;

public class MyTripListFragment extends BaseFragment {
	/**
	 * Replaced by each query result and shared with the click handler, which indexes it by list
	 * position, so it must be the same list the adapter is showing.
	 */
	private ArrayList<RowModelViaje> mMisViajes = new ArrayList<RowModelViaje>();
	private ListView listView;
	private TextView text_list_empty;

	public static MyTripListFragment newInstance(int num) {
		MyTripListFragment f = new MyTripListFragment();

		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object must be a GoogleAnalyticsApp, or the cast throws
		// ClassCastException; the screen is reported each time the fragment is created.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		((GoogleAnalyticsApp) getActivity().getApplication()).analyticsScreen(t, "My Trips - Android");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mytrip_list_fragment, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.list);
		text_list_empty = (TextView) view.findViewById(R.id.text_list_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentManager fm;
				FragmentTransaction ft;
				fm = getActivity().getSupportFragmentManager();
				ft = fm.beginTransaction();

				// The position indexes mMisViajes directly, which works because the adapter wraps
				// that same list in the same order.
				BaseFragment newFragment = MyTripDetailFragment.newInstance(MainActivity.mStackLevel, mMisViajes.get(position));
				// Records the detail as the current fragment in BaseActivity's static field before
				// the transaction is committed.
				BaseActivity.mCurrentFragment = newFragment;
				// Thanks to the back-stack entry, the back button or the detail's popBackStack
				// returns here. The list's view is then rebuilt and onActivityCreated queries
				// again, so a deleted trip no longer shows.
				ft.addToBackStack(null);
				ft.replace(R.id.container_fragmentcontainer, newFragment, "trip_detail").commit();

			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Al crearse la vista, consultamos los viajes del usuario
		RowModelUsuario rowUsuario = new RowModelUsuario();
		// The email is the only user field set, so it is all the query has to go on; it comes from
		// the shared preferences key "email".
		rowUsuario.setEmail(Utils.getDataSharedPreferences(getActivity(), "email"));

		ConsultarMisViajesRemoteBBDD cmvrBBDD = new ConsultarMisViajesRemoteBBDD(); // consulta los viajes del usuario
		cmvrBBDD.consultarMisViajes(getActivity(), rowUsuario, onConsultaMisViajes);
	}

	/**
	 * One callback carrying the trip list when a remote call ends, implemented by this fragment's
	 * query listener and by the detail fragment's delete.
	 */
	public static interface OnConsultaMisViajesListener {
		public void onConsultaFinish(ArrayList<RowModelViaje> misViajes);
	}

	/*
	 * Listener para recoger el arraylist con los viajes del usuario una vez terminada la consulta en bbdd
	 */
	private OnConsultaMisViajesListener onConsultaMisViajes = new OnConsultaMisViajesListener() {

		@Override
		public void onConsultaFinish(ArrayList<RowModelViaje> misViajes) {
			// Each result replaces the list and gets a fresh adapter. misViajes must be non-null
			// because isEmpty is called on it. The empty message is only switched to visible here;
			// its starting state comes from the layout. An answer that comes after the screen has
			// been left for good fills nothing.
			if (getActivity() == null) {
				return;
			}
			// The adapter built next keeps this same list reference, so the click handler and the
			// rows stay aligned.
			mMisViajes = misViajes;

			TripBaseAdapter adapter = new TripBaseAdapter(getActivity(), mMisViajes);
			listView.setAdapter(adapter);
			if(mMisViajes.isEmpty()){
				text_list_empty.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Static adapter with one row per trip, showing origin, destination, date and total seats.
	 */
	private static class TripBaseAdapter extends BaseAdapter {

		private ArrayList<RowModelViaje> mMisViajes = new ArrayList<RowModelViaje>();
		private Context mContext;

		private final LayoutInflater mInflater;

		public TripBaseAdapter(Context context, ArrayList<RowModelViaje> misViajes) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMisViajes = misViajes;
		}

		@Override
		public int getCount() {
			return mMisViajes.size();
		}

		@Override
		public RowModelViaje getItem(int position) {
			RowModelViaje trip = mMisViajes.get(position);
			return trip;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;
			// Inflates and caches the four text views only for a new row; a recycled row reuses
			// the holder from its tag.
			if (row == null) {
				row = mInflater.inflate(R.layout.mytrip_item, parent, false);
				holder = new ViewHolder();
				holder.from = (TextView) row.findViewById(R.id.mytrip_from);
				holder.to = (TextView) row.findViewById(R.id.mytrip_to);
				holder.date = (TextView) row.findViewById(R.id.mytrip_date);
				holder.pax = (TextView) row.findViewById(R.id.mytrip_pax);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.from.setText(mMisViajes.get(position).getOut());
			holder.to.setText(mMisViajes.get(position).getIn());
			// The date goes through the same Spanish formatting as the detail screen, so both show
			// it alike.
			holder.date.setText(UtilsDate.formatToSpanishDate(mMisViajes.get(position).getOutDate()));
			// Seat wording as in the detail: "1" gives "1 asiento", "3" gives "3 asientos"; a
			// non-numeric total throws NumberFormatException.
			if (Integer.parseInt(mMisViajes.get(position).getNumTotalPax()) > 1) {
				holder.pax.setText(mMisViajes.get(position).getNumTotalPax() + " asientos");
			} else {
				holder.pax.setText(mMisViajes.get(position).getNumTotalPax() + " asiento");
			}

			return row;
		}

		private static class ViewHolder {
			public TextView from;
			public TextView to;
			public TextView date;
			public TextView pax;
		}
	}

}
