/*
 * Shows the details of one selected car trip and lets the user open the trip's booking page.
 * newInstance packs the trip and the user's own search row into the arguments Bundle, and onCreate
 * reads them back. onViewCreated then looks up the TextViews and fills them from the trip. Tapping
 * the join view replaces the main container with a web view fragment for the trip's front link.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_blablacar;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarJSONTrips;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnListenerDialogFragment;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;

public class CarDetailFragment extends BaseFragment {

	private TextView mRoute, mDate, mHour,
			mTotalPax, mPrice, mDuration,
			mDistance, mModel,
			button_blablacar_join;
	
	private BlablacarJSONTrips mRowSelected;
	private RowModelViaje mRowMiBusqueda;
	
	/**
	 * Data travels in the arguments Bundle rather than in constructor fields, so a fragment
	 * recreated by the framework gets the same rows back; both rows must be Serializable to be
	 * stored this way.
	 */
	public static CarDetailFragment newInstance(int num, RowModelViaje rowMiBusqueda, BlablacarJSONTrips row) {
		CarDetailFragment f = new CarDetailFragment();

	    // Supply num input as an argument.
	    Bundle args = new Bundle();
	    args.putInt("num", num);
	    args.putSerializable("row", row);
	    args.putSerializable("rowMiBusqueda", rowMiBusqueda);
	    f.setArguments(args);

	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only works for instances built by newInstance, because getArguments() returns null when
		// no arguments were set and the casts depend on the keys used there.
		mRowSelected = (BlablacarJSONTrips) getArguments().getSerializable("row");
		mRowMiBusqueda = (RowModelViaje) getArguments().getSerializable("rowMiBusqueda");
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.travel_search_detail_car_fragment, container, false);
        return v;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// gettingViews must run before configViews, which writes into every field it assigns.
		gettingViews(view);
		configViews();
	}

	private void gettingViews(View view) {
		mRoute = (TextView) view.findViewById(R.id.detail_trip_car_route);
		mDate = (TextView) view.findViewById(R.id.detail_trip_car_date);
    	mHour = (TextView) view.findViewById(R.id.detail_trip_car_hour);
    	mTotalPax = (TextView) view.findViewById(R.id.detail_trip_car_total_places);
    	mPrice = (TextView) view.findViewById(R.id.detail_trip_car_price);
    	mDuration = (TextView) view.findViewById(R.id.detail_trip_car_duration);
    	mDistance = (TextView) view.findViewById(R.id.detail_trip_car_distance);
		mModel = (TextView) view.findViewById(R.id.detail_trip_car_model);
		button_blablacar_join = (TextView) view.findViewById(R.id.detail_trip_car_join_button);
	}

	private void configViews() {
		// Shows departure city, a hyphen, then arrival city, for example Madrid-Sevilla.
		mRoute.setText(new StringBuilder().append(mRowSelected.getDeparture_place().getCity_name()).append("-").append(mRowSelected.getArrival_place().getCity_name()).toString());
		mDate.setText(UtilsDate.parsearFechaBlablacar(mRowSelected.getDeparture_date()));
		mHour.setText(UtilsDate.parsearHoraBlablacar(mRowSelected.getDeparture_date()));
		// Uses the plural only above one, so 3 reads "3 asientos" and both 1 and 0 take the
		// singular.
		if(mRowSelected.getSeats_left()>1){
			mTotalPax.setText(new StringBuilder().append(mRowSelected.getSeats_left()).append(" asientos").toString());
		}else
			mTotalPax.setText(new StringBuilder().append(mRowSelected.getSeats_left()).append(" asiento").toString());
		mPrice.setText(mRowSelected.getPrice().getString_value());
		// The duration value is treated as seconds: 9000 gives {2, 30, 0} and shows as 2h:30m,
		// while 7260 gives {2, 1, 0} and shows as 2h:1m because minutes are not zero-padded.
		int duration[] = splitToComponentTimes(mRowSelected.getDuration().getValue());
		mDuration.setText(new StringBuilder().append(duration[0]).append("h:").append(duration[1]).append("m").toString());
		mDistance.setText(new StringBuilder().append(mRowSelected.getDistance().getValue()).append(" ").append(mRowSelected.getDistance().getUnity()).toString());
		// The car is optional; when it is absent the model view keeps whatever text the layout
		// gave it.
		if(mRowSelected.getCar()!=null)
			mModel.setText(new StringBuilder().append(mRowSelected.getCar().getMake()).append(" ").append(mRowSelected.getCar().getModel()).toString());
		button_blablacar_join.setOnClickListener(listenerJoinCar);
	}
	
	
	
	/**
	 * Gets as input a number of seconds and turns it into an array of hours, minutes and seconds.
	 * 
	 * @param seconds number of seconds
	 * @return array with hours, minutes and seconds
	 */
	public static int[] splitToComponentTimes(int seconds) {
	    // Integer division truncates toward zero, so a negative input gives all-negative parts,
	    // for example -3725 gives {-1, -2, -5}.
	    int hours = seconds / 3600;
	    // Removing the whole hours leaves the seconds within the last hour: 3725 gives 1 hour,
	    // then 125, then 2 minutes and 5 seconds.
	    int remainder = seconds - hours * 3600;
	    int mins = remainder / 60;
	    remainder = remainder - mins * 60;
	    int secs = remainder;

	    return new int[] {hours, mins, secs};
	}
	
	/**
	 * Puts the web view in place of this detail and records the change on the back stack, so Back
	 * returns to the trip details.
	 */
	private View.OnClickListener listenerJoinCar = new View.OnClickListener() {
        public void onClick(View v) {
        	WebViewBlablacarFragment webViewFragment = WebViewBlablacarFragment.newInstance(MainActivity.mStackLevel, mRowSelected.getLinks().get_front());
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.addToBackStack("webview");
			ft.replace(R.id.container_fragmentcontainer, webViewFragment, "ticket_car_detail").commit();
        }
    };
    
	/**
	 * A positive answer opens the profile screen on the back stack and shows a toast asking the
	 * user to complete it; a negative answer does nothing.
	 */
	private OnListenerDialogFragment onListenerProfileFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onDialogFragmentResult(boolean result) {
			if(result){
				BaseFragment newFragment = ProfileUserFragment.newInstance(MainActivity.mStackLevel);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack("profile");
				ft.replace(R.id.container_fragmentcontainer, newFragment).commit();
				Toast.makeText(getActivity(), "Completa tu perfil", Toast.LENGTH_SHORT).show();
			}
		}
	};

    	/**
    	 * Ignores the result either way.
    	 */
    	private OnListenerDialogFragment onListenerDialogFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onDialogFragmentResult(boolean result) {
		}
	};
}
