package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One leaderboard row around the player in the statistics JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoundMe {

	private int user_id;
	private String displayname;
	private int scores;
	private int rank;

	public int getUser_id() {
		return user_id;
	}

	public String getDisplayname() {
		return displayname;
	}

	public int getScores() {
		return scores;
	}

	public int getRank() {
		return rank;
	}
}
