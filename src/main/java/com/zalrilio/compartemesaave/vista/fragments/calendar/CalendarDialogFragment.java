/*
 * Date-picker dialog that returns one date as text to whoever opened it. newInstance keeps the
 * caller's tag in the arguments and the listener in a field. onCreate reads the tag back, and
 * onCreateView limits the picker to today onwards. The OK click formats the chosen date, passes it
 * with the tag to the listener if there is one, and dismisses.
 */
package com.zalrilio.compartemesaave.vista.fragments.calendar;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.OnDateListener;
import com.zalrilio.compartemesaave.modelo.commons.Constants;

/**
 * Calendar dialog of the search and publish forms. On OK it hands the picked day to the listener
 * as "d-Mes-yyyy" (e.g. "5-Diciembre-2026") together with the tag it was opened with
 * (Constants.OUT_KEY or Constants.IN_KEY), then closes.
 * Diálogo calendario: devuelve la fecha elegida y el tag del campo que la pidió.
 */
public class CalendarDialogFragment extends DialogFragment {

	/**
	 * Keys
	 */
	private static final String KEY_TAG = "tag";

	/**
	 * The listener is not Serializable, so it stays in a field and is lost if the dialog is
	 * recreated; OK then only closes the dialog.
	 * El listener no es Serializable: se guarda en un campo.
	 */
	private OnDateListener mOnDateListener;
	/**
	 * Read from the arguments in onCreate, so it survives recreation even when the listener does
	 * not.
	 */
	private String mTag;

	private DatePicker calendar_date_picker;
	private TextView calendar_ok;

	/**
	 * Static instance
	 * @param onDateListener
	 * @param tag
	 * @return
	 */
	public static CalendarDialogFragment newInstance(OnDateListener onDateListener, String tag) {

		CalendarDialogFragment f = new CalendarDialogFragment();

		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putString(KEY_TAG, tag);
		f.setArguments(args);

		// Set directly on this object, not in the arguments, so a recreated dialog starts with a
		// null listener.
		f.mOnDateListener = onDateListener;

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get arguments
		mTag = getArguments().getString(KEY_TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.calendar_dialog_fragment, container, false);

		//Remove dialog title
		if (getDialog() != null) {
			// requestWindowFeature must run before the dialog's content is shown, which is why it
			// is done here while the view is built.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		//Views
		calendar_date_picker = (DatePicker) v.findViewById(R.id.calendar_date_picker);
		calendar_ok = (TextView) v.findViewById(R.id.calendar_ok);

		// No past days: minimum date is today / No se pueden elegir días pasados
		calendar_date_picker.setMinDate(System.currentTimeMillis() - 1000);

		calendar_ok.setOnClickListener(onClickOk);

		return v;
	}

	/**
	 * OK: send "d-Mes-yyyy" and the tag, then dismiss / Aceptar: envía la fecha y cierra
	 */
	private View.OnClickListener onClickOk = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Día sin ceros, mes por nombre, año
			String date = calendar_date_picker.getDayOfMonth() + "-"
					+ Constants.months[calendar_date_picker.getMonth()] + "-"
					+ calendar_date_picker.getYear();

			// getMonth is zero-based and indexes Constants.months directly: picking 5 December
			// 2026 gives "5-" + months[11] + "-2026".
			if (mOnDateListener != null) {
				mOnDateListener.onDateSelected(date, mTag);
			}

			// Runs even when there is no listener, so OK always closes the dialog.
			dismiss();
		}
	};
}
