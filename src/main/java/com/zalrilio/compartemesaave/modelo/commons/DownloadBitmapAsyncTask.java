/*
 * Downloads one image off the UI thread and, back on the UI thread, stores its bytes as Base64
 * text. doInBackground reads the whole response into memory and returns null on any IOException.
 * onPostExecute writes the text only when bytes arrived and the task was built for PROFILE_IMAGE.
 * Only the first URL of the first list passed to execute is used.
 */
package com.zalrilio.compartemesaave.modelo.commons;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Descarga la imagen de la primera URL y guarda sus bytes, en Base64, en las shared preferences.
 * Which image it is comes from the constructor: PROFILE_IMAGE is the profile picture, kept under
 * "profile_image" (the Facebook picture on a Facebook login). On any failure nothing is stored.
 */
public class DownloadBitmapAsyncTask extends AsyncTask<ArrayList<String>, Void, byte[]> {

	/**
	 * Imagen de perfil
	 */
	public static final int PROFILE_IMAGE = 0;

	/**
	 * Seconds to wait for the connection and for each read.
	 */
	private static final int TIMEOUT = 10;

	/**
	 * The task keeps the application context, so it holds no Activity that could close before the
	 * download ends.
	 */
	private Context mContext;
	private int mImage;

	public DownloadBitmapAsyncTask(Context context, int image) {
		mContext = context.getApplicationContext();
		mImage = image;
	}

	@Override
	protected byte[] doInBackground(ArrayList<String>... urls) {

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0].get(0)).openConnection();
			// Graph's picture address answers with a redirect to the image itself.
			// HttpURLConnection follows redirects within the same protocol only.
			connection.setInstanceFollowRedirects(true);
			// The connect and read limits are 10 s each, so a stalled server fails with an
			// IOException instead of blocking the worker thread.
			connection.setConnectTimeout(TIMEOUT * 1000);
			connection.setReadTimeout(TIMEOUT * 1000);

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The loop copies the stream in 4 KB chunks until read returns -1 at the end of the
			// stream.
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();

		} catch (IOException e) {
			Log.d("DownloadBitmap", "Error descargando imagen: " + e.toString());
			return null;
		} finally {
			if (connection != null) {
				// This runs on success and on failure alike, so the connection is released either
				// way.
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(byte[] image) {
		if (image != null && mImage == PROFILE_IMAGE) {
			Utils.putDataSharedPreferences(mContext, "profile_image", Base64.encodeToString(image, Base64.NO_WRAP));
		}
	}

}
