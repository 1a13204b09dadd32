/*
 * Drives MainActivity through joining and creating tables, contacting a ticket's seller and
 * publishing tickets, checking both the screens and the server's data. other() seeds a second
 * user, table and ticket by posting straight to the server, and ask and mesas read the server's
 * JSON back as another device would. The UI helpers act on the app and pump until the expected
 * screen, dialog or toast is there: search fills the form on pager page 0, publish fills it on
 * page 1, answer presses a confirmation dialog, and shown waits for the main container's fragment.
 * The tests end with the server's counts, so each step's effect on stored data is checked, not
 * only what the screen shows.
 */
package com.zalrilio.compartemesaave;

import static com.zalrilio.compartemesaave.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.TicketDetailFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren.TrainDetailFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.RegisterUserFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.ValidateUserActionFragment;

import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5 and 7: join a table, create one, contact a ticket's seller, publish tickets. */
@RunWith(RobolectricTestRunner.class)
public class TablesTicketsTest {

	// Spinner positions after the hint row
	private static final int MADRID = 1, BARCELONA = 2, SEVILLA = 3, VALENCIA = 4, ZARAGOZA = 5, MALAGA = 6;

	@BeforeClass
	public static void server() throws Exception { startServer(); }

	@Before
	public void fresh() { freshProcess(); }

	/**
	 * The application context, where the login flag and profile fields live in shared preferences.
	 */
	private static Context app() { return RuntimeEnvironment.getApplication(); }

	private static String outDate(int days) {
		// Calendar uses the default time zone's current day, counted forward by days.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar months are zero based, hence the plus one, giving the same M/d/yyyy form as the
		// app, e.g. "12/5/2026".
		return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
	}

	/** Another device's user, who has a table of pax travellers and, with a price, a ticket for sale there. */
	private static String other(String nombre, String from, String to, int days, int pax, String precio) throws Exception {
		String email = uniqueEmail();
		// The seeded user is registered by email with password "x", which is what the login dialog
		// uses when a test logs in as this user.
		post("insertar_usuario.php", "nombre", nombre, "apellidos", "Otro", "email", email, "password", "x", "genero", "Hombre",
				"ano_nacimiento", "1980", "registrado", "SI", "tipo_registro", "EMAIL", "sistema_operativo", "ANDROID", "id_facebook", "");
		// A pax of 0 skips the table, and with it the empty route; "Cualquier hora" is the hour
		// shown on the table's detail.
		if (pax > 0) post("insertar_mesa.php", "origen", from, "destino", to, "fecha_ida", outDate(days), "hora", "Cualquier hora",
				"num_pax", String.valueOf(pax), "email", email);
		// A null price skips the ticket; a ticket is always posted at 09:15.
		if (precio != null) post("insertar_billete.php", "origen", from, "destino", to, "fecha_ida", outDate(days), "hora", "09:15",
				"precio", precio, "email", email);
		return email;
	}

	/** A query to the server, as another device: the array under key. */
	private static JSONArray ask(String key, String endpoint, String... kv) {
		try {
			// The endpoint's reply must be a JSON object holding an array under key, such as
			// "mesas" or "billetes".
			return new JSONObject(post(endpoint, kv)).getJSONArray(key);
		} catch (Exception e) {
			// Checked exceptions are wrapped so ask can run inside the pump conditions, as the
			// publish test does.
			throw new RuntimeException(e);
		}
	}

	private static JSONArray mesas(String from, String to, int days) {
		return ask("mesas", "consultar_mesas.php", "origen", from, "destino", to, "fecha_ida", outDate(days));
	}

	private static void select(MainActivity main, int id, int position) {
		((Spinner) main.findViewById(id)).setSelection(position);
	}

