/*
 * Shows one trip handed in through the fragment arguments and lets the user leave its table.
 * newInstance stores the trip in the arguments, onCreate reads it back into mRow, and
 * onViewCreated fills the route, date, hour and seat texts from it and lists the table's
 * travellers through UserBaseAdapter. Tapping the delete view opens a confirmation dialog whose
 * answer goes to onListenerDialogFragment. On confirmation that listener asks
 * BorrarViajeRemoteBBDD to delete the trip, then pops back to the previous screen.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytrips;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.BorrarViajeRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelMesa;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseDialogFragment;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnListenerDialogFragment;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuarioMesa;

import java.util.ArrayList;

public class MyTripDetailFragment extends BaseFragment {

	/**
	 * Set in onCreate from the arguments and read later by onViewCreated and the delete callback,
	 * so it stays null until onCreate has run.
	 */
	private RowModelViaje mRow;
	private ListView listView;

	// UI Items
	private TextView mDeleteTrip;
	private TextView mRoute;
	private TextView mPax;
	private TextView mTotalPax;
	private TextView mDate;
	private TextView mHour;

	/**
	 * The keys written here must match the ones onCreate reads; the trip goes in with
	 * putSerializable, so RowModelViaje has to be serializable.
	 */
	public static MyTripDetailFragment newInstance(int num, RowModelViaje row) {
		MyTripDetailFragment f = new MyTripDetailFragment();

		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putSerializable("row", row);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments only returns a bundle if the fragment was built through newInstance or
		// otherwise given arguments.
		mRow = (RowModelViaje) getArguments().getSerializable("row");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mytrip_detail_fragment, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mDeleteTrip = (TextView) view.findViewById(R.id.delete_trip);
		mRoute = (TextView) view.findViewById(R.id.detail_route);
		mDate = (TextView) view.findViewById(R.id.detail_date);
		mHour = (TextView) view.findViewById(R.id.detail_hour);
		mPax = (TextView) view.findViewById(R.id.detail_your_places);
		mTotalPax = (TextView) view.findViewById(R.id.detail_total_places);
		listView = (ListView) view.findViewById(R.id.mytrip_list_pax);

		mDeleteTrip.setOnClickListener(deleteListener);

		// Origin first, then destination, for example "Madrid - Sevilla".
		mRoute.setText(mRow.getOut() + " - " + mRow.getIn());
		mDate.setText(UtilsDate.formatToSpanishDate(mRow.getOutDate()));
		mHour.setText(mRow.getHour());

		// Singular or plural by count: "1" gives "1 asiento", "2" gives "2 asientos", and "0" also
		// takes the singular; a non-numeric count throws NumberFormatException.
		if (Integer.parseInt(mRow.getNumPax()) > 1) {
			mPax.setText(mRow.getNumPax() + " asientos");
		} else {
			mPax.setText(mRow.getNumPax() + " asiento");
		}
		// The total is shown against a fixed four seats per table, for example "3/4 asientos".
		mTotalPax.setText(mRow.getNumTotalPax() + "/4 asientos");

		UserBaseAdapter adapter = new UserBaseAdapter(getActivity(), mRow.getRowModelMesa());
		listView.setAdapter(adapter);

	}

	/**
	 * Static, so it keeps no reference to the fragment. It reads the user list from the table
	 * model once, in the constructor, and serves rows from that list.
	 */
	private static class UserBaseAdapter extends BaseAdapter {
		private ArrayList<RowModelUsuarioMesa> mUsersArrayList = new ArrayList<RowModelUsuarioMesa>();
		private Context mContext;
		private final LayoutInflater mInflater;
		RowModelMesa mRowMesa;

		public UserBaseAdapter(Context context, RowModelMesa rowMesa) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRowMesa = rowMesa;
			mUsersArrayList = mRowMesa.getUserList();
		}

		@Override
		public int getCount() {
			return mUsersArrayList.size();
		}

		@Override
		public RowModelUsuarioMesa getItem(int position) {
			RowModelUsuarioMesa row = mUsersArrayList.get(position);
			return row;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; nothing here depends on stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;

			// A new row is inflated and its text views cached in a ViewHolder only when the list
			// offers no recycled row; a recycled row reuses the holder stored in its tag.
			if (row == null) {
				row = mInflater.inflate(R.layout.travel_search_detail_train_item_passenger, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) row.findViewById(R.id.search_detail_user_name);
				holder.pax = (TextView) row.findViewById(R.id.search_detail_user_pax);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String nombre = mUsersArrayList.get(position).getNombre();
			// A null or empty name shows the placeholder "Viajero" instead.
			if (nombre == null || nombre.equalsIgnoreCase("")) {
				nombre = "Viajero";
			}
			holder.name.setText(nombre);
			String num_seats = mUsersArrayList.get(position).getNum_pax_table();
			// Same seat rule as the header, per traveller: "1" gives "1 asiento", "4" gives "4
			// asientos".
			if (Integer.parseInt(num_seats) > 1) {
				holder.pax.setText(num_seats + " asientos");
			} else {
				holder.pax.setText(num_seats + " asiento");
			}

			return row;
		}

		private static class ViewHolder {
			public TextView name;
			public TextView pax;
		}
	}

	private OnListenerDialogFragment onListenerDialogFragment = new OnListenerDialogFragment() {

		private static final long serialVersionUID = 1L;

		// Nothing happens unless the dialog is confirmed. The screen returns to the list, with the
		// toast, only once the server has removed the trip; a refusal keeps this screen.
		@Override
		public void onDialogFragmentResult(boolean result) {
			if (result) {
				BorrarViajeRemoteBBDD bvrBBDD = new BorrarViajeRemoteBBDD();
				// Reuses the list fragment's callback type; the trip list it receives is ignored
				// here and only marks that the delete finished.
				bvrBBDD.borrarViaje(getActivity(), mRow, new MyTripListFragment.OnConsultaMisViajesListener() {
					@Override
					public void onConsultaFinish(ArrayList<RowModelViaje> misViajes) {
						// Pops the transaction that MyTripListFragment added to the back stack, so
						// the user lands back on the trip list.
						getActivity().getSupportFragmentManager().popBackStack();
						Toast.makeText(getActivity(), "Viaje Borrado con éxito", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

	};

	View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog gets the listener above and reports the user's yes or no to it.
			BaseDialogFragment dialogFragment = BaseDialogFragment.newInstance("Abandonar Mesa", "¿Está seguro que desea abandonar esta mesa?", 0, onListenerDialogFragment);

			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ft.commitAllowingStateLoss();

			dialogFragment.show(fm, "dialog_fragment");

		}
	};

}
