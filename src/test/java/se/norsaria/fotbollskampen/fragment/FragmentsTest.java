package se.norsaria.fotbollskampen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.norsaria.fotbollskampen.MainActivity_;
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
		waitFor(() -> count(Level.class) == 4);
		BadgesFragment_ badges = (BadgesFragment_) choose(1);
		assertEquals(activity.getString(R.string.MENU_BADGES_TITLE), title());
		final TextView text1 = (TextView) badges.getView().findViewById(R.id.text1);
		waitFor(() -> text1.getText().length() > 0);
		assertTrue(text1.getText().toString().startsWith(activity.getString(R.string.BADGES_UPPER_TEXT_AFTER) + " Amateur 100"));
		TextView text3 = (TextView) badges.getView().findViewById(R.id.text3);
		assertTrue(text3.getText().toString().startsWith(activity.getString(R.string.BADGES_UPPER_TEXT_BEFORE) + " 500"));
		final ImageView badge2 = (ImageView) badges.getView().findViewById(R.id.badge2);
		waitFor(() -> badge2.getDrawable() != null);
		assertNull(((ImageView) badges.getView().findViewById(R.id.badge3)).getDrawable());
	}
}
