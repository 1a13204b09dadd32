/*
 * Stand-in for com.facebook.Request of the Facebook SDK 3, which the build does not take.
 * A replacement written for this project from MainActivity's calls, part of a plain sign-in
 * stand-in: /me is answered with the account written in facebook-account.json (stubs/), read
 * from the class path; no network. It is not the SDK's code.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A request about the signed-in account. Only /me exists.
 * Petición sobre la cuenta; solo existe /me.
 */
public class Request {

	/**
	 * The account file, a class-path resource / Fichero de la cuenta
	 */
	private static final String ACCOUNT_RESOURCE = "/facebook-account.json";

	/**
	 * Receives the /me answer / Recibe la respuesta de /me
	 */
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		this.mSession = session;
		this.mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Answers later on the main looper: the account when the session is open and the file is
	 * readable, otherwise a null user.
	 * Responde después en el hilo principal con la cuenta, o con null.
	 */
	public void executeAsync() {
		// Nothing goes over the network: the answer comes from a class-path file posted to the
		// main looper, and the method returns nothing. The SDK's executeAsync sends a Graph API
		// call and returns a RequestAsyncTask.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = null;
				if (mSession != null && mSession.isOpened()) {
					JSONObject account = readAccount();
					if (account != null) {
						user = new JsonGraphUser(account);
					}
				}
				if (mCallback != null) {
					mCallback.onCompleted(user, new Response());
				}
			}
		});
	}

	/**
	 * Reads and parses the account file, null when missing or not JSON.
	 */
	private static JSONObject readAccount() {
		InputStream in = Request.class.getResourceAsStream(ACCOUNT_RESOURCE);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * A GraphUser over the account's JSON / La cuenta leída del JSON
	 */
	private static class JsonGraphUser implements GraphUser {

		private final JSONObject mJson;

		JsonGraphUser(JSONObject json) {
			this.mJson = json;
		}

		@Override
		public String getId() {
			return text("id");
		}

		@Override
		public String getFirstName() {
			return text("first_name");
		}

		@Override
		public String getLastName() {
			return text("last_name");
		}

		private String text(String propertyName) {
			Object value = getProperty(propertyName);
			return value == null ? null : value.toString();
		}

		@Override
		public Object getProperty(String propertyName) {
			Object value = mJson.opt(propertyName);
			return value == JSONObject.NULL ? null : value;
		}
	}
}
