package se.norsaria.fotbollskampen.Objects;

/**
 * A team row of the leaderboard; TableFragment keeps a field of this type.
 */
public class TeamLeaderboard {
}
