package se.norsaria.fotbollskampen;

import static org.junit.Assert.fail;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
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

	@After
	public void stopServer() {
		server.stop();
	}

	static {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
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

	protected void waitForIdle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Runs the main looper, while the background work goes on, until the condition holds.
	 */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
