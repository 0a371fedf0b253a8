package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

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
		waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
		assertTrue(FKApplication.TOKEN.startsWith("token "));
		assertEquals(5, (int) prefs.userId().get());
		File trivia = app.getDatabasePath("trivia.db");
		assertTrue(trivia.exists());
		assertTrue(app.getDatabasePath("lb.db").exists());
		System.out.println("ETAG " + prefs.etag().get() + " " + prefs.LeaderBoardetag().get());
	}

	@Test
	public void wrongPasswordShowsError() throws Exception {
		logIn("anna", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.LOGIN_WRONG_USERNAME_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());
	}
}
