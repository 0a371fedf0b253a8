package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

	@Test
	public void drawerListsNineEntriesForNonPremium() throws Exception {
		signIn(5);
		MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		assertEquals(9, drawer.getAdapter().getCount());
		assertEquals(activity.getString(R.string.MENU_PLAY_TITLE), drawer.getAdapter().getItem(0));
		assertEquals(activity.getString(R.string.MENU_UPGRADE_PREMIUM_TITLE), drawer.getAdapter().getItem(4));
	}

	@Test
	public void startingClosesStartAndLogInScreensBehind() throws Exception {
		StartActivity_ start = Robolectric.setupActivity(StartActivity_.class);
		LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
		signIn(5);
		Robolectric.setupActivity(MainActivity_.class);
		assertTrue(start.isFinishing());
		assertTrue(login.isFinishing());
	}
}
