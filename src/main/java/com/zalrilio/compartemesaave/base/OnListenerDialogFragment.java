/*
 * Callback for a dialog's yes or no answer; it extends Serializable so it can be stored in
 * fragment arguments.
 */
package com.zalrilio.compartemesaave.base;

import java.io.Serializable;

public interface OnListenerDialogFragment extends Serializable {
	
	public void onDialogFragmentResult(boolean result);

}
