/*
 * Maps the current game settings to a leaderboard id and submits match results to the game
 * service. A single shared instance holds the id map, whose keys are built from board width, board
 * height and lowercased difficulty. Until setLeaderboardIds runs, the global lookup falls back to
 * a built-in id, while per-board lookups return null. submitScore turns a winner code into a
 * Result score and sends it under the id for the board and difficulty currently in Settings.
 */
package app.progress;

import app.locale.Settings;

import com.badlogic.gdx.Gdx;

import java.util.LinkedHashMap;
import java.util.Map;

import app.multiplayer2.ServiceManager;

import app.board.BoardSize;

public class LeaderboardManager {

  private static LeaderboardManager instance = new LeaderboardManager();

  private Map<String, String> leaderboardIds;

  public static LeaderboardManager getInstance() {
    return instance;
  }

  public void reset() {
  }

  public String getGlobalLeaderboardId() {
    return leaderboardIds != null ? leaderboardIds.get("leaderboard_global") : "CgkIoICdhucDEAIQBg";
  }

  public void setLeaderboardIds(LinkedHashMap xoLeaderboard) {
    // Keeps the passed map itself as the lookup table.
    this.leaderboardIds = xoLeaderboard;
  }

  public String getCurrentLeaderboardId() {
    String diff = Settings.getInstance().getDifficulty().toString();
    int boardSize = Settings.getInstance().getGameBoard().getWidth();
    int boardSize_ = Settings.getInstance().getGameBoard().getHeight();

    // Logs only when the log level is above zero, which is libGDX's LOG_NONE.
    if (Gdx.app.getLogLevel() != 0) Gdx.app.log("xo", "getLeaderboardId: boardSize = " + boardSize + "x" + boardSize_ + ", diff = " + diff);

    // Example: width 7, height 7 and difficulty text Hard give the key leaderboard_7_x_7_hard.
    return leaderboardIds != null ? leaderboardIds.get("leaderboard_" + boardSize + "_x_" + boardSize_ + "_" + diff.toLowerCase()) : null;
  }

  public String getLeaderboardIdFor(BoardSize bs, Settings.Difficulty level) {
    // Either BOARD_ALL or NONE routes the lookup to the global id.
    if (bs == BoardSize.BOARD_ALL || level == Settings.Difficulty.NONE) {
      return getGlobalLeaderboardId();
    }
    return leaderboardIds != null ? leaderboardIds.get("leaderboard_" + bs.getWidth() + "_x_" + bs.getHeight() + "_" + level.toString().toLowerCase()) : null;
  }

  /**
   * The score sent is 2 for a win, 1 for a tie and -1 for a loss.
   */
  public void submitScore(int winner) {
    Result result = null;

    if (winner == 0) { // tie
      result = Result.TIE;
    } else if (winner == 1) { // player wins
      result = Result.WIN;
    } else if (winner == 2) { // opponent wins
      result = Result.LOSS;
     }

    // Reads the board and difficulty from Settings at call time, so they must still describe the
    // finished game.
    ServiceManager.getInstance().serviceApi.submitScore(getCurrentLeaderboardId(), result.getScore());

    if (Gdx.app.getLogLevel() != 0) {
      final String board = Settings.getInstance().getGameBoard().toString();
      final String diff = Settings.getInstance().getDifficulty().toString();
      Gdx.app.log("xo", "LeaderboardScore set: board = " + board + ", diff = " + diff + ", boardId = " + getInstance().getCurrentLeaderboardId());
    }
  }

  public enum Result {
    WIN(2),
    TIE(1),
    LOSS(-1);

    private int score;

    Result(int score) {
      this.score = score;
    }

    public int getScore() {
      return score;
    }
  }
}
