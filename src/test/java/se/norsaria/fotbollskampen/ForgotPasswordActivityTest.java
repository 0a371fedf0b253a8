/*
 * Drives ForgotPasswordActivity under Robolectric against the server that ServerTestBase provides.
 * send types into the field, taps Send and waits for a toast, then returns its text, so each check
 * compares that text with a string resource. The tests cover a known and an unknown address, a
 * stopped server, and the length at which Send becomes clickable.
 */
package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends ServerTestBase {

	private String send(String nameOrMail) throws Exception {
		ForgotPasswordActivity_ activity = Robolectric.setupActivity(ForgotPasswordActivity_.class);
		EditText field = (EditText) activity.findViewById(R.id.UserNameOrMail);
		field.setText(nameOrMail);
		activity.findViewById(R.id.Send).performClick();
		// The toast appears only after the request has completed, hence the wait.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void knownMailGetsResetAndUnknownIsRefused() throws Exception {
		assertEquals(app.getString(R.string.FORGOT_PASSWORD_SUCCESS_MESSAGE), send("bo@example.com"));
		// The test server records reset requests, which shows that the address really reached it.
		assertEquals("bo@example.com", server.passwordResets().get(0));
		// Cleared so that the second send waits for a new toast rather than returning the first
		// one.
		ShadowToast.reset();
		assertEquals(app.getString(R.string.FORGOT_PASSWORD_ERROR_USER_NOT_FOUND), send("nobody"));
	}

	@Test
	public void unreachableServerShowsConnectionError() throws Exception {
		server.stop();
		assertEquals(app.getString(R.string.ROUTER_INTERNET_CONNECTION_ERROR), send("bo@example.com"));
	}

	@Test
	public void sendIsEnabledFromFiveCharacters() {
		ForgotPasswordActivity_ activity = Robolectric.setupActivity(ForgotPasswordActivity_.class);
		EditText field = (EditText) activity.findViewById(R.id.UserNameOrMail);
		// Four characters keep Send disabled, and a fifth enables it.
		field.setText("anna");
		assertFalse(activity.findViewById(R.id.Send).isClickable());
		field.setText("anna@");
		assertTrue(activity.findViewById(R.id.Send).isClickable());
	}
}
