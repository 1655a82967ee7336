/*
 * Tracks the player's rank on a fixed ladder of six ranks and reports the matching game-service
 * achievements. A single shared instance holds the current rank, a flag raised by any unlock, and
 * the map from achievement keys to service ids. The rank is loaded from saved settings or from
 * server data. unlockAchievementsIfAvailable then checks only the step above the current rank
 * against PlayerData. Every unlock or grant sets the rank and reports the achievement and an
 * analytics event through ServiceManager, and the Student and Conqueror unlocks also record the
 * newly opened board in Settings.
 */
package app.progress;

import app.locale.LanguageManager;
import app.locale.Settings;

import com.badlogic.gdx.Gdx;

import java.util.Map;

import app.multiplayer2.PlayerData;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;

import app.consent.ProfileScene;

import app.events.AnalyticsEvent;

import app.board.BoardSize;

public class AchievementManager {

  /**
   * Created eagerly, so getInstance never returns null.
   */
  private static AchievementManager instance = new AchievementManager();

  /**
   * Starts at SPIRIT but becomes null when loadRankFromSettings gets null or empty text, so the
   * methods here check for null before using it.
   */
  public Rank rank = Rank.SPIRIT;
  /**
   * Raised by every unlock and grant, and lowered only through setAchievementUnlocked, so a caller
   * can react to an unlock and then reset it.
   */
  private boolean achievementUnlocked;
  /**
   * Keys such as achievementMaster map to service ids. Stays null until setAchievementIds runs.
   */
  private Map<String, String> achievementIds;

  public static AchievementManager getInstance() {
    return instance;
  }

