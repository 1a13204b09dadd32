/*
 * Inflates a fixed help layout with no view logic; newInstance only packs the caller's "num" into
 * the arguments.
 */
package com.zalrilio.compartemesaave.vista.fragments.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseFragment;

/**
 * Help screen: a fixed text (help_fragment).
 * Pantalla de ayuda con un texto fijo.
 */
public class HelpFragment extends BaseFragment {

	/**
	 * Create a new instance of HelpFragment, providing "num"
	 * as an argument.
	 */
	public static HelpFragment newInstance(int num) {
		HelpFragment f = new HelpFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// Stored as a fragment argument, which is restored when the system recreates the fragment.
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.help_fragment, container, false);
		return v;
	}
}
