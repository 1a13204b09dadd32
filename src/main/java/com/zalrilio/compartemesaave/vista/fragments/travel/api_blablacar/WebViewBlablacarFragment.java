package com.zalrilio.compartemesaave.vista.fragments.travel.api_blablacar;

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
 * A BlaBlaCar trip's page (its front link) in a web view. Opened from the results and from
 * CarDetailFragment.
 * Página de un viaje de BlaBlaCar en un web view.
 */
public class WebViewBlablacarFragment extends BaseFragment {

	/**
	 * Keys
	 */
	private static final String KEY_URL = "url";

	private String mUrl;
	private WebView webview;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get arguments
		mUrl = getArguments().getString(KEY_URL);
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

		webview.loadUrl(mUrl);
	}
}
