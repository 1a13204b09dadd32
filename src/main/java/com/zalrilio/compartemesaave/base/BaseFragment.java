/*
 * Base fragment that defines the string tags used when showing search, detail and web view
 * fragments. It also decides, by tag alone, whether a fragment allows Back to be handled.
 */
package com.zalrilio.compartemesaave.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
	public static final String TAG_SEARCH_LIST_TRIP_FRAGMENT = "search_list_trip";
	public static final String TAG_TRIP_DETAIL_FRAGMENT = "trip_detail";
	public static final String TAG_TICKET_DETAIL_FRAGMENT = "ticket_detail";
	
	/**
	 * External tickets tags
	 */
	public static final String TAG_TRIP_TRENHUB_WEBVIEW_FRAGMENT = "ticket_trenhub_webview";
	public static final String TAG_TRIP_CAR_DETAIL_FRAGMENT = "ticket_car_detail";
	public static final String TAG_TRIP_CAR_WEBVIEW_FRAGMENT = "ticket_car_webview";
	
    /**
     * Create a new instance of BaseFragment, providing "num"
     * as an argument.
     */
    public static BaseFragment newInstance(int num) {
    	BaseFragment f = new BaseFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
	

    /**
     * Fragments allow back or not
     * @return
     */
    public boolean allowBackPressed(String tag){
	    	
    	// True only for the trip, ticket and car detail tags and the two web view tags, compared
    	// ignoring case; TAG_SEARCH_LIST_TRIP_FRAGMENT and any other tag give false. A null tag
    	// throws, since equalsIgnoreCase is called on it.
    	Boolean allow = false;
    	
    	if( tag.equalsIgnoreCase(TAG_TRIP_DETAIL_FRAGMENT) ||
    	    tag.equalsIgnoreCase(TAG_TICKET_DETAIL_FRAGMENT) ||
    	    tag.equalsIgnoreCase(TAG_TRIP_CAR_DETAIL_FRAGMENT) ||
    	    tag.equalsIgnoreCase(TAG_TRIP_TRENHUB_WEBVIEW_FRAGMENT) ||
    	    tag.equalsIgnoreCase(TAG_TRIP_CAR_WEBVIEW_FRAGMENT)){
    		
    		allow = true;
    	}
    	
    	return allow;
    }
    
}
