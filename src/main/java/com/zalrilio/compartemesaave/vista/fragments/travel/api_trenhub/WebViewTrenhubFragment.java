/*
 * Opens one ticket's page by filling its nid into a resource string template. newInstance stores
 * only the nid, as text, and getUrl builds the address when the base class asks for it.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_trenhub;

import android.os.Bundle;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.TrenhubTicket;
import com.zalrilio.compartemesaave.vista.fragments.WONOWOWebViewFragment;

/**
 * A Trenhub ticket's offer page (R.string.trenhub_ticket_url with the ticket's nid) in a web view.
 * Opened from the results under the tag "ticket_trenhub_webview".
 * Oferta de un billete de Trenhub en un web view.
 */
public class WebViewTrenhubFragment extends WONOWOWebViewFragment {

	/**
	 * Keys
	 */
	private static final String KEY_NID = "nid";

	/**
	 * Create a new instance of WebViewTrenhubFragment, providing "num" and the ticket's nid
	 * as arguments. Only the nid is needed to build the page address.
	 */
	public static WebViewTrenhubFragment newInstance(int num, TrenhubTicket ticket) {
		WebViewTrenhubFragment f = new WebViewTrenhubFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		// Only the nid is kept, turned into text with String.valueOf so it fits the string
		// arguments; the ticket object itself is not stored.
		args.putString(KEY_NID, String.valueOf(ticket.getNid()));
		f.setArguments(args);

		return f;
	}

	@Override
	protected String getUrl() {
		// getString with a format argument puts the nid into the resource's placeholder: a nid of
		// 42 fills it with "42".
		return getString(R.string.trenhub_ticket_url, getArguments().getString(KEY_NID));
	}
}
