/*
 * Lists the logged-in user's tickets and opens a detail screen for the one tapped.
 * onActivityCreated builds a RowModelUsuario holding only the email from shared preferences and
 * starts ConsultarMisBilletesRemoteBBDD, passing onConsultaMisBilletes as the callback. When the
 * callback fires, the returned list becomes mMisBilletes, is wrapped in a TicketBaseAdapter and
 * set on the ListView, and the empty-list text is shown if there are no tickets. Item clicks index
 * into mMisBilletes, the same list the adapter shows, so positions line up.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytickets;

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

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.server.user.gestiones.ConsultarMisBilletesRemoteBBDD;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;

import java.util.ArrayList;

public class MyTicketsListFragment extends BaseFragment {
	/**
	 * Replaced by the list given to onConsultaFinish; the click handler and the adapter both read
	 * this same list.
	 */
	private ArrayList<RowModelBillete> mMisBilletes = new ArrayList<RowModelBillete>();
	private ListView listView;
	private TextView text_list_empty;

	/**
	 * Create a new instance of MyTicketsListFragment, providing "num"
	 * as an argument.
	 */
	public static MyTicketsListFragment newInstance(int num) {
		MyTicketsListFragment f = new MyTicketsListFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.myticket_list_fragment, container,
				false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.list_ticket);
		text_list_empty = (TextView) view.findViewById(R.id.text_list_empty_ticket);

		// The tapped position indexes mMisBilletes. The detail screen replaces the main container
		// with the tag "trip_detail" and goes on the back stack, so Back returns to this list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				BaseFragment newFragment = MyTicketsDetailFragment.newInstance(MainActivity.mStackLevel,
						mMisBilletes.get(position));
				BaseActivity.mCurrentFragment = newFragment;

				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(null);
				ft.replace(R.id.container_fragmentcontainer, newFragment, "trip_detail").commit();
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The query row carries only the email saved in shared preferences; no other user field is
		// set.
		RowModelUsuario rowUsuario= new RowModelUsuario();
		rowUsuario.setEmail(Utils.getDataSharedPreferences(getActivity(), "email"));
		ConsultarMisBilletesRemoteBBDD cmbrBBDD = new ConsultarMisBilletesRemoteBBDD();
		// The result comes back through onConsultaMisBilletes, not as a return value; until then
		// the list has no adapter.
		cmbrBBDD.consultarMisBilletes(getActivity(), rowUsuario, onConsultaMisBilletes);
	}

	/**
	 * Listener de consulta mis billetes en el hilo asincrono de ConsultarMisBilletes
	 */
	private OnConsultaMisBilletesListener onConsultaMisBilletes = new OnConsultaMisBilletesListener() {

		@Override
		public void onConsultaFinish(ArrayList<RowModelBillete> misBilletes) {

			// The answer may come after the screen has been left for good: nothing to fill then
			if (getActivity() == null) {
				return;
			}
			// The list is taken as given, so the adapter and the click handler share one list.
			mMisBilletes = misBilletes;
			TicketBaseAdapter adapter = new TicketBaseAdapter(getActivity(), mMisBilletes);
			listView.setAdapter(adapter);
			
			// The empty text is only switched on here, never hidden again by this code.
			if(mMisBilletes.isEmpty()){
				text_list_empty.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Callback the ticket query uses to hand back the user's tickets.
	 */
	public interface OnConsultaMisBilletesListener{
		void onConsultaFinish(ArrayList<RowModelBillete> misBilletes);
	}

	/**
	 * One row per ticket showing origin, destination, formatted date and price, with the position
	 * used as the id.
	 */
	private static class TicketBaseAdapter extends BaseAdapter {

		private static class ViewHolder {
			public TextView from;
			public TextView to;
			public TextView date;
			public TextView price;
		}

		private final LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<RowModelBillete> mMisBilletes = new ArrayList<RowModelBillete>();

		public TicketBaseAdapter(Context context, ArrayList<RowModelBillete> misBilletes) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMisBilletes = misBilletes;

		}

		@Override
		public int getCount() {
			return mMisBilletes.size();
		}

		@Override
		public RowModelBillete getItem(int position) {
			RowModelBillete ticket = mMisBilletes.get(position);
			return ticket;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View row = convertView;

			// Views are inflated and looked up only when there is no recycled row; recycled rows
			// reuse the ViewHolder stored in their tag.
			if (row == null) {
				row = mInflater.inflate(R.layout.myticket_item, parent, false);

				holder = new ViewHolder();
				holder.from = (TextView) row.findViewById(R.id.myticket_from);
				holder.to = (TextView) row.findViewById(R.id.myticket_to);
				holder.date = (TextView) row.findViewById(R.id.myticket_date);
				holder.price = (TextView) row.findViewById(R.id.myticket_price);
				
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.from.setText(mMisBilletes.get(position).getOut());

			holder.to.setText(mMisBilletes.get(position).getIn());

			// The date goes through UtilsDate.formatToSpanishDate, the same formatting the detail
			// screen uses.
			holder.date.setText(
					UtilsDate.formatToSpanishDate(mMisBilletes.get(position).getOutDate()));
			
			holder.price.setText(
					mMisBilletes.get(position).getPrice() + "€");
			
			return row;
		}
	}
}
