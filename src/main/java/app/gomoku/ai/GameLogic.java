/*
 * Runs rounds on a shared board where the user plays firstSeed and the other side plays
 * secondSeed. Moves from both sides go through playTile, which places the mark, checks for a line
 * or a full board, and then either passes the turn or calls roundOver. isUserTurn tracks who
 * moves; userStartedRound remembers who opened and drives the first turn of later rounds.
 * setupMode reads the first-step setting once, in the constructor. roundOver updates the scores
 * and may show a rate prompt, a recommendation or an ad, then may auto-start the next round.
 */
package app.gomoku.ai;

import app.consent.GameScene;

import app.events.AnalyticsEvent;

import app.locale.AdType;
import app.locale.Settings;

import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;

import app.bravono.RateDialog;

import com.veldenix.shared.multiplayer.data.Seed;

import com.badlogic.gdx.Gdx;

public class GameLogic extends BaseGameLogic {
    /**
     * Incremented once per startNewRound; roundOver uses it to space out full-screen ads.
     */
    private int roundNumber = 0;
    private boolean firstRound;
    /**
     * Set only by isRoundOver when firstSeed completes a line, and cleared by startNewRound.
     */
    private boolean userWon = false;
    private boolean userStartedRound = false;
    private boolean isUserTurn = false;

    public GameLogic(final GameScene gameScene) {
        super(gameScene);
        this.firstRound = true;
        setupMode();
    }

