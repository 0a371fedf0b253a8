// Stand-in for the quiz game's server (the real one is not available). A small HTTP server on
// 127.0.0.1 that holds accounts, Facebook tokens, levels, teams, questions and games, and answers
// the app's calls from that data: log-in and accounts, profile, Facebook friends, about page,
// config, the trivia and leaderboard SQLite downloads (with ETags), user and team statistics,
// push registration, levels, teams, the games list, new questions and a placeholder for each
// background image it names. Run main for a demo server.
package se.norsaria.fotbollskampen.gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers the app's HTTP calls on the loopback address from in-memory accounts, tokens, levels,
 * teams, questions and games, which callers fill through the add and set methods before or while
 * the server runs. Each request body is read first; then route, holding the server's lock, turns
 * the method and path into a Reply, and exchange writes that reply out. Handlers therefore run one
 * at a time and share the data with the synchronized set-up and read-back methods. Log-in and
 * account creation hand out random tokens, which later calls send as "token <value>" in the
 * Authorization header. Leaderboards and the SQLite downloads are derived from the current data on
 * every request, and the database bytes are cached per table under a content hash.
 */
public class GameServer {

	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Names for score indexes 1 to 3 of a Row, in this order; index 0 is the all-time score, which
	 * statistics reports as "forever" without a ranking.
	 */
	private static final String[] PERIODS = {"week", "month", "season"};
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final String APP_JSON = "application/json; charset=utf-8";

	public record Background(int id, String image) {}
	public record Level(int id, int level, String name, int minimumPoints) {}
	public record Team(int id, String name, Background background) {}
	/**
	 * Ids come from addQuestion as list position plus one, so they run 1, 2, 3 in the order the
	 * questions were added.
	 */
	public record Question(int id, String question, String right, String wrong1, String wrong2, String wrong3) {}

	public static class Account {
		public final int id;
		public String username, email, password, displayName;
		public String facebookId, avatar;
		/**
		 * Team id; teamRows compares it with Team.id. The default 0 puts the account in no team
		 * unless some team has id 0.
		 */
		public int team;
		public boolean premium;
		/**
		 * Image URLs that point under url() are served as the placeholder PNG; backgroundImages
		 * collects them.
		 */
		public final List<Background> backgrounds = new ArrayList<>();
		public int weekScore, monthScore, seasonScore, foreverScore;

		Account(int id, String username, String email, String password, String displayName) {
			this.id = id;
			this.username = username;
			this.email = email;
			this.password = password;
			this.displayName = displayName;
		}

		/** Sets the four scores: week, month, season and all-time. */
		public Account scores(int week, int month, int season, int forever) {
			weekScore = week;
			monthScore = month;
			seasonScore = season;
			foreverScore = forever;
			return this;
		}
	}

	/** A game between player1 and player2 (0 = a random opponent not found yet). */
	public static class Game {
		public enum State { CHALLENGE, RUNNING, ENDED }

		public final int id;
		public int player1, player2;
		/**
		 * New games start RUNNING, so a challenge or an ended game needs its state set after
		 * addGame.
		 */
		public State state = State.RUNNING;
		/**
		 * Account id of the player whose turn it is; sessionJson compares it with the viewer to
		 * choose YOU or OPPONENT. It starts as player1.
		 */
		public int turn;
		/** Per account id: one list a round, each answer right (true) or wrong. */
		public final Map<Integer, List<List<Boolean>>> guesses = new HashMap<>();
		/**
		 * Seconds since the epoch; gamesJson lists higher values first.
		 */
		public long updated = System.currentTimeMillis() / 1000;
		/** Account id of the player who walked over, 0 = none. */
		public int walkover;
		/** A challenge that player2 declined. */
		public boolean declined;
		public int unreadComments;
		/**
		 * Account ids for which clearEnded hid the game. The game stays in the map and the other
		 * player still sees it.
		 */
		final Set<Integer> hiddenFor = new HashSet<>();

		Game(int id, int player1, int player2) {
			this.id = id;
			this.player1 = player1;
			this.player2 = player2;
			this.turn = player1;
		}

		/** Adds a round of answers for the player. */
		public Game round(int player, Boolean... correct) {
			// Copies the answers into a fresh list per round. List.of rejects null elements, so a
			// null answer throws NullPointerException.
			guesses.computeIfAbsent(player, k -> new ArrayList<>()).add(new ArrayList<>(List.of(correct)));
			return this;
		}

