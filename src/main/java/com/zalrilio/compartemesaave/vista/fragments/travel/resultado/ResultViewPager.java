/*
 * Shows one trip leg's search results in a three-page ViewPager where each page is one day: the
 * selected day plus the day before and the day after. onCreate reads the outbound row and the
 * optional return row, builds mRowAux from the active leg, and derives the three dates and the
 * start page. onViewCreated fills the header and station images and attaches SearchPagerAdapter.
 * Swiping shifts the dates by one day in onPageSelected, and once the swipe settles every page is
 * rebuilt so the new current page carries the search row. The leg buttons swap mRowAux between
 * outbound and return and rebuild the pager.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.resultado;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({"NewApi", "UseSparseArrays" })
public class ResultViewPager extends BaseFragment {
	
	
	// Three pages: day before, selected day, day after; getCount returns this, and
	// calcPagerInitPosition is called with 1 as its centre.
	private static final int NUM_PAGER = 3;
	
	
	private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    
    private FragmentManager fm;
    
    private TextView text_title_search_out;
    private TextView text_title_search_in;
    private ImageView image_city_from;
    private ImageView image_city_to;
    
    private ImageView btn_only_oneway;
	private ImageView btn_oneway;
	private ImageView btn_return;
	// True while the outbound row is on screen; the leg listener flips it after swapping mRowAux.
	private Boolean mIdaSelected;

    
    
    // Raw dates in the row's getOutDate form, each paired with an _ES display form;
    // configureInitDate seeds them and dateForward/dateBack slide them one day per swipe.
    private String dateSelected;
    private String dateSelected_ES;
    
    private String previousDate;
    private String previousDate_ES;
    
    private String nextDate;
    private String nextDate_ES;
    
    // mIniPosition is the page the pager opens on; mCurrentPosition tracks the selected page and
    // decides which date each page gets.
    private int mIniPosition = 0;
    private int mCurrentPosition = 0;
    
    // mRowViaje and mRowViajeReturn keep both legs as received; mRowAux is a new RowModelViaje
    // built from the leg on screen, and per-page rows are built from it in turn.
    private RowModelViaje mRowViaje;
	private RowModelViaje mRowAux;
	// 1-based station positions; onViewCreated subtracts one to index the encoded station image
	// list.
	private int mPosFrom;
	private int mPosTo;
	private RowModelViaje mRowViajeReturn;
	
    
	
	// rowReturn may be null for a one-way search; the leg buttons' visibility is then left as the
	// layout defines it.
	public static ResultViewPager newInstance(RowModelViaje row , RowModelViaje rowReturn, int posFrom, int posTo) {
		ResultViewPager f = new ResultViewPager();

        Bundle args = new Bundle();
        args.putSerializable("rowViaje", row);
        args.putSerializable("rowViajeReturn", rowReturn);
        args.putInt("posFrom", posFrom);
        args.putInt("posTo", posTo);
        f.setArguments(args);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // *** Google Analytics ***
        Tracker t = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(
				GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        ((GoogleAnalyticsApp) getActivity().getApplication()).analyticsScreen(t, "Search Result - Android");
        
        mRowViaje = (RowModelViaje)getArguments().getSerializable("rowViaje");
        mRowViajeReturn = (RowModelViaje) getArguments().getSerializable("rowViajeReturn");
        
        mPosFrom = getArguments().getInt("posFrom");
        mPosTo = getArguments().getInt("posTo");
        
        // The outbound leg is shown first. initConfigureVar needs mRowAux and runs here, before
        // the view exists, so mIniPosition is ready when initConfigureView reads it.
        mRowAux = new RowModelViaje(mRowViaje);
        mIdaSelected = true;
        
        initConfigureVar();
        
        
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.travel_search_result_viewpager, container, false);
		
		setHasOptionsMenu(true);
		
		return v;
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		text_title_search_out = (TextView) view.findViewById(R.id.text_title_search_out);
		text_title_search_out.setText(mRowViaje.getOut());
		
		text_title_search_in = (TextView) view.findViewById(R.id.text_title_search_in);
		text_title_search_in.setText(mRowViaje.getIn());
		
		mPager = (ViewPager) view.findViewById(R.id.pager);
				
		fm = getChildFragmentManager();
		
		initConfigureView();
		
		// Button Oneway Return select
		btn_only_oneway = (ImageView) view.findViewById(R.id.btn_only_oneway);
        btn_oneway = (ImageView) view.findViewById(R.id.btn_oneway);
        btn_return = (ImageView) view.findViewById(R.id.btn_return);
        // With a return leg the one-way marker is hidden and one switch button shows: btn_oneway
        // while the outbound is shown, btn_return otherwise.
        if(mRowViajeReturn!=null) {
    		
    		
    		btn_only_oneway.setVisibility(View.GONE);
    		if(mIdaSelected) {
    			btn_oneway.setVisibility(View.VISIBLE);
    		}else {
    			btn_return.setVisibility(View.VISIBLE);
    		}
    		
    	}
        btn_oneway.setOnClickListener(listenerOnewayAndReturn);
        btn_return.setOnClickListener(listenerOnewayAndReturn);
		
		
		
		image_city_from = (ImageView) view.findViewById(R.id.image_city_from);
		image_city_to = (ImageView) view.findViewById(R.id.image_city_to);
		
		ArrayList<Bitmap> imgEstaciones = AppManager.getInstance()
				.getSharePreferencesData().getEstacionesImagenArrayList();
		
		ArrayList<String> imgEstacionesEncode = AppManager.getInstance()
				.getSharePreferencesData().getEstacionesImagenArrayListEncode();
		
		// Images come from the Base64 list, so posFrom 3 reads entry 2. A null decode leaves the
		// layout's image in place.
		if (imgEstaciones != null) {	
		
			if (imgEstacionesEncode != null && imgEstacionesEncode.size()>0) {
				Bitmap bFrom = Utils.decodeBase64(imgEstacionesEncode
						.get(mPosFrom-1));
				if(bFrom!=null) {
					image_city_from.setImageBitmap(bFrom);
				}
			}
			
			if (imgEstacionesEncode != null && imgEstacionesEncode.size()>0) {
				Bitmap bTo = Utils.decodeBase64(imgEstacionesEncode
						.get(mPosTo-1));
				if(bTo!=null) {
					image_city_to.setImageBitmap(bTo);
				}
			}
			
		}
		
	}
    
    // Tapping btn_oneway loads the return row and tapping btn_return loads the outbound again.
    // Each case recomputes the dates and the start page, then sets the adapter again so every page
    // is rebuilt from the new mRowAux.
    View.OnClickListener listenerOnewayAndReturn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // The other leg is another route: its Trenhub tickets are asked for again, not read
			 // from the cache of this one / la otra ruta no usa los tickets guardados de esta.
			 Utils.putTrenHubJSONSharedPreferences(null, getActivity(), "TRENHUB_TICKETS");
			 switch (v.getId()) {
			 	case R.id.btn_oneway:
					btn_oneway.setVisibility(View.GONE);
					btn_return.setVisibility(View.VISIBLE);
					mRowAux = new RowModelViaje(mRowViajeReturn);
					initConfigureVar();
					mPager.setAdapter(mPagerAdapter);
					mPager.setCurrentItem(mIniPosition);
					mIdaSelected = false;
					break;
				case R.id.btn_return:
					btn_oneway.setVisibility(View.VISIBLE);
					btn_return.setVisibility(View.GONE);
					mRowAux = new RowModelViaje(mRowViaje);
					initConfigureVar();
					mPager.setAdapter(mPagerAdapter);
					mPager.setCurrentItem(mIniPosition);
					mIdaSelected = true;
					break;
				default:
					break;
			 }
			 
		}
    	
	};
    
    // Must run before initConfigureView, which reads mIniPosition. It reruns on every leg switch so the
    // dates and start page come from the new row.
    private void initConfigureVar() {
    	configureInitDate(mRowAux);
		// Start page from the leg's display date: 1 (centre) normally, 0 when the day before would
		// fall before today.
		mIniPosition = calcPagerInitPosition(1, mRowAux.getOutDate_ES());
		mCurrentPosition = mIniPosition;
    }
    
    private void initConfigureView() {
    	mPagerAdapter = new SearchPagerAdapter(fm);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(listener);
				
		mPager.setCurrentItem(mIniPosition);
    }
    
    
    
    public interface FirstPageFragmentListener {
	    void onSwitchToNextFragment();
	}

	// Swiping right calls dateForward and swiping left calls dateBack. mCurrentPosition is updated
	// only afterwards, so the comparison is between the old page and the new one.
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if(mCurrentPosition>position) {
	    		dateBack(position);
	    	}else if(mCurrentPosition<position) {
	    		dateForward(position);
	    	}
	    	mCurrentPosition = position;
	    	
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Rebuilding waits until the swipe settles, so getItem sees the
			// already updated mCurrentPosition and dates.
			if(state==ViewPager.SCROLL_STATE_IDLE ) {
				mPagerAdapter.notifyDataSetChanged();
			}
			
			
		}
		
	};
    
    
	// Pages are built lazily from the shared date fields. A page's date depends only on whether it
	// is left of, at, or right of mCurrentPosition.
	private class SearchPagerAdapter extends FragmentStatePagerAdapter {
		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int position) {
			
			BaseFragment newFragment;
			RowModelViaje row = configureDateOut(position);
			String dayseleted = row.getOutDate();
			// Re-derives the display date from the chosen raw date, replacing the _ES value set by
			// configureDateOut.
			row.setOutDate_ES(UtilsDate.spanishDate(dayseleted));
			
			// Only the current page launches the search
			if(position==mCurrentPosition) {
				newFragment = ResultViewPagerContainer.newInstance(row);
			}else {
				// Side pages get a null row, so their container starts no queries and keeps its
				// loading view until a swipe makes them current.
				newFragment = ResultViewPagerContainer.newInstance(null);
			}
			
		
			return newFragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGER;
		}

		@Override
	    public int getItemPosition(Object object) {         
	        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page. That is how a
	        // settled swipe moves the search to the new current page.
	        return POSITION_NONE;
	    }
		

		@Override
		   public CharSequence getPageTitle(int pos) {
			
			String title = "";
			// Uses the same left/at/right choice as configureDateOut, so each title matches its
			// page's date.
			if(mCurrentPosition==pos) {
				title = dateSelected_ES;
			}else if(mCurrentPosition>pos) {
				title = previousDate_ES;
	    	}else if(mCurrentPosition<pos) {
	    		title = nextDate_ES;
	    	}
			
		   return title;
		 }
		
		
	}

	// Returns a new row built from mRowAux with its out date replaced. For example, with
	// mCurrentPosition 1, page 0 gets previousDate and page 2 gets nextDate.
	private RowModelViaje configureDateOut(int pos) {
		RowModelViaje row = new RowModelViaje(mRowAux);
		
		String data = "";
		String data_es = "";
		
		if(mCurrentPosition==pos) {
			data = dateSelected;
			data_es = dateSelected_ES;
		}else if(mCurrentPosition>pos) {
			data = previousDate;
			data_es = previousDate_ES;
    	}else if(mCurrentPosition<pos) {
    		data = nextDate;
    		data_es = nextDate_ES;
    	}
		row.setOutDate(data);
		row.setOutDate_ES(data_es);
		return row;
	}
	
	// Raw previous and next days come from UtilsDate applied to getOutDate, and their _ES forms
	// from spanishDate. The selected _ES form is taken from the row as is.
	private void configureInitDate(RowModelViaje row) {
		dateSelected = row.getOutDate();
		dateSelected_ES = row.getOutDate_ES();
		
		// Previous
		previousDate = UtilsDate.calcPreviousOrNextDate(dateSelected, UtilsDate.PREVIOUS_DAY);
		previousDate_ES = UtilsDate.spanishDate(previousDate);
		
		// Next
		nextDate = UtilsDate.calcPreviousOrNextDate(dateSelected, UtilsDate.NEXT_DAY);
		nextDate_ES = UtilsDate.spanishDate(nextDate);
	}
	
	// Shift right: the old selected day becomes previous, the old next day becomes selected, and a
	// fresh next day is computed from it. Days D-1, D, D+1 become D, D+1, D+2.
	private void dateForward(int pos) {
		
		previousDate= dateSelected;
		previousDate_ES = dateSelected_ES;
	
		dateSelected = nextDate;
		dateSelected_ES = nextDate_ES;
		
		if(pos<=2) {
			nextDate = UtilsDate.calcPreviousOrNextDate(dateSelected, UtilsDate.NEXT_DAY);
			nextDate_ES = UtilsDate.spanishDate(nextDate);
		}
    	
	}
	
	// Mirror of dateForward: days D-1, D, D+1 become D-2, D-1, D.
	private void dateBack(int pos) {
		
		nextDate= dateSelected;
		nextDate_ES = dateSelected_ES;
	
		dateSelected = previousDate;
		dateSelected_ES = previousDate_ES;
		
		if(pos>=0) {
			previousDate = UtilsDate.calcPreviousOrNextDate(dateSelected, UtilsDate.PREVIOUS_DAY);
			previousDate_ES = UtilsDate.spanishDate(previousDate);
		}
    	
	}
	
	@SuppressLint("SimpleDateFormat")
	private int calcPagerInitPosition(int centerPosition, String date) {
		
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		int position = 0;
		
		// Now Date to String with format
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		String today = format.format(currentDate);
		
		Date todayWithFormat = null;
		try {
			// Formatting and then parsing today drops the time of day, so the comparison below is
			// by calendar day only.
			todayWithFormat = format.parse(today);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		for(int i = 0; i < centerPosition ;i++) {
			
			int num = centerPosition - i; 
			
				String date_previous = date;
				for(int j = 0; j < num ;j++) {
					date_previous = UtilsDate.calcPreviousOrNextDate_ES(date_previous, UtilsDate.PREVIOUS_DAY);
				}	
			
			Date date_previousWithFormat;
			try {
				date_previousWithFormat = format.parse(date_previous);
			} catch (ParseException e) {
				e.printStackTrace();
				return -1;
			}
			// First position whose previous date is not before today
			if(todayWithFormat!=null && date_previousWithFormat.compareTo(todayWithFormat)>=0) {
				position = centerPosition - i;
				break;
			}
		}	
		
		return position;
	}
	
	
    
	
}