	private static DialogFragment dialog(MainActivity main, String tag) {
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Touches the date field and picks today plus days in the calendar it opens. */
	private static void pickDate(MainActivity main, int fieldId, int days) {
		EditText field = (EditText) main.findViewById(fieldId);
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Both the search form's and the ticket form's date fields are looked up under the OUT_KEY
		// calendar tag.
		String tag = "calendar_" + Constants.OUT_KEY;
		pump(() -> dialog(main, tag) != null);
		View v = dialog(main, tag).getView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) v.findViewById(R.id.calendar_date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		v.findViewById(R.id.calendar_ok).performClick();
		// Waiting for the dialog to close ensures the chosen date has been written before the
		// field is checked.
		pump(() -> dialog(main, tag) == null);
		assertEquals(calendarText(days), field.getText().toString());
	}

	private static String answer(MainActivity main, boolean ok) {
		// The dialog and its view are both waited for, since the fragment is found before its
		// layout exists.
		pump(() -> dialog(main, "dialog_fragment") != null && dialog(main, "dialog_fragment").getView() != null);
		View v = dialog(main, "dialog_fragment").getView();
		String title = texts(v.findViewById(R.id.dialog_fragment_title)).get(0);
		v.findViewById(ok ? R.id.dialog_fragment_ok : R.id.dialog_fragment_cancel).performClick();
		// The returned title tells the caller which confirmation was shown, and the wait for
		// dismissal keeps the next step from finding this dialog again.
		pump(() -> dialog(main, "dialog_fragment") == null);
		return title;
	}

	/** The ENCUENTRA form: route, travellers, day from the calendar, "search"; the results' list. */
	private static ListView search(MainActivity main, int from, int to, int pax, int days) {
		// The form must be shown and no results list present, so a call after back waits until the
		// results screen is gone.
		pump(() -> main.findViewById(R.id.from_spinner) != null && main.findViewById(R.id.search_list) == null);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
		select(main, R.id.from_spinner, from);
		select(main, R.id.to_spinner, to);
		// Two minus presses bring the count down to 1 from any start up to 3, then pax minus one
		// pluses set it, e.g. pax 2 gives one plus.
		for (int i = 1; i < 3; i++) main.findViewById(R.id.passanger_minus).performClick();
		for (int i = 1; i < pax; i++) main.findViewById(R.id.passanger_plus).performClick();
		pickDate(main, R.id.date_out_edittext, days);
		main.findViewById(R.id.button_send_form).performClick();
		// A guest meets the login dialog and skips it; a logged-in user goes straight to the
		// results.
		if (!Utils.usuarioLogueado(app())) {
			pump(() -> dialog(main, "login") != null && dialog(main, "login").getView() != null);
			dialog(main, "login").getView().findViewById(R.id.button_skip_login).performClick();
		}
		// The list and the create button are both required, as the list can exist while hidden
		// behind the empty message.
		pump(() -> main.findViewById(R.id.search_list) != null && main.findViewById(R.id.create_table_button) != null);
		return (ListView) main.findViewById(R.id.search_list);
	}

	/** The PUBLICA form: route, day from the calendar, 08:30, tickets counted, price; "publish". */
	private static void publish(MainActivity main, int from, int to, int days, int tickets, String price) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		select(main, R.id.from_spinner_ticket, from);
		select(main, R.id.to_spinner_ticket, to);
		pickDate(main, R.id.date_out_edittext_ticket, days);
		// Hour position 8 and minute position 6 are read back as 08:30 by the publish test.
		select(main, R.id.hour_spinner_ticket, 8);
		select(main, R.id.minutes_spinner_ticket, 6);
		// The count starts at 1, so tickets minus one presses.
		for (int i = 1; i < tickets; i++) main.findViewById(R.id.passanger_plus_ticket).performClick();
		((EditText) main.findViewById(R.id.price_edittext_ticket)).setText(price);
		main.findViewById(R.id.button_send_form_ticket).performClick();
	}

	private static <T extends Fragment> View open(MainActivity main, ListView list, int position, Class<T> type) {
		// The click passes the freshly built row view and uses the position as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shown(main, type).getView();
	}

