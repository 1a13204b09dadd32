/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook SDK 3, which the build does not
 * take. A replacement written for this project from MainActivity's calls, part of a plain
 * sign-in stand-in; it is not the SDK's code.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Follows the activity's life cycle for the session. onCreate makes sure there is an active
 * session (state CREATED), so Session.getActiveSession() is not null afterwards; the other
 * steps have nothing to do in this stand-in.
 * Acompaña el ciclo de vida de la actividad; onCreate deja una sesión activa.
 */
public class UiLifecycleHelper {

	/**
	 * The callback is not kept: state changes reach the callback given to
	 * Session.openActiveSession (MainActivity passes the same one).
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
	}

	/**
	 * Empty, whereas the SDK's onResume attaches the helper's callback to the active session.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
