package se.norsaria.fotbollskampen;

import static org.junit.Assert.fail;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.FKBackground;
import se.norsaria.fotbollskampen.api.FKInterfaces_;
import se.norsaria.fotbollskampen.gameserver.GameServer;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

/**
 * Starts the game-server stand-in on a free port and points the app's serverUrl setting at it.
 */
public abstract class ServerTestBase {

	protected GameServer server;
	protected Application app;
	protected FKPreferences_ prefs;

	@Before
	public void startServer() throws Exception {
		server = new GameServer().start(0);
		app = RuntimeEnvironment.getApplication();
		prefs = new FKPreferences_(app);
		prefs.serverUrl().put(server.url());
		FKApplication.TOKEN = "";
		server.addAccount(5, "anna", "anna@example.com", "secret", "Anna").scores(10, 40, 90, 300);
		server.addAccount(6, "bo", "bo@example.com", "hemligt", "Bo").scores(20, 30, 0, 120);
		server.addQuestion("Who won?", "Sweden", "Norway", "Denmark", "Finland");
	}

	/**
	 * Also closes the database helper that this test's screens still hold, so that the next test
	 * opens its own database.
	 */
	@After
	public void stopServer() throws Exception {
		server.stop();
		Field instanceCount = OpenHelperManager.class.getDeclaredField("instanceCount");
		instanceCount.setAccessible(true);
		while (instanceCount.getInt(null) > 0) {
			OpenHelperManager.releaseHelper();
		}
	}

	static {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
	}

	protected MainActivity_ activity;

	protected ListView drawer() {
		return (ListView) activity.findViewById(R.id.navigation_drawer);
	}

	/**
	 * Taps the drawer entry and returns the fragment that then fills the screen.
	 */
	protected Fragment choose(int position) {
		drawer().performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		activity.supportInvalidateOptionsMenu();
		ShadowLooper.idleMainLooper();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	/**
	 * Signs the account in as the log-in screens do: token, user id and the saved profile.
	 */
	protected Account signIn(int id) throws Exception {
		FKApplication.TOKEN = "token " + server.signIn(id);
		FKInterfaces_ api = new FKInterfaces_(app);
		api.setRootUrl(server.url());
		Account acc = api.getMyProfile();
		ORMLiteHelper helper = OpenHelperManager.getHelper(app, ORMLiteHelper.class);
		Account.save(acc, helper.<Dao<Account, Long>, Account>getDao(Account.class), helper.<Dao<FKBackground, Long>, FKBackground>getDao(FKBackground.class));
		OpenHelperManager.releaseHelper();
		prefs.userId().put(id);
		return acc;
	}

	/**
	 * How many rows of the type the app's database holds.
	 */
	protected long count(Class<?> table) throws Exception {
		ORMLiteHelper helper = OpenHelperManager.getHelper(app, ORMLiteHelper.class);
		try {
			return helper.getDao(table).countOf();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Waits for the dialog that offers the store page; the log-in spinner is a dialog too.
	 */
	protected void waitForUpgradeDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.UPGRADE_ERROR_TITLE_ANDROID)
				.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	protected void waitForIdle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Runs the main looper, its clock keeping pace, while the background work goes on, until the
	 * condition holds.
	 */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
