/*
 * Drives MainActivity under Robolectric through the search form and the results pager. It checks
 * the form's validation toasts, the login gate for guests, and the rows that merge the app's own
 * tables and tickets with the Trenhub and car-share sources. It also covers day swiping, the
 * outbound/return toggle, row clicks that open web views, and the UtilsDate conversions. The
 * helpers form a chain: fillForm sets the spinners and picks dates through the calendar dialog,
 * search presses send and pumps until that day's page exists, and rows renders every adapter row
 * to one joined string so assertions compare plain text. Each day's page is identified by wire(),
 * the M/d/yyyy form carried as the row's out date.
 */
package com.zalrilio.compartemesaave;

import static com.zalrilio.compartemesaave.AppTestSupport.*;
import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.apis.travel.trenhub.ConsultarTicketsTrenhub;
import com.zalrilio.compartemesaave.apis.travel.trenhub.model.*;
import com.zalrilio.compartemesaave.modelo.commons.*;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.calendar.CalendarDialogFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_blablacar.WebViewBlablacarFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_trenhub.WebViewTrenhubFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.resultado.*;

import java.time.*;
import java.util.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 6: the ENCUENTRA form, the results over three days, an offer's web view; the date rules. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Madrid -> Barcelona tomorrow: Trenhub and BlaBlaCar rows. */
	private static final List<String> DAY1 = asList("Billete Trenhub 08:30 39 \u20ac",
			"Billete Trenhub 17:00 45 \u20ac", "Coche compartido \u00b7 BlaBlaCar 08:00 25,00 \u20ac");

	/**
	 * The server is started once for the whole class, so every test below talks to the same
	 * running instance.
	 */
	@BeforeClass
	public static void server() throws Exception {
		startServer();
	}

	@Before
	public void fresh() {
		// Each test begins from freshProcess; later calls inside a test use it again to stand for
		// the app's next start.
		freshProcess();
	}

	/** M/d/yyyy */
	private static String wire(int days) {
		// The date is counted from the JVM's current day, so the expected rows and titles move
		// with the day the tests run.
		LocalDate d = LocalDate.now().plusDays(days);
		// No zero padding, matching UtilsDate's wire form: today plus one on 5 December 2026 gives
		// "12/5/2026".
		return d.getMonthValue() + "/" + d.getDayOfMonth() + "/" + d.getYear();
	}

	/**
	 * Walks the fragment tree depth first, adding each added fragment and then everything in its
	 * child manager, so pages nested inside the pager are reached.
	 */
	private static List<Fragment> fragments(FragmentManager fm) {
		List<Fragment> list = new ArrayList<Fragment>();
		// When getFragments() is null the loop iterates the new empty list, so it runs zero times
		// instead of throwing.
		for (Fragment f : fm.getFragments() == null ? list : fm.getFragments()) {
			// Null slots and fragments that are no longer added are skipped, together with their
			// children.
			if (f != null && f.isAdded()) {
				list.add(f);
				list.addAll(fragments(f.getChildFragmentManager()));
			}
		}
		return list;
	}

	private static <T extends Fragment> T find(MainActivity main, Class<T> type) {
		T found = null;
		// The match is overwritten on each hit, so the last one in walk order wins; null is
		// returned when nothing matches.
		for (Fragment f : fragments(main.getSupportFragmentManager())) if (type.isInstance(f)) found = type.cast(f);
		return found;
	}

	private static View view(MainActivity main, Class<? extends Fragment> type, int id) {
		// The fragment must be present and already have a view; otherwise this dereferences null.
		return find(main, type).getView().findViewById(id);
	}

	private static RowModelViaje leg(Fragment page) {
		// Every results page is expected to carry its RowModelViaje serialized under "row" in its
		// arguments.
		return (RowModelViaje) page.getArguments().getSerializable("row");
	}

	/** The results page of today plus days once its list is in, or null. */
	private static ResultViewPagerPage page(MainActivity main, int days) {
		// Only pages with a view whose leg's out date equals wire(days) count, so neighbouring
		// days and the return leg never satisfy a wait for this day.
		for (Fragment f : fragments(main.getSupportFragmentManager())) {
			if (f instanceof ResultViewPagerPage && f.getView() != null && wire(days).equals(leg(f).getOutDate())) {
				return (ResultViewPagerPage) f;
			}
		}
		// Null means not yet, which lets pump conditions poll this until the page arrives.
		return null;
	}

	private static void idle() {
		// Runs every task already queued on the main looper without advancing the clock, so
		// pending fragment commits and posts complete.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(MainActivity main, int days) {
		// Throws when the day's page is missing, so callers pump for page(main, days) first.
		return (ListView) page(main, days).getView().findViewById(R.id.search_list);
	}

	private static List<String> rows(MainActivity main, int days) {
		ListView list = list(main, days);
		List<String> rows = new ArrayList<String>();
		// Each row view is built fresh through getView with no recycled view, so the texts are
		// read even when the row is off screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The row's texts are joined with spaces, e.g. "Billete Trenhub 08:30 39 €"; a text
			// holding a line break keeps it, as in "1\n asiento libre".
			rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	/** A touch on the date field, the day set on the calendar's DatePicker, and its OK. */
	private static void pickDate(MainActivity main, int viewId, String tag, int days) {
		// The date field opens its calendar on a touch, so a bare ACTION_UP at (1, 1) is
		// dispatched instead of a click.
		main.findViewById(viewId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling commits the dialog, so the lookup by "calendar_" plus the tag on the next line
		// finds it.
		idle();
		View calendar = ((CalendarDialogFragment) main.getSupportFragmentManager().findFragmentByTag("calendar_" + tag)).getView();
		LocalDate d = LocalDate.now().plusDays(days);
		((DatePicker) calendar.findViewById(R.id.calendar_date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		calendar.findViewById(R.id.calendar_ok).performClick();
		// Idling after OK lets the chosen date reach the text field before the caller reads it.
		idle();
	}

	/**
	 * Spinner positions count the hint row as 0. An outDays below zero keeps whatever outbound
	 * date the field already holds, and returnDays of zero or less leaves the return untouched
	 * rather than unchecking it.
	 */
	private static void fillForm(MainActivity main, int from, int to, int outDays, int returnDays) {
		((Spinner) main.findViewById(R.id.from_spinner)).setSelection(from);
		((Spinner) main.findViewById(R.id.to_spinner)).setSelection(to);
		// Idling lets the spinners' selection callbacks run before the calendar is opened.
		idle();
		if (outDays >= 0) pickDate(main, R.id.date_out_edittext, "OUT_KEY", outDays);
		if (returnDays > 0) {
			((CompoundButton) main.findViewById(R.id.date_in_checked)).setChecked(true);
			pickDate(main, R.id.date_in_edittext, "IN_KEY", returnDays);
		}
	}

	/** Once the start has stored the Trenhub session and the BlaBlaCar token. */
	private static MainActivity ready(MainActivity main) {
		// Both the stored Trenhub session and the car-share token must be present before a search,
		// or the external rows could be missing from the results.
		pump(() -> Utils.getDataSharedPreferences(main, "TRENHUB_SESSION") != null
				&& Utils.getDataSharedPreferences(main, "BLABLACAR_TOKEN") != null);
		return main;
	}

	private static MainActivity search(MainActivity main, int from, int to, int outDays, int returnDays) {
		// The form is filled and sent with no check on the outcome, so callers must pass a valid
		// form.
		fillForm(main, from, to, outDays, returnDays);
		main.findViewById(R.id.button_send_form).performClick();
		// The wait is keyed on the outbound day only, so a return day's page cannot end it early.
		pump(() -> page(main, outDays) != null);
		return main;
	}

	private static MainActivity searchLoggedIn(int from, int to, int outDays, int returnDays) throws Exception {
		// Logging in before launch keeps the login dialog, which a guest's send opens, out of the
		// way of the search.
		logIn(RuntimeEnvironment.getApplication(), "Ana");
		return search(ready(launch()), from, to, outDays, returnDays);
	}

	private static ViewPager pager(MainActivity main) {
		// The pager lives inside the ResultViewPager fragment, which must already be shown.
		return (ViewPager) view(main, ResultViewPager.class, R.id.pager);
	}

	/** The pager's smooth scroll run to its end, so it settles (state 0) as a swipe does. */
	private static void swipe(ViewPager pager, int page) {
		// setCurrentItem starts a smooth scroll that does not finish while the clock stands still.
		pager.setCurrentItem(page);
		// Sixty 16 ms frames move the clock about 960 ms, and computeScroll on each frame advances
		// the scroller, so the pager reaches its idle state and its page-change handling runs as
		// after a real swipe.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	/** The pager's page shows today plus days in its title. */
	private static void assertDay(ViewPager pager, int page, int days) {
		// The expected title is the dd/MM/yyyy form of that day, e.g. wire "12/5/2026" becomes
		// "05/12/2026".
		assertEquals(UtilsDate.spanishDate(wire(days)), pager.getAdapter().getPageTitle(page));
	}

	@Test
	public void formChoosesCitiesSwapsTravellersDateAndReturn() {
		MainActivity main = launch();
		Spinner from = (Spinner) main.findViewById(R.id.from_spinner);
		Spinner to = (Spinner) main.findViewById(R.id.to_spinner);
		// Position 0 of each spinner is its hint row, which is why every city position in these
		// tests starts at 1.
		assertEquals("Origen", texts(from.getAdapter().getView(0, null, from)).get(0));
		assertEquals("Destino", texts(to.getAdapter().getView(0, null, to)).get(0));
		// Madrid to Barcelona tomorrow, with no return.
		fillForm(main, 1, 2, 1, 0);
		assertEquals(calendarText(1), ((TextView) main.findViewById(R.id.date_out_edittext)).getText().toString());
		// The swap button exchanges the two selections, giving Barcelona as origin.
		main.findViewById(R.id.change_cities).performClick();
		idle();
		assertEquals(asList("Barcelona", "Madrid"), asList(from.getSelectedItem(), to.getSelectedItem()));

		TextView travellers = (TextView) main.findViewById(R.id.passanger_text);
		main.findViewById(R.id.passanger_minus).performClick();
		// The count starts at 1, since the guest test's single plus gives 2, and minus cannot take
		// it below 1.
		assertEquals("1", travellers.getText().toString());
		for (int i = 0; i < 3; i++) main.findViewById(R.id.passanger_plus).performClick();
		// Three pluses stop at 3, so the count is held to the range 1 to 3.
		assertEquals("3", travellers.getText().toString());

		CompoundButton ret = (CompoundButton) main.findViewById(R.id.date_in_checked);
		TextView dateIn = (TextView) main.findViewById(R.id.date_in_edittext);
		// Passing -1 keeps tomorrow's outbound date while the return is set three days out.
		fillForm(main, 2, 1, -1, 3);
		assertEquals(View.VISIBLE, dateIn.getVisibility());
		assertEquals(calendarText(3), dateIn.getText().toString());
		ret.setChecked(false);
		// Unchecking hides the field as INVISIBLE, not GONE, and also empties its text.
		assertEquals(View.INVISIBLE, dateIn.getVisibility());
		assertEquals("", dateIn.getText().toString());

		// The next start selects the cities chosen last and stars the origin
		freshProcess();
		MainActivity again = launch();
		from = (Spinner) again.findViewById(R.id.from_spinner);
		to = (Spinner) again.findViewById(R.id.to_spinner);
		assertEquals(asList("Barcelona", "Madrid"), asList(from.getSelectedItem(), to.getSelectedItem()));
		// Position 2 is Barcelona, the origin chosen last, so its star must show the "on"
		// drawable.
		ImageView star = (ImageView) from.getAdapter().getView(2, null, from).findViewById(R.id.city_favourite);
		assertEquals(R.drawable.ic_favourite_on, shadowOf(star.getDrawable()).getCreatedFromResId());

		// Positions saved from an older station list: each city is found again by its name
		Utils.putDataSharedPreferences(again, "city_favourite_position_from", "99");
		Utils.putDataSharedPreferences(again, "city_favourite_position_to", "3");
		freshProcess();
		MainActivity third = launch();
		assertEquals(asList("Barcelona", "Madrid"), asList(((Spinner) third.findViewById(R.id.from_spinner)).getSelectedItem(),
				((Spinner) third.findViewById(R.id.to_spinner)).getSelectedItem()));
	}

	private static String send(MainActivity main) {
		// Clearing earlier toasts first means a null result shows that this send raised no toast
		// at all.
		ShadowToast.reset();
		main.findViewById(R.id.button_send_form).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void wrongCitiesOrDatesShowTheirMessage() {
		MainActivity main = launch();
		String cities = "Comprueba las ciudades de tu viaje", dates = "Comprueba las fechas de tu viaje";
		// Origin left on its hint row.
		fillForm(main, 0, 2, 1, 0);
		assertEquals(cities, send(main));
		// Destination left on its hint row; -1 keeps tomorrow's date, so only the cities are
		// wrong.
		fillForm(main, 1, 0, -1, 0);
		assertEquals(cities, send(main));
		// The same city on both sides is refused with the same message.
		fillForm(main, 3, 3, -1, 0);
		assertEquals(cities, send(main));
		// A return asked for without its date, then no outbound date
		fillForm(main, 1, 2, -1, 0);
		((CompoundButton) main.findViewById(R.id.date_in_checked)).setChecked(true);
		assertEquals(dates, send(main));
		((CompoundButton) main.findViewById(R.id.date_in_checked)).setChecked(false);
		((TextView) main.findViewById(R.id.date_out_edittext)).setText("");
		assertEquals(dates, send(main));
		idle();
		// An invalid form stops before both the results and the login dialog.
		assertNull(find(main, ResultViewPager.class));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("login"));
	}

	@Test
	public void guestGetsLoginDialogAndSkipGoesOnWithTheSearch() {
		// A guest still waits for the session and token, because skipping the login goes straight
		// on to the search.
		MainActivity main = ready(launch());
		fillForm(main, 1, 2, 1, 2);
		// One plus from the starting count of 1 gives the 2 travellers checked on the leg below.
		main.findViewById(R.id.passanger_plus).performClick();
		main.findViewById(R.id.button_send_form).performClick();
		idle();
		Fragment login = main.getSupportFragmentManager().findFragmentByTag("login");
		assertNotNull(login);
		// While the login dialog is open, no results are built.
		assertNull(find(main, ResultViewPager.class));
		login.getView().findViewById(R.id.button_skip_login).performClick();
		pump(() -> page(main, 1) != null);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("login"));
		// containsAll is used because the app's own rows for the day may come before the external
		// ones.
		assertTrue(rows(main, 1).containsAll(DAY1));
		assertEquals("2", leg(page(main, 1)).getNumPax());
		// With its return leg
		assertEquals(View.VISIBLE, view(main, ResultViewPager.class, R.id.btn_oneway).getVisibility());
	}

	@Test
	public void resultsListTablesTicketsTrenhubAndCarsOnTheDaysPage() throws Exception {
		// The table and ticket are posted directly to the server as another user, so they appear
		// among the results as rows that are not the searcher's own.
		String owner = uniqueEmail();
		post("insertar_mesa.php", "origen", "Madrid", "destino", "Barcelona", "fecha_ida", wire(1), "hora", "07:05",
				"num_pax", "3", "email", owner);
		post("insertar_billete.php", "origen", "Madrid", "destino", "Barcelona", "fecha_ida", wire(1), "hora", "09:10",
				"precio", "30", "email", owner);
		MainActivity main = searchLoggedIn(1, 2, 1, 0);
		List<String> rows = rows(main, 1);
		// Three travellers leave "1 asiento libre", which fits the four-seat limit that the join
		// tests enforce.
		int table = rows.indexOf("Mesa compartida 07:05 1\n asiento libre");
		int ticket = rows.indexOf("Billete en venta 09:10 30.0 \u20ac");
		// The expected order is table, then ticket, then the last three rows; the row list is the
		// failure message.
		assertTrue(rows.toString(), table >= 0 && table < ticket && ticket < rows.size() - 3);
		// The external rows end the list, in exactly the order and format given by DAY1.
		assertEquals(DAY1, rows.subList(rows.size() - 3, rows.size()));
		// With no return requested, btn_only_oneway is shown instead of btn_oneway.
		assertEquals(View.VISIBLE, view(main, ResultViewPager.class, R.id.btn_only_oneway).getVisibility());
		// Three days: the one before, the chosen one (shown), the one after
		ViewPager pager = pager(main);
		// Page 1 is the chosen day, with page 0 the day before and page 2 the day after.
		assertEquals(1, pager.getCurrentItem());
		// Since the chosen day is today plus one, page i shows today plus i.
		for (int i = 0; i < 3; i++) assertDay(pager, i, i);
	}

	/** Volley's network threads running in this JVM. */
	private static long volleyThreads() {
		// Counts live threads that are NetworkDispatcher instances, Volley's network worker class.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void swipeMovesTheDayAndAsksForIt() throws Exception {
		MainActivity main = searchLoggedIn(1, 2, 1, 0);
		ViewPager pager = pager(main);
		// Swiping to the next day must fetch that day's rows, hence the pump for its page.
		swipe(pager, 2);
		pump(() -> page(main, 2) != null);
		assertDay(pager, 2, 2);
		// Today plus two has its own, shorter set of external rows.
		assertEquals(asList("Billete Trenhub 12:30 35 \u20ac", "Coche compartido \u00b7 BlaBlaCar 15:30 28,00 \u20ac"),
				rows(main, 2));
		swipe(pager, 1);
		pump(() -> page(main, 1) != null);
		assertDay(pager, 1, 1);
		assertTrue(rows(main, 1).containsAll(DAY1));
		// A search for today has no page for the day before
		freshProcess();
		// With outDays 0 there is no earlier page, so the chosen day sits at index 0 and tomorrow
		// at index 1.
		pager = pager(search(ready(launch()), 1, 2, 0, 0));
		assertEquals(0, pager.getCurrentItem());
		assertDay(pager, 0, 0);
		assertDay(pager, 1, 1);
	}

	@Test
	public void outboundReturnToggleSwitchesTheLeg() throws Exception {
		// Outbound tomorrow, return the day after.
		MainActivity main = searchLoggedIn(1, 2, 1, 2);
		View results = find(main, ResultViewPager.class).getView();
		// The thread count is taken before the toggle, so any new dispatcher threads would show up
		// as a difference.
		long threads = volleyThreads();
		// btn_oneway switches to the return leg, whose page is the return day, today plus two.
		results.findViewById(R.id.btn_oneway).performClick();
		pump(() -> page(main, 2) != null);
		// The leg's queries start no threads of their own
		assertEquals(threads, volleyThreads());
		assertEquals(View.VISIBLE, results.findViewById(R.id.btn_return).getVisibility());
		// The return leg starts from the destination of the outbound trip.
		assertEquals("Barcelona", leg(page(main, 2)).getOut());
		assertEquals(asList("Billete Trenhub 18:00 42 \u20ac", "Coche compartido \u00b7 BlaBlaCar 18:00 26,00 \u20ac"),
				rows(main, 2));
		// btn_return brings back the outbound leg and its day.
		results.findViewById(R.id.btn_return).performClick();
		pump(() -> page(main, 1) != null);
		assertTrue(rows(main, 1).containsAll(DAY1));
	}

	@Test
	public void resultsArrivingInTheBackgroundShowOnReturn() throws Exception {
		logIn(RuntimeEnvironment.getApplication(), "Ana");
		MainActivity main = ready(launch());
		fillForm(main, 1, 2, 1, 0);
		main.findViewById(R.id.button_send_form).performClick();
		// One task at a time up to the queries, then the app goes to the background before any answer
		for (int i = 0; i < 1000 && find(main, ResultViewPagerContainer.class) == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The controller pauses, stops and saves state as the system does when an app goes to the
		// background, and the answers are then pumped in while it is stopped.
		mMain.pause().stop().saveInstanceState(new Bundle());
		pump(() -> page(main, 1) != null);
		// Only after resuming and idling must the rows that arrived in the background be listed.
		mMain.start().resume();
		idle();
		assertTrue(rows(main, 1).containsAll(DAY1));
	}

	@Test
	public void routeWithNothingShowsTheEmptyMessageButATrenhubTicketIsListed() throws Exception {
		// Positions 5 and 3 are Zaragoza and Sevilla, a route with no rows that day.
		MainActivity main = searchLoggedIn(5, 3, 1, 0);
		View page = page(main, 1).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.text_list_empty).getVisibility());
		// The empty state hides the list as INVISIBLE, while a filled list hides the empty text as
		// GONE (checked below).
		assertEquals(View.INVISIBLE, page.findViewById(R.id.search_list).getVisibility());
		assertEquals(main.getString(R.string.insert_new_trip_list_empty),
				((TextView) page.findViewById(R.id.text_title_insert_trip)).getText().toString());
		// Madrid -> Sevilla has only a Trenhub ticket that day
		freshProcess();
		MainActivity other = search(ready(launch()), 1, 3, 1, 0);
		assertEquals("Sevilla", leg(page(other, 1)).getIn());
		assertEquals(View.VISIBLE, list(other, 1).getVisibility());
		assertEquals(View.GONE, page(other, 1).getView().findViewById(R.id.text_list_empty).getVisibility());
		// A lone external row is enough to show the list rather than the empty message.
		assertEquals(asList("Billete Trenhub 09:00 31 \u20ac"), rows(other, 1));
	}

	@Test
	public void trenhubRowAndCarRowOpenTheirWebViews() throws Exception {
		MainActivity main = searchLoggedIn(1, 2, 1, 0);
		// The row's index is looked up by its text, so the click does not depend on where the
		// app's own rows fall.
		list(main, 1).performItemClick(null, rows(main, 1).indexOf(DAY1.get(0)), 0);
		idle();
		WebView web = (WebView) view(main, WebViewTrenhubFragment.class, R.id.webview);
		// The Trenhub row opens its ticket's page in the web view fragment.
		assertEquals("https://www.trenhub.com/node/501", shadowOf(web).getLastLoadedUrl());

		main.onBackPressed();
		// Going back must restore the results page before the next row is clicked.
		pump(() -> page(main, 1) != null);
		list(main, 1).performItemClick(null, rows(main, 1).indexOf(DAY1.get(2)), 0);
		idle();
		web = (WebView) view(main, WebViewBlablacarFragment.class, R.id.webview);
		// The car row's URL is checked only against a pattern holding the route, since the rest of
		// it is not fixed.
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("https://www\\.blablacar\\.es/trip-madrid-barcelona-.*1001.*"));
	}

	@Test
	public void refusedTrenhubAndCarSourcesLeaveTheOwnRowsAndTheirClicks() throws Exception {
		// A ticket for sale three days out gives the results one row of the app's own.
		post("insertar_billete.php", "origen", "Madrid", "destino", "Barcelona", "fecha_ida", wire(3), "hora", "10:40",
				"precio", "22", "email", uniqueEmail());
		logIn(RuntimeEnvironment.getApplication(), "Ana");
		MainActivity main = ready(launch());
		// Both values are overwritten after ready(), so the search runs with a session and a token
		// the external sources refuse.
		Utils.putDataSharedPreferences(main, "TRENHUB_SESSION", "caducada");
		Utils.putDataSharedPreferences(main, "BLABLACAR_TOKEN", "caducado");
		search(main, 1, 2, 3, 0);
		List<String> rows = rows(main, 3);
		assertTrue(rows.contains("Billete en venta 10:40 22.0 \u20ac"));
		assertEquals(View.VISIBLE, list(main, 3).getVisibility());
		// No Trenhub or car rows: the last row is a ticket for sale and opens it
		list(main, 3).performItemClick(null, rows.size() - 1, 0);
		idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ticket_detail"));
	}

	@Test
	public void datesAgreeInTheirThreeForms() {
		// The calendar's text -> the wire form M/d/yyyy -> dd/MM/yyyy
		assertEquals("12/5/2026", UtilsDate.parsearFormatoFecha("5-Diciembre-2026"));
		assertEquals("1/31/2027", UtilsDate.parsearFormatoFecha("31-enero-2027"));
		assertEquals("05/12/2026", UtilsDate.spanishDate("12/5/2026"));
		// Previous and next day across a month and a year end, in both forms
		assertEquals("1/1/2027", UtilsDate.calcPreviousOrNextDate("12/31/2026", UtilsDate.NEXT_DAY));
		assertEquals("12/31/2026", UtilsDate.calcPreviousOrNextDate("1/1/2027", UtilsDate.PREVIOUS_DAY));
		assertEquals("2/29/2028", UtilsDate.calcPreviousOrNextDate("3/1/2028", UtilsDate.PREVIOUS_DAY));
		// The _ES variant does the same arithmetic on dd/MM/yyyy strings.
		assertEquals("01/02/2027", UtilsDate.calcPreviousOrNextDate_ES("31/01/2027", UtilsDate.NEXT_DAY));
		assertEquals("31/12/2026", UtilsDate.calcPreviousOrNextDate_ES("01/01/2027", UtilsDate.PREVIOUS_DAY));
		// A Trenhub date is matched on its day against the search's day in dd/MM/yyyy
		TrenHubJSON all = new Gson().fromJson("{tickets:[{nid:1,date:{value:'2027-01-01 00:00:00'}},"
				+ "{nid:2,date:{value:'2026-12-31 23:59:00'}},{nid:3,date:{value:'2027-01-01 18:30:00'}}]}", TrenHubJSON.class);
		// "1-Enero-2027" becomes "1/1/2027" and then "01/01/2027"; nid 1 (midnight) and nid 3
		// (18:30) fall on that day, while nid 2 at 23:59 the day before is dropped.
		List<TrenhubTicket> day = ConsultarTicketsTrenhub.filterTRENHUBArray(all.getTickets(),
				UtilsDate.spanishDate(UtilsDate.parsearFormatoFecha("1-Enero-2027")));
		// Ticket order is kept, and getDateNormalize gives each ticket's date as dd/MM/yyyy.
		assertEquals(asList("1", "3", "01/01/2027"),
				asList(day.get(0).getNid(), day.get(day.size() - 1).getNid(), day.get(1).getDateNormalize()));
		assertEquals(2, day.size());
	}
}
