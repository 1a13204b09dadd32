/*
 * Shows one web page inside the fragment. onCreateView inflates the layout, and onViewCreated sets
 * up the WebView and loads whatever getUrl returns. Subclasses change only getUrl, so all of them
 * share the same JavaScript and in-view navigation settings.
 */
package com.zalrilio.compartemesaave.vista.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseFragment;

/**
 * Promo page (WONOWO) in a web view, opened from the drawer and the action-bar menu. The Trenhub
 * and BlaBlaCar web views extend it with their own address (getUrl).
 * Página de la promoción en un web view.
 */
public class WONOWOWebViewFragment extends BaseFragment {

	private WebView webview;

	/**
	 * Create a new instance of WONOWOWebViewFragment. The address comes from the resources
	 * (R.string.url_wonowo), so there is nothing to put in the arguments.
	 */
	public static WONOWOWebViewFragment newInstance() {
		WONOWOWebViewFragment f = new WONOWOWebViewFragment();

		// Empty arguments Bundle / Sin argumentos
		f.setArguments(new Bundle());

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.webview_fragment, container, false);
		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		webview = (WebView) view.findViewById(R.id.webview);

		// JavaScript y los enlaces se abren dentro del web view
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());

		// getUrl is called here, after the view exists and the fragment is attached, so subclasses
		// can read their arguments or resources at this point.
		webview.loadUrl(getUrl());
	}

	/**
	 * Dirección que carga el web view / the address the web view loads.
	 */
	protected String getUrl() {
		// The base page address comes from resources; subclasses override this method to load a
		// different page.
		return getString(R.string.url_wonowo);
	}
}
