/*
 * Calls the app's generated REST clients directly against the local game server, with a screen
 * involved only in the last test. It checks that a wrong password is refused with 401 and a right
 * one yields a token that fetches the profile and never appears in the log, that database
 * downloads honour If-None-Match, that statistics JSON maps onto CategoryData, and that the
 * essential-data download stores levels and teams.
 */
package se.norsaria.fotbollskampen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

import se.norsaria.fotbollskampen.FKApplication;
import se.norsaria.fotbollskampen.Objects.CategoryData;
import se.norsaria.fotbollskampen.Objects.Config;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.ServerTestBase;
import se.norsaria.fotbollskampen.StartActivity_;

/**
 * The app's REST clients against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends ServerTestBase {

	private FKInterfaces_ api() {
		FKInterfaces_ api = new FKInterfaces_(app);
		api.setRootUrl(server.url());
		return api;
	}

	/**
	 * The server's configuration supplies the download URLs used by the tests below.
	 */
	private Config config() {
		FKInterfacesServer_ apiServer = new FKInterfacesServer_(app);
		apiServer.setRootUrl(server.url());
		return apiServer.getConfig();
	}

	@Test
	public void logInGivesTokenThatFindsProfile() throws Exception {
		try {
			api().login("{\"username\": \"anna\", \"password\": \"nope\"}");
			fail("a wrong password was accepted");
		} catch (HttpClientErrorException e) {
			assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
		}
		ResponseEntity<String> response = api().login("{\"username\": \"anna\", \"password\": \"secret\"}");
		// FKApplication.TOKEN holds the token prefixed with "token ", the same form signIn uses.
		FKApplication.TOKEN = "token " + new JSONObject(response.getBody()).getString("token");
		assertEquals("anna", api().getMyProfile().getUsername());
		// substring(6) strips that prefix, so no log message may carry the raw token.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg.contains(FKApplication.TOKEN.substring(6)));
		}
	}

	@Test
	public void databaseDownloadAnswersNotModifiedForStoredEtag() {
		FKInterfaceDatabases_ apiDB = new FKInterfaceDatabases_(app);
		ResponseEntity<byte[]> first = apiDB.downloadDatabase(config().getTrivia_db_url());
		assertEquals(HttpStatus.OK, first.getStatusCode());
		// A SQLite file starts with the header text "SQLite format 3", checked over its first 15
		// bytes.
		assertEquals("SQLite format 3", new String(first.getBody(), 0, 15));
		apiDB.setHeader("If-None-Match", first.getHeaders().getETag());
		// The header set on the client carries over to the next request, here through the
		// leaderboard method with the trivia URL, and the matching ETag brings back 304.
		assertEquals(HttpStatus.NOT_MODIFIED, apiDB.downloadLeaderBoard(config().getTrivia_db_url()).getStatusCode());
	}

	@Test
	public void statisticsParseAsCategoryData() throws Exception {
		String json = new FKInterfacesJson_(app).downloadJson(config().getStatistics_url(), 5);
		CategoryData data = new ObjectMapper().readValue(json, CategoryData.class);
		assertEquals(300, data.getForever().getScores());
		assertEquals(5, data.getMonth().getRound_me().get(0).getUser_id());
		// Account 5's month score of 40 beats account 6's 30, so it ranks first.
		assertEquals(1, data.getMonth().getRound_me().get(0).getRank());
	}

	@Test
	public void essentialDataLandsInDatabase() throws Exception {
		server.addLevel(1, 1, "Rookie", 0);
		server.addTeam(3, "AIK", 7, server.url() + "bg/aik.png");
		StartActivity_ activity = Robolectric.setupActivity(StartActivity_.class);
		activity.downloadEssentialData();
		waitFor(() -> count(Level.class) == 1 && count(Team.class) == 1);
	}
}
