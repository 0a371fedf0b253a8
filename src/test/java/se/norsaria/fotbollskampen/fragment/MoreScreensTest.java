/*
 * Robolectric tests that drive the main screen's drawer entries against the test game server from
 * ServerTestBase. Each test first seeds the server with games, accounts or questions, then opens a
 * screen, acts on its views and checks texts, started intents and server state. Screens load their
 * data asynchronously, so each result is awaited with waitFor or waitForIdle before it is
 * asserted. choose(index) picks an entry, and the test casts the returned fragment to the type
 * that index opens.
 */
package se.norsaria.fotbollskampen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.norsaria.fotbollskampen.FbFriendsActivity_;
import se.norsaria.fotbollskampen.InviteActivity_;
import se.norsaria.fotbollskampen.MainActivity_;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.ProfileActivity_;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.ServerTestBase;
import se.norsaria.fotbollskampen.StartActivity_;
import se.norsaria.fotbollskampen.gameserver.GameServer;

/**
 * The screens of the drawer that the first commit opened but lacked.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest extends ServerTestBase {

	/**
	 * Signs in as account 5 before the activity is created, so MainActivity_ starts with a
	 * signed-in user; setupActivity takes the activity through create, start and resume.
	 */
	private void openMain() throws Exception {
		signIn(5);
		activity = Robolectric.setupActivity(MainActivity_.class);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView; EditText fields also work here
	 * because EditText extends TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void gamesListInSectionsClearsEndedAndLeadsToFriendsAndInvites() throws Exception {
		// The booleans count right answers in a round, so player 5 has 2 and player 6 has 1, which
		// gives the 2 - 1 score checked below; turn 5 puts the game in the your-turn section.
		server.addGame(1, 5, 6).round(5, true, true, false).round(6, true, false, false).turn = 5;
		// Player 5 has 3 right answers against 0, so this ended game shows as won.
		GameServer.Game ended = server.addGame(2, 5, 6).round(5, true, true, true).round(6, false, false, false);
		ended.state = GameServer.Game.State.ENDED;
		openMain();
		MatchesFragment_ matches = (MatchesFragment_) choose(0);
		assertEquals(activity.getString(R.string.MENU_PLAY_TITLE), title());
		final ListView list = (ListView) matches.getView().findViewById(R.id.matchList);
		// Two games give two rows, because a section header is drawn inside a row's view rather
		// than as a row of its own.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View yourTurn = list.getAdapter().getView(0, null, list);
		assertEquals(activity.getString(R.string.GAME_LIST_YOUR_TURN_SECTION), text(yourTurn, R.id.item_header_text));
		assertEquals("Bo", text(yourTurn, R.id.opponent));
		assertEquals("Anna 2 - 1 Bo", text(yourTurn, R.id.score));
		View won = list.getAdapter().getView(1, null, list);
		assertEquals(activity.getString(R.string.GAME_LIST_ENDED_CELL_WON_OUTCOME), text(won, R.id.historyMatchStatus));
		// The cross on an ended game removes that game, which leaves one row.
		won.findViewById(R.id.cross).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		matches.getView().findViewById(R.id.findFriends).performClick();
		matches.getView().findViewById(R.id.invite).performClick();
		// Robolectric's getNextStartedActivity returns the most recent start first, so the invite
		// screen, clicked last, is checked before the friends screen.
		assertEquals(InviteActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(FbFriendsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gamesWithoutOpponentAndRecycledRowsShowOnlyTheirOwnGame() throws Exception {
		// Opponent 0 means a game without an opponent, so its row shows the waiting text and hides
		// the score.
		server.addGame(1, 5, 0).turn = 5;
		server.addGame(2, 5, 6).turn = 6;
		server.addGame(3, 5, 0).state = GameServer.Game.State.CHALLENGE;
		server.account(6).premium = true;
		openMain();
		MatchesFragment_ matches = (MatchesFragment_) choose(0);
		final ListView list = (ListView) matches.getView().findViewById(R.id.matchList);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View waiting = list.getAdapter().getView(0, null, list);
		assertEquals(activity.getString(R.string.GAME_SCOREBOARD_WAITING_FOR_OPPONENT_BUTTON_TITLE), text(waiting, R.id.opponent));
		assertEquals(View.GONE, waiting.findViewById(R.id.score).getVisibility());
		assertEquals(activity.getString(R.string.RANDOM_PLAYER_TITLE), text(list.getAdapter().getView(1, null, list), R.id.opponent));
		// The third row loads its banner asynchronously. Reusing that row as the convert view for
		// position 1 must drop the banner, and waitForIdle lets any late load finish so it cannot
		// put the image back.
		View row = list.getAdapter().getView(2, null, list);
		final ImageView banner = (ImageView) row.findViewById(R.id.banner);
		waitFor(() -> banner.getDrawable() != null);
		list.getAdapter().getView(1, row, list);
		waitForIdle();
		assertNull(banner.getDrawable());
	}

	@Test
	public void profileShowsPlayersNameAndScoreFromStatistics() throws Exception {
		Player bo = new Player();
		bo.setId(6);
		// Only the id is set, so name and score come from the server's statistics for account 6,
		// and the score text stays empty until they have loaded.
		Intent intent = new Intent(app, ProfileActivity_.class).putExtra("player", bo);
		Activity profile = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
		final View root = profile.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.score).length() > 0);
		assertEquals("Bo", text(root, R.id.name));
		assertEquals(app.getString(R.string.PROFILE_SCORE, 120), text(root, R.id.score));
	}

	@Test
	public void buyingPremiumIsAnsweredUnpaid() throws Exception {
		openMain();
		PremiumFragment_ premium = (PremiumFragment_) choose(4);
		premium.getView().findViewById(R.id.buy).performClick();
		// Robolectric does not run the activities it records as started, so the purchase screen is
		// built from the captured intent and its result is handed back by hand; the stub answers
		// not paid at once.
		Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
		PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
		shadowOf(activity).receiveResult(purchase, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		assertEquals(activity.getString(R.string.PREMIUM_NOT_PURCHASED), text(premium.getView(), R.id.status));
	}

	@Test
	public void questionIsSentAndEmptyFieldRefused() throws Exception {
		openMain();
		QuestionFragment_ question = (QuestionFragment_) choose(3);
		View view = question.getView();
		view.findViewById(R.id.send).performClick();
		waitForIdle();
		assertEquals(activity.getString(R.string.QUESTION_EMPTY_FIELD), ShadowToast.getTextOfLatestToast());
		int[] ids = {R.id.question, R.id.rightAnswer, R.id.wrongAnswer1, R.id.wrongAnswer2, R.id.wrongAnswer3};
		String[] texts = {"Which club is oldest?", "Örgryte", "AIK", "Malmö FF", "IFK Göteborg"};
		for (int i = 0; i < ids.length; i++) {
			((EditText) view.findViewById(ids[i])).setText(texts[i]);
		}
		view.findViewById(R.id.send).performClick();
		// The server already holds one question, so the one sent here is the second, at index 1.
		waitFor(() -> server.questions().size() == 2);
		assertEquals("Örgryte", server.questions().get(1).right());
		waitFor(() -> activity.getString(R.string.QUESTION_SENT).equals(ShadowToast.getTextOfLatestToast()));
		for (int id : ids) {
			assertEquals("", text(view, id));
		}
	}

	@Test
	public void logoutSignsOutAndReturnsToStart() throws Exception {
		openMain();
		choose(8);
		// Choosing entry 8 must clear the token and the stored user id, start the start screen and
		// finish the main one.
		assertEquals("", se.norsaria.fotbollskampen.FKApplication.TOKEN);
		assertEquals(0, (int) prefs.userId().get());
		assertEquals(StartActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
