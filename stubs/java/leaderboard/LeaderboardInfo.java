// Stand-in for Play Games Services' LeaderboardBuffer (the leaderboard's own data); nothing is read from it.
package leaderboard;

public final class LeaderboardInfo {
}
