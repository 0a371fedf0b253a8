/*
 * Drives the log-in screen against the local game server seeded with account 5. A good password
 * must leave a "token "-prefixed token, the user id and both downloaded database files, and a
 * repeated download sent with the stored ETag must not rewrite the trivia file. Other tests cover
 * the button's length rule, the forgotten-password link, the version floor that raises the upgrade
 * dialog and the error toast for a wrong password.
 */
package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

	/**
	 * Returns the screen right after the tap; callers wait on its asynchronous outcome themselves.
	 */
	private LoginActivity_ logIn(String user, String password) {
		LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void goodPasswordSignsInAndOpensMain() throws Exception {
		final LoginActivity_ activity = logIn("anna", "secret");
		waitFor(() -> activity.isFinishing());
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertTrue(FKApplication.TOKEN.startsWith("token "));
		assertEquals(5, (int) prefs.userId().get());
		final File trivia = app.getDatabasePath("trivia.db");
		assertTrue(trivia.exists());
		assertTrue(app.getDatabasePath("lb.db").exists());

		// A second download with the stored ETag leaves the file as it is.
		trivia.setLastModified(1000L);
		final LoginActivity_ again = Robolectric.setupActivity(LoginActivity_.class);
		again.downloadDatabase();
		waitFor(() -> again.isFinishing());
		assertEquals(1000L, trivia.lastModified());

		// The first screen is the user's own profile.
		final MainActivity_ first = Robolectric.buildActivity(MainActivity_.class, main).setup().get();
		waitFor(() -> first.findViewById(R.id.score) != null && ((TextView) first.findViewById(R.id.score)).length() > 0);
		assertEquals("Anna", ((TextView) first.findViewById(R.id.name)).getText().toString());
		// 300 is account 5's all-time score from the seeded data.
		assertEquals(app.getString(R.string.PROFILE_SCORE, 300), ((TextView) first.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void buttonWaitsForThreeCharactersInBothFields() {
		LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
		Button login = (Button) activity.findViewById(R.id.login);
		((EditText) activity.findViewById(R.id.username)).setText("ann");
		((EditText) activity.findViewById(R.id.password)).setText("se");
		// Two characters in the password keep the button off and dimmed to 0.7 alpha; the third,
		// set next, enables it.
		assertFalse(login.isClickable());
		assertEquals(0.7f, login.getAlpha(), 0.01f);
		((EditText) activity.findViewById(R.id.password)).setText("sec");
		assertTrue(login.isClickable());
		activity.findViewById(R.id.forgotpassword).performClick();
		assertEquals(ForgotPasswordActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oldAppVersionGetsUpgradeDialog() throws Exception {
		// A minimum of 3.0.0 is expected to exceed the app's version, so the server refuses it.
		server.setMinimumVersion("3.0.0");
		logIn("anna", "secret");
		waitForUpgradeDialog();
	}

	@Test
	public void wrongPasswordShowsError() throws Exception {
		logIn("anna", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.LOGIN_WRONG_USERNAME_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());
	}
}
