/*
 * Fills an origin spinner and a destination spinner with the station names from the app's saved
 * preference data, and marks the saved favourite origin and destination in each list.
 * fillingCitySpinners builds the city array with a hint row first and calls getDataUser for both
 * slots to load the saved favourites. It then creates one CityBaseAdapter per spinner and selects
 * the saved positions. When the user picks a row other than the hint, the shared listener stores
 * its name and position in the static arrays and in shared preferences, so the next fill restores
 * them.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.RowModelSharePreferencesData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class TravelMain extends BaseFragment implements Serializable {
	
	private static final long serialVersionUID = -61306846983200991L;
	
	// Index 0: origin, index 1: destination
	protected static String [] cityFavourite =  new String[2];
	/**
	 * Spinner positions of the favourites, indexed like cityFavourite. They index into cities,
	 * whose row 0 is the hint, and they are static, so every instance and every adapter shares
	 * them.
	 */
	protected static int [] positionCityFavourite = new int[2];

	/**
	 * Adapter over the shared city array. An mTag of 1 makes row 0 read as the destination hint;
	 * any other value shows row 0's text from the array.
	 */
	protected static class CityBaseAdapter extends BaseAdapter implements Serializable {

		private static final long serialVersionUID = -3836762334907304591L;
		private int mTag;
		private Context mContext;
		private final LayoutInflater mInflater;
		private String[] mCities = null;

		public CityBaseAdapter (Context context, int tag, String [] cities){
			mContext = context;
			mTag = tag;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mCities = cities;
		}

		@Override
		public int getCount() {
			return mCities.length;
		}

		@Override
		public String getItem(int position) {
			String city_name = mCities[position];
			return city_name;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the listener and setSelection work by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View row = convertView;
			// A recycled row already carries its ViewHolder in its tag, so the child views are
			// looked up only when a row is inflated.
			if (row == null) {
				row = mInflater.inflate(
						R.layout.cities_item, parent, false);

				holder = new ViewHolder();
				holder.city = (TextView) row.findViewById(R.id.city_name);
				holder.favourite_city = (ImageView) row
						.findViewById(R.id.city_favourite);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The destination spinner shows its own hint in the first row
			if (position == 0 && mTag == 1)
				holder.city.setText("Destino");
			
			else 
				holder.city.setText(mCities[position]);
			// Both cityFavourite slots must be non-null here; getDataUser turns a missing
			// preference into an empty string before any adapter exists. A row is marked if it
			// matches either favourite, ignoring case.
			if (cityFavourite[0].equalsIgnoreCase(mCities[position])
					|| cityFavourite[1].equalsIgnoreCase(mCities[position])) {
	
				holder.favourite_city.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favourite_on));
			} else {
				holder.favourite_city.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favourite_off));
			}

			// Rows alternate by position: row 2 gets white_app, row 3 gets gray_more_light.
			if (position % 2 == 0) {
				holder.city.setBackgroundColor(mContext.getResources().getColor(R.color.white_app));
				holder.favourite_city.setBackgroundColor(mContext.getResources().getColor(R.color.white_app));
			} else {
				holder.city.setBackgroundColor(mContext.getResources().getColor(R.color.gray_more_light));
				holder.favourite_city.setBackgroundColor(mContext.getResources().getColor(R.color.gray_more_light));
			}

			return row;
		}

		private static class ViewHolder {
			public TextView city;
			public ImageView favourite_city;
		}
	}
	
	private Context mContext;
	/**
	 * One listener serves all the spinners, and parent.getId() decides which favourite slot it
	 * updates.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Nothing is styled or saved when no row view is passed.
			if (view != null) {
				
				TextView textViewCity = (TextView) view.findViewById(R.id.city_name);		
				// The selected view is the one shown in the closed spinner, so its row stripe is
				// cleared and the favourite icon is hidden.
				textViewCity.setBackgroundColor(Color.TRANSPARENT);
				
				ImageView favouriteImageView = (ImageView) view.findViewById(R.id.city_favourite);
				favouriteImageView.setBackgroundColor(Color.TRANSPARENT);
				
				// Row 0 is the hint: it is shown in the hint colour and not saved, so the stored
				// favourite keeps its earlier value.
				if (position == 0) {
					textViewCity.setTextColor(getResources().getColor(R.color.hint_color));
					favouriteImageView.setVisibility(View.GONE);
				}
				else {
					// Remember the selection as the favourite origin or destination
					switch(parent.getId()) {
					case  R.id.from_spinner_ticket:
						positionCityFavourite[0] = position;
						cityFavourite[0] = cities[position];
						favouriteImageView.setVisibility(View.GONE);
						// The position is stored as a string, and getDataUser parses it back with
						// Integer.parseInt.
						Utils.putDataSharedPreferences(mContext, "city_favourite_position_from",Integer.toString(positionCityFavourite[0]));
						Utils.putDataSharedPreferences(mContext, "city_favourite_from",cityFavourite[0]);
						break;	
					case R.id.to_spinner_ticket:
						positionCityFavourite[1] = position;
						cityFavourite[1] = cities[position];
						favouriteImageView.setVisibility(View.GONE);
						Utils.putDataSharedPreferences(mContext, "city_favourite_position_to",Integer.toString(positionCityFavourite[1]));
						Utils.putDataSharedPreferences(mContext, "city_favourite_to",cityFavourite[1]);
		                break;
					// Same steps as for the ticket spinners, so both layouts write to the same two
					// preference slots.
					case R.id.from_spinner:
						positionCityFavourite[0] = position;
						cityFavourite[0] = cities[position];
						favouriteImageView.setVisibility(View.GONE);
						Utils.putDataSharedPreferences(mContext, "city_favourite_position_from",Integer.toString(positionCityFavourite[0]));
						Utils.putDataSharedPreferences(mContext, "city_favourite_from",cityFavourite[0]);
						break;	
					case R.id.to_spinner:
						positionCityFavourite[1] = position;
						cityFavourite[1] = cities[position];
						favouriteImageView.setVisibility(View.GONE);
						Utils.putDataSharedPreferences(mContext, "city_favourite_position_to",Integer.toString(positionCityFavourite[1]));
						Utils.putDataSharedPreferences(mContext, "city_favourite_to",cityFavourite[1]);
						break;
					}
				}
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	protected String [] cities;
	
	protected void fillingCitySpinners (Spinner spinner_from, Spinner spinner_to) {
		
		// The listener and getDataUser both read mContext, so it is set here before any preference
		// access.
		mContext = getActivity();
		RowModelSharePreferencesData mSharePreferencesData = AppManager.getInstance().getSharePreferencesData();
		if (mSharePreferencesData != null) {
			ArrayList<String> estacionesNombreArray = mSharePreferencesData.getEstacionesNombreArray();
			if (mSharePreferencesData != null && estacionesNombreArray != null){
				// First entry is the hint row
				cities = new String[estacionesNombreArray.size() + 1];		
				cities[0] = "Origen";
				for (int i = 0; i < estacionesNombreArray.size(); i++)
					cities[i + 1] = estacionesNombreArray.get(i);
			}
		}
		
		if (cities != null) {
			// Loads the saved favourites before the adapters are built, so the first getView marks
			// them and setSelection below uses the saved positions. Runs even when only the hint
			// row is there, as getView compares every row with them.
			getDataUser(0);	
			getDataUser(1);
		}
		
		if (cities != null) {
			CityBaseAdapter source_cities_adapter = new CityBaseAdapter(getActivity(), 0, cities);
			CityBaseAdapter target_cities_adapter = new CityBaseAdapter(getActivity(), 1, cities);
	
			spinner_from.setAdapter(source_cities_adapter);
			// The saved position was checked against cities by getDataUser, so it stays inside the
			// adapter's range.
			spinner_from.setSelection(positionCityFavourite[0]);
			spinner_from.setOnItemSelectedListener(itemSelectedListener);
	        spinner_to.setAdapter(target_cities_adapter);
	        spinner_to.setSelection(positionCityFavourite[1]);
	        spinner_to.setOnItemSelectedListener(itemSelectedListener);
		}

	}
	
	/**
	 * Loads slot 0 (origin), or slot 1 (destination) for any other tag, from shared preferences.
	 * cities must already be filled, because the stored position is checked against it.
	 */
	protected void getDataUser (int tagOrigenDestino) {
		
		String keyCity, keyPositionCity;
		if (tagOrigenDestino == 0) {
			keyCity = "city_favourite_from";
			keyPositionCity = "city_favourite_position_from";
		}
		else {
			keyCity = "city_favourite_to";
			keyPositionCity = "city_favourite_position_to";
		}
		
		cityFavourite[tagOrigenDestino] = Utils.getDataSharedPreferences(mContext, keyCity);
		if (cityFavourite[tagOrigenDestino] == null)
			cityFavourite[tagOrigenDestino] = "";
		String positionAux = Utils.getDataSharedPreferences(mContext, keyPositionCity);
		
		if (positionAux == null)
			positionCityFavourite[tagOrigenDestino] = 0;
		else
			positionCityFavourite[tagOrigenDestino] =  Integer.parseInt(positionAux);
		// A position saved from an older station list: the favourite is found again by its name
		int position = positionCityFavourite[tagOrigenDestino];
		// With a saved position of 5 and cities of length 4, the first test fails and the saved
		// name is searched with indexOf. If the name is no longer in the list, -1 becomes 0, the
		// hint row.
		if (position >= cities.length || !cities[position].equals(cityFavourite[tagOrigenDestino]))
			positionCityFavourite[tagOrigenDestino] = Math.max(0, Arrays.asList(cities).indexOf(cityFavourite[tagOrigenDestino]));
		
	}
	
}