		int rounds(int player) {
			// Counts the player's rounds, or 0 when the player has none, as for the id 0 of an
			// opponent not found yet.
			return guesses.getOrDefault(player, List.of()).size();
		}

		int right(int player) {
			// Counts the true answers over all of the player's rounds; for example, rounds [true,
			// false, true] and [true, true, true] give 5.
			return (int) guesses.getOrDefault(player, List.of()).stream().flatMap(List::stream).filter(c -> c).count();
		}

		boolean over() {
			// A declined challenge counts as over even though its state stays CHALLENGE.
			return state == State.ENDED || declined;
		}
	}

	/** A reply before it is sent. */
	private record Reply(int code, String type, byte[] body, Map<String, String> headers) {
		Reply(int code, String type, String body) {
			// A null body stays null, and exchange then sends no body at all.
			this(code, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8), Map.of());
		}
	}

	/** A row of a leaderboard: account or team, with its scores (all-time, week, month, season). */
	private record Row(int id, String name, int[] scores) {}

	/**
	 * Insertion order decides which account find and the Facebook log-in take first, and the order
	 * of the leaderboard rows.
	 */
	private final Map<Integer, Account> accounts = new LinkedHashMap<>();
	/**
	 * Maps each issued token to its account id. Nothing removes entries, so every token stays
	 * valid while the server runs.
	 */
	private final Map<String, Integer> tokens = new HashMap<>();
	/**
	 * Maps a Facebook access token to a Facebook id, which login then looks up in
	 * Account.facebookId.
	 */
	private final Map<String, String> facebookTokens = new HashMap<>();
	private final List<Level> levels = new ArrayList<>();
	private final Map<Integer, Team> teams = new LinkedHashMap<>();
	private final List<Question> questions = new ArrayList<>();
	private final Map<Integer, Game> games = new LinkedHashMap<>();
	private final List<Map<String, Object>> pushRegistrations = new ArrayList<>();
	private final List<String> passwordResets = new ArrayList<>();
	/**
	 * Per table name: the hash of the last database that was built and that database's bytes, so
	 * an unchanged table is not rebuilt.
	 */
	private final Map<String, String> dbEtags = new HashMap<>();
	private final Map<String, byte[]> dbBytes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private String aboutText = "<h1>Fotbollskampen</h1><p>Frågesport om fotboll. Frågor och synpunkter: "
			+ "<a href=\"mailto:kontakt@fotbollskampen.example\">kontakt@fotbollskampen.example</a></p>";
	private String minimumVersion;
	private HttpServer http;
	private ExecutorService executor;

	// ---- life cycle ----

	public GameServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		// A single context for "/" sends every path to exchange, and route does the dispatching.
		http.createContext("/", this::exchange);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		if (http != null) {
			// stop(0) does not wait for exchanges still in progress, and shutdownNow interrupts
			// their threads. Setting http to null turns a second stop into a no-op.
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	// ---- data set-up and read-back ----

	public synchronized Account addAccount(int id, String username, String email, String password, String displayName) {
		// An existing account with the same id is replaced, together with its scores and
		// backgrounds.
		accounts.put(id, new Account(id, username, email, password, displayName));
		return accounts.get(id);
	}

	public synchronized void addFacebookToken(String accessToken, String facebookId) {
		facebookTokens.put(accessToken, facebookId);
	}

	public synchronized Level addLevel(int id, int level, String name, int minimumPoints) {
		levels.add(new Level(id, level, name, minimumPoints));
		return levels.get(levels.size() - 1);
	}

	public synchronized Team addTeam(int id, String name, int backgroundId, String backgroundImageUrl) {
		teams.put(id, new Team(id, name, new Background(backgroundId, backgroundImageUrl)));
		return teams.get(id);
	}

	public synchronized Question addQuestion(String question, String right, String wrong1, String wrong2, String wrong3) {
		// Ids stay unique only because nothing removes questions from the list.
		questions.add(new Question(questions.size() + 1, question, right, wrong1, wrong2, wrong3));
		return questions.get(questions.size() - 1);
	}

	public synchronized Game addGame(int id, int player1, int player2) {
		games.put(id, new Game(id, player1, player2));
		return games.get(id);
	}

	public synchronized void setAboutText(String htmlBody) {
		aboutText = htmlBody;
	}

	/** Requests with a lower X-ANDROID-VERSION then get 406 on every api/ call; null accepts all. */
	public synchronized void setMinimumVersion(String version) {
		minimumVersion = version;
	}

	/** Issues a token for the account, as a log-in would. */
	public synchronized String signIn(int accountId) {
		// 20 random bytes in URL-safe Base64 without padding give a 27-character token. Each call
		// adds a new token, and older tokens keep working.
		byte[] b = new byte[20];
		random.nextBytes(b);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		tokens.put(token, accountId);
		return token;
	}

	public synchronized Account account(int id) {
		return accounts.get(id);
	}

	public synchronized List<Account> accounts() {
		// The list is new, but it holds the live Account objects, so changes to them show up in
		// later replies.
		return new ArrayList<>(accounts.values());
	}

	public synchronized List<Question> questions() {
		return new ArrayList<>(questions);
	}

	public synchronized List<Game> games() {
		return new ArrayList<>(games.values());
	}

	public synchronized List<Map<String, Object>> pushRegistrations() {
		return new ArrayList<>(pushRegistrations);
	}

	public synchronized List<String> passwordResets() {
		return new ArrayList<>(passwordResets);
	}

	// ---- HTTP ----

	private void exchange(HttpExchange ex) throws IOException {
		Reply r;
		try {
			// The body is read before the lock is taken, so a slow upload does not hold up other
			// requests.
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				r = route(ex, body);
			}
		} catch (IOException e) {
			// Malformed JSON reaches here, because Jackson's parse errors are IOExceptions, and
			// gets a 400. Any other failure becomes a 500 below.
			r = error(400, "bad request: " + e.getMessage());
		} catch (Throwable e) {
			r = error(500, String.valueOf(e));
		}
		if (r.type() != null) {
			ex.getResponseHeaders().set("Content-Type", r.type());
		}
		r.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		boolean empty = r.body() == null || r.body().length == 0;
		// Passing -1 tells HttpExchange that the response has no body, as 204, 304 and empty
		// replies need.
		ex.sendResponseHeaders(r.code(), empty ? -1 : r.body().length);
		if (!empty) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body());
			}
		}
		ex.close();
	}

	private Reply route(HttpExchange ex, byte[] body) throws Exception {
		// Leading and trailing slashes are stripped, so "/api/login/" matches the same case as
		// "api/login".
		String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
		if (path.startsWith("api/") && minimumVersion != null
				&& compareVersions(ex.getRequestHeaders().getFirst("X-ANDROID-VERSION"), minimumVersion) < 0) {
			return error(406, "please update the app to version " + minimumVersion + " or later");
		}
		// Resolved for every request; null when the token is missing or unknown. Only some cases
		// require it.
		Account me = signedIn(ex);
		String etag = ex.getRequestHeaders().getFirst("If-None-Match");
		if (get && path.matches("stats/(user|team)/[^/]*")) {
			boolean user = path.startsWith("stats/user/");
			// "stats/user/" and "stats/team/" are both 11 characters long, so substring(11) leaves
			// the id. An empty id matches no row and gives 404.
			return statistics(user ? accountRows() : teamRows(), path.substring(11), user);
		}
		// The full URL is rebuilt from url(), so only images named with this server's own address
		// and port are served here.
		if (get && backgroundImages().contains(url() + path)) {
			return new Reply(200, "image/png", placeholderPng(), Map.of());
		}
		// Methods other than GET and POST get no prefix, so they never match a case and end in
		// 404.
		switch ((post ? "POST " : get ? "GET " : "") + path) {
			case "POST api/login":
				return login(json(body));
			case "POST api/reset-password":
				return resetPassword(json(body));
			case "POST api/accounts":
				return createAccount(json(body));
			case "GET api/me":
				return me == null ? error(401, "not signed in") : ok(meJson(me));
			case "POST api/facebook-friends":
				return facebookFriends(json(body));
			case "GET api/about":
				return new Reply(200, "text/html; charset=utf-8",
						"<html><head><title>Om Fotbollskampen</title></head><body>" + aboutText + "</body></html>");
			case "GET api/config":
				// Every URL in the config points back at this server, so the app fetches the
				// databases and statistics from it too.
				return ok(JSON.createObjectNode().put("trivia_db_url", url() + "db/trivia.db")
						.put("leaderboard_db_url", url() + "db/lb.db").put("statistics_url", url() + "stats/user/")
						.put("team_statistics_url", url() + "stats/team/").put("push_registration_url", url() + "push/register/"));
			case "GET db/trivia.db":
				return database("questions", etag, "CREATE TABLE questions (id INTEGER PRIMARY KEY, question TEXT, right_answer TEXT,"
						+ " wrong_answer1 TEXT, wrong_answer2 TEXT, wrong_answer3 TEXT)", triviaRows());
			case "GET db/lb.db":
				return database("stats", etag, "CREATE TABLE stats (user_id INTEGER, display_name TEXT, avatar TEXT,"
						+ " w_scores INTEGER, m_scores INTEGER, y_scores INTEGER)", leaderboardRows());
			case "POST push/register":
				return pushRegister(json(body));
			case "GET api/levels":
				return ok(levelsJson());
			case "GET api/teams":
				return ok(teamsJson());
			case "GET api/games":
				return me == null ? error(401, "not signed in") : ok(gamesJson(me));
			case "POST api/games/clear-ended":
				return me == null ? error(401, "not signed in") : clearEnded(me);
			case "POST api/questions":
				return me == null ? error(401, "not signed in") : newQuestion(json(body));
			default:
				return error(404, "not found: " + path);
		}
	}

	// ---- accounts ----

	private Reply login(JsonNode in) {
		Account a = null;
		// The presence of access_token selects the Facebook path, which needs provider "facebook"
		// and a token known from addFacebookToken. Otherwise the user name or email is matched
		// ignoring case, and the password must match exactly.
		if (in.has("access_token")) {
			String facebookId = facebookTokens.get(text(in, "access_token"));
			if ("facebook".equals(text(in, "provider")) && facebookId != null) {
				a = accounts.values().stream().filter(x -> facebookId.equals(x.facebookId)).findFirst().orElse(null);
			}
		} else {
			Account found = find(text(in, "username"));
			// An account with a null password can only log in through Facebook.
			if (found != null && found.password != null && found.password.equals(text(in, "password"))) {
				a = found;
			}
		}
		if (a == null) {
			return error(401, "wrong user name or password");
		}
		return tokenReply(200, a);
	}

	private Reply resetPassword(JsonNode in) {
		String who = text(in, "username_or_email");
		if (who.isEmpty() || find(who) == null) {
			return error(404, "no such user");
		}
		// Records the name or email as it was sent, for passwordResets() to read back. The empty
		// 202 body goes out with no body at all.
		passwordResets.add(who);
		return new Reply(202, TEXT, "");
	}

	private Reply createAccount(JsonNode in) {
		// The user name and email are trimmed, but the password is not, so spaces count as part of
		// it.
		String username = text(in, "username").trim(), email = text(in, "email").trim(), password = text(in, "password");
		if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
			return error(400, "username, email and password are required");
		}
		// Each account is checked for its user name before its email, so the first account in
		// insertion order that conflicts decides the message.
		for (Account a : accounts.values()) {
			if (username.equalsIgnoreCase(a.username)) {
				return error(400, "the username is taken");
			}
			if (email.equalsIgnoreCase(a.email)) {
				return error(400, "the email is taken");
			}
		}
		// The new id is one above the highest id in use; for example, ids 1, 2 and 3 give 4, and
		// no accounts gives 1. The display name starts as the user name.
		int id = accounts.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
		return tokenReply(201, addAccount(id, username, email, password, username));
	}

	private Reply tokenReply(int code, Account a) {
		// The token goes out as a JSON object, but with the text/plain type.
		return new Reply(code, TEXT, JSON.createObjectNode().put("token", signIn(a.id)).toString());
	}

	private Account find(String usernameOrEmail) {
		return accounts.values().stream().filter(a -> usernameOrEmail.equalsIgnoreCase(a.username)
				|| usernameOrEmail.equalsIgnoreCase(a.email)).findFirst().orElse(null);
	}

	private Account signedIn(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// The "token " prefix is case-sensitive, and the rest is trimmed before the lookup.
		if (auth == null || !auth.startsWith("token ")) {
			return null;
		}
		Integer id = tokens.get(auth.substring("token ".length()).trim());
		return id == null ? null : accounts.get(id);
	}

	private ObjectNode meJson(Account a) {
		ObjectNode o = JSON.createObjectNode().put("id", a.id).put("username", a.username).put("display_name", a.displayName)
				.put("email", a.email).put("avatar", a.avatar).put("team", a.team).put("is_premium", a.premium);
		ArrayNode bg = o.putArray("backgrounds");
		for (Background b : a.backgrounds) {
			bg.addObject().put("id", b.id()).put("image", b.image());
		}
		return o;
	}

	private ObjectNode playerJson(Account a) {
		return JSON.createObjectNode().put("id", a.id).put("display_name", a.displayName).put("avatar", a.avatar)
				.put("badge_image_name", a.premium ? "PremiumLevel" + premiumLevel(a) : null);
	}

	/** The highest level reached with the account's all-time score, kept within 1..3. */
	private int premiumLevel(Account a) {
		// The highest level number whose minimum is within the all-time score, or 1 when no level
		// is reached, kept within 1 to 3. With levels at 0, 100 and 500 points, a score of 260
		// gives 2, so the badge is "PremiumLevel2".
		int reached = levels.stream().filter(l -> a.foreverScore >= l.minimumPoints()).mapToInt(Level::level).max().orElse(1);
		return Math.max(1, Math.min(3, reached));
	}

	private Reply facebookFriends(JsonNode in) {
		Set<String> ids = new HashSet<>();
		// A missing "friends" field gives a missing node, whose forEach visits nothing, so the
		// results are empty.
		in.path("friends").forEach(f -> ids.add(f.asText()));
		ObjectNode o = JSON.createObjectNode();
		ArrayNode results = o.putArray("results");
		accounts.values().stream().filter(a -> a.facebookId != null && ids.contains(a.facebookId)).forEach(a -> results.add(playerJson(a)));
		return ok(o);
	}

	private Reply pushRegister(JsonNode in) {
		Map<String, Object> reg = new LinkedHashMap<>();
		reg.put("registration_id", text(in, "registration_id"));
		reg.put("platform", text(in, "platform"));
		reg.put("token", text(in, "token"));
		// Looks the registration id up in the token map, so "account" is set only when that id
		// equals a sign-in token. Otherwise it is null.
		reg.put("account", tokens.get(text(in, "registration_id")));
		pushRegistrations.add(reg);
		return new Reply(201, null, (String) null);
	}

	// ---- levels, teams, statistics ----

	private ArrayNode levelsJson() {
		ArrayNode a = JSON.createArrayNode();
		for (Level l : levels) {
			a.addObject().put("id", l.id()).put("level", l.level()).put("name", l.name()).put("minimum_points_needed", l.minimumPoints());
		}
		return a;
	}

	private ArrayNode teamsJson() {
		ArrayNode a = JSON.createArrayNode();
		for (Team t : teams.values()) {
			a.addObject().put("id", t.id()).put("name", t.name()).putObject("selected_background")
					.put("id", t.background().id()).put("image", t.background().image());
		}
		return a;
	}

	private List<Row> accountRows() {
		return accounts.values().stream()
				.map(a -> new Row(a.id, a.displayName, new int[] {a.foreverScore, a.weekScore, a.monthScore, a.seasonScore})).toList();
	}

	private List<Row> teamRows() {
		List<Row> rows = new ArrayList<>();
		for (Team t : teams.values()) {
			int[] s = new int[4];
			for (Row r : accountRows()) {
				// The loop condition fails at once for an account outside team t, so only the
				// team's own members add their four scores. For example, two members with all-time
				// 640 and 260 give 900.
				for (int i = 0; i < 4 && accounts.get(r.id()).team == t.id(); i++) {
					s[i] += r.scores()[i];
				}
			}
			rows.add(new Row(t.id(), t.name(), s));
		}
		return rows;
	}

	/** Scores of the row with the id, and per period the rows ranked around it. */
	private Reply statistics(List<Row> rows, String idText, boolean user) {
		// Compares the decimal form of each id with the path text, so "01" does not match id 1.
		Row me = rows.stream().filter(r -> String.valueOf(r.id()).equals(idText)).findFirst().orElse(null);
		if (me == null) {
			return error(404, "not found");
		}
		ObjectNode o = JSON.createObjectNode().put("display_name", me.name());
		if (user) {
			o.put("avatar", accounts.get(me.id()).avatar);
		}
		o.putObject("forever").put("scores", me.scores()[0]);
		for (int p = 1; p <= 3; p++) {
			int period = p;
			ObjectNode s = o.putObject(PERIODS[p - 1]).put("scores", me.scores()[p]);
			ArrayNode roundMe = s.putArray("round_me");
			// Only rows with a score above 0 in the period are ranked, highest first, with ties
			// broken by the lower id.
			List<Row> ranked = rows.stream().filter(r -> r.scores()[period] > 0)
					.sorted(Comparator.comparingInt((Row r) -> -r.scores()[period]).thenComparingInt(Row::id)).toList();
			// indexOf finds me because me is the same Row object taken from rows; records compare
			// their int[] field by reference, not by content.
			int i = ranked.indexOf(me);
			// Lists the row ranked just above, the row itself and the row just below, each with
			// its 1-based rank. With week scores 40, 25 and 0, id 2 gets ranks 1 and 2. A score of
			// 0 gives index -1, and i >= 0 then leaves round_me empty.
			for (int j = Math.max(0, i - 1); i >= 0 && j <= Math.min(ranked.size() - 1, i + 1); j++) {
				Row r = ranked.get(j);
				roundMe.addObject().put("user_id", r.id()).put("displayname", r.name()).put("scores", r.scores()[period]).put("rank", j + 1);
			}
		}
		return ok(o);
	}

	// ---- databases ----

	private List<Object[]> triviaRows() {
		return questions.stream().map(q -> new Object[] {q.id(), q.question(), q.right(), q.wrong1(), q.wrong2(), q.wrong3()}).toList();
	}

	private List<Object[]> leaderboardRows() {
		return accounts.values().stream()
				.map(a -> new Object[] {a.id, a.displayName, a.avatar, a.weekScore, a.monthScore, a.seasonScore}).toList();
	}

	/** The SQLite file of the rows, rebuilt only when they changed; 304 when If-None-Match matches. */
	private Reply database(String table, String ifNoneMatch, String create, List<Object[]> rows) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		// The hash covers the CREATE statement and every row, so any change in questions, names,
		// avatars or scores gives a new ETag.
		sha.update(JSON.writeValueAsBytes(List.of(create, rows)));
		StringBuilder hex = new StringBuilder("\"");
		for (byte b : sha.digest()) {
			hex.append(String.format("%02x", b));
		}
		String etag = hex.append('"').toString();
		// Only an exact match with the single quoted ETag counts; a list of tags or a weak tag
		// never matches.
		if (etag.equals(ifNoneMatch)) {
			return new Reply(304, null, null, Map.of("ETag", etag));
		}
		if (!etag.equals(dbEtags.get(table))) {
			dbBytes.put(table, buildDatabase(table, create, rows));
			dbEtags.put(table, etag);
		}
		return new Reply(200, "application/octet-stream", dbBytes.get(table), Map.of("ETag", etag));
	}

	private static byte[] buildDatabase(String table, String create, List<Object[]> rows) throws Exception {
		Path file = Files.createTempFile("gameserver-" + table, ".db");
		try {
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file)) {
				// With auto-commit off, all inserts go into one transaction, committed once.
				c.setAutoCommit(false);
				try (Statement s = c.createStatement()) {
					s.execute(create);
				}
				// Counts one column per comma-separated piece of the CREATE statement, so it must
				// have no commas except between columns. The six-column statements give
				// "?,?,?,?,?,?".
				int columns = create.split(",").length;
				String insert = "INSERT INTO " + table + " VALUES (" + "?,".repeat(columns - 1) + "?)";
				try (PreparedStatement ps = c.prepareStatement(insert)) {
					for (Object[] row : rows) {
						for (int i = 0; i < row.length; i++) {
							ps.setObject(i + 1, row[i]);
						}
						ps.executeUpdate();
					}
				}
				c.commit();
			}
			// The file is read only after the try-with-resources has closed the connection, so
			// everything is on disk by then. DriverManager needs a driver for jdbc:sqlite: URLs on
			// the class path.
			return Files.readAllBytes(file);
		} finally {
			// The temporary file is deleted even when building fails.
			Files.deleteIfExists(file);
		}
	}

	// ---- games and questions ----

	private ObjectNode gamesJson(Account me) {
		ObjectNode o = JSON.createObjectNode();
		ArrayNode results = o.putArray("results");
		games.values().stream()
				.filter(g -> (g.player1 == me.id || g.player2 == me.id) && !g.hiddenFor.contains(me.id))
				.sorted(Comparator.comparingLong((Game g) -> -g.updated).thenComparingInt(g -> -g.id))
				.forEach(g -> results.add(sessionJson(g, me.id)));
		return o;
	}

	/** A game as the viewer sees it. */
	private ObjectNode sessionJson(Game g, int viewer) {
		String context, state;
		if (g.over()) {
			context = "ENDED";
			// A declined game shows "declined" even when a walkover is also set.
			state = g.declined ? "declined" : g.walkover != 0 ? "walkover" : "ended";
		} else if (g.state == Game.State.CHALLENGE) {
			context = viewer == g.player2 ? "CHALLENGE" : "WAITING";
			state = "challenge";
		} else {
			context = g.turn == viewer ? "YOU" : "OPPONENT";
			// player2 of 0 means the random opponent has not been found yet.
			state = g.player2 == 0 ? "opponent for players" : "active";
		}
		int opponent = viewer == g.player1 ? g.player2 : g.player1;
		int most = Math.max(g.rounds(g.player1), g.rounds(g.player2));
		int least = Math.min(g.rounds(g.player1), g.rounds(g.player2));
		// A running game has a round under way beyond the one both players finished.
		int started = g.state == Game.State.RUNNING && !g.over() ? Math.max(most, least + 1) : most;
		ObjectNode o = JSON.createObjectNode().put("id", g.id).put("state_context", context).put("state", state);
		ArrayNode rounds = o.putArray("generated_rounds");
		for (int i = 1; i <= started; i++) {
			rounds.addObject().put("number", i);
		}
		// The result is the viewer's right answers minus the opponent's, and only once the game is
		// over. For example, 1 right against 2 gives -1 to that viewer and +1 to the other.
		o.put("updated", g.updated).put("result", g.over() ? g.right(viewer) - g.right(opponent) : 0)
				.put("unread_comments", g.unreadComments);
		ArrayNode players = o.putArray("players");
		for (int id : new int[] {g.player1, g.player2}) {
			Account a = accounts.get(id);
			if (a == null) {
				// Ids without an account are left out, so a game still waiting for a random
				// opponent lists one player.
				continue;
			}
			// State is 3 for the player who walked over and 1 for everyone else; status is 2 for
			// player2 of a declined challenge and 1 otherwise.
			ObjectNode p = players.addObject().put("id", id).put("state", g.walkover == id ? 3 : 1)
					.put("status", g.declined && id == g.player2 ? 2 : 1);
			ArrayNode guesses = p.putArray("guesses");
			for (List<Boolean> round : g.guesses.getOrDefault(id, List.of())) {
				ArrayNode r = guesses.addArray();
				round.forEach(c -> r.addObject().put("correct", c));
			}
			p.set("player", playerJson(a));
		}
		return o;
	}

	private Reply clearEnded(Account me) {
		for (Game g : games.values()) {
			// Only games that are over are hidden, and only for this player.
			if (g.over() && (g.player1 == me.id || g.player2 == me.id)) {
				g.hiddenFor.add(me.id);
			}
		}
		return new Reply(204, null, (String) null);
	}

	private Reply newQuestion(JsonNode in) {
		JsonNode wrong = in.path("wrong_answers");
		List<String> texts = new ArrayList<>(List.of(text(in, "question").trim(), text(in, "right_answer").trim()));
		// A JSON null becomes an empty text, which the check below rejects. A missing
		// wrong_answers field visits nothing here and fails isArray.
		wrong.forEach(w -> texts.add(w.isNull() ? "" : w.asText().trim()));
		if (!wrong.isArray() || wrong.size() != 3 || texts.contains("")) {
			return error(400, "a question, a right answer and three wrong answers are required");
		}
		Question q = addQuestion(texts.get(0), texts.get(1), texts.get(2), texts.get(3), texts.get(4));
		ObjectNode o = JSON.createObjectNode().put("id", q.id()).put("question", q.question()).put("right_answer", q.right());
		o.putArray("wrong_answers").add(q.wrong1()).add(q.wrong2()).add(q.wrong3());
		// Unlike ok, this sends the JSON with the text/plain type.
		return new Reply(201, TEXT, o.toString());
	}

	// ---- background images ----

	/** The background image URLs that the teams and accounts name. */
	private Set<String> backgroundImages() {
		Set<String> urls = new HashSet<>();
		// Rebuilt on every GET, so backgrounds added to accounts or teams while the server runs
		// are served at once.
		teams.values().forEach(t -> urls.add(t.background().image()));
		accounts.values().forEach(a -> a.backgrounds.forEach(b -> urls.add(b.image())));
		return urls;
	}

	/** A plain placeholder for every background image: 64x96 of one solid green. */
	private static byte[] placeholderPng() throws IOException {
		BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[64 * 96];
		Arrays.fill(pixels, 0x2E7D32);
		// The scan size of 64 equals the width, so the pixel array fills the image row by row.
		image.setRGB(0, 0, 64, 96, pixels, 0, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- helpers ----

	private static JsonNode json(byte[] body) throws IOException {
		// An empty body becomes an empty object, so the handlers read every missing field as ""
		// through text.
		JsonNode n = body.length == 0 ? null : JSON.readTree(body);
		return n == null ? JSON.createObjectNode() : n;
	}

	private static String text(JsonNode in, String field) {
		JsonNode v = in.get(field);
		// A missing field or a JSON null gives "", so handlers never get null and check isEmpty
		// instead.
		return v == null || v.isNull() ? "" : v.asText();
	}

	private static Reply ok(JsonNode n) {
		return new Reply(200, APP_JSON, n.toString());
	}

	private static Reply error(int code, String message) {
		return new Reply(code, TEXT, JSON.createObjectNode().put("error", message).toString());
	}

	/** Compares dotted versions number by number; a missing version is the lowest. */
	static int compareVersions(String a, String b) {
		// b must not be null; route only calls this when minimumVersion is set.
		if (a == null || a.isBlank()) {
			return -1;
		}
		// Splits on runs of non-digits, so "2.10" beats "2.9" and "1.2-beta" equals "1.2". Missing
		// parts count as 0, so "1.2" equals "1.2.0". A digit run too long for a long throws
		// NumberFormatException, which exchange turns into 500.
		String[] x = a.trim().split("\\D+"), y = b.trim().split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	// ---- demo ----

	public static void main(String[] args) throws Exception {
		// The first argument is the port, 8000 by default.
		GameServer s = new GameServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
		String u = s.url();
		s.addLevel(1, 1, "Nybörjare", 0);
		s.addLevel(2, 2, "Lagspelare", 100);
		s.addLevel(3, 3, "Legend", 500);
		s.addTeam(1, "AIK", 1, u + "media/backgrounds/aik.png");
		s.addTeam(2, "Hammarby", 2, u + "media/backgrounds/hammarby.png");
		Account anna = s.addAccount(1, "anna", "anna@example.com", "anna123", "Anna A").scores(40, 120, 300, 640);
		anna.team = 1;
		anna.facebookId = "100001";
		anna.backgrounds.add(new Background(1, u + "media/backgrounds/aik.png"));
		s.addFacebookToken("demo-facebook-token", "100001");
		Account bengt = s.addAccount(2, "bengt", "bengt@example.com", "bengt123", "Bengt B").scores(25, 90, 210, 260);
		bengt.team = 1;
		Account cecilia = s.addAccount(3, "cecilia", "cecilia@example.com", "cecilia123", "Cecilia C").scores(0, 60, 150, 180);
		cecilia.team = 2;
		s.addQuestion("Vilket land vann fotbolls-VM 1958?", "Brasilien", "Sverige", "Frankrike", "Västtyskland");
		s.addQuestion("Hur många spelare har ett lag på planen?", "11", "10", "12", "9");
		s.addQuestion("Vilken klubb spelar på Friends Arena?", "AIK", "Djurgården", "Hammarby", "IFK Göteborg");
		s.addQuestion("Vem kallas Zlatan?", "Zlatan Ibrahimović", "Henrik Larsson", "Tomas Brolin", "Kennet Andersson");
		long now = System.currentTimeMillis() / 1000;
		// Leaves player 1 a round ahead with turn set to player 2, so account 1 sees OPPONENT and
		// two generated rounds.
		Game g1 = s.addGame(1, 1, 2).round(1, true, false, true).round(2, true, true, false).round(1, true, true, true);
		g1.turn = 2;
		g1.updated = now - 600;
		g1.unreadComments = 1;
		Game g2 = s.addGame(2, 3, 1).round(3, true, false, false).round(1, true, true, false);
		g2.state = Game.State.ENDED;
		g2.updated = now - 86400;
		Game g3 = s.addGame(3, 3, 1).round(3, true, true, false);
		g3.state = Game.State.CHALLENGE;
		g3.updated = now - 120;
		// player2 of 0 makes this game show as waiting for a random opponent.
		Game g4 = s.addGame(4, 1, 0).round(1, false, true, true);
		g4.updated = now - 3600;
		System.out.println("Game server stand-in running at " + u);
		System.out.println("Demo logins (user name or e-mail / password): anna / anna123,"
				+ " bengt / bengt123, cecilia / cecilia123");
		System.out.println("Facebook log-in: access_token demo-facebook-token, provider facebook (anna)");
		// Blocks the main thread for good, so the demo runs until the process is stopped.
		Thread.currentThread().join();
	}
}
