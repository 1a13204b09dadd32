/*
 * Holds one results page. Given a trip row, it starts the travel queries on creation and shows a
 * loading view until they finish. It then swaps in a ResultViewPagerPage carrying the train trips,
 * the tickets and the BlablacarJSON and TrenHubJSON results. A null row, as ResultViewPager passes
 * for its side pages, starts no queries, so the loading view stays.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.resultado;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.RowModelResultSearch;
import com.zalrilio.compartemesaave.apis.travel.blablacar.model.BlablacarJSON;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenHubJSON;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.controlador.controller.travel.TravelQuerysController;
import com.zalrilio.compartemesaave.vista.fragments.travel.TravelInterfaces;

import java.util.ArrayList;

public class ResultViewPagerContainer extends BaseFragment {
	
	private RowModelViaje mRowViaje;
	
	private LinearLayout loadingView;
	private FrameLayout container_pager_viewpager;
	
	/**
	 * resultsShown records that results arrived, so a view created later skips the loading state.
	 */
	private Boolean executeQuerys = false;
    private Boolean resultsShown = false;
	
	
	
	/**
	 * row may be null; only a non-null row triggers queries in onCreate.
	 */
	public static ResultViewPagerContainer newInstance(RowModelViaje row) {
		ResultViewPagerContainer f = new ResultViewPagerContainer();

        Bundle args = new Bundle();
        args.putSerializable("rowViaje", row);
        f.setArguments(args);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mRowViaje = (RowModelViaje)getArguments().getSerializable("rowViaje");
        
        // Queries start in onCreate, before the view exists, and report back through
        // onTravelQuerys.
        if (mRowViaje != null) {
			TravelQuerysController resultSearch = new TravelQuerysController(getActivity(), mRowViaje, onTravelQuerys);
			resultSearch.executeQuerys();
		}
        
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.travel_search_result_pager, container, false);
		return v;
	}
	

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		loadingView = (LinearLayout) view.findViewById(R.id.loadingView);
		container_pager_viewpager = (FrameLayout) view.findViewById(R.id.container_pager_viewpager);
		// If results arrived before this view was created, the layout goes straight to the results
		// container.
		if(resultsShown) {
			loadingView.setVisibility(View.GONE);
			container_pager_viewpager.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	
	/**
	 * Listener when queries finish
	 */
	private TravelInterfaces.OnTravelQuerysListener onTravelQuerys = new TravelInterfaces.OnTravelQuerysListener() {
		
		// Bundles the four result sets into one RowModelResultSearch and hands it on; the result
		// flag is not consulted here.
		@Override
		public void onTravelQuerysFinish(Boolean result, ArrayList<RowModelViaje> viajesTren, ArrayList<RowModelBillete> billetesTren, BlablacarJSON viajesBLABLACAR, TrenHubJSON ticketTRENHUB) {
			
			RowModelResultSearch rowResultSearch = new RowModelResultSearch();
			rowResultSearch.setmViajesTren(viajesTren);
			rowResultSearch.setmBilletesTren(billetesTren);
			rowResultSearch.setmViajesBLABLACAR(viajesBLABLACAR);
			rowResultSearch.setmTicketsTRENHUB(ticketTRENHUB);
			
			checkLaunchViewPager(rowResultSearch);
			
			
		}
	};
	
	
	
	/**
	 * Switches to the results container and sets resultsShown before attaching the page. The child
	 * fragment transaction runs only while the fragment still has an activity.
	 */
	private synchronized void checkLaunchViewPager(RowModelResultSearch rowResultSearch) {
		loadingView.setVisibility(View.GONE);
		container_pager_viewpager.setVisibility(View.VISIBLE);
		resultsShown = true;
			
			
			if(getActivity()!=null) {
	    		 BaseFragment newFragment = ResultViewPagerPage.newInstance(mRowViaje, rowResultSearch.getmViajesTren(), rowResultSearch.getmBilletesTren(), rowResultSearch.getmViajesBLABLACAR(),rowResultSearch.getmTicketsTRENHUB());
				
				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The replacement goes on the child back stack, so it can be popped from there. The
				// results may arrive after the activity has saved its state.
				ft.addToBackStack(null);
				ft.replace(R.id.container_pager_viewpager, newFragment).commitAllowingStateLoss();
				
	        }  
	}

	public Boolean getExecuteQuerys() {
		return executeQuerys;
	}

	public void setExecuteQuerys(Boolean executeQuerys) {
		this.executeQuerys = executeQuerys;
	}

	
	
	
   
}
