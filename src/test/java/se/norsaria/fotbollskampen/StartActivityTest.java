/*
 * Tests the start screen: its buttons, its flavor-dependent layout and the Facebook log-in path
 * against the local game server. facebookLogInAsAnna links account 5 to a Facebook id and token on
 * the server, taps the button and waits until the start screen finishes. A successful run must
 * leave the session token, the two databases and a statistics file, and a failed trivia database
 * write must leave no ETag so the next start fetches it again. An unregistered token, a stopped
 * server and a raised version floor each end in an error toast or the upgrade dialog.
 */
package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTestBase {

	/**
	 * Reading the next started intent also removes it, so consecutive calls return successive
	 * intents.
	 */
	private static String startedClass(StartActivity_ activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsStartScreenWhoseButtonsOpenLogInAndNewAccount() {
		StartActivity_ activity = Robolectric.setupActivity(StartActivity_.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.facebookButton).getVisibility());
		int smallImages = BuildConfig.FLAVOR.equals("Fotbollskampen") ? View.VISIBLE : View.INVISIBLE;
		assertEquals(smallImages, activity.findViewById(R.id.small_images).getVisibility());
		activity.findViewById(R.id.login).performClick();
		activity.findViewById(R.id.createAccount).performClick();
		// Idling runs any work the taps posted before the started intents are read.
		waitForIdle();
		String register = BuildConfig.FLAVOR.equals("Trivia40") ? TermsAndConditionActivity_.class.getName() : NewAccountActivity_.class.getName();
		assertEquals(register, startedClass(activity));
		assertEquals(LoginActivity_.class.getName(), startedClass(activity));
	}

	/**
	 * Anna signs in with Facebook from the start screen, which closes once the main screen opens.
	 */
	private StartActivity_ facebookLogInAsAnna() throws Exception {
		// Accepting the terms up front keeps the Trivia40 flavor from detouring through the terms
		// screen.
		prefs.termsAndConditionAccepted().put(true);
		server.account(5).facebookId = "100";
		server.addFacebookToken("fb-anna", "100");
		LoginManager.setUpUser(new AccessToken("fb-anna", "100"));
		final StartActivity_ activity = Robolectric.setupActivity(StartActivity_.class);
		activity.findViewById(R.id.facebookButton).performClick();
		waitFor(() -> activity.isFinishing());
		return activity;
	}

	@Test
	public void facebookLogInSignsInAndOpensMain() throws Exception {
		StartActivity_ activity = facebookLogInAsAnna();
		assertEquals(MainActivity_.class.getName(), startedClass(activity));
		assertTrue(FKApplication.TOKEN.startsWith("token "));
		assertFalse(prefs.token().get().isEmpty());
		// substring(6) drops the "token " prefix, so this checks that the stored preference does
		// not hold the raw session token.
		assertFalse(prefs.token().get().contains(FKApplication.TOKEN.substring(6)));
		assertTrue(app.getDatabasePath("trivia.db").exists());
		assertTrue(app.getDatabasePath("lb.db").exists());
		assertTrue(BaseABActivity.statisticsFile(app, "user", 5).exists());
	}

	@Test
	public void failedDatabaseWriteKeepsNoETagSoTheNextStartDownloadsAgain() throws Exception {
		// A directory at the trivia database's path makes writing that file fail, while the
		// leaderboard download still succeeds.
		new File(app.getDatabasePath("trivia.db"), "in-the-way").mkdirs();
		facebookLogInAsAnna();
		assertEquals("", prefs.etag().get());
		assertFalse(prefs.LeaderBoardetag().get().isEmpty());
	}

	@Test
	public void refusedFacebookLogInTakesSpinnerDownAndShowsError() throws Exception {
		prefs.termsAndConditionAccepted().put(true);
		// No token was registered with the server for this user, so the log-in is refused.
		LoginManager.setUpUser(new AccessToken("fb-unknown", "999"));
		StartActivity_ activity = Robolectric.setupActivity(StartActivity_.class);
		activity.findViewById(R.id.facebookButton).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.ROUTER_INTERNET_CONNECTION_ERROR), ShadowToast.getTextOfLatestToast());
		// The progress dialog must be dismissed on the failure path, not left on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreachableServerShowsConnectionError() throws Exception {
		prefs.termsAndConditionAccepted().put(true);
		// Stopping the server before the tap makes the request fail to connect.
		server.stop();
		LoginManager.setUpUser(new AccessToken("fb-anna", "100"));
		StartActivity_ activity = Robolectric.setupActivity(StartActivity_.class);
		activity.findViewById(R.id.facebookButton).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.ROUTER_INTERNET_CONNECTION_ERROR), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedVersionShowsUpgradeDialog() throws Exception {
		prefs.termsAndConditionAccepted().put(true);
		server.setMinimumVersion("3.0.0");
		LoginManager.setUpUser(new AccessToken("fb-anna", "100"));
		StartActivity_ activity = Robolectric.setupActivity(StartActivity_.class);
		activity.findViewById(R.id.facebookButton).performClick();
		waitForUpgradeDialog();
	}
}
