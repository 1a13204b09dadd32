/*
 * Test helpers shared by the Robolectric tests. They start a separate JVM that serves the backend,
 * launch the app through its splash screen, and then keep idling the main looper with pump so
 * network answers get delivered. The helpers also reset the app's static state between tests and
 * create users and form posts directly against that backend. Call startServer before launch or
 * post, and call freshProcess before each launch that should behave like a cold start.
 */
package com.zalrilio.compartemesaave;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.activities.SplashActivity;
import com.zalrilio.compartemesaave.vista.fragments.travel.main.TravelMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the replacement server (a JVM of its own) and the app from its launcher activity, and
 * idles the main looper while the network works.
 */
public class AppTestSupport {

	/**
	 * Null when no server has been started or after stopServer. startServer and stopServer are
	 * synchronized so they never race on this field.
	 */
	private static Process mServer;

	/** The MainActivity that launch opened, to stop, recreate or destroy it. */
	public static ActivityController<MainActivity> mMain;

	/** Starts the replacement server once, or again after stopServer. */
	public static synchronized void startServer() throws Exception {
		// A server that is still alive is reused, so every test class can call this from its
		// @BeforeClass.
		if (mServer != null && mServer.isAlive()) return;
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the server source file directly with the same java binary as the tests, passing its
		// data directory, key store and key store password. stderr is merged into stdout so one
		// reader sees everything.
		mServer = new ProcessBuilder(java, "stubs/server/ReplacementServer.java", "stubs/server/data",
				"target/server.jks", "changeit").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(mServer.getInputStream()));
		String line;
		// Blocks until the server prints a line containing READY, echoing earlier lines. If the
		// stream ends first, line is null and the start fails below.
		while ((line = out.readLine()) != null && !line.contains("READY")) {
			System.out.println("server: " + line);
		}
		if (line == null) throw new IllegalStateException("the replacement server did not start");
		// Keeps reading the server's output after READY so the pipe never fills and stalls the
		// server on a write. The thread is a daemon, so it does not keep the test JVM alive.
		Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } });
		drain.setDaemon(true);
		drain.start();
		final Process p = mServer;
		// Captures this exact process so that a server stopped and restarted later is still
		// destroyed when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
	}

	public static synchronized void stopServer() throws Exception {
		if (mServer != null) {
			mServer.destroy();
			// Waits until the process has really exited, so a following startServer starts against
			// a server that is fully gone.
			mServer.waitFor();
			mServer = null;
		}
	}

	/** Idles the main looper until done holds, for at most 30 s. */
	public static void pump(BooleanSupplier done) {
		// Deadline of 30 s of wall-clock time. The network runs on real threads, so time on the
		// looper's fake clock would not measure it.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives background threads time to produce the next answer before the
			// looper is idled again.
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		// One last idle runs whatever the step that made done true posted. pump(() -> true)
		// therefore means "idle once".
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches SplashActivity as the launcher does and returns the MainActivity it opens. */
	public static MainActivity launch() {
		// setup drives the splash through create, start and resume, as the launcher would.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash starts MainActivity only after its startup work, so the test waits until a
		// started intent is recorded.
		pump(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		// Building MainActivity from the splash's own intent keeps any extras the splash put
		// there.
		mMain = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = mMain.get();
		// The origin spinner exists only once the main screen's search has been built, so this is
		// the "app is up" signal.
		pump(() -> main.findViewById(R.id.from_spinner) != null);
		return main;
	}

	/** A fresh process: nothing held in memory from an earlier launch. */
	public static void freshProcess() {
		// Statics live as long as the test JVM, so the singleton's cached data must be cleared.
		// Otherwise the next launch would see it instead of reading saved preferences.
		AppManager.getInstance().setSharePreferencesData(null);
		try {
			// TravelMain.cityFavourite is a private static array, reached by reflection and reset
			// to two null entries.
			Field favourites = TravelMain.class.getDeclaredField("cityFavourite");
			favourites.setAccessible(true);
			favourites.set(null, new String[2]);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counter that separates two calls falling in the same nanoTime value.
	 */
	private static final AtomicInteger sCount = new AtomicInteger();

	/** An e-mail no earlier test used. */
	public static String uniqueEmail() {
		return "viajero" + System.nanoTime() + "-" + sCount.incrementAndGet() + "@example.com";
	}

	/** A form POST to the replacement server's backend, as another device would send it; the answer's body. */
	public static String post(String endpoint, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// keysAndValues alternates key and value, so it needs an even length. Only values are
		// URL-encoded: post("x.php", "a", "b c") sends a=b+c.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (body.length() > 0) body.append('&');
			body.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + endpoint).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes("UTF-8")); }
		// The \A delimiter makes the whole body one token, and an empty body returns "".
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) { return in.hasNext() ? in.next() : ""; }
	}

	/** Registers a user with a complete profile on the server and logs it in on this device. */
	public static RowModelUsuario logIn(Context context, String nombre) throws Exception {
		RowModelUsuario user = new RowModelUsuario();
		user.setNombre(nombre);
		user.setApellidos("Pruebas");
		user.setEmail(uniqueEmail());
		user.setContraseña("secreto");
		user.setGenero("Mujer");
		user.setAnoNacimiento("1990");
		// Registers on the server first, because the id the app needs comes only from the server's
		// answer.
		String answer = post("insertar_usuario.php", "nombre", nombre, "apellidos", "Pruebas", "email", user.getEmail(),
				"password", "secreto", "genero", "Mujer", "ano_nacimiento", "1990", "registrado", "SI",
				"tipo_registro", "EMAIL", "sistema_operativo", "ANDROID", "id_facebook", "");
		// The answer is JSON with a usuario object whose id field names the new user.
		user.setId(new org.json.JSONObject(answer).getJSONObject("usuario").getString("id"));
		// Saving the profile before launch makes the app start as this logged-in user.
		Utils.savingUserProfileInDevice(context, user);
		return user;
	}

	/** The text the calendar writes for today plus days, d-Mes-yyyy. */
	public static String calendarText(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH counts from 0, so it indexes Constants.months directly. The day is not
		// zero-padded, and adding days rolls over month and year ends.
		return c.get(Calendar.DAY_OF_MONTH) + "-" + Constants.months[c.get(Calendar.MONTH)] + "-" + c.get(Calendar.YEAR);
	}

	/** The texts of the shown TextViews under v, in order. */
	public static List<String> texts(View v) {
		List<String> list = new ArrayList<String>();
		// A view that is GONE or INVISIBLE is skipped together with its whole subtree. Buttons
		// count too, since they are TextViews.
		if (v.getVisibility() != View.VISIBLE) return list;
		if (v instanceof TextView) list.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return list;
	}
}
