package com.zalrilio.compartemesaave;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.activities.SplashActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Starts the replacement server (a JVM of its own) and the app from its launcher activity, and
 * idles the main looper while the network works.
 */
public class AppTestSupport {

	private static Process mServer;

	/** Starts the replacement server once, or again after stopServer. */
	public static synchronized void startServer() throws Exception {
		if (mServer != null && mServer.isAlive()) return;
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		mServer = new ProcessBuilder(java, "stubs/server/ReplacementServer.java", "stubs/server/data",
				"target/server.jks", "changeit").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(mServer.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.contains("READY")) {
			System.out.println("server: " + line);
		}
		if (line == null) throw new IllegalStateException("the replacement server did not start");
		Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } });
		drain.setDaemon(true);
		drain.start();
		final Process p = mServer;
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
	}

	public static synchronized void stopServer() throws Exception {
		if (mServer != null) {
			mServer.destroy();
			mServer.waitFor();
			mServer = null;
		}
	}

	/** Idles the main looper until done holds, for at most 30 s. */
	public static void pump(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches SplashActivity as the launcher does and returns the MainActivity it opens. */
	public static MainActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		pump(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		pump(() -> main.findViewById(R.id.from_spinner) != null);
		return main;
	}

	/** A fresh process: nothing held in memory from an earlier launch. */
	public static void freshProcess() {
		AppManager.getInstance().setSharePreferencesData(null);
	}

	/** The texts of the shown TextViews under v, in order. */
	public static List<String> texts(View v) {
		List<String> list = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) return list;
		if (v instanceof TextView) list.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return list;
	}
}
