// Stand-in for Play Games Services' Player (com.google.android.gms.games.Player): the signed-in player.
package app.games;

public final class GamePlayer {
    private final String displayName;

    GamePlayer(String displayName) { this.displayName = displayName; }

    public String getDisplayName() { return displayName; }
}
