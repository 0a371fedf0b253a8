package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.FKBackground;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void drawerListsEntries() throws Exception {
		Account acc = new ObjectMapper().readValue("{\"id\": 5, \"username\": \"anna\", \"is_premium\": false}", Account.class);
		ORMLiteHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), ORMLiteHelper.class);
		Account.save(acc, helper.<Dao<Account, Long>, Account>getDao(Account.class), helper.<Dao<FKBackground, Long>, FKBackground>getDao(FKBackground.class));
		OpenHelperManager.releaseHelper();
		new FKPreferences_(RuntimeEnvironment.getApplication()).userId().put(5);
		MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		assertEquals(9, drawer.getAdapter().getCount());
		assertEquals(activity.getString(R.string.MENU_PLAY_TITLE), drawer.getAdapter().getItem(0));
	}
}
