/*
 * Tracks a player's results per board and difficulty, plus derived counters, and moves them to and
 * from storage. onLoad asks the service API for the saved map and reads the zero-loss streak from
 * preferences. onStatsLoaded installs the map, drops 5x5 and 6x6 entries and rebuilds per-board
 * wins, the non-easy win count and, if it is absent, the all-boards entry. Each finished game goes
 * through recordGameAsync to a one-thread executor, which updates the counters, the
 * board-and-difficulty entry and the all-boards entry, then calls the achievement and leaderboard
 * managers. onSave writes the map back and stores the streak, and the start, pause and resume
 * hooks keep the elapsed time each recorded game adds.
 */
package app.multiplayer2;

import app.locale.Settings;
import app.locale.UsernameUtil;

import app.progress.AchievementManager;
import app.progress.LeaderboardManager;
import app.progress.PlayerStats;

import com.veldenix.shared.sam.CallbackResult;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.board.BoardSize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerData {

	/**
	 * Created eagerly; the private constructor starts the single worker thread that
	 * recordGameAsync uses.
	 */
	public static PlayerData INSTANCE = new PlayerData();
	/**
	 * Keys are board + "-" + difficulty, and the all-boards entry uses BOARD_ALL with NONE.
	 * findStat and recomputeAggregates split keys on '-' and parse both halves with valueOf, so
	 * both halves must be enum constant names. Null until onStatsLoaded runs.
	 */
	public Map<String, PlayerStats> statsByKey;
	/**
	 * Board id to win count, rebuilt by recomputeAggregates and raised by one for each recorded
	 * win.
	 */
	public Map<Integer, Integer> winsPerBoard;
	private long playedTime;//in milliseconds
	private boolean loaded;
	public int totalWins = 0;
	private long sessionStartTime;
	private long sessionEndTime;

	/**
	 * Games in a row without a loss, counted only in MEDIUM or EXPERT difficulty or in ONLINE
	 * mode. Restored from preferences in onLoad and written back in onSave.
	 */
	private int zeroLossSequence = 0;
	private int nonEasyWins = 0;
	public ExecutorService executor;

	public void shutdownExecutor() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	public int getGamesPlayed(BoardSize boardSize, Settings.Difficulty difficulty2) {
		// Throws NullPointerException if called before stats load, since statsByKey is still null
		// then.
		PlayerStats stats = statsByKey.get(boardSize + "-" + difficulty2);
		// Reads games, which accumulateStat raises for every recorded game regardless of status.
		return stats != null ? stats.games : 0;
	}

	public int getZeroLossSequence() {
		return zeroLossSequence;
	}

	/**
	 * Scans every entry and parses its key instead of building the key string, returning the first
	 * match, or null when none matches. A key that does not split into two valid names makes the
	 * scan throw.
	 */
	public PlayerStats findStat(BoardSize b, Settings.Difficulty d) {
		Iterator<Map.Entry<String, PlayerStats>> it = statsByKey.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, PlayerStats> cursor = it.next();
			String[] keys = cursor.getKey().split("-");
			PlayerStats s = cursor.getValue();
			BoardSize sBoard = BoardSize.valueOf(keys[0]);
			Settings.Difficulty sDiff = Settings.Difficulty.valueOf(keys[1]);
			if (sBoard == b && sDiff == d) {
				return s;
			}
		}
		return null;
	}

	public int getTotalWins() {

		PlayerStats stat = statsByKey.get(BoardSize.BOARD_ALL + "-" + Settings.Difficulty.NONE);
		// Reads wins (status 1 results) of the all-boards aggregate.
		return stat != null ? stat.wins : 0;
	}

	public int getWinsOnBoard(BoardSize boardSize) {
		int total = 0;
		// Before stats load, winsPerBoard is null, so this returns 0. It also returns 0 for a
		// board with no games.
		if (winsPerBoard == null)
			return 0;
		Integer value = winsPerBoard.get(boardSize.getId());
		return value != null ? value : total;
	}

	public int getNonEasyWins() {
		return nonEasyWins;
	}

	/**
	 * One thread, so queued game results are applied one at a time in the order they were
	 * submitted.
	 */
	private PlayerData() {
		executor = Executors.newFixedThreadPool(1);
	}

	public static PlayerData getInstance() {
		return INSTANCE;
	}


	/**
	 * Rebuilds per-board counts from the loaded stats. Entries for 5x5 and 6x6 boards are removed
	 * first. If no all-boards aggregate exists, one is built from the other entries' wins,
	 * ties and losses only.
	 */
	private void recomputeAggregates() {
		winsPerBoard = new HashMap<>();
		boolean statExist = true;
		PlayerStats bStat = null;
		// statExist stays true when a saved all-boards entry exists. Otherwise bStat collects the
		// totals and is stored after the loop, not inside it, because the map is being iterated.
		if (!statsByKey.containsKey(BoardSize.BOARD_ALL + "-" + Settings.Difficulty.NONE)) {
			bStat = new PlayerStats();
			statExist = false;
		}
		// Runs before the loop so the removed 5x5 and 6x6 entries add nothing to the counters.
		clearExpertBoards();
		for (Map.Entry<String, PlayerStats> entry : statsByKey.entrySet()) {
			String[] keys = entry.getKey().split("-");
			PlayerStats stat = entry.getValue();
			BoardSize sBoard = BoardSize.valueOf(keys[0]);
			Settings.Difficulty sDiff = Settings.Difficulty.valueOf(keys[1]);

			// The all-boards entry is skipped so it is not added into itself or into per-board
			// wins.
			if (sBoard == BoardSize.BOARD_ALL) {
				continue;
			}
			// Every difficulty other than EASY counts, including NONE and ONLINE. Example: 3x3
			// EASY with 2 wins and 4x4 MEDIUM with 3 wins add 3 here, put 2 and 3 in winsPerBoard,
			// and give a new all-boards entry 5 wins.
			if (sDiff != Settings.Difficulty.EASY) {
				nonEasyWins += stat.wins;
			}
			if (!statExist) {
				bStat.wins += stat.wins;
				bStat.ties += stat.ties;
				bStat.losses += stat.losses;
			}

			recordBoardWins(sBoard, stat.wins);

		}
		if (!statExist) {
			statsByKey.put(BoardSize.BOARD_ALL + "-" + Settings.Difficulty.NONE, bStat);
		}
	}

	/**
	 * The leaderboard is reset, then stats are requested with onStatsLoaded as the callback, then
	 * the streak is read with 0 as its default.
	 */
	public void onLoad() {
		Gdx.app.log("xo", "Stats onLoad");
		LeaderboardManager.getInstance().reset();
		ServiceManager.getInstance().serviceApi.loadStats(this::onStatsLoaded);
		zeroLossSequence = Gdx.app.getPreferences("TicTacToe_Classic_Settings")
						.getInteger("sequenceZeroLossInMedExpOnline", 0);
	}

	/**
	 * A null result starts an empty map, so recording still works afterwards. Aggregates are
	 * rebuilt before ensureLastUnlockedBoard runs.
	 */
	private void onStatsLoaded(Map<String, PlayerStats> loaded) {
		if (loaded == null) {
			statsByKey = new HashMap<>();
		} else {
			statsByKey = loaded;
		}
		recomputeAggregates();
		Settings.getInstance().ensureLastUnlockedBoard();
	}

	/**
	 * The recording and the callback both run on the executor thread, not on the caller's thread.
	 */
	public void recordGameAsync(int status, int level, CallbackResult<Void> cb) {
		executor.execute(() -> {
			recordGameResult(status, level, cb);
		});
	}

	private void recordGameResult(int status, int level, CallbackResult<Void> cb) {
		sessionEndTime = System.currentTimeMillis();
		playedTime += (sessionEndTime - sessionStartTime);
		if (status == 1) {
			recordBoardWins(Settings.getInstance().getGameBoard(), 1);
		}

		// The streak and non-easy wins change only for MEDIUM or EXPERT difficulty, or for any
		// difficulty in ONLINE mode.
		if (Settings.getInstance().getDifficulty() == Settings.Difficulty.EXPERT ||
						Settings.getInstance().getDifficulty() == Settings.Difficulty.MEDIUM ||
						Settings.getInstance().getGameMode() == Settings.GameMode.ONLINE) {
			if (status == 1) {
				nonEasyWins++;
			}

			// Ties (0) and wins (1) extend the streak; any other status resets it. Example: win,
			// tie, loss gives 1, 2, then 0.
			if (status == 1 || status == 0) {
				zeroLossSequence++;
			} else {
				zeroLossSequence = 0;
			}
		}
		// Integer division drops the remainder before Math.round sees it, so 65,999 ms becomes 65
		// seconds.
		int roundedSeconds = Math.round((int) playedTime / 1000);
		// Each game lands in two entries: the current board and difficulty here, and the
		// all-boards entry on the next line.
		recordStat(Settings.getInstance().getGameBoard(), Settings.getInstance().getDifficulty(),
						status, level, roundedSeconds);
		recordBoardStat(status, level, roundedSeconds);
		AchievementManager.getInstance().unlockAchievementsIfAvailable();
		LeaderboardManager.getInstance().submitScore(status);
		if (cb != null) {
			cb.onResult(null);
		}
	}

	/**
	 * Removes the eight keys for 5x5 and 6x6 at EASY, MEDIUM, EXPERT and ONLINE; keys with other
	 * difficulties stay.
	 */
	private void clearExpertBoards() {
		statsByKey.remove(BoardSize.BOARD_5x5 + "-" + Settings.Difficulty.EASY);
		statsByKey.remove(BoardSize.BOARD_5x5 + "-" + Settings.Difficulty.MEDIUM);
		statsByKey.remove(BoardSize.BOARD_5x5 + "-" + Settings.Difficulty.EXPERT);
		statsByKey.remove(BoardSize.BOARD_5x5 + "-" + Settings.Difficulty.ONLINE);
		statsByKey.remove(BoardSize.BOARD_6x6 + "-" + Settings.Difficulty.EASY);
		statsByKey.remove(BoardSize.BOARD_6x6 + "-" + Settings.Difficulty.MEDIUM);
		statsByKey.remove(BoardSize.BOARD_6x6 + "-" + Settings.Difficulty.EXPERT);
		statsByKey.remove(BoardSize.BOARD_6x6 + "-" + Settings.Difficulty.ONLINE);
	}

	private void resetTimers() {
		this.sessionStartTime = 0;
		this.sessionEndTime = 0;
		this.playedTime = 0;
		loaded = false;
	}

	public void onFirstStartGame2() {
		resetTimers();
		sessionStartTime = System.currentTimeMillis();
		if (Gdx.app.getLogLevel() != 0) {
			Gdx.app.log("xo", "Stats onFirstStartGame(), playedTime = " + UsernameUtil.formatDuration(playedTime));
		}
	}

	//pause game
	public void onPauseGame2() {
		// Adds the interval since the last start or resume. onResumeGame2 must set a new start
		// time before the next pause, or that interval is counted again.
		playedTime += (System.currentTimeMillis() - sessionStartTime);
		if (Gdx.app.getLogLevel() != 0) {
			Gdx.app.log("xo", "Stats onPauseGame(), playedTime = " + UsernameUtil.formatDuration(playedTime));
		}
	}

	//resume game
	public void onResumeGame2() {
		sessionStartTime = System.currentTimeMillis();
		if (Gdx.app.getLogLevel() != 0) {
			Gdx.app.log("xo", "Stats onResumeGame(), playedTime = " + UsernameUtil.formatDuration(playedTime));
		}
	}

	/**
	 * Status 0 increments ties, 1 increments wins and 2 increments losses. Other values
	 * touch none of these. games counts every game, and totalSteps and playTime are running sums
	 * of level and seconds.
	 */
	private void accumulateStat(PlayerStats aggregate, int status, int level, int roundedSeconds) {
		switch (status) {
			case 0: {
				aggregate.ties++;
				break;
			}
			case 1: {
				aggregate.wins++;
				break;
			}
			case 2: {
				aggregate.losses++;
				break;
			}
		}
		aggregate.games++;
		aggregate.totalSteps += level;
		aggregate.playTime += roundedSeconds;
	}

	//stats record games
	private void recordBoardStat(int status, int level, int roundedSeconds) {
		// Uses the same BOARD_ALL and NONE key that recomputeAggregates builds and getTotalWins
		// reads.
		recordStat(BoardSize.BOARD_ALL, Settings.Difficulty.NONE, status, level, roundedSeconds);
	}

	/**
	 * Get-or-create: a missing key gets a new PlayerStats that is filled and then stored, so a
	 * first win on a board yields wins 1 and games 1.
	 */
	private void recordStat(BoardSize board, Settings.Difficulty difficulty, int status, int level, int roundedSeconds) {
		PlayerStats aggregate;
		// a missing difficulty leaves the key part after the dash empty
		Object difficultyKey = difficulty == null ? "" : difficulty;
		String key = board + "-" + difficultyKey;
		aggregate = statsByKey.get(key);
		if (aggregate != null) {
			accumulateStat(aggregate, status, level, roundedSeconds);
		} else {
			aggregate = new PlayerStats();
			accumulateStat(aggregate, status, level, roundedSeconds);
			statsByKey.put(key, aggregate);
		}
	}

	//record board stat
	private void recordBoardWins(BoardSize board, int count) {
		// Needs winsPerBoard from recomputeAggregates. Before stats load, this throws
		// NullPointerException.
		Integer cur = winsPerBoard.get(board.getId());
		// The first count for a board creates its entry with that count.
		if (cur != null) {
			winsPerBoard.put(board.getId(), cur + count);
		} else {
			winsPerBoard.put(board.getId(), count);
		}
	}

	//on save game
	public void onSave() {
		Gdx.app.log("xo", "Stats onSave");
		// Failures while saving or writing preferences are logged, not thrown. If stats never
		// loaded, only the streak is saved.
		try {
			if (statsByKey != null) {
				ServiceManager.getInstance().serviceApi.saveStats(statsByKey);
			}
			Preferences preferences = Gdx.app.getPreferences("TicTacToe_Classic_Settings");
			preferences.putInteger("sequenceZeroLossInMedExpOnline", zeroLossSequence);
			preferences.flush();
		} catch (Exception e) {
			Gdx.app.error("xo", "", e);
		}
	}
}
