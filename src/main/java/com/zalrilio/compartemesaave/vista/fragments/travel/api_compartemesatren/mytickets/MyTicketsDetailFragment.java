/*
 * Shows one ticket's route, date, hour and price and lets the user delete it. The ticket arrives
 * Serializable in the arguments and is read in onCreate, and onViewCreated binds it to the views.
 * The delete button opens a confirm dialog. A true result asks BorrarBilleteRemoteBBDD to delete
 * the ticket, then pops the back stack to leave this screen.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytickets;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.BorrarBilleteRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.base.BaseDialogFragment;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnListenerDialogFragment;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;

public class MyTicketsDetailFragment extends BaseFragment {
	private RowModelBillete mRow;
	private TextView mRoute;
	private TextView mDate;
	private TextView mHour;
	private TextView mPrice;
	private TextView mDeleteTicket;

	public static MyTicketsDetailFragment newInstance(int num, RowModelBillete row) {
		MyTicketsDetailFragment f = new MyTicketsDetailFragment();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		// Stored under "row", the key onCreate reads back.
		args.putSerializable("row", row);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRow = (RowModelBillete) getArguments().getSerializable("row");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.myticket_detail_fragment, container,
				false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mDeleteTicket = (TextView) view.findViewById(R.id.delete_ticket);
		mRoute = (TextView) view.findViewById(R.id.detail_route_myticket);
		mDate = (TextView) view.findViewById(R.id.detail_date_myticket);
		mHour = (TextView) view.findViewById(R.id.detail_hour_myticket);
		mPrice = (TextView) view.findViewById(R.id.detail_price_myticket);
		
		// The listener field is assigned when the fragment is constructed, so it already exists
		// when the view is built.
		mDeleteTicket.setOnClickListener(deleteListener);

		mRoute.setText(mRow.getOut() + " - "
				+ mRow.getIn());
		mDate.setText(
				UtilsDate.formatToSpanishDate(mRow.getOutDate()));
		mHour.setText(mRow.getHour());
		// The price is shown as it comes from the ticket, followed by the euro sign.
		mPrice.setText(mRow.getPrice() + "€");
	}

	/**
	 * Listener de pulsar en el botón para borrar el billete
	 */
	View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The user's answer reaches onListenerDialogFragment, which does the deletion only
			// when it is true.
			BaseDialogFragment dialogFragment = BaseDialogFragment
					.newInstance("Eliminar Billete",
							"¿Está seguro que desea eliminar este billete?",
							1,
							onListenerDialogFragment);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.commitAllowingStateLoss();
			dialogFragment.show(fm, "dialog_fragment");

		}
	};

	/**
	 * Listener del dialog eliminar billete
	 */
	private OnListenerDialogFragment onListenerDialogFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;

		public void onDialogFragmentResult(boolean result) {
			if (result) {
				BorrarBilleteRemoteBBDD bbrBBDD = new BorrarBilleteRemoteBBDD();
				bbrBBDD.borrarBillete(getActivity(), mRow);
				
				// The screen is popped right after borrarBillete is called, returning to whatever
				// was below it on the back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	};
}
