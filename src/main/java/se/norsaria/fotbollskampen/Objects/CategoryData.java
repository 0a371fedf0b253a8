package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A player's statistics as the server's statistics JSON gives them: name, avatar and one part a
 * period.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryData {

	private int userId;
	private String display_name;
	private String avatar;
	private PlayerStatistics forever;
	private PlayerStatistics week;
	private PlayerStatistics month;
	private PlayerStatistics season;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public PlayerStatistics getForever() {
		return forever;
	}

	public PlayerStatistics getWeek() {
		return week;
	}

	public PlayerStatistics getMonth() {
		return month;
	}

	public PlayerStatistics getSeason() {
		return season;
	}
}
