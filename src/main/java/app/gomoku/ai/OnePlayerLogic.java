/*
 * Runs single-player rounds against a board-specific AI. A tap goes through onUserTileTouch and
 * playUserMove. isRoundOver then either ends the round through finishRound or starts the
 * computer's turn. The AI search runs on a single-thread executor and writes pendingMove. A Timer
 * task polls that field until it leaves the -1, -1 state, then posts applyComputerMove to the
 * libGDX app thread. Hints use the same pendingMove field, executor and turnTask slot. moveHistory
 * records each placed seed for undo.
 */
package app.gomoku.ai;

import app.events.AnalyticsEvent;
import app.consent.GameScene;
import app.locale.AdType;
import app.locale.Settings;
import com.badlogic.gdx.Gdx;
import app.multiplayer2.PlayerData;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;
import app.bravono.RateDialog;
import app.progress.AchievementManager;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.shared.sam.CallbackResult;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single-player Gomoku flow that coordinates the local AI, undo system, and UI callbacks.
 * Handles computer turns, move history, and round management against the built-in bot.
 */
public class OnePlayerLogic extends BaseGameLogic {

	/** Number of rounds played this session. Used to trigger language font reload on round 2. */
	private int roundsPlayed = 0;

	/**
	 * Set only when the user's seed wins and cleared on each new round. finishRound and
	 * maybeShowAd read it.
	 */
	private	boolean playerWon = false;
	/**
	 * Whether the user opened the current round; determineNextFirstTurn keeps it or flips it.
	 */
	private boolean userFirstRound = false;

	/**
	 * Gates taps: cleared before the user's move is played and set again after the computer's
	 * move.
	 */
	private boolean userTurn = false;
	private boolean firstMoveOfGame = true;
	/**
	 * One thread, so searches run one at a time. After shutdownNow it accepts no new tasks, which
	 * is why startNewRound replaces it.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private Timer timer = new Timer();
	/**
	 * Holds only the most recently scheduled poller, computer turn or hint; stopTasks cancels just
	 * that one.
	 */
	private TimerTask turnTask;
	private AiStrategy ai;
	
	/**
	 * Moves of the current round in play order; cleared on each new round.
	 */
	private LinkedList<Cell2> moveHistory = new LinkedList<Cell2>();

    /**
     * Counts only the user's moves, is lowered by undoTrackedMove and is reported with the result.
     */
    private int movesThisRound;

    /**
     * Both steps read the board set up by the superclass constructor.
     */
    public OnePlayerLogic(GameScene gameScene) {
		super(gameScene);
		configureStartingTurn();
		createAiForBoard();
	}
    
	/**
	 * Boards not listed get ForkBlockingAi. Each AI receives board.firstSeed, which getScores
	 * treats as the user's seed.
	 */
	private void createAiForBoard() {
		switch(Settings.getInstance().getGameBoard()) {
		case BOARD_3x3:
			ai = new Board3x3Strategy(board);
			break;
		case BOARD_5x5:
			ai = new OriginSquare3Evaluator(board);
			break;
		case BOARD_6x6:
			ai = new Square2Evaluator(board);
			break;
		case BOARD_7x7:
			ai = new CentreSquare3Evaluator(board);
			break;
		case BOARD_8x8:
			ai = new Square4Evaluator(board);
			break;
		case BOARD_9x9:
			ai = new GomokuAi(board);
			break;
		case BOARD_10x10:
			ai = new Board10x10Strategy(board);
			break;
		default:
			ai = new ForkBlockingAi(board);
			break;
		}

		ai.setSeed(board.firstSeed);
	}

	private static void ignore(Void result) {// no-op callback for showCongratsDialog
	}

	private static void showCongratsDialog() {
		ResourcesManager.getInstance().showCongratsDialog(result -> ignore(result));
	}

