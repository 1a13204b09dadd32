/*
 * Loads and saves the cached RowModelSharePreferencesData as Gson JSON in a private
 * SharedPreferences file, using AsyncTasks. initGet starts the start-up chain. It reads the stored
 * JSON and gives any result to AppManager, then starts InitEstadoRemoteBBDD with the same context,
 * activity and listener, so the remote status check always follows the local load. initPut writes
 * an instance under the same key and returns without waiting. It takes its Context from
 * AppManager, so AppManager must already hold one before anything is saved.
 */
package com.zalrilio.compartemesaave.server.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.model.RowModelSharePreferencesData;
import com.zalrilio.compartemesaave.vista.activities.SplashActivity;

import java.util.concurrent.ExecutionException;

public class InitEstadoLocal {

	public void initGet(Context context,Activity activity, SplashActivity.OnInitListener onInit){
		
		GetObjectSharedPreferencesAsyncTask getobjSharedPreferencesAsyncTask = new GetObjectSharedPreferencesAsyncTask(context,activity, onInit);
		getobjSharedPreferencesAsyncTask.setmKeyValue("shared_preferences_data");
		try {
			// get() blocks the caller until the background read finishes. onPostExecute is still
			// posted to the main thread, so when initGet runs there, the remote step starts only
			// after initGet returns.
			getobjSharedPreferencesAsyncTask.execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	public void initPut(RowModelSharePreferencesData myObject){
		PutObjectSharedPreferencesAsyncTask putobjSharedPreferencesAsyncTask = new PutObjectSharedPreferencesAsyncTask(myObject);
		// Must match the key used by initGet, or a saved object would never be read back.
		putobjSharedPreferencesAsyncTask.setmKeyValue("shared_preferences_data");
		putobjSharedPreferencesAsyncTask.execute();
	}

	private  class GetObjectSharedPreferencesAsyncTask extends AsyncTask<Void, Void, RowModelSharePreferencesData>  {

		private Activity mActivity;
		private Context mContext;
		private String mKeyValue;
		private SplashActivity.OnInitListener mOnInit;


		public GetObjectSharedPreferencesAsyncTask(Context context, Activity activity, SplashActivity.OnInitListener onInit){
			this.mContext = context;
			this.mActivity = activity;
			this.mOnInit = onInit;
		}

		@Override
		protected RowModelSharePreferencesData doInBackground(Void... params) {
			Gson gson = new Gson();
			//<Perfil>: Es el nombre del objto shared preferences
			SharedPreferences mPrefs = mContext.getSharedPreferences("Perfil", Context.MODE_PRIVATE);
			// A missing key gives the default empty string, and Gson returns null for empty input.
			// onPostExecute then skips it and AppManager keeps its current data.
			String json = mPrefs.getString(mKeyValue, "");
			RowModelSharePreferencesData obj = gson.fromJson(json, RowModelSharePreferencesData.class);
			return obj;
		}


		@Override
		protected void onPostExecute(RowModelSharePreferencesData result) {
			if(result != null){
				AppManager.getInstance().setSharePreferencesData(result);
			}

			// Runs whether or not cached data was found, so the remote check is never skipped on a
			// first launch.
			InitEstadoRemoteBBDD ierbbdd = new InitEstadoRemoteBBDD();
			ierbbdd.initEstado(mContext, mActivity,mOnInit);

		}

		public void setmKeyValue(String mKeyValue) {
			this.mKeyValue = mKeyValue;
		}


	}


	private class PutObjectSharedPreferencesAsyncTask extends AsyncTask<Void, Void, Void>  {

		private RowModelSharePreferencesData mMyobject;
		private String mKeyValue;

		public PutObjectSharedPreferencesAsyncTask(RowModelSharePreferencesData myObject){
			this.mMyobject = myObject;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Gson gson = new Gson();
			//<Perfil>: Es el nombre del objto shared preferences
			SharedPreferences mPrefs = AppManager.getInstance().getmContext().getSharedPreferences("Perfil", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			String json = gson.toJson(mMyobject);
			prefsEditor.putString(mKeyValue, json);
			// commit() writes synchronously and returns when done, which this background thread
			// can afford.
			prefsEditor.commit(); 
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
		}

		public void setmKeyValue(String mKeyValue) {
			this.mKeyValue = mKeyValue;
		}

	}
}
