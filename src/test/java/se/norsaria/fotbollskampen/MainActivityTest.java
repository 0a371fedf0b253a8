/*
 * Checks the main screen's navigation drawer, its titles and its start-up side effects for account
 * 5. A non-premium drawer has nine entries with the upgrade entry at position 4, while a premium
 * one has eight with settings there; choose from ServerTestBase taps an entry and returns the
 * fragment in the container. Further tests cover a drawer tap made just before the activity stops,
 * an account id with no saved profile, the home icon, push registration and the closing of the
 * start and log-in screens behind the main screen.
 */
package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import se.norsaria.fotbollskampen.fragment.PremiumFragment_;
import se.norsaria.fotbollskampen.fragment.ProfileFragment_;
import se.norsaria.fotbollskampen.fragment.SettingsFragment_;
import se.norsaria.fotbollskampen.fragment.TableFragment_;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

	@Test
	public void drawerOfNonPremiumListsNineEntriesAndOpensTheirScreens() throws Exception {
		signIn(5);
		activity = Robolectric.setupActivity(MainActivity_.class);
		// Idling 300 ms lets the first fragment be placed before the container is read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment_);
		assertEquals(9, drawer().getAdapter().getCount());
		assertEquals(activity.getString(R.string.MENU_UPGRADE_PREMIUM_TITLE), drawer().getAdapter().getItem(4));
		assertTrue(choose(4) instanceof PremiumFragment_);
		assertEquals(activity.getString(R.string.MENU_UPGRADE_PREMIUM_TITLE), title());
		assertTrue(choose(2) instanceof TableFragment_);
		assertEquals(activity.getString(R.string.MENU_LEADERBOARD_TITLE), title());
		Menu menu = new MenuBuilder(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
	}

	@Test
	public void choiceMadeJustBeforeTheScreenStopsIsStillShown() throws Exception {
		signIn(5);
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		activity = controller.get();
		drawer().performItemClick(null, 2, 0);
		// Nothing idles the looper between the click and the stop, so any work the click posted
		// runs only on the next line, after the instance state has been saved.
		controller.pause().saveInstanceState(new Bundle()).stop();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TableFragment_);
	}

	@Test
	public void userWithoutStoredAccountStillGetsProfileAndTitle() throws Exception {
		// Only the user id is stored: no token and no saved account, unlike signIn.
		prefs.userId().put(5);
		activity = Robolectric.setupActivity(MainActivity_.class);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment_);
		choose(0);
		assertEquals(activity.getString(R.string.MENU_PLAY_TITLE), title());
	}

	@Test
	public void drawerOfPremiumListsEightEntries() throws Exception {
		server.account(5).premium = true;
		signIn(5);
		activity = Robolectric.setupActivity(MainActivity_.class);
		assertEquals(8, drawer().getAdapter().getCount());
		assertEquals(activity.getString(R.string.MENU_SETTINGS_TITLE), drawer().getAdapter().getItem(4));
		assertTrue(choose(4) instanceof SettingsFragment_);
		assertEquals(activity.getString(R.string.MENU_SETTINGS_TITLE), title());
	}

	@Test
	public void homeIconOpensDrawerOnMainAndClosesOtherScreens() throws Exception {
		signIn(5);
		activity = Robolectric.setupActivity(MainActivity_.class);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		final DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Robolectric draws no frames, so the slide is moved on as a frame would.
		waitFor(() -> {
			layout.computeScroll();
			return layout.isDrawerOpen(GravityCompat.START);
		});
		// The home icon opens the drawer on the main screen instead of finishing it, while on the
		// forgotten-password screen it finishes the activity.
		assertFalse(activity.isFinishing());
		ForgotPasswordActivity_ forgot = Robolectric.setupActivity(ForgotPasswordActivity_.class);
		shadowOf(forgot).clickMenuItem(android.R.id.home);
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void firstStartRegistersForPushAndLaterStartsResendTheId() throws Exception {
		signIn(5);
		Robolectric.setupActivity(MainActivity_.class);
		// With no stored id the first start registers one with the server; the registration
		// records the id under "token" together with the account number.
		waitFor(() -> server.pushRegistrations().size() == 1);
		String gcmId = prefs.GcmId().get();
		assertTrue(gcmId.startsWith("gcm-"));
		assertEquals(gcmId, server.pushRegistrations().get(0).get("token"));
		assertEquals(5, server.pushRegistrations().get(0).get("account"));
		Robolectric.setupActivity(MainActivity_.class);
		// The second start sends the same stored id again rather than skipping registration.
		waitFor(() -> server.pushRegistrations().size() == 2);
		assertEquals(gcmId, server.pushRegistrations().get(1).get("token"));
	}

	@Test
	public void startingClosesStartAndLogInScreensBehind() throws Exception {
		// Both screens are set up before the main screen, so starting MainActivity_ must finish
		// them.
		StartActivity_ start = Robolectric.setupActivity(StartActivity_.class);
		LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
		signIn(5);
		Robolectric.setupActivity(MainActivity_.class);
		assertTrue(start.isFinishing());
		assertTrue(login.isFinishing());
	}
}
