package se.norsaria.fotbollskampen;

import static org.junit.Assert.fail;

import android.app.Application;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import se.norsaria.fotbollskampen.gameserver.GameServer;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;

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