    /**
     * Callback for a declined rate dialog; the argument is ignored.
     */
    private static void onRateDeclined(Void x) {
        ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_DECLINED_IN_GAME);
        Settings.getInstance().incrementDeclinedRateInLocalMultiplayer();
    }

    private void showRateDialog() {
        RateDialog rateDialog = new RateDialog();
        rateDialog.show(scene.getStage(), value -> onRateDeclined(value));
    }

    private void updateTurnLabel() {
        // Shows firstSeed on the user's turn and secondSeed otherwise.
        scene.turnLabel.setText(GameMessages.turnText(isUserTurn ? board.firstSeed : board.secondSeed));
        scene.turnLabel.setVisible(true);
    }

    @Override
    public void startNewRound(boolean nextRound) {
        if (!nextRound) {
            determineNextRoundFirstTurn();
        }
        board.resetBoard();
        userWon = false;
        for (int r = 0; r < Board.boardRows; r++) {
            for (int c = 0; c < Board.boardCols; c++) {
                scene.cells[r][c].hide();
            }
        }
        this.roundNumber++;
        if (!isUserTurn) {
            scene.showMessage(GameMessages.startText(board.secondSeed));
        } else {
            scene.showMessage(GameMessages.startText(board.firstSeed));
        }
        updateTurnLabel();
        scene.setBoardTouchable(true);
    }

    @Override
    public void refreshBoard() {
        scene.updateControls();
        scene.setControlsTouchable(true, true);
    }

    @Override
    public synchronized void onUserTileTouch(int r, int c) {
        // The log message is only built when logging is enabled.
        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "GameLogic, onUserTileTouch: row, col = " + r + ", " + c
                    + ", value = " + board.tiles[r][c].seed);
        if (board.tiles[r][c].seed == Seed.EMPTY) {
            playTile(r, c);
        }
    }

    @Override
    public void awardPoint() {
        if (isUserTurn) {
            if (board.secondSeed == Seed.CROSS) {
                board.crossWins++;
            } else {
                board.noughtWins++;
            }
        } else {
            if (board.firstSeed == Seed.CROSS) {
                board.crossWins++;
            } else {
                board.noughtWins++;
            }
        }
    }

    /**
     * X and XO give the user the first turn when firstSeed is CROSS; O does so when firstSeed is
     * NOUGHT. Only XO makes later rounds alternate.
     */
    protected void setupMode() {
        switch (Settings.getInstance().getFirstStep()) {
            case X:
                isFirstStepX = true;
                isFirstStepXO = false;
                isFirstStepO = false;
                if (board.firstSeed == Seed.CROSS) {
                    isUserTurn = true;
                    userStartedRound = true;
                } else {
                    isUserTurn = false;
                    userStartedRound = false;
                }
                break;
            case XO:
                isFirstStepXO = true;
                isFirstStepX = false;
                isFirstStepO = false;
                if (board.firstSeed == Seed.CROSS) {
                    isUserTurn = true;
                    userStartedRound = true;
                } else {
                    isUserTurn = false;
                    userStartedRound = false;
                }
                break;
            case O:
                isFirstStepO = true;
                isFirstStepXO = false;
                isFirstStepX = false;
                if (board.firstSeed == Seed.NOUGHT) {
                    isUserTurn = true;
                    userStartedRound = true;
                } else {
                    isUserTurn = false;
                    userStartedRound = false;
                }
                break;
        }
    }

    protected void determineNextRoundFirstTurn() {
        // Under XO the opener alternates: if the user opened the last round, the other side opens
        // this one. Both other branches set isUserTurn to userStartedRound, so the opener stays
        // fixed.
        if (isFirstStepXO) {
            userStartedRound = !userStartedRound;
            isUserTurn = userStartedRound;
        } else {
            if (userStartedRound) {
                isUserTurn = userStartedRound;
            } else {
                isUserTurn = false;
            }
        }
        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "GameLogic, determineNextRoundFirstTurn: isUserTurn = " + isUserTurn);
    }

    /**
     * A line is checked before fullness, so a last move that fills the board and completes a line
     * counts as a win, not a tie.
     */
    protected synchronized boolean isRoundOver(Seed seed) {
        // Until canHaveLine holds, this returns false without checking for lines.
        if (!board.canHaveLine()) {
            return false;
        }
        if (board.hasLine(seed, true)) {
            Gdx.app.log("xo", "GameLogic, isRoundOver: seed = " + seed + " won !");
            if (seed == board.firstSeed) {
                userWon = true;
            }
            board.isGameOver = true;
            return true;
        } else if (board.isFull()) {
            Gdx.app.log("xo", "GameLogic, isRoundOver: isTie = true");
            board.isTie = true;
            board.isGameOver = true;
            return true;
        }
        return false;
    }

    protected void roundOver() {
        Gdx.app.log("xo", "GameLogic, roundOver");
        // The board stays locked until a new round starts.
        scene.setBoardTouchable(false);
        if (board.isTie) {
            board.ties++;
            SoundPlayer.getInstance().playLose();
            scene.showMessage(GameMessages.drawText());
        } else {
            endRound();
            if (userWon) {
                if (board.firstSeed == Seed.CROSS) {
                    board.crossWins++;
                } else {
                    board.noughtWins++;
                }
                SoundPlayer.getInstance().playWin();
                scene.showMessage(GameMessages.winnerText(board.firstSeed));
                Settings.getInstance().isTutorialShown = true;
            } else {
                if (board.secondSeed == Seed.CROSS) {
                    board.crossWins++;
                } else {
                    board.noughtWins++;
                }
                SoundPlayer.getInstance().playWin();
                scene.showMessage(GameMessages.winnerText(board.secondSeed));
            }
        }
        scene.turnLabel.setVisible(false);
        updateStatistics();
        Settings settings = Settings.getInstance();
        // The number of rounds played is derived as crossWins + noughtWins + ties.
        if (settings.shouldShowRateMeInOnline(board.crossWins +
                board.noughtWins + board.ties)) {
            // Once the recommendation has been shown, it replaces the rate dialog.
            if (settings.isRecommendShown()) {
                ServiceManager.getInstance().serviceApi.showRecommendation();
            } else {
                // Posted so the dialog is built on the render thread at the next frame.
                Gdx.app.postRunnable(() -> showRateDialog());
            }
        } else {
            // Ads are considered only when no rate prompt is due. With a cycle of 3, they appear
            // on rounds 3, 6, 9 and so on.
            if (settings.isProVersion() &&
                    roundNumber % ServiceManager.getInstance().getConfigStore()
                            .getConfig().getShowFullScreenAdDuringGameRoundCycle() == 0) {
                ServiceManager.getInstance().serviceApi.showAd(AdType.INTERSTITIAL, true);
            }
        }
        if (settings.firstTimePlayingGame) {
            scene.showNewRoundArrow(true);
        }
        if (settings.isAutoStartRound) {
            // Controls are disabled before autoStartRound so a manual start cannot race it.
            scene.setControlsTouchable(false, false);
            autoStartRound();
        }
    }

    protected synchronized void playTile(int r, int c) {
        // The board stays locked unless the round continues, so after a win or tie only startNewRound
        // unlocks it.
        scene.setBoardTouchable(false); // prevent further user input
        // firstRound is set only in the constructor, so it is cleared for good by the first move.
        if (firstRound) firstRound = false;
        if (isUserTurn) {
            SoundPlayer.getInstance().playMyMove();
            // showMark gets true for any seed but NOUGHT.
            board.tiles[r][c].seed = board.firstSeed;
            board.moveCount++;
            scene.cells[r][c].showMark(board.tiles[r][c].seed != Seed.NOUGHT);
            if (isRoundOver(board.firstSeed)) {
                roundOver();
            } else {
                scene.setBoardTouchable(true);
                // The turn flips only if the round continues. After a win or a tie, isUserTurn
                // still names the side that moved last, and startNewRound(true) lets that side
                // open the next round.
                isUserTurn = !isUserTurn;
                updateTurnLabel();
            }
        } else {
            SoundPlayer.getInstance().playOpponentMove();
            board.tiles[r][c].seed = board.secondSeed;
            board.moveCount++;
            scene.cells[r][c].showMark(board.tiles[r][c].seed != Seed.NOUGHT);
            if (isRoundOver(board.secondSeed)) {
                roundOver();
            } else {
                scene.setBoardTouchable(true);
                isUserTurn = !isUserTurn;
                updateTurnLabel();
            }
        }
    }
}
