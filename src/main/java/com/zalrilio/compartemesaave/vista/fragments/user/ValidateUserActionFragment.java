/*
 * Confirmation screen driven by one action code. newInstance stores the code in the arguments,
 * onCreate reads it back, and onViewCreated sets a fixed title and looks the code up in a static
 * points table. A known code shows its points through a formatted string resource; an unknown or
 * null code hides the points view.
 */
package com.zalrilio.compartemesaave.vista.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseFragment;

import java.util.HashMap;

/**
 * Confirmation screen shown after an action that earns Civiclub points (joining a table, accion
 * "316"). It shows the title and the points the action is worth.
 * Pantalla de confirmación tras unirse a una mesa, con los puntos Civiclub ganados.
 */
public class ValidateUserActionFragment extends BaseFragment {

	/**
	 * Keys
	 */
	private static final String KEY_ACCION = "accion";

	/**
	 * Points of each Civiclub action, the same values the Civiclub server gives.
	 * Puntos de cada acción de Civiclub.
	 */
	private static final HashMap<String, Integer> PUNTOS_ACCION = new HashMap<String, Integer>();
	static {
		// This is the only entry, so any other action code misses in the lookup in onViewCreated.
		PUNTOS_ACCION.put("316", 10);	// Unirse a una mesa / Join a table
	}

	/**
	 * Null if the fragment was created without an "accion" argument; HashMap.get(null) then
	 * returns null and the points are hidden.
	 */
	private String mAccion;

	/**
	 * Create a new instance of ValidateUserActionFragment, providing "accion"
	 * as an argument.
	 */
	public static ValidateUserActionFragment newInstance(String accion) {
		ValidateUserActionFragment f = new ValidateUserActionFragment();

		// Supply accion input as an argument.
		Bundle args = new Bundle();
		args.putString(KEY_ACCION, accion);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get arguments
		mAccion = getArguments().getString(KEY_ACCION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.validate_user_action_fragment, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView title = (TextView) view.findViewById(R.id.validate_action_title);
		TextView points = (TextView) view.findViewById(R.id.validate_action_points);

		// Título
		title.setText(getString(R.string.validate_action_title));

		// Puntos de la acción; una acción desconocida no muestra puntos
		Integer puntos = PUNTOS_ACCION.get(mAccion);
		if (puntos != null) {
			// The points are formatted into the resource's placeholder: 10 fills it with "10".
			points.setText(getString(R.string.validate_action_points, String.valueOf(puntos)));
			points.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden points take no space in the layout.
			points.setVisibility(View.GONE);
		}
	}
}
