package se.norsaria.fotbollskampen.Objects;

/**
 * One leaderboard row from lb.db, with the player's scores for the week, month and season.
 */
public class Stats {

	private int user_id;
	private String display_name;
	private int w_scores;
	private int m_scores;
	private int y_scores;

	public Stats(int user_id, String display_name, int w_scores, int m_scores, int y_scores) {
		this.user_id = user_id;
		this.display_name = display_name;
		this.w_scores = w_scores;
		this.m_scores = m_scores;
		this.y_scores = y_scores;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public int getW_scores() {
		return w_scores;
	}

	public int getM_scores() {
		return m_scores;
	}

	public int getY_scores() {
		return y_scores;
	}
}
