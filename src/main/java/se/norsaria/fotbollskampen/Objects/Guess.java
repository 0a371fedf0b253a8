package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One answer of a player in a round.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Guess {

	private boolean correct;

	public boolean isCorrect() {
		return correct;
	}
}
