/*
 * Stand-in for com.facebook.Session of the Facebook SDK 3, which the build does not take.
 * A replacement written for this project from MainActivity's calls: a plain sign-in service
 * that opens a session locally (no network, no login screen); it is not the SDK's code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign-in session. There is one active session at a time. Opening it answers later on the main
 * looper, as a real login result would, with state OPENED.
 * Sesión de acceso: una activa a la vez; al abrirse avisa después en el hilo principal.
 */
public class Session {

	/**
	 * Receives the session's state changes / Recibe los cambios de estado
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private final ArrayList<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	Session() {
	}

	/**
	 * @return the active session, or null when none was made
	 */
	public static Session getActiveSession() {
		return sActiveSession;
	}

	static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * Opens the active session (a new one when there is none or it is closed) and tells the
	 * callback OPENED from the main looper. allowLoginUI and the permissions are accepted: this
	 * stand-in shows no login screen and grants what is asked.
	 * Abre la sesión activa y avisa con OPENED desde el hilo principal.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {

		Session session = sActiveSession;
		if (session == null || session.mState == SessionState.CLOSED) {
			session = new Session();
			sActiveSession = session;
		}
		// No way to remove a callback exists here, unlike the SDK's Session, which offers
		// removeCallback.
		if (callback != null && !session.mCallbacks.contains(callback)) {
			session.mCallbacks.add(callback);
		}
		session.open();

		return session;
	}

	/**
	 * OPENING now, OPENED when the posted answer runs (unless closed before).
	 */
	private void open() {
		if (mState == SessionState.OPENED || mState == SessionState.OPENING) {
			return;
		}
		mState = SessionState.OPENING;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mState != SessionState.OPENING) {
					return;
				}
				mState = SessionState.OPENED;
				for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
					callback.call(Session.this, mState, null);
				}
			}
		});
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	/**
	 * Closes the session (state CLOSED) / Cierra la sesión
	 */
	public void close() {
		// Sets CLOSED without calling the registered callbacks, whereas the SDK's close reports
		// the CLOSED state to them.
		mState = SessionState.CLOSED;
	}

	/**
	 * No login activity is ever started by this stand-in, so no result belongs to it.
	 * @return false, the result was not handled
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}
}
