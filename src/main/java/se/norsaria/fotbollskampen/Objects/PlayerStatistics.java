package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A player's score in one period, with the leaderboard rows around the player (round_me).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerStatistics {

	private int scores;
	private ArrayList<RoundMe> round_me;

	public int getScores() {
		return scores;
	}

	public ArrayList<RoundMe> getRound_me() {
		return round_me;
	}
}
