package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A player's part in a game: state 3 is a walkover, status 2 a declined challenge; guesses holds
 * one list a round answered. player is the player as the local database keeps it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerServer {

	private int id;
	private int state;
	private int status;
	private ArrayList<ArrayList<Guess>> guesses = new ArrayList<ArrayList<Guess>>();
	private Player player;

	public int getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<ArrayList<Guess>> getGuesses() {
		return guesses;
	}

	public Player getPlayer() {
		return player;
	}
}
