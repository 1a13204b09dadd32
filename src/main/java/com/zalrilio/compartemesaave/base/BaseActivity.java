/*
 * Base activity for screens with a navigation drawer. It builds the drawer's menu adapter, keeps
 * the drawer toggle in sync, opens the drawer once on first launch and swaps the main fragment
 * when a menu row is tapped. On create it hides the platform action bar title. The drawer views
 * and toggle are protected fields that this class never assigns, so they must be set before the
 * methods that use them run. The fragment last shown from the menu is kept in a static field, so
 * it is shared by every instance of the activity.
 */
package com.zalrilio.compartemesaave.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.WONOWOWebViewFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytickets.MyTicketsListFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytrips.MyTripListFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.main.TravelMainViewPager;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;
import com.zalrilio.compartemesaave.vista.navigationdrawer.NavDrawerItem;
import com.zalrilio.compartemesaave.vista.navigationdrawer.NavDrawerListAdapter;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * None of these drawer fields is assigned in this class; onItemClick,
	 * configNavigationDrawerFirstTime and onConfigurationChanged use them directly, so they must
	 * be set first.
	 */
	protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected RelativeLayout mDrawer;
    protected ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Static, so the value outlives any single activity instance; onItemClick stores each fragment
	 * it shows here.
	 */
	public static BaseFragment	mCurrentFragment;
	public static BaseFragment	mInitialFragment;
	
    protected static ProgressDialog mProgressDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        configActionBar();
    }
	
	/**
	 * Config actionbar
	 */
	protected void configActionBar(){
        
        // Looks up the framework's own id for the action bar title view at run time rather than
        // through the app's R class; the null check below covers windows where no such view is
        // found.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        
        TextView title = (TextView)getWindow().findViewById(actionBarTitle);
        if( title != null ) {
        	 title.setVisibility(View.GONE);
        }
	}
	
	
	/**
	 * Merge adaptadores
	 * @param userIsLogin
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	protected MergeAdapter mergingAdapters(Boolean userIsLogin){
		
		String nav_menu_items[] ;
		TypedArray nav_menu_icons = null;
		// Logged-in users get the full item and icon arrays, others the no_login pair; the items
		// and icons in each pair are matched by index in fillingAdapter.
		if(userIsLogin){
			
			nav_menu_items = getResources().getStringArray(R.array.nav_drawer_items);
			nav_menu_icons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
			
		}else{
			
			nav_menu_items = getResources().getStringArray(R.array.nav_drawer_items_no_login);
			nav_menu_icons = getResources().obtainTypedArray(R.array.nav_drawer_icons_no_login);
			
		}
		
		
		ArrayList<NavDrawerItem> navDrawerItems = fillingAdapter(nav_menu_items, nav_menu_icons);
		NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		
		// The single drawer adapter is wrapped in a MergeAdapter, so the drawer list receives a
		// composite adapter even though only one adapter is added here.
		MergeAdapter mergerAdapter = new MergeAdapter();
	    mergerAdapter.addAdapter(adapter);
	    
	    return mergerAdapter;
	}
	
	
	/**
	 * Rellenado del menu drawer
	 * @param array_items
	 * @param array_icons
	 * @return
	 */
	private ArrayList<NavDrawerItem> fillingAdapter(String[] array_items, TypedArray array_icons){
		
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
		
		for(int i=0; i<array_items.length; i++){
			// Pairs the item text at index i with the icon resource at the same index, using -1
			// when that icon entry holds no resource, so both arrays must list their entries in
			// the same order.
			navDrawerItems.add(new NavDrawerItem(array_items[i], array_icons.getResourceId(i, -1)));
		}
		// Releases the TypedArray obtained in mergingAdapters once every id has been read; it must
		// not be touched after this call.
		array_icons.recycle();
		return navDrawerItems;
	}

	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
      
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if( mDrawerToggle != null){
        	mDrawerToggle.syncState();
        }
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike onPostCreate there is no null check here, so mDrawerToggle has to exist whenever
        // a configuration change reaches this activity.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_logout, menu);
        // Returning true makes the inflated main_logout menu show.
        return true;
    }


	@SuppressLint("Recycle")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Rows map to fragments purely by position, 0 to 4, whichever menu arrays were loaded; any
		// other position leaves newFragment null, and then no transaction runs and the drawer
		// stays as it is.
		BaseFragment newFragment = null;
		String tag = "";
		switch(position){
		
			case 0:	//Search trip
				
				newFragment = TravelMainViewPager.newInstance();
				tag = "search";
				
				break;
				
			case 1:	//My trips
				
				// Trips, tickets and profile fragments are built with the current
				// MainActivity.mStackLevel as their argument.
				newFragment = MyTripListFragment.newInstance(MainActivity.mStackLevel);
				tag = "trips";
				
				break;
				
			case 2:	//My tickets
				
				newFragment = MyTicketsListFragment.newInstance(MainActivity.mStackLevel);
				tag = "tickets";
				
				break;
				
			case 3:	//My profile
				
				newFragment = ProfileUserFragment.newInstance(MainActivity.mStackLevel);
				tag = "profile";
				
				break;
				
			case 4:
				
				newFragment = WONOWOWebViewFragment.newInstance();
				tag = "wonowo";
				
				break;
				
			default:
				break;
		}
		
		//Show fragment
		if( newFragment != null ){
			
			//Current fragment
			mCurrentFragment = newFragment;
			
			//Transaction
			FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        // Added to the back stack under the row's tag, so Back undoes this replace and returns
	        // to the previous fragment; tapping the same row twice pushes two entries with the
	        // same tag.
	        ft.addToBackStack(tag);
	        ft.replace(R.id.container_fragmentcontainer, newFragment).commit();
	        
	        // update selected item, then close the drawer
	        mDrawerList.setItemChecked(position, true);
	        mDrawerLayout.closeDrawer(mDrawer);
		}
	}
	
	/**
	 * First time drawer show
	 */
	public void configNavigationDrawerFirstTime(){
		
		// A missing or empty stored value is treated as the first run. Saving any non-empty value
		// then keeps the drawer from opening automatically again.
		String show = Utils.getDataSharedPreferences(getApplicationContext(), "KEY_NAVIGATIONDRAWER_SHOW");
		
		if( show == null || show.equalsIgnoreCase("") ){
			
			//1. show drawer
			mDrawerLayout.openDrawer(mDrawer);
			
			//2. Save values in sharePref.
			Utils.putDataSharedPreferences(getApplicationContext(), "KEY_NAVIGATIONDRAWER_SHOW", "false");
			
		}
		
	}
	
	
	
	
	
}
