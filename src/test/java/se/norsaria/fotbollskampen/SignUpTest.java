/*
 * Covers the terms screen and new-account creation. The terms screen, opened with a "type" extra,
 * loads the server's licence page and on acceptance stores the flag and then either finishes with
 * result 1001 for the Facebook path or opens the new-account screen for registration. The start
 * screen routes a Facebook tap through the terms only in the Trivia40 flavor and only until they
 * are accepted. Account creation is expected to sign in and open the main screen on success, show
 * a "taken" refusal for an existing name and raise the upgrade dialog when the server's version
 * floor is set high.
 */
package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The terms screen and account creation.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends ServerTestBase {

	/**
	 * Builds the screen with the intent extra that selects its behaviour; setupActivity would give
	 * it no extras.
	 */
	private TermsAndConditionActivity_ terms(String type) {
		Intent intent = new Intent(app, TermsAndConditionActivity_.class).putExtra("type", type);
		return Robolectric.buildActivity(TermsAndConditionActivity_.class, intent).setup().get();
	}

	@Test
	public void acceptingTermsForFacebookReturns1001() {
		TermsAndConditionActivity_ activity = terms("facebook");
		assertEquals("https://api.quizapp.example//eula/", shadowOf((WebView) activity.findViewById(R.id.text)).getLastLoadedUrl());
		activity.findViewById(R.id.Accept).performClick();
		assertTrue(prefs.termsAndConditionAccepted().get());
		assertEquals(1001, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void acceptingTermsForRegistrationOpensNewAccount() {
		TermsAndConditionActivity_ activity = terms("register");
		activity.findViewById(R.id.Accept).performClick();
		assertEquals(NewAccountActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startScreenSendsFacebookThroughTermsOnlyInTrivia40UntilAccepted() {
		StartActivity_ activity = Robolectric.setupActivity(StartActivity_.class);
		activity.findViewById(R.id.facebookButton).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (BuildConfig.FLAVOR.equals("Trivia40")) {
			assertEquals(TermsAndConditionActivity_.class.getName(), started.getComponent().getClassName());
			assertEquals("facebook", started.getStringExtra("type"));
			prefs.termsAndConditionAccepted().put(true);
			activity.findViewById(R.id.facebookButton).performClick();
			// Once accepted, a second tap starts no further screen from the start activity.
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
		} else {
			// Other flavors start nothing on a Facebook tap from this screen.
			assertEquals(null, started);
		}
	}

	private NewAccountActivity_ createAccount(String user, String mail) {
		NewAccountActivity_ activity = Robolectric.setupActivity(NewAccountActivity_.class);
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.email)).setText(mail);
		((EditText) activity.findViewById(R.id.password)).setText("pass123");
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void newAccountSignsInAndOpensMain() throws Exception {
		final NewAccountActivity_ activity = createAccount("cia", "cia@example.com");
		waitFor(() -> activity.isFinishing());
		assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Index 2 is the first account after the two seeded in ServerTestBase.
		assertEquals("cia", server.accounts().get(2).username);
		assertEquals(server.accounts().get(2).id, (int) prefs.userId().get());
	}

	@Test
	public void takenNameShowsServersRefusal() throws Exception {
		createAccount("anna", "new@example.com");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The check is case-insensitive, so it matches the server's message however it is
		// capitalised.
		assertTrue(ShadowToast.getTextOfLatestToast().toString().toLowerCase().contains("taken"));
	}

	@Test
	public void oldAppVersionGetsUpgradeDialog() throws Exception {
		server.setMinimumVersion("3.0.0");
		createAccount("cia", "cia@example.com");
		waitForUpgradeDialog();
	}
}
