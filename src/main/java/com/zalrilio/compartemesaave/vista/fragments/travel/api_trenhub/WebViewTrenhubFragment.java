package com.zalrilio.compartemesaave.vista.fragments.travel.api_trenhub;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenhubTicket;
import com.zalrilio.compartemesaave.base.BaseFragment;

/**
 * A Trenhub ticket's offer page (R.string.trenhub_ticket_url with the ticket's nid) in a web view.
 * Opened from the results under the tag "ticket_trenhub_webview".
 * Oferta de un billete de Trenhub en un web view.
 */
public class WebViewTrenhubFragment extends BaseFragment {

	/**
	 * Keys
	 */
	private static final String KEY_NID = "nid";

	private String mNid;
	private WebView webview;

	/**
	 * Create a new instance of WebViewTrenhubFragment, providing "num" and the ticket's nid
	 * as arguments. Only the nid is needed to build the page address.
	 */
	public static WebViewTrenhubFragment newInstance(int num, TrenhubTicket ticket) {
		WebViewTrenhubFragment f = new WebViewTrenhubFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putString(KEY_NID, String.valueOf(ticket.getNid()));
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get arguments
		mNid = getArguments().getString(KEY_NID);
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

		webview.loadUrl(getString(R.string.trenhub_ticket_url, mNid));
	}
}
