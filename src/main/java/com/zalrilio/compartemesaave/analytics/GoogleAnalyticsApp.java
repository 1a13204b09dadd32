/*
 * Holds the process-wide shared objects: the request queue, which every remote class reaches
 * through the static getRequestQueue, and Analytics trackers kept in a map by TrackerName.
 * onCreate configures the global font through AppManager before anything else runs. Trackers and
 * the queue are built on first request and then reused, so every caller gets the same instance.
 */
package com.zalrilio.compartemesaave.analytics;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalrilio.compartemesaave.controlador.AppManager;

import java.util.HashMap;

/**
 * The app's Application (manifest android:name=".analytics.GoogleAnalyticsApp). It loads the
 * global font first and hands out the shared Google Analytics trackers and the one request queue.
 * La aplicación: carga la fuente global y reparte los trackers de Google Analytics y la cola de peticiones.
 */
public class GoogleAnalyticsApp extends Application {

	/**
	 * Analytics property id / Id de la propiedad de Analytics
	 */
	private static final String PROPERTY_ID = "UA-00000000-1";

	/**
	 * Trackers used in the app. Only the app tracker exists.
	 * Trackers de la aplicación.
	 */
	public enum TrackerName {
		/**
		 * Each constant maps to one cached tracker, and every tracker is built from the same
		 * PROPERTY_ID.
		 */
		APP_TRACKER
	}

	/**
	 * One tracker per name, created on first use / Un tracker por nombre, creado al pedirlo
	 */
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * The app's request queue: one for every server call, as each queue keeps its threads running.
	 * Una sola cola de peticiones, creada al pedirla.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();

		// Fuente global: debe llamarse la primera, guarda también el contexto de AppManager
		AppManager.getInstance().configureGlobalFont(this);
	}

	/**
	 * Returns the tracker of that name, creating it the first time.
	 * Devuelve el tracker pedido, creándolo la primera vez.
	 * @param trackerId
	 * @return
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {

		// Synchronized on the application, so two threads asking for the same name at once cannot
		// both build a tracker; later calls return the cached one.
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);
		}

		return mTrackers.get(trackerId);
	}

	/**
	 * Returns the app's request queue, creating it the first time.
	 * Devuelve la cola de peticiones de la aplicación.
	 * @param context
	 * @return
	 */
	public static synchronized RequestQueue getRequestQueue(Context context) {

		// Any context works because it is reduced to the application object, which must be this
		// class or the cast throws ClassCastException.
		GoogleAnalyticsApp app = (GoogleAnalyticsApp) context.getApplicationContext();
		// Static synchronized, so the lock is the class and only one Volley queue is ever created
		// for the process.
		if (app.mRequestQueue == null) {
			app.mRequestQueue = Volley.newRequestQueue(app);
		}

		return app.mRequestQueue;
	}

	/**
	 * Sends a screen view with that screen name.
	 * Envía una vista de pantalla con ese nombre.
	 * @param t
	 * @param screenName
	 */
	public void analyticsScreen(Tracker t, String screenName) {

		// Nombre de la pantalla
		t.setScreenName(screenName);

		// Enviar la vista
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