	private static void onRateAppDeclined(Void result) {
		ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_DECLINED_IN_GAME);
		Settings.getInstance().incrementDeclinedRateInGame();
	}

	private void showRateDialog() {
		new RateDialog().show(scene.getStage(), result -> onRateAppDeclined(result));
	}
	
	/**
	 * Checked in priority order: an unlocked achievement, then a rate or recommend prompt after a
	 * user win, then an interstitial. With a cycle of 3, the interstitial fires when roundsPlayed
	 * is 3, 6 and so on. The cycle must be non-zero, since the modulo divides by it.
	 */
	private void maybeShowAd(Void v) {//PostRoundListener
		if (AchievementManager.getInstance().isAchievementUnlocked()) {
			Gdx.app.postRunnable(OnePlayerLogic::showCongratsDialog);
		} else if (playerWon &&
				Settings.getInstance().shouldShowRateMeAfterGame(getScores())) {
   
			if (Settings.getInstance().isRecommendShown()) {
				ServiceManager.getInstance().serviceApi.showRecommendation();
			} else {
				Gdx.app.postRunnable(this::showRateDialog);
			}
		} else if (Settings.getInstance().isProVersion() &&
				   (roundsPlayed%ServiceManager.getInstance().getConfigStore().getConfig().getShowFullScreenAdDuringGameRoundCycle() == 0)) {
			ServiceManager.getInstance().serviceApi.showAd(AdType.INTERSTITIAL, true);
		}
    }

	/**
	 * Runs on the app thread through postRunnable; synchronized with the user move handlers so a
	 * tap cannot interleave with placing the AI seed.
	 */
	private synchronized void applyComputerMove() {
		board.tiles[pendingMove[0]][pendingMove[1]].seed = board.secondSeed;
		scene.cells[pendingMove[0]][pendingMove[1]].showMark(board.secondSeed == Seed.CROSS);
		board.moveCount++;

		moveHistory.add(new Cell2(pendingMove[0], pendingMove[1], board.secondSeed));

		SoundPlayer.getInstance().playOpponentMove();
		if (Gdx.app.getLogLevel() != 0) {
			Gdx.app.log("xo", "GameLogic, compTurn onTimePassed (NOT -1) cell: " + pendingMove[0] + ", " + pendingMove[1] + " cell value = " + board.tiles[pendingMove[0]][pendingMove[1]].seed + ", gameCount = " + board.moveCount);
		}
		if (isRoundOver(board.secondSeed)) {
			finishRound();
		} else {
			scene.setBoardTouchable(true);
			scene.setControlsTouchable(true, true);
			userTurn = true;// player turn!
		}
		// Hidden in both branches, whether the round ended or the user plays next.
		scene.turnLabel.setVisible(false);
	}

	/**
	 * Locks the board but keeps some controls active while the AI thinks.
	 */
	private void startComputerTurn() {
		Gdx.app.log("xo", "OnePlayerLogic compTurn");
		scene.turnLabel.setVisible(true);
		scene.setBoardTouchable(false);
		scene.setControlsTouchable(true, false);

		// -1, -1 marks the move as not ready yet
		pendingMove[0] = -1;
		pendingMove[1] = -1;

		// getBestMove replaces the pendingMove array instead of filling it; the poller reads the
		// field on each tick.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				pendingMove = board.getBestMove();
			}
		});

		turnTask = new ComputerTurnTask();
		// First poll after 300 ms, then every 200 ms. A search taking 450 ms is picked up at the
		// 500 ms tick.
		timer.scheduleAtFixedRate(turnTask, 300, 200);
    }

	/** Polls until the AI has chosen a move, then applies it on the logger's posting thread. */
	private class ComputerTurnTask extends TimerTask {
		@Override
		public void run() {
			if (Gdx.app.getLogLevel() != 0) {
				Gdx.app.log("xo", "GameLogic, compTurn onTimePassed cell: " + pendingMove[0] + ", " + pendingMove[1]);
			}
			// Cancelling right after posting makes sure applyComputerMove is posted only once per
			// turn.
			if (pendingMove[0] != -1 && pendingMove[1] != -1) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						applyComputerMove();
					}
				});
				cancel();
			}
		}
	}
	
	/**
	 * Order is user, ties, AI, the shape passed to shouldShowRateMeAfterGame.
	 */
	private int[] getScores() {
		int[] scores = new int[3];
		scores[0] = (board.firstSeed == Seed.CROSS) ? board.crossWins:board.noughtWins;//you
		scores[1] = board.ties;
		scores[2] = (board.secondSeed == Seed.CROSS) ? board.crossWins:board.noughtWins;//AI
		return scores;
	}

	/**
	 * Looks only at the last two entries. With history [user, computer] and whoseTurn user, index
	 * 0 is removed. With history [user] and whoseTurn computer, get(-1) throws and null is
	 * returned.
	 */
	private Cell2 takeLastMove(Seed whoseTurn) {
		if (moveHistory.size() == 0) return null;
		else if (moveHistory.getLast().seed == whoseTurn) {
			return moveHistory.removeLast();
		} else {
			try {
				if (moveHistory.get(moveHistory.size()-2).seed == whoseTurn) {
					return moveHistory.remove(moveHistory.size()-2);
				} else {
					return null;
				}
			} catch (IndexOutOfBoundsException e) {
				// fewer than two moves recorded
				return null;
			}
		}
	}
	
	
	/**
     * Checks whether the round ended with a win for the given seed or with a tie.
     */
    protected synchronized boolean isRoundOver(Seed seed) {
    	
    	// Lines are searched only after board.canHaveLine reports true; before that the round is
    	// treated as still running.
    	if (board.canHaveLine() == false) {
    		return false;
    	}
    	
    	boolean isWinner = board.hasLine(seed, Boolean.TRUE);
    	
    	if (isWinner) { /* game over */
    		Gdx.app.log("xo", "GameLogic, isRoundOver: seed = " + seed + " won !");
    		// An AI win leaves playerWon false, which finishRound treats as a loss.
    		if (seed == board.firstSeed) playerWon = true;
    		board.isGameOver = true;
    		return true;
    	} else if (board.isFull()) { /* game over because draw */
    		Gdx.app.log("xo", "GameLogic, isRoundOver: isTie = true");
    		board.isTie = true;
    		board.isGameOver = true;
    		return true;
    	}
    	/* game not over */
    	return false;
    }
    
    public boolean isTie() {
    	return board.isTie;
    }
    
    /**
     * Needs at least two moves, one per side, and a round still running.
     */
    public boolean canUndo() {
    	return board.moveCount >= 2
            && !board.isGameOver;
    }
    
    public boolean isPlayerWon() {
    	return playerWon;
    }

	public Cell2 takeLastComputerMove() {
		return takeLastMove(board.secondSeed);
	}

	public Cell2 takeLastUserMove() {
		return takeLastMove(board.firstSeed);
	}
    
    /**
     * Neither undo method touches moveHistory; takeLastUserMove and takeLastComputerMove have
     * already removed the entry. Only this one also lowers movesThisRound.
     */
    public void undoTrackedMove(Cell2 last) {
    	board.tiles[last.row][last.col].seed = Seed.EMPTY;
		scene.cells[last.row][last.col].hide();
		board.moveCount--;
		movesThisRound--;
    }

	public void undoMove(Cell2 last) {
    	board.tiles[last.row][last.col].seed = Seed.EMPTY;
		scene.cells[last.row][last.col].hide();
		board.moveCount--;
    }

    /**
     * Only non-tie rounds call endRound. The recorded result code is 1 for a user win, 0 for a tie
     * and 2 for a loss; maybeShowAd runs when recording completes.
     */
    protected void finishRound() {
		Gdx.app.log("xo", "GameLogic, roundOver gameScene.winLine = " + this.scene.winLine);
		scene.setBoardTouchable(false);

		if (board.isTie) {
			board.ties++;
			SoundPlayer.getInstance().playLose();
			scene.showMessage(GameMessages.drawText());
		} else {//X or O wins
			endRound();
			
			if (playerWon) {
				if (board.firstSeed == Seed.CROSS) {
					board.crossWins++;
				} else {
					board.noughtWins++;
				}
				SoundPlayer.getInstance().playWin();
				scene.showMessage(GameMessages.wonText());
				Settings.getInstance().isTutorialShown = true;
			} else {
				if (board.secondSeed == Seed.CROSS) {
					board.crossWins++;
				} else {
					board.noughtWins++;
				}
				SoundPlayer.getInstance().playLose();
				scene.showMessage(GameMessages.lostText());
			}
		}
		updateStatistics();

		PlayerData.getInstance().recordGameAsync(playerWon ? 1 : (board.isTie ? 0: 2), movesThisRound, result -> maybeShowAd(result));

		if (Settings.getInstance().firstTimePlayingGame) {
		    scene.showNewRoundArrow(true); 
		}
		// Controls are disabled before autoStartRound so a tap cannot start a second round.
		if(Settings.getInstance().isAutoStartRound) {//restart round after game over
			scene.setControlsTouchable(false, false);
			autoStartRound();
		} else {
			scene.setControlsTouchable(true, false);
		}
	}

    /**
     * Disables the board first so a second tap cannot land before the computer's turn begins.
     */
    protected synchronized void playUserMove(int row, int col) {
        scene.setBoardTouchable(false);
        movesThisRound++;
		if (firstMoveOfGame) {
            firstMoveOfGame = false;
        }
         
		// A chained assignment: seed ends up equal to board.firstSeed.
		Seed seed = board.tiles[row][col].seed = board.firstSeed;
        board.moveCount++;
        
        moveHistory.add(new Cell2(row, col, seed));
		scene.cells[row][col].showMark(board.firstSeed == Seed.CROSS);
        if (isRoundOver(board.firstSeed)) {
			finishRound();
        } else {            
            startComputerTurn();
        }
    }
	
	/**
	 * With paused true, the running executor and the current turn order are kept. Otherwise
	 * pending tasks are stopped, a fresh executor is made and the opener is chosen again.
	 * roundsPlayed rises on every call, paused or not.
	 */
	@Override
	public void startNewRound(boolean paused) {
		PlayerData.getInstance().onFirstStartGame2();
		if(paused == false) {
			stopTasks();
			executor = Executors.newFixedThreadPool(1);
			determineNextFirstTurn();
		}
	
		board.resetBoard();
		playerWon = false;
        movesThisRound = 0;
        moveHistory.clear();
		for(int i = 0; i < Board.boardRows; i++) {
			for(int j = 0; j < Board.boardCols; j++) {
				scene.cells[i][j].hide();
			}
		}
		
		roundsPlayed++;
		if(roundsPlayed == 2) {
			scene.hideNewRoundArrow();
		}
		// When the user does not open, the computer moves first on the cleared board.
		if (!userTurn) {
			startComputerTurn(); 
		} else {
			scene.showMessage(GameMessages.yourTurnText());
			scene.setBoardTouchable(true);
			scene.setControlsTouchable(true, true);
		}
	}

	@Override
	public void refreshBoard() {
		scene.updateControls();
	}

    /**
     * Ignores occupied tiles and taps outside the user's turn. userTurn is cleared before the move
     * is played, so repeated taps are rejected.
     */
    @Override
    public synchronized void onUserTileTouch(int row, int col) {
        if (Gdx.app.getLogLevel() != 0) {
			Gdx.app.log("xo", "GameLogic, onUserTileTouch: row, col = " + row + ", " + col + ", value = " + board.tiles[row][col].seed);
        }
		if (board.tiles[row][col].seed == Seed.EMPTY &&
			userTurn) {
			SoundPlayer.getInstance().playMyMove();
			scene.clearHintAndMessage();
			userTurn = false;
			playUserMove(row, col);// player turn
		}
	}

	/**
	 * Credits the AI's seed.
	 */
	@Override
	public void awardPoint() {
		if (board.secondSeed == Seed.CROSS) {
			board.crossWins++;
		} else {
			board.noughtWins++;
		}
	}

	/**
	 * X and XO give the user the first turn when they play CROSS; O does so when they play NOUGHT.
	 * For example, O with the user on NOUGHT means the user opens. A value matching no case leaves
	 * all flags unchanged.
	 */
	protected void configureStartingTurn() {
		switch(Settings.getInstance().getFirstStep()) {
		case X:
			isFirstStepX = true;
			isFirstStepXO = false;
			isFirstStepO = false;
			if(board.firstSeed == Seed.CROSS) {
				userTurn = true;
				userFirstRound = true;
			} else {
				userTurn = false;
				userFirstRound = false;
			}
			break;
		case XO:
			isFirstStepXO = true;
			isFirstStepX = false;
			isFirstStepO = false;
			if(board.firstSeed == Seed.CROSS) {
				userTurn = true;
				userFirstRound = true;
			} else {
				userTurn = false;
				userFirstRound = false;
			}
			break;
		case O:
			isFirstStepO = true;
			isFirstStepXO = false;
			isFirstStepX = false;			
			if(board.firstSeed == Seed.NOUGHT) {
				userTurn = true;
				userFirstRound = true;
			} else {
				userTurn = false;
				userFirstRound = false;
			}
			break;
		}
	}
		
	/**
	 * Under XO the opener alternates, so a round the user opened is followed by one the AI opens.
	 * Otherwise the user's opening status carries over unchanged.
	 */
	protected void determineNextFirstTurn() {
		if (isFirstStepXO) {
			userFirstRound = !userFirstRound;
			userTurn = userFirstRound;
		} else {
			if (userFirstRound) {
				userFirstRound = true;
				userTurn = userFirstRound;
			} else {
				userFirstRound = false;
				userTurn = false;
			}
		}

		if (Gdx.app.getLogLevel() != 0) {
			Gdx.app.log("xo", "GameLogic, determineNextRoundFirstTurn: isUserTurn = " + userTurn);
		}
	}

	/**
	 * shutdownNow interrupts a running search, and its result may never be applied. The Timer
	 * itself keeps running for later tasks.
	 */
	public void stopTasks() {
		executor.shutdownNow();
		if(turnTask!=null) {
			turnTask.cancel();
		}	
	}

	/**
	 * Shares pendingMove and turnTask with the computer turn. The cast requires the current AI to
	 * extend GomokuAiBase, or it throws ClassCastException.
	 */
	public void requestHint(CallbackResult<Cell2> result) {
		// -1, -1: position not ready yet
		pendingMove[0] = -1;
		pendingMove[1] = -1;

		executor.execute(new Runnable() {
			@Override
			public void run() {
				pendingMove = ((GomokuAiBase)ai).pickMove();
			}
		});

		turnTask = new HintTimerTask(this, result);
		// Polls sooner and more often than the computer turn: first after 50 ms, then every 100
		// ms.
		timer.scheduleAtFixedRate(turnTask, 50, 100);
	}
}
