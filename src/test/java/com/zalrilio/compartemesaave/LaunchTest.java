/*
 * Robolectric tests of app start: from the splash screen to the main screen. The tests check what
 * the first start stores in preferences, and that a later start reads the saved city data instead
 * of downloading it unless the server's city version differs. They also cover an empty station
 * list, an unreadable token expiry, and a start while the server is down. Each test begins from
 * freshProcess, so only SharedPreferences carry state from one launch to the next.
 */
package com.zalrilio.compartemesaave;

import static com.zalrilio.compartemesaave.AppTestSupport.launch;
import static com.zalrilio.compartemesaave.AppTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrilio.compartemesaave.apis.travel.blablacar.UtilsBlablacar;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.RowModelSharePreferencesData;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: from the splash to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@BeforeClass
	public static void server() throws Exception {
		// Starts the backend once for the class, or restarts it if an earlier class stopped it.
		AppTestSupport.startServer();
	}

	@Before
	public void fresh() {
		// Clears the static state an earlier test left behind.
		AppTestSupport.freshProcess();
	}

	private static String saved(Context context) {
		// The JSON blob of city and station data that the app saves in the Perfil preferences, or
		// null before its first save.
		return context.getSharedPreferences("Perfil", 0).getString("shared_preferences_data", null);
	}

	@Test
	public void launchStoresSessionTokenCitiesAndShowsMainScreen() {
		MainActivity main = launch();
		// Saving these three values happens after MainActivity is shown, so the test waits for all
		// of them.
		pump(() -> Utils.getDataSharedPreferences(main, "BLABLACAR_TOKEN") != null
				&& Utils.getDataSharedPreferences(main, "TRENHUB_SESSION") != null && saved(main) != null);
		// The token's expiry is stored as a date in the future
		assertFalse(UtilsBlablacar.checkExpiresBlablacarToken(main));

		Spinner from = (Spinner) main.findViewById(R.id.from_spinner);
		// Row 0 is the hint row; the first real city follows it.
		assertEquals("Origen", from.getAdapter().getItem(0));
		assertEquals("Madrid", from.getAdapter().getItem(1));
		RowModelSharePreferencesData data = AppManager.getInstance().getSharePreferencesData();
		// Names and encoded images are parallel lists, so each station name needs exactly one
		// image that decodes.
		assertEquals(data.getEstacionesNombreArray().size(), data.getEstacionesImagenArrayListEncode().size());
		for (String image : data.getEstacionesImagenArrayListEncode()) assertNotNull(Utils.decodeBase64(image));

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("ENCUENTRA", pager.getAdapter().getPageTitle(0));
		assertEquals("PUBLICA", pager.getAdapter().getPageTitle(1));
		// Guest drawer
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_no_login).getVisibility());
		// A guest's drawer has one item, against five once logged in.
		assertEquals(1, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
	}

	@Test
	public void secondLaunchReadsSavedStateAndSkipsCitiesDownload() {
		MainActivity first = launch();
		pump(() -> saved(first) != null);
		// Mark the saved state: a download on the next start would overwrite the mark.
		SharedPreferences prefs = first.getSharedPreferences("Perfil", 0);
		// Replacing a city in the saved JSON marks it: if the next start downloaded the cities
		// again, the mark would be overwritten.
		prefs.edit().putString("shared_preferences_data", saved(first).replace("\"Madrid\"", "\"Toledo\"")).commit();

		AppTestSupport.freshProcess();
		MainActivity second = launch();
		// No pump is needed here, because a start from saved data fills the spinner before launch
		// returns.
		assertEquals("Toledo", ((Spinner) second.findViewById(R.id.from_spinner)).getAdapter().getItem(1));
	}

	@Test
	public void changedCitiesVersionDownloadsOnceThenIsSkipped() {
		MainActivity first = launch();
		pump(() -> saved(first) != null);
		// Lowering the saved version from "3" to "2" relies on the saved JSON writing that exact
		// text. If nothing matched, no download would happen and the pump below would time out.
		SharedPreferences prefs = first.getSharedPreferences("Perfil", 0);
		// An older cities' version than the server's, and the mark
		prefs.edit().putString("shared_preferences_data", saved(first).replace("\"Madrid\"", "\"Toledo\"")
				.replace("\"version_ciudades\":\"3\"", "\"version_ciudades\":\"2\"")).commit();

		AppTestSupport.freshProcess();
		MainActivity second = launch();
		// The download replaces the marked city and stores the server's version.
		pump(() -> saved(second).contains("\"Madrid\""));
		assertTrue(saved(second).contains("\"version_ciudades\":\"3\""));

		// The server still at that version: the next start keeps the saved cities
		prefs.edit().putString("shared_preferences_data", saved(second).replace("\"Madrid\"", "\"Toledo\"")).commit();
		// Second mark with the versions now equal: the third start must read from preferences.
		AppTestSupport.freshProcess();
		MainActivity third = launch();
		assertEquals("Toledo", ((Spinner) third.findViewById(R.id.from_spinner)).getAdapter().getItem(1));
	}

	@Test
	public void emptyStationListShowsOnlyTheHintRow() {
		MainActivity first = launch();
		pump(() -> saved(first) != null);
		SharedPreferences prefs = first.getSharedPreferences("Perfil", 0);
		// The regex stops at the first closing bracket, which is enough as long as no station name
		// contains one.
		prefs.edit().putString("shared_preferences_data",
				saved(first).replaceAll("\"estacionesNombreArray\":\\[[^\\]]*\\]", "\"estacionesNombreArray\":[]")).commit();

		AppTestSupport.freshProcess();
		MainActivity second = launch();
		Spinner from = (Spinner) second.findViewById(R.id.from_spinner);
		// Only the hint row is left. Building its view must still work with no stations.
		assertEquals(1, from.getAdapter().getCount());
		assertNotNull(from.getAdapter().getView(0, null, from));
	}

	@Test
	public void unreadableTokenExpiryAsksForANewToken() {
		// An old token whose stored expiry, 3600, cannot be read as the date the app otherwise
		// saves.
		Utils.putDataSharedPreferences(RuntimeEnvironment.getApplication(), "BLABLACAR_TOKEN", "viejo");
		Utils.putDataSharedPreferences(RuntimeEnvironment.getApplication(), "BLABLACAR_EXPIRES", "3600");
		MainActivity main = launch();
		// The app must fetch a new token instead of using the old one. The wait ends once the
		// stored token changes.
		pump(() -> !"viejo".equals(Utils.getDataSharedPreferences(main, "BLABLACAR_TOKEN")));
		assertFalse(UtilsBlablacar.checkExpiresBlablacarToken(main));
	}

	@Test
	public void serverDownStillReachesMainAfterMessage() throws Exception {
		AppTestSupport.stopServer();
		try {
			MainActivity main = launch();
			// With no server the app still reaches MainActivity and shows the server error toast.
			assertTrue(ShadowToast.showedToast(main.getString(R.string.server_error)));
		} finally {
			// Restarted in finally so later tests of the class still have a server.
			AppTestSupport.startServer();
		}
	}
}
