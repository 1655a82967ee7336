/*
 * Static helpers that fetch round and match texts by key from LanguageManager. The seed texts join
 * the key text and the seed's symbol with a space: the symbol comes first for the start and win
 * texts and last for the turn text.
 */
package app.gomoku.ai;

import app.locale.LanguageManager;

import com.veldenix.shared.multiplayer.data.Seed;

/**
 * Round and match texts shown by the game logics, from the language bundle; a seed is shown by its
 * symbol (X or O).
 */
public final class GameMessages {
    public static String yourTurnText() {
        return LanguageManager.getText("your_turn");
    }

    public static String opponentTurnText() {
        return LanguageManager.getText("opponent_turn");
    }

    public static String turnText(Seed seed) {
        // For a seed with symbol X this gives the "turn_of" text, a space, then X.
        return LanguageManager.combineText(LanguageManager.getText("turn_of"), " ", String.valueOf(seed.symbol));
    }

    public static String startText(Seed seed) {
        return LanguageManager.combineText(String.valueOf(seed.symbol), " ", LanguageManager.getText("starts_round"));
    }

    public static String winnerText(Seed seed) {
        return LanguageManager.combineText(String.valueOf(seed.symbol), " ", LanguageManager.getText("wins_round"));
    }

    public static String drawText() {
        return LanguageManager.getText("draw");
    }

    public static String wonText() {
        return LanguageManager.getText("you_won");
    }

    public static String lostText() {
        return LanguageManager.getText("you_lost");
    }

    public static String timeoutText(boolean isMine) {
        // isMine chooses between the user's and the opponent's timeout key.
        return LanguageManager.getText(isMine ? "your_time_is_up" : "opponent_time_is_up");
    }
}