  /**
   * Reached only from the MASTER case of unlockAchievementsIfAvailable.
   */
  private void unlockGrandMaster() {
    if (PlayerData.getInstance().getNonEasyWins() >= 100) {
      Gdx.app.log("xo", "Achievement UNLOCKED = GRAND MASTER");

      rank = Rank.GRAND_MASTER;
      ServiceManager.getInstance().serviceApi.unlockAchievement(getInstance().getAchievementId("achievementGrandMaster"));
      achievementUnlocked = true;
      ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.AWARD_GRAND_MASTER);
    }
  }

  private void unlockMaster() {
    // Needs ten wins per board size in total, and then total steps 10 on every board that has
    // stats.
    if (PlayerData.getInstance().getTotalWins() >= 10 * BoardSize.count()) {
      // Example: with two stats entries at 12 and 9 steps, the loop stops at the second entry and
      // done is false. With no entries at all, done stays true.
      boolean done = true;
      for (final PlayerStats ps : PlayerData.getInstance().statsByKey.values()) {
        if (ps.totalSteps < 10) {
          done = false;
          break;
        }
      }

      if (done) {
        Gdx.app.log("xo", "Achievement UNLOCKED = MASTER");

        rank = Rank.MASTER;
        ServiceManager.getInstance().serviceApi.unlockAchievement(getInstance().getAchievementId("achievementMaster"));
        achievementUnlocked = true;
        ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.AWARD_MASTER);
      }
    }
  }

  /**
   * Reached only from the CONQUEROR case; it needs a run of at least five games without a loss.
   */
  private void unlockStrategian() {
    if (PlayerData.getInstance().getZeroLossSequence() >= 5) {
      Gdx.app.log("xo", "Achievement UNLOCKED = STRATEGIAN");

      rank = Rank.STRATEGIAN;
      ServiceManager.getInstance().serviceApi.unlockAchievement(getInstance().getAchievementId("achievementStrategian"));
      achievementUnlocked = true;
      ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.AWARD_STRATEGIAN);
    }
  }

  /**
   * Wins on 9x9 are measured against the required wins of 10x10, the board this rank opens.
   */
  private void unlockConqueror() {
    BoardSize cur = BoardSize.BOARD_9x9;
    int curMaxWon = PlayerData.getInstance().getWinsOnBoard(cur);
    if (curMaxWon >= BoardSize.BOARD_10x10.getRequiredWins()) {
      final BoardSize newBoardSize = BoardSize.BOARD_10x10;
      Gdx.app.log("xo", "Achievement UNLOCKED = CONQUEROR");

      rank = Rank.CONQUEROR;
      ServiceManager.getInstance().serviceApi.unlockAchievement(getInstance().getAchievementId("achievementConqueror"));
      achievementUnlocked = true;
      ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.AWARD_CONQUEROR);

      // Records 10x10, which is also what getBoardSize returns for CONQUEROR and above.
      Settings.getInstance().setLastUnlockedBoardOnRank(newBoardSize);
    }
  }

  private void unlockStudent() {
    BoardSize cur = BoardSize.BOARD_3x3;
    int curMaxWon = PlayerData.getInstance().getWinsOnBoard(cur);
    // Wins on 3x3 are measured against the required wins of 7x7, the board that STUDENT maps to in
    // getBoardSize.
    if (curMaxWon >= BoardSize.BOARD_7x7.getRequiredWins()) {
      final BoardSize newBoardSize = BoardSize.BOARD_7x7;
      Gdx.app.log("xo", "Achievement UNLOCKED = STUDENT");

      rank = Rank.STUDENT;
      ServiceManager.getInstance().serviceApi.unlockAchievement(getInstance().getAchievementId("achievementStudent"));
      achievementUnlocked = true;
      ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.AWARD_STUDENT);

      Settings.getInstance().setLastUnlockedBoardOnRank(newBoardSize);
    }
  }

  /**
   * Returns an empty string before setAchievementIds runs, and null for a key that is absent from
   * the map.
   */
  public String getAchievementId(String key) {
    return achievementIds != null ? achievementIds.get(key) : "";
  }

  /**
   * Relies on declaration order. CONQUEROR, STRATEGIAN, MASTER and GRAND_MASTER give 10x10,
   * STUDENT gives 7x7, and SPIRIT or a null rank gives 3x3.
   */
  public BoardSize getBoardSize() {
    if (rank != null) {
      if (rank.ordinal() >= Rank.CONQUEROR.ordinal()) {
        return BoardSize.BOARD_10x10;
      }
      if (rank == Rank.STUDENT) {
        return BoardSize.BOARD_7x7;
      }
      return BoardSize.BOARD_3x3;
    }
    return BoardSize.BOARD_3x3;
  }

  public boolean isAchievementUnlocked() {
    return achievementUnlocked;
  }

  /**
   * Expects a constant name such as MASTER, not a service id, and Rank.valueOf throws
   * IllegalArgumentException for any other text. Null or empty text sets rank to null, which
   * defineRankIfNull later turns into SPIRIT.
   */
  public void loadRankFromSettings(String settingsRank) {
    rank = settingsRank != null && !settingsRank.isEmpty() ? Rank.valueOf(settingsRank) : null;
    Gdx.app.log("xo", "Achievement loadRankFromSettings, settingsRank = " + settingsRank);
  }

  public void onLoadCurrentServerRank(Map<String, Boolean> ranks) {
    Gdx.app.log("xo", "Achievement onLoadCurrentServerRank, currentRank = " + rank);

    // Keeps the highest-ordinal rank among entries whose value is true. Example: STUDENT true,
    // MASTER false and CONQUEROR true give CONQUEROR. An id that matches no rank becomes SPIRIT
    // and so never raises the result.
    if (ranks != null && ranks.size() > 0) {
      Rank currentRank = Rank.SPIRIT;

      for (Map.Entry<String, Boolean> kv : ranks.entrySet()) {
        if (kv.getValue().booleanValue()) {
          Rank _rank = Rank.fromId(kv.getKey());
          if (_rank.ordinal() > currentRank.ordinal()) {
            currentRank = _rank;
          }
        }
      }

      // Replaces the local rank with the server's answer, even when the local rank was higher.
      rank = currentRank;

      Gdx.app.log("xo", "Achievement onLoadCurrentServerRank DEFINED currentRank = " + currentRank);

      // The refresh is skipped when getProfileScene returns null.
      ProfileScene profileScene = ScreenManager.getInstance().getProfileScene();
      if (profileScene != null) {
        profileScene.refreshRank();
      }

    } else {
      // A null or empty map resets the rank to SPIRIT.
      rank = Rank.SPIRIT;
    }

    // Runs on both branches and only after the rank is settled.
    Settings.getInstance().defineLastUnlockedBoard();
  }

  public void defineRankIfNull() {
    Gdx.app.log("xo", "Achievement defineRankIfNull");
    if (rank == null) {
      rank = Rank.SPIRIT;
    }
  }

  public void setAchievementIds(Map<String, String> achievementIds) {
    this.achievementIds = achievementIds;
  }

  public void setAchievementUnlocked(boolean achievementUnlocked) {
    this.achievementUnlocked = achievementUnlocked;
  }

  /**
   * Each case tries only the next rank, so one call climbs at most one step. Example: from SPIRIT
   * with enough wins for both STUDENT and CONQUEROR, the first call reaches STUDENT and a second
   * call reaches CONQUEROR. GRAND_MASTER has no case, and a null rank does nothing.
   */
  public void unlockAchievementsIfAvailable() {
    Gdx.app.log("xo", "Achievement unlockAchievementsIfAvailable");

    if (rank != null) {
      switch (rank) {
        case SPIRIT:
          unlockStudent();
          break;
        case STUDENT:
          unlockConqueror();
          break;
        case CONQUEROR:
          unlockStrategian();
          break;
        case STRATEGIAN:
          unlockMaster();
          break;
        case MASTER:
          unlockGrandMaster();
          break;
      }
    }
  }

  /**
   * Sets the rank with no threshold or order check. Unlike unlockConqueror, it leaves the last
   * unlocked board in Settings unchanged.
   */
  public void grantConqueror() {
    rank = Rank.CONQUEROR;
    ServiceManager.getInstance().serviceApi.unlockAchievement(getInstance().getAchievementId("achievementConqueror"));
    achievementUnlocked = true;
    ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.AWARD_CONQUEROR);
  }

  public void promoteToConqueror() {
    // Never lowers the rank: at CONQUEROR or higher it returns at once.
    if (rank != null && rank.ordinal() >= Rank.CONQUEROR.ordinal()) {
      return;
    }

    // From null or SPIRIT, the skipped Student achievement is reported too, but without its
    // analytics event. From STUDENT that achievement is already held.
    if (rank == null || rank == Rank.SPIRIT) {
      ServiceManager.getInstance().serviceApi.unlockAchievement(getInstance().getAchievementId("achievementStudent"));
    }

    grantConqueror();
  }

  /**
   * Has no check either, so calling it at a higher rank sets the rank back to STUDENT.
   */
  public void grantStudent() {
    rank = Rank.STUDENT;
    ServiceManager.getInstance().serviceApi.unlockAchievement(getInstance().getAchievementId("achievementStudent"));
    achievementUnlocked = true;
    ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.AWARD_STUDENT);
  }

  /**
   * Declaration order is the ladder. getBoardSize, onLoadCurrentServerRank, next and isGrandMaster
   * compare ordinals, so reordering or inserting constants changes their results.
   */
  public enum Rank {
    SPIRIT(""),
    STUDENT("CgkIoICdhucDEAIQAQ"),
    CONQUEROR("CgkIoICdhucDEAIQAg"),
    STRATEGIAN("CgkIoICdhucDEAIQAw"),
    MASTER("CgkIoICdhucDEAIQBA"),
    GRAND_MASTER("CgkIoICdhucDEAIQBQ");

    /**
     * The service id that fromId matches against server keys.
     */
    private String rankId;

    Rank(String id) {
      this.rankId = id;
    }

    /**
     * Scans linearly and returns SPIRIT, never null, when no id matches.
     */
    public static Rank fromId(String rankId) {
      for (final Rank p : values()) {
        if (p.getId().equals(rankId)) {
          return p;
        }
      }
      return SPIRIT;
    }

    /**
     * Any index past 5 wraps to 0, so GRAND_MASTER.next() is SPIRIT. The literal 5 assumes exactly
     * six constants.
     */
    public Rank next() {
      final int index = (ordinal() + 1);
      return values()[index > 5 ? 0 : index];
    }

    /**
     * For GRAND_MASTER, next() is SPIRIT, so no hint is shown.
     */
    public String getNextRankHint() {
      switch (next()) {
        case SPIRIT:
          return "";
        case STUDENT:
          return LanguageManager.getText("rank_todo_student");
        case CONQUEROR:
          return LanguageManager.getText("rank_todo_conqueror");
        case STRATEGIAN:
          return LanguageManager.getText("rank_todo_strategian");
        case MASTER:
          return LanguageManager.getText("rank_todo_master");
        case GRAND_MASTER:
          return LanguageManager.getText("rank_todo_grand_master");
        default:
          return "";
      }
    }

    public String getTitle() {
      switch (this) {
        case SPIRIT:
          return LanguageManager.getText("rank_spirit");
        case STUDENT:
          return LanguageManager.getText("rank_student");
        case CONQUEROR:
          return LanguageManager.getText("rank_conqueror");
        case STRATEGIAN:
          return LanguageManager.getText("rank_strategian");
        case MASTER:
          return LanguageManager.getText("rank_master");
        case GRAND_MASTER:
          return LanguageManager.getText("rank_grand_master");
        default:
          return LanguageManager.getText("rank_spirit");
      }
    }

    public String getId() {
      return rankId;
    }

    /**
     * Ordinal 5 is GRAND_MASTER, the last constant.
     */
    public boolean isGrandMaster() {
      return ordinal() == 5;
    }
  }
}