	private static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The screen in the main container once it is of that type and drawn. */
	private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
		// The container is read on every call because each new screen replaces the fragment held
		// there.
		Supplier<Fragment> f = () -> main.getSupportFragmentManager().findFragmentById(R.id.container_fragmentcontainer);
		pump(() -> type.isInstance(f.get()) && f.get().getView() != null);
		return type.cast(f.get());
	}

	private static void toast(String text) {
		// Only the latest toast is compared, so the wait holds until this text is the most recent
		// one.
		pump(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tableDetailJoinCreditsPointsAndConfirms() throws Exception {
		// The other user's table seats 2, two days out.
		other("Ana", "Sevilla", "Valencia", 2, 2, null);
		RowModelUsuario me = logIn(app(), "Lucía");
		MainActivity main = launch();

		View detail = open(main, search(main, SEVILLA, VALENCIA, 1, 2), 0, TrainDetailFragment.class);
		// The detail shows the calendar text with spaces instead of dashes, and "2/4" is 2 of 4
		// seats taken.
		assertTrue(texts(detail).containsAll(List.of("Sevilla - Valencia", calendarText(2).replace('-', ' '), "Cualquier hora", "2/4")));
		ListView pax = (ListView) detail.findViewById(R.id.search_detail_list_pax);
		assertEquals("[Ana, 2 asientos]", row(pax, 0).toString());

		detail.findViewById(R.id.button_table_join).performClick();
		// Confirming the join dialog is what sends the join.
		assertEquals("Unirse a la Mesa", answer(main, true));
		assertTrue(texts(shown(main, ValidateUserActionFragment.class).getView()).contains("Has sumado 10 puntos Civiclub"));
		toast("Has sumado puntos Civiclub (total: 10)");
		JSONObject mesa = mesas("Sevilla", "Valencia", 2).getJSONObject(0);
		// 2 seated plus the one joining gives 3, and the joiner is listed after the table's
		// creator at index 0.
		assertEquals("3", mesa.getString("num_total_pax"));
		assertEquals(me.getEmail(), mesa.getJSONArray("usuarios").getJSONObject(1).getString("email"));

		// Back to the table, and joining again
		main.onBackPressed();
		shown(main, TrainDetailFragment.class).getView().findViewById(R.id.button_table_join).performClick();
		answer(main, true);
		toast(main.getString(R.string.join_table_repeat));
		assertEquals("3", mesas("Sevilla", "Valencia", 2).getJSONObject(0).getString("num_total_pax"));
	}

	@Test
	public void joinPastFourTravellersIsRefused() throws Exception {
		// Two tables on the same route and day, with 3 and 2 travellers; index 0 is the
		// 3-traveller one.
		other("Ana", "Barcelona", "Sevilla", 3, 3, null);
		other("Eloy", "Barcelona", "Sevilla", 3, 2, null);
		logIn(app(), "Pablo");
		MainActivity main = launch();
		ListView list = search(main, BARCELONA, SEVILLA, 2, 3);
		// Both are listed for 2 travellers, so the list itself does not filter by free seats.
		assertEquals(2, list.getAdapter().getCount());

		// 3 + 2 travellers: the app refuses it before asking the server
		open(main, list, 0, TrainDetailFragment.class).findViewById(R.id.button_table_join).performClick();
		answer(main, true);
		// The toast is read at once, without pumping, because this refusal happens before any
		// request.
		assertEquals("No es posible unirte. La suma de viajeros es mayor de 4.", ShadowToast.getTextOfLatestToast());

		// 2 + 2 as listed, but someone took a seat meanwhile: the server refuses it
		main.onBackPressed();
		// A user with no table or ticket takes one seat at the second table directly on the
		// server, bringing it to 3 while the app still lists 2.
		post("unirte_mesa.php", "email", other("Leo", "", "", 0, 0, null), "num_pax", "1",
				"id_mesa", mesas("Barcelona", "Sevilla", 3).getJSONObject(1).getString("id_mesa"));
		pump(() -> main.findViewById(R.id.search_list) != null);
		View detail = open(main, (ListView) main.findViewById(R.id.search_list), 1, TrainDetailFragment.class);
		// The detail still shows the old "2/4", so the app allows 2 + 2 and only the server
		// refuses.
		assertTrue(texts(detail).contains("2/4"));
		detail.findViewById(R.id.button_table_join).performClick();
		answer(main, true);
		toast(main.getString(R.string.join_table_error));
		assertEquals("3", mesas("Barcelona", "Sevilla", 3).getJSONObject(0).getString("num_total_pax"));
		assertEquals("3", mesas("Barcelona", "Sevilla", 3).getJSONObject(1).getString("num_total_pax"));
	}

	@Test
	public void createTableThenANewSearchListsIt() throws Exception {
		RowModelUsuario me = logIn(app(), "Nora");
		MainActivity main = launch();
		search(main, ZARAGOZA, MALAGA, 2, 3);
		// No rows on this route, so the empty message shows next to the create button.
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_list_empty).getVisibility());

		main.findViewById(R.id.create_table_button).performClick();
		assertEquals("Crear Mesa", answer(main, true));
		toast("Mesa creada con éxito");
		// The server stores the accented name "Málaga" for the spinner's MALAGA position.
		JSONObject mesa = mesas("Zaragoza", "Málaga", 3).getJSONObject(0);
		// The new table holds the creator's 2 travellers, with the creator as its first user.
		assertEquals("2", mesa.getString("num_total_pax"));
		assertEquals(me.getEmail(), mesa.getJSONArray("usuarios").getJSONObject(0).getString("email"));

		main.onBackPressed();
		ListView list = search(main, ZARAGOZA, MALAGA, 1, 3);
		assertEquals(1, list.getAdapter().getCount());
		// 4 seats minus the 2 taken gives "2\n asientos libres".
		assertTrue(row(list, 0).containsAll(List.of("Cualquier hora", "2\n asientos libres")));
	}

	@Test
	public void tableIsCreatedByWhoeverLogsInAtCreateAfterAGuestSearch() throws Exception {
		String rosa = other("Rosa", "", "", 0, 0, null);
		logIn(app(), "Hugo");
		// The stored profile stays, but the login flag set to "NO" makes the app treat the user as
		// a guest.
		Utils.putDataSharedPreferences(app(), "login", "NO");
		MainActivity main = launch();
		search(main, MALAGA, ZARAGOZA, 1, 6);

		// Creating a table as a guest opens the login dialog instead of the confirmation.
		main.findViewById(R.id.create_table_button).performClick();
		pump(() -> dialog(main, "login") != null && dialog(main, "login").getView() != null);
		View login = dialog(main, "login").getView();
		((EditText) login.findViewById(R.id.login_email)).setText(rosa);
		((EditText) login.findViewById(R.id.login_pass)).setText("x");
		// The seeded user's email and "x" sign in through the email button.
		login.findViewById(R.id.button_login_user_email).performClick();
		pump(() -> Utils.usuarioLogueado(app()) && dialog(main, "login") == null);
		main.findViewById(R.id.create_table_button).performClick();
		answer(main, true);
		toast("Mesa creada con éxito");
		// The table belongs to the account signed in at the moment of creating, not to the profile
		// stored before.
		assertEquals(rosa, mesas("Málaga", "Zaragoza", 6).getJSONObject(0).getJSONArray("usuarios").getJSONObject(0).getString("email"));
	}

	@Test
	public void ticketKeepsSellerNameAfterTheRegisterStep() throws Exception {
		other("Begoña", "Sevilla", "Zaragoza", 5, 0, "18");
		// No login at all, so the contact button leads to the register screen.
		MainActivity main = launch();
		open(main, search(main, SEVILLA, ZARAGOZA, 1, 5), 0, TicketDetailFragment.class);
		main.findViewById(R.id.button_contact_user_ticket).performClick();
		View form = shown(main, RegisterUserFragment.class).getView();
		// The email option opens the account form.
		form.findViewById(R.id.button_register_email).performClick();
		String[] fields = { "Gema", "Ruiz", uniqueEmail(), "clave", "clave" };
		int[] ids = { R.id.account_name, R.id.account_lastname, R.id.account_email, R.id.account_pass, R.id.account_confirm_pass };
		for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(fields[i]);
		((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(2);
		((Spinner) form.findViewById(R.id.birth_year_spinner)).setSelection(5);
		form.findViewById(R.id.button_create_account_ok).performClick();
		View detail = shown(main, TicketDetailFragment.class).getView();
		// Back on the ticket after registering, the seller's name must still be loaded.
		pump(() -> texts(detail).contains("Begoña"));
	}

	@Test
	public void ticketShowsSellerAndContactMailsThem() throws Exception {
		String bruno = other("Bruno", "Valencia", "Sevilla", 2, 0, "42.5");
		logIn(app(), "Irene");
		MainActivity main = launch();
		View detail = open(main, search(main, VALENCIA, SEVILLA, 1, 2), 0, TicketDetailFragment.class);
		pump(() -> texts(detail).contains("Bruno"));
		// A price posted as "42.5" shows with the euro sign.
		assertTrue(texts(detail).containsAll(List.of("Valencia - Sevilla", "09:15", "42.5 €")));

		detail.findViewById(R.id.button_contact_user_ticket).performClick();
		assertEquals("Compra Billete", answer(main, true));
		// Confirming the contact starts a mail intent addressed to the seller's email, with the
		// fixed subject.
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertArrayEquals(new String[] { bruno }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Comparte Mesa Tren - Compra de Billete", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void publishPostsOneTicketPerCountAndASearchListsThem() throws Exception {
		RowModelUsuario me = logIn(app(), "Olga");
		MainActivity main = launch();
		publish(main, VALENCIA, ZARAGOZA, 4, 3, "30");
		assertEquals("Venta de Billete", answer(main, true));
		// The count is polled until all three tickets are stored, since publishing sends one per
		// ticket.
		pump(() -> ask("billetes", "consultar_mis_billetes.php", "email", me.getEmail()).length() == 3);
		JSONObject sold = ask("billetes", "consultar_mis_billetes.php", "email", me.getEmail()).getJSONObject(2);
		// The price "30" comes back as "30.0", and the time chosen on the spinners as 08:30.
		assertEquals("Valencia Zaragoza " + outDate(4) + " 08:30 30.0", sold.getString("origen") + " " + sold.getString("destino")
				+ " " + sold.getString("fecha_ida") + " " + sold.getString("hora") + " " + sold.getString("precio"));

		ListView list = search(main, VALENCIA, ZARAGOZA, 1, 4);
		// The three tickets, then the car trip of the route's data
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) assertEquals("[Billete en venta, 08:30, 30.0 €]", row(list, i).toString());
	}

	@Test
	public void publishFormMessages() throws Exception {
		logIn(app(), "Raúl");
		MainActivity main = launch();
		publish(main, MADRID, BARCELONA, 5, 1, "");
		// An empty price gives the first error, and a non-numeric one ("doce") the second.
		assertEquals(main.getString(R.string.error_price_one), ShadowToast.getTextOfLatestToast());
		publish(main, MADRID, BARCELONA, 5, 1, "doce");
		assertEquals(main.getString(R.string.error_price_two), ShadowToast.getTextOfLatestToast());
		// Neither case reaches the confirmation dialog or stores a ticket for the signed-in email.
		assertNull(dialog(main, "dialog_fragment"));
		assertEquals(0, ask("billetes", "consultar_mis_billetes.php", "email", Utils.getDataSharedPreferences(main, "email")).length());
	}

	/** Logged out: login dialog; incomplete profile: its dialog; unregistered: register screen (publish: login dialog). */
	private static void checkSteps(MainActivity main, RowModelUsuario me, int buttonId, String profileTitle) {
		// Step one: with the login flag at "NO" the button opens the login dialog, which is
		// dismissed.
		Utils.putDataSharedPreferences(app(), "login", "NO");
		main.findViewById(buttonId).performClick();
		pump(() -> dialog(main, "login") != null);
		dialog(main, "login").dismiss();
		pump(() -> dialog(main, "login") == null);

		Utils.savingUserProfileInDevice(app(), me);
		// Step two: the profile is stored again with apellidos blank, and its dialog is answered
		// with cancel.
		Utils.putDataSharedPreferences(app(), "apellidos", "");
		main.findViewById(buttonId).performClick();
		assertEquals(profileTitle, answer(main, false));

		// Step three: with every preference deleted, the publish button asks for a login while the
		// others open the register screen.
		Utils.deletingAllSharedPreferences(app());
		main.findViewById(buttonId).performClick();
		if (buttonId == R.id.button_send_form_ticket) {
			pump(() -> dialog(main, "login") != null);
			dialog(main, "login").dismiss();
		} else {
			shown(main, RegisterUserFragment.class);
		}
		// The profile is put back, so the next call starts from a logged-in user again.
		Utils.savingUserProfileInDevice(app(), me);
	}

	@Test
	public void guestUnregisteredAndIncompleteProfileAreLedToTheirStep() throws Exception {
		// One table with 1 traveller and one ticket, both one day out; the table lists first and
		// the ticket second.
		other("Eva", "Málaga", "Sevilla", 1, 1, "20");
		RowModelUsuario me = logIn(app(), "Marta");

		MainActivity main = launch();
		search(main, MALAGA, SEVILLA, 1, 1);
		checkSteps(main, me, R.id.create_table_button, "Completa tu Perfil");
		// A new launch each time, since the register screen reached in the last step replaces the
		// results.
		main = launch();
		open(main, search(main, MALAGA, SEVILLA, 1, 1), 0, TrainDetailFragment.class);
		checkSteps(main, me, R.id.button_table_join, "Completa tu Perfil");
		main = launch();
		open(main, search(main, MALAGA, SEVILLA, 1, 1), 1, TicketDetailFragment.class);
		checkSteps(main, me, R.id.button_contact_user_ticket, "Completa tu Perfil");
		MainActivity form = launch();
		((ViewPager) form.findViewById(R.id.pager)).setCurrentItem(1);
		// The publish form's profile dialog uses the check_profile_title string instead of the
		// plain title.
		checkSteps(form, me, R.id.button_send_form_ticket, form.getString(R.string.check_profile_title));

		// The profile dialog's OK opens the profile, and back returns to the form
		Utils.putDataSharedPreferences(app(), "apellidos", "");
		// With apellidos blank again, OK on the profile dialog opens the profile screen.
		form.findViewById(R.id.button_send_form_ticket).performClick();
		answer(form, true);
		shown(form, ProfileUserFragment.class);
		form.onBackPressed();
		pump(() -> form.findViewById(R.id.button_send_form_ticket) != null);
		// Back from the profile returns to the form without closing the activity.
		assertFalse(form.isFinishing());
		// None of the gated presses joined the table, so it still holds only its creator's
		// traveller.
		assertEquals("1", mesas("Málaga", "Sevilla", 1).getJSONObject(0).getString("num_total_pax"));
	}
}
