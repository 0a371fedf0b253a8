package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's configuration: where the databases, statistics and push registration live.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Config {

	private String trivia_db_url;
	private String leaderboard_db_url;
	private String statistics_url;
	private String team_statistics_url;
	private String push_registration_url;

	public String getTrivia_db_url() {
		return trivia_db_url;
	}

	public String getLeaderboard_db_url() {
		return leaderboard_db_url;
	}

	public String getStatistics_url() {
		return statistics_url;
	}

	public String getTeam_statistics_url() {
		return team_statistics_url;
	}

	public String getPush_registration_url() {
		return push_registration_url;
	}
}
