/*
 * Robolectric tests drive MainActivity through account work: registering by e-mail or Facebook,
 * logging in and out, editing and deleting the profile, and the refusals on bad input. A server is
 * started once for the class, and freshProcess runs before each test. Accounts are seeded and
 * checked by posting straight to the PHP endpoints. This lets each test compare what the UI did
 * with the stored server user, the shared preferences and the drawer header. Helpers click through
 * the drawer, dialogs and forms, then run the main looper before asserting. Toasts are reset
 * before a click so that the latest toast is the answer to that click.
 */
package com.zalrilio.compartemesaave;

import static com.zalrilio.compartemesaave.AppTestSupport.launch;
import static com.zalrilio.compartemesaave.AppTestSupport.logIn;
import static com.zalrilio.compartemesaave.AppTestSupport.post;
import static com.zalrilio.compartemesaave.AppTestSupport.pump;
import static com.zalrilio.compartemesaave.AppTestSupport.texts;
import static com.zalrilio.compartemesaave.AppTestSupport.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 10: log in, register, profile. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	/**
	 * The Facebook tests delete this e-mail on the server first, so each Facebook registration
	 * starts with no account under it and the expected names and ids come from the sign-in alone.
	 */
	private static final String FB_EMAIL = "lucia.martin@example.com";

	/**
	 * Runs once for the whole class, so every test shares one server. That is why seeded users
	 * take uniqueEmail addresses and never clash across tests.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppTestSupport.startServer();
	}

	@Before
	public void fresh() {
		AppTestSupport.freshProcess();
	}

	/**
	 * Runs only the tasks already queued on the main looper. Answers that depend on the server are
	 * waited for with pump instead, as in clickForToast.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes and opens the drawer (no animation): its listener refreshes the header. The name shown. */
	private static String drawerName(MainActivity main) {
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View drawer = main.findViewById(R.id.navigation_drawer_layout);
		// Closing first makes the following open a real state change, so the listener fires even
		// when the drawer was already open. Passing false skips animation, so one idle is enough.
		layout.closeDrawer(drawer, false);
		layout.openDrawer(drawer, false);
		idle();
		// A guest gets "Usuario invitado" here. A logged-in user gets the first name, for example
		// "Ana" after registering.
		return ((TextView) main.findViewById(R.id.user_name_navigation)).getText().toString();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static boolean loggedIn(MainActivity main) { return Utils.usuarioLogueado(main); }

	/** The e-mail form of the register screen, opened from the drawer. */
	private static View registerForm(MainActivity main) {
		// The drawer button opens the register screen, and its e-mail button reveals the form. The
		// idle between them lets the screen attach before its button is looked up.
		main.findViewById(R.id.btn_registrar).performClick();
		idle();
		main.findViewById(R.id.button_register_email).performClick();
		View form = main.findViewById(R.id.register_form);
		assertEquals(View.VISIBLE, form.getVisibility());
		return form;
	}

	/**
	 * Spinner arguments are positions, not values. In these tests position 0 of either spinner is
	 * refused as no choice. For gender, 1 is saved as "Hombre" and 2 as "Mujer".
	 */
	private static void fillForm(View form, String email, String pass, String confirm, int gender, int year) {
		type(form, R.id.account_name, "Ana");
		type(form, R.id.account_lastname, "Gil");
		type(form, R.id.account_email, email);
		type(form, R.id.account_pass, pass);
		type(form, R.id.account_confirm_pass, confirm);
		((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(gender);
		((Spinner) form.findViewById(R.id.birth_year_spinner)).setSelection(year);
	}

	/** Clicks and waits for the toast that answers it. */
	private static String clickForToast(View button) {
		// Resetting first keeps an older toast from being taken as the answer. The wait ends on
		// the first toast that appears after the click.
		ShadowToast.reset();
		button.performClick();
		pump(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The login dialog, opened from the drawer. */
	private static View loginDialog(MainActivity main) {
		main.findViewById(R.id.btn_inicia_sesion).performClick();
		idle();
		// The same "login" tag is what loginDialogShown checks to tell whether the dialog was
		// dismissed.
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("login");
		assertNotNull(dialog);
		return dialog.getView();
	}

	private static boolean loginDialogShown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("login") != null;
	}

	/**
	 * Asks the login endpoint directly, without the app. A "success" of "1" gives the stored user
	 * object and anything else gives null, so null means no account matches that e-mail and
	 * password.
	 */
	private static JSONObject serverUser(String email, String password) throws Exception {
		JSONObject answer = new JSONObject(post("login_usuario.php", "email", email, "password", password));
		return "1".equals(answer.getString("success")) ? answer.getJSONObject("usuario") : null;
	}

	private static void profile(MainActivity main) {
		// Calls the menu handler directly with a RoboMenuItem, so no toolbar has to be inflated or
		// touched.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_profile));
		idle();
	}

	// ---- Jobs ----

	@Test
	public void registerByEmailCreatesUserOnServerAndLogsIn() throws Exception {
		MainActivity main = launch();
		assertEquals("Usuario invitado", drawerName(main));
		String email = uniqueEmail();
		// The register screen comes back after a rotation
		main.findViewById(R.id.btn_registrar).performClick();
		idle();
		// recreate rebuilds the activity as a rotation would. The old main's views are stale after
		// it, so every later lookup uses the new instance.
		main = AppTestSupport.mMain.recreate().get();
		idle();
		main.findViewById(R.id.button_register_email).performClick();
		View form = main.findViewById(R.id.register_form);
		assertEquals(View.VISIBLE, form.getVisibility());
		// Gender position 2 should reach the server as "Mujer". The year text is read back from
		// the spinner, so the check does not depend on the list's contents.
		fillForm(form, email, "clave1", "clave1", 2, 5);
		String year = (String) ((Spinner) form.findViewById(R.id.birth_year_spinner)).getSelectedItem();
		assertEquals("Bienvenido, Ana", clickForToast(form.findViewById(R.id.button_create_account_ok)));

		// The new password logging in on the server proves the account was stored, not just shown
		// as created.
		JSONObject user = serverUser(email, "clave1");
		assertNotNull(user);
		assertEquals("Gil", user.getString("apellidos"));
		assertEquals("Mujer", user.getString("genero"));
		assertEquals(year, user.getString("ano_nacimiento"));
		assertEquals("EMAIL", user.getString("tipo_registro"));
		assertTrue(loggedIn(main));
		// The id kept in shared preferences must be the server's id for this account.
		assertEquals(user.getString("id"), Utils.getDataSharedPreferences(main, "id"));
		assertTrue(Utils.checkPerfilCompleto(main));
		assertEquals("Ana", drawerName(main));
	}

	@Test
	public void logInByEmailShowsNameInDrawer() throws Exception {
		String email = uniqueEmail();
		// The account is seeded through the server, so this test exercises only the login dialog.
		post("insertar_usuario.php", "nombre", "Rosa", "apellidos", "Vidal", "email", email, "password", "pw9",
				"genero", "Mujer", "ano_nacimiento", "1985", "registrado", "SI", "tipo_registro", "EMAIL",
				"sistema_operativo", "ANDROID", "id_facebook", "");
		MainActivity main = launch();
		View dialog = loginDialog(main);
		type(dialog, R.id.login_email, email);
		type(dialog, R.id.login_pass, "pw9");
		assertEquals("Bienvenido, Rosa", clickForToast(dialog.findViewById(R.id.button_login_user_email)));
		assertTrue(loggedIn(main));
		// A successful login must also dismiss the dialog.
		assertFalse(loginDialogShown(main));
		assertEquals("Rosa", drawerName(main));
	}

	@Test
	public void facebookRegistersThenLogsInWithPicture() throws Exception {
		// Deleting by e-mail with an empty id clears any account left by an earlier Facebook test.
		// The Facebook button then registers instead of logging in.
		post("borrar_usuario.php", "id", "", "email", FB_EMAIL);
		MainActivity main = launch();
		main.findViewById(R.id.btn_registrar).performClick();
		idle();
		main.findViewById(R.id.button_register_fb).performClick();
		// The Facebook flow finishes asynchronously. Waiting for both the login flag and the
		// stored profile_image keeps the drawer and picture checks from running before the picture
		// is saved.
		pump(() -> loggedIn(main) && Utils.getDataSharedPreferences(main, "profile_image") != null);
		// Facebook accounts are found on the server with an empty password.
		JSONObject user = serverUser(FB_EMAIL, "");
		assertEquals("FACEBOOK", user.getString("tipo_registro"));
		assertEquals("100000001", user.getString("id_facebook"));
		assertEquals("Martín", user.getString("apellidos"));
		assertEquals("Mujer", user.getString("genero"));
		assertEquals("Lucía", drawerName(main));
		assertEquals(200, Utils.getImageSharedPreferences(main, "profile_image").getWidth());

		// Log out, then log in again with Facebook from the login dialog
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_logout));
		idle();
		assertEquals("Usuario invitado", drawerName(main));
		// An e-mail user logged in next is shown no picture
		String email = uniqueEmail();
		// This user is seeded with no id_facebook and no picture.
		post("insertar_usuario.php", "nombre", "Rosa", "email", email, "password", "pw9", "tipo_registro", "EMAIL");
		View dialog = loginDialog(main);
		type(dialog, R.id.login_email, email);
		type(dialog, R.id.login_pass, "pw9");
		assertEquals("Bienvenido, Rosa", clickForToast(dialog.findViewById(R.id.button_login_user_email)));
		assertEquals("Rosa", drawerName(main));
		// A null bitmap shows that the previous Facebook user's picture was not carried over to
		// this e-mail user.
		assertNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.image_profile_navigation)).getDrawable()).getBitmap());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_logout));
		idle();
		dialog = loginDialog(main);
		// The account now exists, so the same button in the login dialog logs in instead of
		// registering. The id check after it confirms it is the same server account.
		dialog.findViewById(R.id.button_login_fb).performClick();
		pump(() -> loggedIn(main) && Utils.getDataSharedPreferences(main, "profile_image") != null);
		assertFalse(loginDialogShown(main));
		assertEquals(user.getString("id"), Utils.getDataSharedPreferences(main, "id"));
		assertEquals("Lucía", drawerName(main));
		ImageView image = (ImageView) main.findViewById(R.id.image_profile_navigation);
		assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The profile shows the account and its picture
		profile(main);
		View screen = main.findViewById(R.id.container_fragmentcontainer);
		assertTrue(texts(screen).containsAll(Arrays.asList("Lucía", "Martín", FB_EMAIL, "Mujer")));
		image = (ImageView) screen.findViewById(R.id.image_profile);
		assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void profileShowsStoredDataAndSavesChangesWithNewEmail() throws Exception {
		// logIn seeds and logs in a user named Marta. Going by the assertions below, she is stored
		// with last name "Pruebas", password "secreto", gender "Mujer" and year 1990.
		RowModelUsuario user = logIn(RuntimeEnvironment.getApplication(), "Marta");
		MainActivity main = launch();
		profile(main);
		View screen = main.findViewById(R.id.container_fragmentcontainer);
		assertEquals(user.getEmail(), ((EditText) screen.findViewById(R.id.account_email)).getText().toString());
		assertTrue(texts(screen).containsAll(Arrays.asList("Marta", "Pruebas", "secreto", "Mujer", "1990")));

		String email = uniqueEmail();
		type(screen, R.id.account_name, "Marta Luisa");
		type(screen, R.id.account_email, email);
		((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(1);
		assertEquals("Perfil actualizado", clickForToast(screen.findViewById(R.id.button_profile_ok)));

		JSONObject saved = serverUser(email, "secreto");
		assertEquals("Marta Luisa", saved.getString("nombre"));
		assertEquals("Hombre", saved.getString("genero"));
		assertEquals(user.getId(), saved.getString("id"));
		// The old e-mail no longer logs in and the id is unchanged, so the account was updated in
		// place rather than duplicated.
		assertNull(serverUser(user.getEmail(), "secreto"));
		assertEquals(email, Utils.getDataSharedPreferences(main, "email"));
		assertEquals("Marta Luisa", drawerName(main));

		// A second change on the same screen goes to the account under its new e-mail
		type(screen, R.id.account_lastname, "Segunda");
		// Only the e-mail stored by the first save can point this second save at the right
		// account.
		assertEquals("Perfil actualizado", clickForToast(screen.findViewById(R.id.button_profile_ok)));
		assertEquals("Segunda", serverUser(email, "secreto").getString("apellidos"));
	}

	@Test
	public void deletingAccountRemovesItOnServerAndLogsOut() throws Exception {
		RowModelUsuario user = logIn(RuntimeEnvironment.getApplication(), "Pilar");
		MainActivity main = launch();
		// Drawer item 3: the profile
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
		// Lets the profile fragment attach before its delete button is looked up.
		idle();
		View delete = main.findViewById(R.id.button_profile_delete);
		delete.performClick();
		idle();
		// The confirmation is found by the "dialog_fragment" tag. Cancelling must leave both the
		// server account and the session as they were.
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
		dialog.getView().findViewById(R.id.dialog_fragment_cancel).performClick();
		idle();
		assertNotNull(serverUser(user.getEmail(), "secreto"));
		assertTrue(loggedIn(main));

		// The same button view is clicked again, which shows the profile screen stayed in place
		// after the cancel.
		delete.performClick();
		idle();
		dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
		assertEquals("Usuario borrado", clickForToast(dialog.getView().findViewById(R.id.dialog_fragment_ok)));
		assertNull(serverUser(user.getEmail(), "secreto"));
		assertFalse(loggedIn(main));
		assertNull(Utils.getDataSharedPreferences(main, "email"));
		assertEquals("Usuario invitado", drawerName(main));
		// After deletion the app shows the screen holding from_spinner again.
		assertNotNull(main.findViewById(R.id.from_spinner));
	}

	// ---- Rules and error paths ----

	@Test
	public void registerRefusesGapsMismatchAndTakenEmail() throws Exception {
		String taken = uniqueEmail();
		// The taken e-mail keeps password "suya", which lets the test prove later that a refused
		// registration did not overwrite it.
		post("insertar_usuario.php", "nombre", "Eva", "email", taken, "password", "suya", "tipo_registro", "EMAIL");
		MainActivity main = launch();
		View form = registerForm(main);
		View ok = form.findViewById(R.id.button_create_account_ok);
		String email = uniqueEmail();
		// Each row holds e-mail, password, confirmation, gender position, year position and the
		// expected toast. The checks come in that order. Row three's "clave" against "Clave" shows
		// the comparison is case-sensitive. Row five passes gender 1, so only year 0 is refused.
		String[][] cases = {
				{ "", "clave", "clave", "2", "5", "Debe rellenar todos los campos" },
				{ email, "clave", "", "2", "5", "Debe rellenar todos los campos" },
				{ email, "clave", "Clave", "2", "5", "Las contraseñas no coinciden" },
				{ email, "clave", "clave", "0", "5", "Elige tu género" },
				{ email, "clave", "clave", "1", "0", "Elige tu año de nacimiento" } };
		for (String[] c : cases) {
			fillForm(form, c[0], c[1], c[2], Integer.parseInt(c[3]), Integer.parseInt(c[4]));
			ShadowToast.reset();
			ok.performClick();
			// Only idle, not pump: these refusals must answer without a server round trip.
			idle();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
			assertNotNull(main.findViewById(R.id.register_form));
		}
		// None of the refused cases may have created the account.
		assertNull(serverUser(email, "clave"));

		fillForm(form, taken, "mia", "mia", 1, 3);
		// This refusal comes from the server, so clickForToast waits for it.
		assertEquals("Ya existe un usuario con ese email", clickForToast(ok));
		assertFalse(loggedIn(main));
		assertNotNull(serverUser(taken, "suya"));
		assertEquals("Usuario invitado", drawerName(main));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		String email = uniqueEmail();
		post("insertar_usuario.php", "nombre", "Luis", "email", email, "password", "buena", "tipo_registro", "EMAIL");
		MainActivity main = launch();
		View dialog = loginDialog(main);
		type(dialog, R.id.login_email, email);
		ShadowToast.reset();
		// With no idle or pump, the empty-password toast must appear within the click itself.
		dialog.findViewById(R.id.button_login_user_email).performClick();
		assertEquals("Debe rellenar todos los campos", ShadowToast.getTextOfLatestToast());

		type(dialog, R.id.login_pass, "mala");
		assertEquals("Email o contraseña incorrectos", clickForToast(dialog.findViewById(R.id.button_login_user_email)));
		assertFalse(loggedIn(main));
		assertTrue(loginDialogShown(main));
		assertEquals("Usuario invitado", drawerName(main));
	}

	@Test
	public void facebookLoginOfUnknownAccountIsRefusedAndRegisterStillWorks() throws Exception {
		post("borrar_usuario.php", "id", "", "email", FB_EMAIL);
		MainActivity main = launch();
		// An unknown Facebook account gets the same message as a wrong password.
		loginDialog(main).findViewById(R.id.button_login_fb).performClick();
		pump(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Email o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
		assertFalse(loggedIn(main));

		main.findViewById(R.id.btn_registrar).performClick();
		idle();
		main.findViewById(R.id.button_register_fb).performClick();
		// The earlier refusal must not block registering the same Facebook account.
		pump(() -> loggedIn(main));
		assertNotNull(serverUser(FB_EMAIL, ""));
	}

	@Test
	public void profileRefusesGenderGapAndEmailOfAnotherUser() throws Exception {
		String other = uniqueEmail();
		post("insertar_usuario.php", "nombre", "Otro", "email", other, "password", "x", "tipo_registro", "EMAIL");
		RowModelUsuario user = logIn(RuntimeEnvironment.getApplication(), "Sara");
		MainActivity main = launch();
		profile(main);
		View screen = main.findViewById(R.id.container_fragmentcontainer);
		type(screen, R.id.account_name, "Sarita");
		((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(0);
		ShadowToast.reset();
		screen.findViewById(R.id.button_profile_ok).performClick();
		idle();
		assertEquals("Elige tu género", ShadowToast.getTextOfLatestToast());
		assertEquals("Sara", serverUser(user.getEmail(), "secreto").getString("nombre"));

		((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(2);
		type(screen, R.id.account_email, other);
		assertEquals("Ya existe un usuario con ese email", clickForToast(screen.findViewById(R.id.button_profile_ok)));
		assertEquals("Sara", serverUser(user.getEmail(), "secreto").getString("nombre"));
		assertEquals("Otro", serverUser(other, "x").getString("nombre"));
		// The refused e-mail change also leaves the e-mail in shared preferences as it was.
		assertEquals(user.getEmail(), Utils.getDataSharedPreferences(main, "email"));
	}
}
