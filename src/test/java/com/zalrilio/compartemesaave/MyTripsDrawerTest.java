/*
 * Robolectric tests of the logged-in user's trips and tickets lists, the navigation drawer and the
 * options menu. Each test saves a fresh user with logIn, launches the app, and seeds trips and
 * tickets by posting to the backend as another device would. It then drives the app by clicking
 * drawer rows, menu items and dialog buttons, pumping the main looper after each step. Results are
 * checked both on screen, through the fragment shown in the main container, and on the server,
 * through the same backend.
 */
package com.zalrilio.compartemesaave;

import static com.zalrilio.compartemesaave.AppTestSupport.launch;
import static com.zalrilio.compartemesaave.AppTestSupport.logIn;
import static com.zalrilio.compartemesaave.AppTestSupport.post;
import static com.zalrilio.compartemesaave.AppTestSupport.pump;
import static com.zalrilio.compartemesaave.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zalrilio.compartemesaave.analytics.GoogleAnalyticsApp;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.WONOWOWebViewFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytickets.MyTicketsDetailFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytickets.MyTicketsListFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytrips.MyTripDetailFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.mytrips.MyTripListFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.main.TravelMainViewPager;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12 and 13: my trips, my tickets, the drawer and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MyTripsDrawerTest {

	/**
	 * Set by launchLoggedIn; later calls use its e-mail to seed and query the server.
	 */
	private RowModelUsuario mUser;

	@BeforeClass
	public static void server() throws Exception {
		AppTestSupport.startServer();
	}

	@Before
	public void fresh() {
		AppTestSupport.freshProcess();
	}

	private MainActivity launchLoggedIn() throws Exception {
		// The profile must be saved before launch, or the app starts as a guest.
		mUser = logIn(RuntimeEnvironment.getApplication(), "Lucía");
		return launch();
	}

	/** Today plus days: on the wire M/d/yyyy, and as the lists show it. */
	private static String day(int days) {
		LocalDate d = LocalDate.now().plusDays(days);
		// No zero-padding: month 3, day 7 is written 3/7/ followed by the year.
		return d.getMonthValue() + "/" + d.getDayOfMonth() + "/" + d.getYear();
	}

	private static String spanish(int days) {
		LocalDate d = LocalDate.now().plusDays(days);
		// getMonthValue counts from 1 while Constants.months is indexed from 0, hence the minus
		// one.
		return d.getDayOfMonth() + " " + Constants.months[d.getMonthValue() - 1] + " " + d.getYear();
	}

	/**
	 * A second user with only name, e-mail and password. The e-mail is what later posts use to
	 * refer to it.
	 */
	private static String otherUser(String nombre) throws Exception {
		String email = AppTestSupport.uniqueEmail();
		post("insertar_usuario.php", "nombre", nombre, "email", email, "password", "x");
		return email;
	}

	/**
	 * The table is created by the user with this e-mail, holding pax seats, and the server's
	 * id_mesa is returned for later joins and deletes.
	 */
	private static String table(String from, String to, int days, int pax, String email) throws Exception {
		return new JSONObject(post("insertar_mesa.php", "origen", from, "destino", to, "fecha_ida", day(days),
				"hora", "Cualquier hora", "num_pax", String.valueOf(pax), "email", email)).getString("id_mesa");
	}

	private static String ticket(String from, String to, int days, String price, String email) throws Exception {
		return new JSONObject(post("insertar_billete.php", "origen", from, "destino", to, "fecha_ida", day(days),
				"hora", "08:30", "precio", price, "email", email)).getString("id");
	}

	private static void join(String id, String email) throws Exception {
		// The server marks a successful join by a "1" in its answer.
		assertTrue(post("unirte_mesa.php", "num_pax", "1", "email", email, "id_mesa", id).contains("\"1\""));
	}

	private static Fragment shown(MainActivity main) {
		// The screen currently shown in the main container; screens replace one another there.
		return main.getSupportFragmentManager().findFragmentById(R.id.container_fragmentcontainer);
	}

	private static View screen(MainActivity main) {
		return shown(main).getView();
	}

	/** A tap on a row of a list: the drawer's, or a screen's. */
	private static void click(ListView list, int position) {
		// The row view is built fresh, since a ListView that was never laid out has no child rows
		// to click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		pump(() -> true);
	}

	private static void drawerClick(MainActivity main, int position) {
		click((ListView) main.findViewById(R.id.left_drawer), position);
	}

	private static void menu(MainActivity main, int id) {
		main.onOptionsItemSelected(new RoboMenuItem(id));
		// The menu handler is called directly, as a tap on that item would. The single idle then
		// runs the transaction it queues.
		pump(() -> true);
	}

	/** The list of the shown screen once the answer has filled it. */
	private static ListView filledList(MainActivity main, int listId) {
		// A list's adapter is set only once the server has answered, so a null adapter still means
		// "waiting". The screen is looked up again on each check, since the shown fragment may
		// still be changing.
		pump(() -> screen(main) != null && ((ListView) screen(main).findViewById(listId)).getAdapter() != null);
		return (ListView) screen(main).findViewById(listId);
	}

	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// Each row is rebuilt without a convertView and reduced to its visible texts, in layout
		// order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	private static void dialogButton(MainActivity main, int buttonId) {
		// Confirmation dialogs are shown under the tag dialog_fragment and appear only after a
		// looper pass.
		pump(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null);
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
		dialog.getView().findViewById(buttonId).performClick();
		pump(() -> true);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What the server holds for the user, asked as another device. */
	private static String server(String endpoint, String email) {
		try {
			return post(endpoint, "email", email);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * What a logged-out app must show: login preference NO, the search screen, the guest panel in
	 * the drawer, no close-session button, the guest name, and a one-item drawer.
	 */
	private static void assertGuest(MainActivity main) {
		assertEquals("NO", Utils.getDataSharedPreferences(main, "login"));
		assertTrue(shown(main) instanceof TravelMainViewPager);
		View decor = main.getWindow().getDecorView();
		assertEquals(View.VISIBLE, decor.findViewById(R.id.view_no_login).getVisibility());
		assertEquals(View.GONE, decor.findViewById(R.id.btn_close_sesion).getVisibility());
		assertEquals("Usuario invitado", text(decor, R.id.user_name_navigation));
		assertEquals(1, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
	}

	/* Job 11: my trips */
	@Test
	public void myTripsListsTheUsersTablesAndDetailShowsPassengers() throws Exception {
		MainActivity main = launchLoggedIn();
		String pedro = otherUser("Pedro");
		// The user joins the other user's table with one seat and also creates a two-seat table. A
		// third table involves only the other user, so it must not appear.
		join(table("Madrid", "Barcelona", 5, 2, pedro), mUser.getEmail());
		table("Sevilla", "Valencia", 3, 2, mUser.getEmail());
		table("Zaragoza", "Málaga", 4, 1, pedro);

		drawerClick(main, 1);
		ListView list = filledList(main, R.id.list);
		// The earlier day comes first although its table was created second. The joined table
		// shows its total of 2 + 1 = 3 seats.
		assertEquals(Arrays.asList(Arrays.asList("Sevilla", "→", "Valencia", spanish(3), "2 asientos"),
				Arrays.asList("Madrid", "→", "Barcelona", spanish(5), "3 asientos")), rows(list));

		click(list, 1);
		assertTrue(shown(main) instanceof MyTripDetailFragment);
		View detail = screen(main);
		assertEquals("Madrid - Barcelona", text(detail, R.id.detail_route));
		assertEquals("1 asiento", text(detail, R.id.detail_your_places));
		// The detail shows the user's own seat count, then the table's taken seats against its
		// total.
		assertEquals("3/4 asientos", text(detail, R.id.detail_total_places));
		// Passengers appear with their own seat counts: the creator's two first, then the user's
		// one.
		assertEquals(Arrays.asList(Arrays.asList("Pedro", "2 asientos"), Arrays.asList("Lucía", "1 asiento")),
				rows((ListView) detail.findViewById(R.id.mytrip_list_pax)));
	}

	@Test
	public void leavingATableRemovesTheUserOnServerAndFromTheList() throws Exception {
		MainActivity main = launchLoggedIn();
		String pedro = otherUser("Pedro");
		String id = table("Madrid", "Barcelona", 5, 2, pedro);
		join(id, mUser.getEmail());

		// Opened from the menu rather than the drawer, to cover the other entry point.
		menu(main, R.id.menu_action_my_trips);
		click(filledList(main, R.id.list), 0);
		screen(main).findViewById(R.id.delete_trip).performClick();
		dialogButton(main, R.id.dialog_fragment_ok);

		// The delete runs on the network, so the test waits until the server's list for the user
		// no longer holds the table.
		pump(() -> !server("consultar_mis_viajes.php", mUser.getEmail()).contains(id));
		// The table stays for the other passenger, with its total recounted
		String pedros = server("consultar_mis_viajes.php", pedro);
		// Only the user left, so the table remains for its creator, with 3 − 1 = 2 passengers.
		assertTrue(pedros, pedros.contains("\"num_total_pax\":\"2\""));
		// Back on the list once the server has answered, now empty
		pump(() -> shown(main) instanceof MyTripListFragment);
		assertTrue(ShadowToast.showedToast("Viaje Borrado con éxito"));
		ListView list = filledList(main, R.id.list);
		// The list may first come from an answer that still held the trip, so the test waits for
		// the refreshed, empty one.
		pump(() -> list.getAdapter().getCount() == 0);
		assertTrue(shown(main) instanceof MyTripListFragment);
		assertEquals(View.VISIBLE, screen(main).findViewById(R.id.text_list_empty).getVisibility());
	}

	/* Job 12: my tickets */
	@Test
	public void myTicketsListsTheUsersTicketsAndDeletingOneRemovesIt() throws Exception {
		MainActivity main = launchLoggedIn();
		ticket("Madrid", "Barcelona", 2, "25.5", mUser.getEmail());
		ticket("Sevilla", "Madrid", 6, "40", mUser.getEmail());
		// Belongs to another user and must not be listed.
		ticket("Madrid", "Sevilla", 6, "30", otherUser("Pedro"));

		drawerClick(main, 2);
		ListView list = filledList(main, R.id.list_ticket);
		// Prices are shown as decimals with a euro sign: 25.5 stays 25.5€, while 40 becomes 40.0€.
		assertEquals(Arrays.asList(Arrays.asList("Madrid", "→", "Barcelona", spanish(2), "25.5€"),
				Arrays.asList("Sevilla", "→", "Madrid", spanish(6), "40.0€")), rows(list));

		click(list, 0);
		assertTrue(shown(main) instanceof MyTicketsDetailFragment);
		View detail = screen(main);
		assertEquals("Madrid - Barcelona", text(detail, R.id.detail_route_myticket));
		detail.findViewById(R.id.delete_ticket).performClick();
		dialogButton(main, R.id.dialog_fragment_ok);

		// Only this ticket went to Barcelona, so its absence proves the delete reached the server.
		pump(() -> !server("consultar_mis_billetes.php", mUser.getEmail()).contains("Barcelona"));
		ListView after = filledList(main, R.id.list_ticket);
		// After the delete, the remaining ticket list is loaded again and must hold only the other
		// ticket.
		pump(() -> after.getAdapter().getCount() == 1);
		assertEquals("Sevilla", rows(after).get(0).get(0));
	}

	/* Job 13: the drawer and the menu */
	@Test
	public void eachDrawerAndMenuItemOpensItsScreen() throws Exception {
		MainActivity main = launchLoggedIn();
		assertEquals("Lucía", text(main.getWindow().getDecorView(), R.id.user_name_navigation));
		// Logged in, the drawer has five items instead of the guest's one.
		assertEquals(5, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());

		// The screen opened by each drawer position, in order.
		Class<?>[] screens = { TravelMainViewPager.class, MyTripListFragment.class, MyTicketsListFragment.class,
				ProfileUserFragment.class, WONOWOWebViewFragment.class };
		for (int i = 0; i < screens.length; i++) {
			drawerClick(main, i);
			assertTrue("drawer " + i, screens[i].isInstance(shown(main)));
		}
		// The menu items open screens[1] to screens[4], hence i + 1 below.
		int[] items = { R.id.menu_action_my_trips, R.id.menu_action_my_tickets, R.id.menu_action_profile, R.id.menu_action_promo };
		for (int i = 0; i < items.length; i++) {
			menu(main, items[i]);
			assertTrue("menu " + i, screens[i + 1].isInstance(shown(main)));
		}
		// The promo item was the last one opened, so its web view is on screen and must have
		// loaded the configured address.
		WebView web = (WebView) screen(main).findViewById(R.id.webview);
		assertEquals(main.getString(R.string.url_wonowo), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareStartsAChooserWithTheMessageAndTheStoreAddress() throws Exception {
		MainActivity main = launchLoggedIn();
		menu(main, R.id.menu_item_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.shared_by), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real ACTION_SEND intent, whose text is the message followed by the
		// store address.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.shared_message) + main.getString(R.string.url_google_play),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void logOutFromTheMenuAfterARotationReturnsToTheSearchAsAGuest() throws Exception {
		launchLoggedIn();
		// recreate builds a new MainActivity as a rotation would. The old instance must not be
		// used after this.
		MainActivity main = AppTestSupport.mMain.recreate().get();
		// Leaving the search screen first proves the logout returns to it.
		menu(main, R.id.menu_action_my_tickets);
		menu(main, R.id.menu_action_logout);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.message_session_close)));
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.navigation_drawer_layout), false);
		// Opening the drawer without animation and idling once lays out its guest views before
		// they are checked.
		pump(() -> true);
		assertGuest(main);
	}

	@Test
	public void logOutFromTheDrawerReturnsToTheSearchAsAGuest() throws Exception {
		MainActivity main = launchLoggedIn();
		menu(main, R.id.menu_action_profile);
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View drawer = main.findViewById(R.id.navigation_drawer_layout);
		layout.openDrawer(drawer, false);
		pump(() -> true);
		// The close-session button sits inside the drawer, which the app then closes with its
		// animation.
		main.findViewById(R.id.btn_close_sesion).performClick();
		// Each turn advances the fake clock by about one frame, for at most 200 frames, until the
		// drawer is fully out of view.
		for (int i = 0; i < 200 && layout.isDrawerVisible(drawer); i++) {
			// DrawerLayout settles its slide in computeScroll
			layout.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertFalse(layout.isDrawerOpen(drawer));
		assertGuest(main);
	}

	@Test
	public void backFromADetailReturnsToItsListAndBackOnTheSearchClosesTheApp() throws Exception {
		MainActivity main = launchLoggedIn();
		table("Madrid", "Barcelona", 5, 1, mUser.getEmail());

		drawerClick(main, 1);
		click(filledList(main, R.id.list), 0);
		main.onBackPressed();
		// Back from the detail pops to the list, which is loaded again and must still show the one
		// trip.
		pump(() -> true);
		assertTrue(shown(main) instanceof MyTripListFragment);
		assertEquals(1, filledList(main, R.id.list).getAdapter().getCount());

		main.onBackPressed();
		pump(() -> true);
		assertTrue(shown(main) instanceof TravelMainViewPager);
		assertFalse(main.isFinishing());
		// On the search screen with nothing left to pop, back finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/* The rules and error paths the jobs rest on */
	@Test
	public void emptyListsShowTheirMessageAndAServerErrorLeavesThemEmpty() throws Exception {
		MainActivity main = launchLoggedIn();
		drawerClick(main, 1);
		// A fresh user has no trips, so the list is empty and its empty message shows.
		assertEquals(0, filledList(main, R.id.list).getAdapter().getCount());
		assertEquals(View.VISIBLE, screen(main).findViewById(R.id.text_list_empty).getVisibility());
		drawerClick(main, 2);
		assertEquals(0, filledList(main, R.id.list_ticket).getAdapter().getCount());
		assertEquals(View.VISIBLE, screen(main).findViewById(R.id.text_list_empty_ticket).getVisibility());

		table("Madrid", "Barcelona", 5, 1, mUser.getEmail());
		// The table now exists, but with the server stopped the list cannot load it and must stay
		// empty.
		AppTestSupport.stopServer();
		try {
			menu(main, R.id.menu_action_my_trips);
			assertEquals(0, filledList(main, R.id.list).getAdapter().getCount());
			assertTrue(ShadowToast.showedToast(main.getString(R.string.server_error)));
			assertEquals(View.VISIBLE, screen(main).findViewById(R.id.text_list_empty).getVisibility());
		} finally {
			// Restarted in finally so later tests of the class still have a server.
			AppTestSupport.startServer();
		}
	}

	@Test
	public void listsAnsweredAfterTheAppIsClosedFillNothing() throws Exception {
		MainActivity main = launchLoggedIn();
		AtomicInteger finished = new AtomicInteger();
		// Counts every request of the app's queue that finishes, whether answered or failed.
		GoogleAnalyticsApp.getRequestQueue(main).addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
		});
		// Both lists ask, and the app is closed before either answer is taken
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Position 1 opens my trips. A null view is allowed, as performItemClick passes it to the
		// listener as given.
		drawer.performItemClick(null, 1, 1);
		// Running the transaction makes the fragment start its request before the activity goes
		// away.
		main.getSupportFragmentManager().executePendingTransactions();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_my_tickets));
		main.getSupportFragmentManager().executePendingTransactions();
		// The activity is destroyed while both requests are still in flight.
		AppTestSupport.mMain.pause().stop().destroy();
		// Both answers are delivered on the main looper inside pump, so an exception in either
		// handler after the screens are gone fails the test.
		pump(() -> finished.get() == 2);
	}

	@Test
	public void cancelKeepsTheSeatAndDeletingAGoneTripOrTicketSaysSo() throws Exception {
		MainActivity main = launchLoggedIn();
		String id = table("Madrid", "Barcelona", 5, 2, mUser.getEmail());
		String ticket = ticket("Madrid", "Barcelona", 2, "20", mUser.getEmail());

		menu(main, R.id.menu_action_my_trips);
		click(filledList(main, R.id.list), 0);
		screen(main).findViewById(R.id.delete_trip).performClick();
		// Cancel must leave the detail shown and the user still on the table at the server.
		dialogButton(main, R.id.dialog_fragment_cancel);
		assertTrue(shown(main) instanceof MyTripDetailFragment);
		assertTrue(server("consultar_mis_viajes.php", mUser.getEmail()).contains("\"id_mesa\":\"" + id + "\""));

		// Left meanwhile from another device: the server refuses and the detail stays and says so
		assertTrue(post("borrar_viaje.php", "email", mUser.getEmail(), "id_mesa", id).contains("\"1\""));
		screen(main).findViewById(R.id.delete_trip).performClick();
		dialogButton(main, R.id.dialog_fragment_ok);
		pump(() -> ShadowToast.showedToast(main.getString(R.string.server_error)));
		assertTrue(shown(main) instanceof MyTripDetailFragment);
		assertFalse(ShadowToast.showedToast("Viaje Borrado con éxito"));
		// Clears the recorded toasts so the ticket checks below see only new ones.
		ShadowToast.reset();

		// Deleted meanwhile from another device: the server refuses and the screen says so
		menu(main, R.id.menu_action_my_tickets);
		click(filledList(main, R.id.list_ticket), 0);
		// Deleted directly on the server, so the app's own delete of the same ticket must fail.
		assertTrue(post("borrar_billete.php", "id", ticket).contains("\"1\""));
		screen(main).findViewById(R.id.delete_ticket).performClick();
		dialogButton(main, R.id.dialog_fragment_ok);
		pump(() -> ShadowToast.showedToast(main.getString(R.string.server_error)));
		assertFalse(ShadowToast.showedToast("Billete Borrado con éxito"));
	}
}
