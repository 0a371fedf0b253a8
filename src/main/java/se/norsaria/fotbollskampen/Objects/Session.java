package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A game between players as the server's games list gives it. state_context says whose move it
 * is (YOU, OPPONENT, CHALLENGE, WAITING or ENDED); result is positive for a win, negative for a
 * loss and 0 for a draw.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Session {

	private ArrayList<PlayerServer> players = new ArrayList<PlayerServer>();
	private String state_context;
	private String state;
	private ArrayList<Object> generated_rounds;
	private long updated;
	private int result;
	private int unread_comments;

	/**
	 * The player's right answers in all rounds.
	 */
	public int getScores(int playerId) {
		return getScores(playerId, Integer.MAX_VALUE);
	}

	/**
	 * The player's right answers in the first rounds rounds.
	 */
	public int getScores(int playerId, int rounds) {
		int score = 0;
		for (PlayerServer player : players) {
			if (player.getId() == playerId) {
				for (int round = 0; round < player.getGuesses().size() && round < rounds; round++) {
					for (Guess guess : player.getGuesses().get(round)) {
						if (guess.isCorrect()) {
							score++;
						}
					}
				}
			}
		}
		return score;
	}

	public ArrayList<PlayerServer> getPlayers() {
		return players;
	}

	public String getState_context() {
		return state_context;
	}

	public String getState() {
		return state;
	}

	public ArrayList<Object> getGenerated_rounds() {
		return generated_rounds;
	}

	public long getUpdated() {
		return updated;
	}

	public int getResult() {
		return result;
	}

	public int getUnread_comments() {
		return unread_comments;
	}
}
