/*
 * Tests the fragments behind the main screen's drawer, each after signing in account 5 and opening
 * the main activity. They cover badge texts and images from level thresholds, the leaderboard for
 * both account types with the own-row holder, the ETag left after leaving the leaderboard
 * mid-download, the about page's styled HTML and mailto handling, the contact page and the team
 * background read from or downloaded into the cache. Drawer positions differ by account type
 * because premium drawers lack the upgrade entry.
 */
package se.norsaria.fotbollskampen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.norsaria.fotbollskampen.MainActivity_;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.PremiumActivity_;
import se.norsaria.fotbollskampen.ProfileActivity_;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.ServerTestBase;

/**
 * The main screen's fragments against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest extends ServerTestBase {

	private void openMain() throws Exception {
		signIn(5);
		activity = Robolectric.setupActivity(MainActivity_.class);
	}

	@Test
	public void badgesShowLevelsReachedByAllTimeScore() throws Exception {
		server.addLevel(1, 0, "Rookie", 0);
		server.addLevel(2, 1, "Amateur", 100);
		server.addLevel(3, 2, "Pro", 250);
		server.addLevel(4, 3, "Star", 500);
		openMain();
		activity.initJson(server.url() + "stats/user/", 5);
		// Waiting for all four levels to be stored keeps the badge screen from reading a partial
		// table.
		waitFor(() -> count(Level.class) == 4);
		BadgesFragment_ badges = (BadgesFragment_) choose(1);
		assertEquals(activity.getString(R.string.MENU_BADGES_TITLE), title());
		final TextView text1 = (TextView) badges.getView().findViewById(R.id.text1);
		waitFor(() -> text1.getText().length() > 0);
		assertTrue(text1.getText().toString().startsWith(activity.getString(R.string.BADGES_UPPER_TEXT_AFTER) + " Amateur 100"));
		TextView text3 = (TextView) badges.getView().findViewById(R.id.text3);
		// With an all-time score of 300 between the 250 and 500 thresholds, the next target named
		// is 500.
		assertTrue(text3.getText().toString().startsWith(activity.getString(R.string.BADGES_UPPER_TEXT_BEFORE) + " 500"));
		final ImageView badge2 = (ImageView) badges.getView().findViewById(R.id.badge2);
		waitFor(() -> badge2.getDrawable() != null);
		assertNull(((ImageView) badges.getView().findViewById(R.id.badge3)).getDrawable());
	}

	/**
	 * Opens the leaderboard entry and waits for its first rows to arrive.
	 */
	private ListView leaderboard() throws Exception {
		TableFragment_ table = (TableFragment_) choose(2);
		final ListView list = (ListView) table.getView().findViewById(R.id.tableList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void leaderboardShowsMonthAndSendsNonPremiumWeekToPremium() throws Exception {
		openMain();
		ListView list = leaderboard();
		// Only the two seeded accounts exist: account 5 with a month score of 40 above account 6's
		// 30.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Anna", rowText(first, R.id.tableteam));
		assertEquals("40", rowText(first, R.id.tablepoints));
		RadioButton week = (RadioButton) activity.findViewById(R.id.radioWeek);
		// For a non-premium account the week choice is coloured gold; tapping it opens the premium
		// screen and leaves month selected.
		assertEquals(activity.getResources().getColor(R.color.gold), week.getCurrentTextColor());
		week.performClick();
		assertEquals(PremiumActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((RadioButton) activity.findViewById(R.id.radioMonth)).isChecked());
		list.performItemClick(null, 1, 0);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
		assertEquals(6, ((Player) profile.getSerializableExtra("player")).getId());
	}

	@Test
	public void premiumWeekListsWeekScoresAndOwnRowOutsideTopShowsInMeHolder() throws Exception {
		server.account(5).premium = true;
		// Adds 41 accounts, ids 100 to 140, whose week and month scores run from 150 to 190.
		for (int id = 100; id < 141; id++) {
			server.addAccount(id, "p" + id, id + "@example.com", "x", "P" + id).scores(50 + id, 50 + id, 0, 0);
		}
		openMain();
		ListView list = leaderboard();
		final View me = activity.findViewById(R.id.me);
		// By month the 41 added accounts beat account 5's 40 and account 6's 30 does not, so it is
		// 42nd, outside the list, and shown in the holder.
		waitFor(() -> me.getVisibility() == View.VISIBLE && rowText(me, R.id.tableposition).equals("42"));
		activity.findViewById(R.id.radioWeek).performClick();
		// By week account 5 has 10 and account 6 has 20, so account 6 also moves ahead and the
		// position becomes 43.
		waitFor(() -> rowText(me, R.id.tableposition).equals("43"));
		assertEquals("Anna", rowText(me, R.id.tableteam));
		assertEquals(40, list.getAdapter().getCount());
		assertEquals("190", rowText(list.getAdapter().getView(0, null, list), R.id.tablepoints));
	}

	@Test
	public void leaderboardLeftDuringItsDownloadKeepsNoETag() throws Exception {
		openMain();
		// Both taps run while this thread holds the server object's monitor, so any server code
		// synchronized on it waits until the screen has left the leaderboard.
		synchronized (server) {
			choose(2);
			choose(6);
		}
		// Waits for the AndroidAnnotations default background executor to run dry so the
		// leaderboard task has finished before its ETag is read.
		waitFor(() -> ((ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR).getActiveCount() == 0);
		assertEquals("", prefs.LeaderBoardetag().get());
	}

	@Test
	public void aboutShowsServerPageWithFontsAndMailsMailtoLinks() throws Exception {
		openMain();
		AboutFragment_ about = (AboutFragment_) choose(7);
		assertEquals(activity.getString(R.string.MENU_ABOUT_TITLE_ANDROID), title());
		final WebView web = (WebView) about.getView().findViewById(R.id.web);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<head>\n<style type=\"text/css\">"));
		assertTrue(page.contains("</style><title>"));
		// The web client must take over mailto links itself, returning true and starting a send
		// intent addressed to the link's recipient.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.com"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void contactShowsItsPageWithTitle() throws Exception {
		openMain();
		ContactFragment_ contact = (ContactFragment_) choose(6);
		assertEquals(activity.getString(R.string.MENU_CONTACT_TITLE), title());
		assertNotNull(contact.getView().findViewById(R.id.root));
	}

	@Test
	public void premiumAccountWithTeamShowsCachedTeamBackground() throws Exception {
		server.account(5).premium = true;
		server.account(5).team = 3;
		server.addTeam(3, "AIK", 7, server.url() + "bg/aik.png");
		// A 12 by 8 PNG is written under the file name at the end of the team's background URL, so
		// a drawable 12 wide shows the cached file was used.
		FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "aik.png"));
		Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		openMain();
		waitFor(() -> count(Team.class) == 1);
		// With the upgrade entry gone for premium accounts, later entries move up one, making 6
		// the about screen here.
		AboutFragment_ about = (AboutFragment_) choose(6);
		final ImageView background = (ImageView) about.getView().findViewById(R.id.background);
		waitFor(() -> background.getDrawable() instanceof BitmapDrawable && background.getDrawable().getIntrinsicWidth() == 12);
	}

	@Test
	public void premiumAccountWithTeamDownloadsItsBackgroundIntoTheCache() throws Exception {
		server.account(5).premium = true;
		server.account(5).team = 3;
		server.addTeam(3, "AIK", 7, server.url() + "media/backgrounds/aik.png");
		openMain();
		waitFor(() -> count(Team.class) == 1);
		SettingsFragment_ settings = (SettingsFragment_) choose(4);
		final ImageView background = (ImageView) settings.getView().findViewById(R.id.background);
		// The served image is expected to decode 96 high, and the file must then be kept in the
		// cache under the URL's last segment.
		waitFor(() -> background.getDrawable() instanceof BitmapDrawable && background.getDrawable().getIntrinsicHeight() == 96);
		assertTrue(new File(app.getCacheDir(), "aik.png").exists());
	}
}
