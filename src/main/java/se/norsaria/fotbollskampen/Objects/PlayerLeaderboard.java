package se.norsaria.fotbollskampen.Objects;

/**
 * A player row of the leaderboard; TableFragment keeps a field of this type.
 */
public class PlayerLeaderboard {
}
