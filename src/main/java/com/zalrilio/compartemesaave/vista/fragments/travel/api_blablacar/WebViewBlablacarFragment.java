/*
 * Loads a page whose address the caller supplies. newInstance puts the address in the arguments
 * and getUrl reads it back, so the base class's web view setup loads that page.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_blablacar;

import android.os.Bundle;

import com.zalrilio.compartemesaave.vista.fragments.WONOWOWebViewFragment;

/**
 * A BlaBlaCar trip's page (its front link) in a web view. Opened from the results and from
 * CarDetailFragment.
 * Página de un viaje de BlaBlaCar en un web view.
 */
public class WebViewBlablacarFragment extends WONOWOWebViewFragment {

	/**
	 * Keys
	 */
	private static final String KEY_URL = "url";

	/**
	 * Create a new instance of WebViewBlablacarFragment, providing "num" and the page "url"
	 * as arguments.
	 */
	public static WebViewBlablacarFragment newInstance(int num, String url) {
		WebViewBlablacarFragment f = new WebViewBlablacarFragment();

		// Supply num and url input as arguments.
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putString(KEY_URL, url);
		f.setArguments(args);

		return f;
	}

	@Override
	protected String getUrl() {
		// Read from the arguments each time, so the page address survives recreation of the
		// fragment; a missing "url" argument gives null.
		return getArguments().getString(KEY_URL);
	}
}
