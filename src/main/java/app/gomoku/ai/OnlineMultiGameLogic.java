/*
 * Runs a multi-round online match against a remote opponent, with the local player always holding
 * board.firstSeed. A tile touch becomes a pending Move sent on a single background thread, and
 * opponent moves arrive through onOpponentMoveReceived, where they are placed at once if they
 * belong to the current round or queued until the next round starts. Each turn runs a one-second
 * libGDX Timer countdown; on expiry a point is credited, the round pauses, and a delayed check on
 * a scheduled executor either starts a new round or ends the match. Once roundsPlayed reaches
 * maxRounds, the cross and nought tallies decide the result dialog. Its buttons shut down the
 * executors and load the next scene.
 */
package app.gomoku.ai;

import app.consent.GameScene;
import app.locale.AdType;
import app.locale.LanguageManager;
import app.locale.Settings;
import app.multiplayer2.PlayerData;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;
import app.bravono.RateDialog;
import app.progress.AchievementManager;

import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.shared.multiplayer.data.db.Move;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Timer;

import com.badlogic.gdx.Gdx;

import room.RoomController;
import app.events.AnalyticsEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OnlineMultiGameLogic extends BaseGameLogic {

    @Override
    public boolean isOver() {
        return super.isOver();
    }

    /**
     * Re-applies the move stored by onUserTileTouch. pendingMove must be non-null here, so this only
     * makes sense after a tile was touched in the current session.
     */
    public void replayPendingMove() {
        playMove(pendingMove.row, pendingMove.col);
    }
    @Override
    protected void endRound() {
        super.endRound();
    }

    /**
     * Called once a move ends the round. A tie only raises ties; otherwise myWon, set in
     * isRoundOver, picks whether the local or the remote seed's tally rises. The recorded outcome
     * code is 1 for a win, 0 for a tie and 2 for a loss, followed by the local move count.
     */
    protected void onRoundOver() {
        Gdx.app.log("xo", "OnlineMultiGameLogic roundOver roundsPlayed = " + roundsPlayed);
        boolean stopGame = false;

        if (board.isTie) {
            board.ties++;
            SoundPlayer.getInstance().playLose();
            scene.showMessage(GameMessages.drawText());
        } else {
            endRound();
            if (myWon) {
                if (board.firstSeed == Seed.CROSS)
                    board.crossWins++;
                else
                    board.noughtWins++;
                SoundPlayer.getInstance().playWin();
                scene.showMessage(GameMessages.winnerText(board.firstSeed));

                Settings.getInstance().isTutorialShown = true;
            } else {
                if (board.secondSeed == Seed.CROSS)
                    board.crossWins++;
                else
                    board.noughtWins++;

                SoundPlayer.getInstance().playLose();
                scene.showMessage(GameMessages.winnerText(board.secondSeed));
            }
        }
        scene.turnLabel.setVisible(false);
        pauseRound();
        PlayerData.getInstance().recordGameAsync(myWon ? 1 : (board.isTie ? 0 : 2), moveCount,
                null);
        // Equality rather than a range check: roundsPlayed is raised by exactly one per
        // startNewRound.
        if (roundsPlayed == maxRounds) {
            stopGame = true;
        }

        // check if game is over
        if (stopGame) {
            ServiceManager.getInstance().getNetLimits().finishGame();
            showResult();
        } else {
            autoStartRound();
        }
    }


    @Override
    public void startNewRound(boolean gameOver) {
        if (!gameOver) {
            determineNextRoundFirstTurn();
        }
        board.resetBoard();
        myWon = false;

        // clear the board cells
        for (int row = 0; row < Board.boardRows; row++) {
            for (int col = 0; col < Board.boardCols; col++) {
                scene.cells[row][col].hide();
            }
        }
        if (scene.winLine != null) scene.winLine.reset();

        // Resets this class's own move counter, separate from board.moveCount, which resetBoard
        // has just cleared.
        moveCount = 0;

        // increment the round counter
        roundsPlayed++;
        updateRoundLabel();

        view.onRoundReset();
    }


    public void onTurnStarted() {

    }


    public OnlineMultiGameLogic(GameScene scene) {
        super(scene);
        // Runs after field initializers, so maxRounds, turnSeconds, the executors and view are
        // already set; isMyTurn and isMyFirstStep come only from here.
        determineFirstTurn();
        Settings.getInstance().setDifficulty(Settings.Difficulty.ONLINE);
        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "OnlineMultiplayerGameLogic constructor user1Seed = " + board.firstSeed +
                ", user2seed = " + board.secondSeed + ", isMyFirstStep = " + isMyFirstStep);
    }

    /**
     * Moves are sent on this single thread, so sends keep their order and stay off the render
     * thread.
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * The local move last sent to the room; replayPendingMove places it on the board.
     */
    private Move pendingMove;
    /**
     * An opponent move tagged with a round that has not started yet; held until onAutoStartTimer
     * starts that round, then cleared.
     */
    private Move queuedMove;
    private RoomController view = ServiceManager.getInstance().multiPlayerApi;



    @Override
    protected void onAutoStartTimer() {
        createRoundOrObserve(false);
        if (queuedMove != null) {
            Gdx.app.log("xo", "OnlineMultiGameLogic onTimerFinishedOfAutoStartNewRound CALL handleOpponentReceivedTurn");
            handleOpponentTurn(queuedMove);
        }
    }

    /**
     * Only an empty tile counts. Touch is disabled first so a second tap cannot send another move,
     * and the board itself changes only later through replayPendingMove, not here.
     */
    @Override
    public void onUserTileTouch(int row, int col) {
        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "OnlineMultiplayerGameLogic, onUserTileTouch: row, col = "
                + row + ", " + col + ", content = " + board.tiles[row][col].seed);
        if (board.tiles[row][col].seed == Seed.EMPTY) {
            scene.setBoardTouchable(false);
            cancelTurnTimeout();
            pendingMove = new Move(row, col, roundsPlayed);
            singleExecutor.execute(this::sendPendingMove);
        }
    }

    /**
     * Places the local seed and checks for a win or tie; otherwise the turn flips to the opponent
     * and their countdown starts. The local moveCount is raised last, after any round-over
     * handling has already recorded the old value.
     */
    protected void playMove(int row, int col) {
        SoundPlayer.getInstance().playMyMove();
        board.tiles[row][col].seed = board.firstSeed;
        board.moveCount++;
        scene.cells[row][col].showMark(board.tiles[row][col].seed == Seed.CROSS);

        // check for win or a tie
        if (isRoundOver(board.firstSeed)) {
            onRoundOver();
        } else {
            // Play opponent's turn
            isMyTurn = !isMyTurn;
            onTurnStarted();
            startTurnTimeout();
        }
        moveCount++;
    }

    @Override
    public void awardPoint() {
        if (isMyTurn) { // Local user turn was active
            // if local user failed to make its move
            // local losses one point
            if (board.secondSeed == Seed.CROSS)
                board.crossWins++;
            else
                board.noughtWins++;
        } else { // opponent was active
            // if opponent failed to make move
            // point goes to local player
            if (board.firstSeed == Seed.CROSS)
                board.crossWins++;
            else
                board.noughtWins++;
        }

    }

    private int secondsLeft;
    private int maxTurnSeconds = 5;
    private Timer.Task turnTimeoutFuture;
    /**
     * Any running countdown is cancelled first so only one ticks at a time. The label shows at
     * once only on the opponent's turn; on the local turn it appears when ten seconds remain.
     */
    public void startTurnTimeout() {
        Gdx.app.log("xo", "startTurnTimeout");
        if (turnTimeoutFuture != null && turnTimeoutFuture.isScheduled())
            turnTimeoutFuture.cancel();
        secondsLeft = turnSeconds;


        String text = LanguageManager.combineText(LanguageManager.getText("opponent_turn"), " ");
        if (!isMyTurn) {
            scene.turnLabel.setText(text+ secondsLeft);
            scene.turnLabel.setStyle(scene.turnLabelStyle);
            scene.turnLabel.setVisible(true);
        }
        // ticks once per second until the turn time runs out
        turnTimeoutFuture = Timer.schedule(new Timer.Task() {

            @Override
            public void run() {
                if (!isMyTurn) {
                    scene.turnLabel.setText(text+ secondsLeft);
                } else if (secondsLeft <= 10) {
                    scene.turnLabel.setText(LanguageManager.combineText(LanguageManager.getText("user_turn_hurry_up"), " ", "" + secondsLeft));
                }
                if (secondsLeft == 10) {
                    scene.turnLabel.setStyle(scene.accentStyle);
                    scene.turnLabel.setVisible(true);
                }
                else if (secondsLeft == 0) {
                    cancel();
                    onTimeout();
                }

                // Decremented after the checks, so the value shown on a tick is the one that was
                // just tested.
                secondsLeft--;
            }
        }, 0, 1);
    }
    @Override
    public void pauseRound() {
        // Runs the base pause, then refreshes statistics, for both round ends and timeouts.
        super.pauseRound();
        updateStatistics();
    }
    public void updateRoundLabel() {
        // Shows progress as played over total, for example "2/5" in the second of five rounds.
        scene.moveCounterLabel.setText(roundsPlayed + "/" + maxRounds);
        scene.moveCounterLabel.setVisible(true);
    }

    private boolean isMyTurn;
    private boolean isMyFirstStep;
    /**
     * Set by markTimedOutAndCreateRound after a timeout and cleared by cancelTurnTimeout when a
     * move is made; while one is set, the next timeout ends the match.
     */
    private boolean opponentTimedOut, myTimedOut;

    public void onOpponentMoveReceived(Move move) {
        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "OnlineMultiGameLogic userTurnReceived: [" + move.row + "][" + move.col + "]" +
                " for round = " + move.round + ", currRound = " + roundsPlayed + ", lastMoveQueued = " + queuedMove);
        // A move for another round is only stored, replacing any earlier queued move.
        if (roundsPlayed != move.round) {
            queuedMove = move;
        } else {
            // A move for the current round supersedes a pending timeout check, so that check is
            // cancelled with interruption before the move is placed.
            if (roundFuture != null && !roundFuture.isDone()) {
                Gdx.app.log("xo", "OnlineMultiGameLogic userTurnReceived isMyTurn CANCEL scheduledFutureCreateRoundOrObserve");
                roundFuture.cancel(true);
            }
            handleOpponentTurn(move);
        }

    }
    private ScheduledFuture roundFuture;
    /**
     * On the local player's timeout, awardPoint credits the opponent; on the opponent's timeout,
     * the local seed gets the point. The outcome is decided 1.5 seconds later on the scheduled
     * executor, and roundFuture keeps that task so an arriving move can cancel it.
     */
    private void onTimeout() {
        Gdx.app.log("xo", "OnlineMultiGameLogic onTimeout isMyTurn = " + isMyTurn);
        scene.turnLabel.setVisible(false);
        if (isMyTurn) {
            scene.showMessage(GameMessages.timeoutText(true));
            awardPoint();
        } else {
            scene.showMessage(GameMessages.timeoutText(false));
            addPointToCrossOrNought();
        }
        pauseRound();
        roundFuture = scheduledExecutor.schedule(() -> checkTimeoutOutcome(), 1500, TimeUnit.MILLISECONDS);
    }

    private void quitAfterOpponentTimeout() {
        quitGameOnTimeout();
    }
    private void quitAfterMyTimeout() {
        quitGameOnTimeout();
    }
    private void markTimedOutAndCreateRound() {
        if (isMyTurn) {
            opponentTimedOut = true;
        } else
            myTimedOut = true;
        createRoundOrObserve(false);
    }
    /**
     * Runs on the scheduled executor thread, so all scene work is posted back to the libGDX
     * thread. A timeout while a flag is set, or a timeout in the last round, finishes the room and
     * quits; otherwise the flag is set and a new round begins.
     */
    private void checkTimeoutOutcome() {
        if (opponentTimedOut || myTimedOut) {
            view.finishGame(Settings.getInstance().hasOwnRoom);
            Gdx.app.postRunnable(this::quitAfterOpponentTimeout);
        } else {
            if (roundsPlayed == maxRounds) {
                view.finishGame(Settings.getInstance().hasOwnRoom);
                Gdx.app.postRunnable(this::quitAfterMyTimeout);
            } else {
                Gdx.app.postRunnable(this::markTimedOutAndCreateRound);
            }
        }

    }
    /**
     * Finishes the network session before the dialog; the two dialog callbacks lead to the main
     * menu or to the online lobby.
     */
    private void quitGameOnTimeout() {
        Gdx.app.log("xo", "OnlineMultiGameLogic quitGameOnTimeout");
        Color color = Color.valueOf("#ea2c00");
        String text = GameMessages.timeoutText(isMyTurn);
        ServiceManager.getInstance().getNetLimits().finishGame();
        scene.showResultDialog(text, color,
            s -> goToMainMenu(s),
            s -> goToOnlineOrMenu(s));
    }

    private void sendPendingMove() {
        view.sendMove(pendingMove);
    }
    /**
     * Executors are shut down before the scene changes so no timer tick or queued task runs
     * against this game afterwards. An interstitial is shown only when isAdsDisabled() returns
     * true.
     */
    private void goToMainMenu(Void s) {
        shutdownExecutors();
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);
        if (Settings.getInstance().isAdsDisabled())
            ServiceManager.getInstance().serviceApi.showAd(AdType.INTERSTITIAL, true);
    }

    private void goToOnlineOrMenu(Void s) {
        shutdownExecutors();
        // Returns to the online lobby only when the network service is still available, otherwise
        // to the main menu.
        if (ServiceManager.getInstance().getNetLimits().isServiceAvailable())
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.ONLINE_MULTIPLAYER);
        else
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);
        if (Settings.getInstance().isAdsDisabled())
            ServiceManager.getInstance().serviceApi.showAd(AdType.INTERSTITIAL, true);
    }
    private void goToMainMenuAfterAd(Void s) {
        loadScene(ScreenManager.SceneId.MAIN_MENU, true);
    }

    /**
     * An unlocked achievement takes priority with its congratulations dialog, then a rate prompt
     * for a win if Settings allows it, and otherwise a plain load.
     */
    private void onResultMainMenu(boolean won, Void s) {
        shutdownExecutors();
        if (AchievementManager.getInstance().isAchievementUnlocked()) {
            ResourcesManager.getInstance().showCongratsDialog(
                congratsDialogResult -> {
                    goToMainMenuAfterAd(congratsDialogResult);
                });
        } else if (won && Settings.getInstance().shouldShowRateMeInLocalMultiplayer()) {
            showRateMeDialog(ScreenManager.SceneId.MAIN_MENU);
        } else {
            loadScene(ScreenManager.SceneId.MAIN_MENU, true);
        }
    }


    /**
     * Like onResultMainMenu but targets the online lobby when the service is available. An
     * unlocked achievement here skips both the congratulations dialog and the rate prompt.
     */
    private void onResultOnlineOrMenu(boolean won, Void s) {
        shutdownExecutors();
        if (AchievementManager.getInstance().isAchievementUnlocked()) {
            loadScene(ServiceManager.getInstance().getNetLimits().isServiceAvailable() ?
                ScreenManager.SceneId.ONLINE_MULTIPLAYER : ScreenManager.SceneId.MAIN_MENU, true);
        } else {
            ScreenManager.SceneId loadSceneOnCancel = ServiceManager.getInstance().getNetLimits().isServiceAvailable() ?
                ScreenManager.SceneId.ONLINE_MULTIPLAYER : ScreenManager.SceneId.MAIN_MENU;
            if (won && Settings.getInstance().shouldShowRateMeInLocalMultiplayer()) {
                showRateMeDialog(loadSceneOnCancel);
            } else {
                loadScene(loadSceneOnCancel, true);
            }
        }
    }

    private void showRateMe(ScreenManager.SceneId loadSceneOnCancel) {
        RateDialog rateDialog = new RateDialog();
        // The callback runs when the rating is declined; it logs the event, counts the decline and
        // then leaves for the given scene.
        rateDialog.show(scene.getStage(), o -> {
            ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_DECLINED_IN_GAME);
            Settings.getInstance().incrementDeclinedRateInOnline();
            loadScene(loadSceneOnCancel, true);
        });
    }

    /**
     * showAds only permits the interstitial; it is still gated by isAdsDisabled().
     */
    private void loadScene(ScreenManager.SceneId id, boolean showAds) {
        ScreenManager.getInstance().loadScene(id);
        if (showAds && Settings.getInstance().isAdsDisabled())
            ServiceManager.getInstance().serviceApi.showAd(AdType.INTERSTITIAL, true);
    }


    /**
     * Shows the opening message and enables touch only on the local turn, then starts the network
     * game and the first countdown.
     */
    public void onRoundsCreated() {
        if (!isMyTurn) {
            scene.showMessage(GameMessages.opponentTurnText());
        } else {
            scene.showMessage(GameMessages.yourTurnText());
            scene.setBoardTouchable(true);
        }
        Gdx.app.log("xo", "OnlineMultiGameLogic onRoundsCreated isMyTurn = " + isMyTurn);
        PlayerData.getInstance().onFirstStartGame2();
        ServiceManager.getInstance().getNetLimits().startGame();
        startTurnTimeout();
    }


    private void showGameOverDialog(String message, Color color, boolean won) {
        scene.showResultDialog(message, color,
            s -> { onResultMainMenu(won, s);},
            s -> { onResultOnlineOrMenu(won, s);}
        );

    }

    private void showRateMeDialog(ScreenManager.SceneId loadSceneOnCancel) {
        Gdx.app.log("xo", "OnlineGameScene showRateMeDialog loadSceneOnCancel = " + loadSceneOnCancel);
        // When the recommendation flag is set, the recommendation replaces the rate dialog and the
        // scene loads without an ad; otherwise the dialog is built on the libGDX thread.
        if (Settings.getInstance().isRecommendShown()) {
            ServiceManager.getInstance().serviceApi.showRecommendation();
            loadScene(loadSceneOnCancel, false);
        } else
            Gdx.app.postRunnable(() -> showRateMe(loadSceneOnCancel));
    }

    /**
     * Rejects moves outside the board or onto an occupied cell and drops any queued move. A valid
     * move cancels the countdown while isMyTurn is still false, so it clears myTimedOut, then
     * places secondSeed and either ends the round or hands the turn to the local player.
     */
    private void handleOpponentTurn(Move move) {
        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "OnlineMultiGameLogic handleOpponentReceivedTurn: [" + move.row + "][" + move.col + "]" +
                " for round = " + move.round + ", currRound = " + roundsPlayed);
        if (move.row < 0 || move.row >= Board.boardRows || move.col < 0 || move.col >= Board.boardCols
                || board.tiles[move.row][move.col].seed != Seed.EMPTY) {
            Gdx.app.log("xo", "OnlineMultiGameLogic handleOpponentReceivedTurn IGNORED invalid move");
            queuedMove = null;
            return;
        }
        cancelTurnTimeout();
        board.tiles[move.row][move.col].seed = board.secondSeed;
        board.moveCount++;
        // convert to seed to boolean showCross
        boolean isCross = board.tiles[move.row][move.col].seed == Seed.CROSS;
        scene.cells[move.row][move.col].showMark(isCross);

        if (isRoundOver(board.secondSeed)) {
            onRoundOver();
        } else {
            isMyTurn = true;
            onTurnStarted();
            startTurnTimeout();
            scene.setBoardTouchable(true);
        }
        queuedMove = null;
    }

    /**
     * Clears only the flag for the side that just moved, as judged by isMyTurn, and stops the
     * countdown if one exists.
     */
    public void cancelTurnTimeout() {
        Gdx.app.log("xo", "OnlineMultiGameLogic cancelTurnTimeout");
        if (isMyTurn) {
            opponentTimedOut = false;
        } else
            myTimedOut = false;
        if (turnTimeoutFuture != null) {
            Gdx.app.log("xo", "OnlineMultiGameLogic cancelTurnTimeout CANCELED");
            turnTimeoutFuture.cancel();
        }
        scene.turnLabel.setVisible(false);
    }

    /**
     * Unlike onRoundsCreated, this chooses the message from isMyFirstStep and does not call
     * startGame on the network limits.
     */
    public void createRoundOrObserve(boolean sameTurn) {
        scene.setBoardTouchable(false);
        Gdx.app.log("xo", "OnlineMultiGameLogic createRoundOrObserve");
        startNewRound(sameTurn);
        if (isMyFirstStep) {
            scene.showMessage(GameMessages.yourTurnText());
            scene.setBoardTouchable(true);
        } else {
            scene.showMessage(GameMessages.opponentTurnText());
        }
        PlayerData.getInstance().onFirstStartGame2();
        startTurnTimeout();
    }

    private void finishOnlineGame() {
        view.finishGame(Settings.getInstance().hasOwnRoom);
    }
    /**
     * The room is finished on the send thread while the dialog is built here. Equal tallies give a
     * draw; otherwise the local player wins when firstSeed matches the seed with more points, for
     * example crossWins 2, noughtWins 1 and firstSeed CROSS.
     */
    private void showResult() {
        singleExecutor.execute(() -> finishOnlineGame());
        String message;
        Color color;
        boolean isWin = false;
        if (board.crossWins == board.noughtWins) {
            color = Color.valueOf("#E8E8E8");
            message = GameMessages.drawText();
        } else if (board.crossWins > board.noughtWins) {
            if (board.firstSeed != Seed.CROSS) {
                color = Color.valueOf("#ea2c00");
                message = GameMessages.lostText();
            }
            else {
                color = Color.valueOf("#15b00a");
                message = GameMessages.wonText();
                isWin = true;
            }
        } else {
            if (board.firstSeed != Seed.NOUGHT) {
                color = Color.valueOf("#ea2c00");
                message = GameMessages.lostText();
            }
            else {
                color = Color.valueOf("#15b00a");
                message = GameMessages.wonText();
                isWin = true;
            }
        }

        if (Settings.getInstance().hasOwnRoom)
            ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.ONLINE_COMPLETED_GAME);
        showGameOverDialog(message, color, isWin);
    }

    /**
     * Clears every task on the shared libGDX Timer, including the turn countdown, and interrupts
     * both executors; any later execute or schedule call on them would be rejected.
     */
    public void shutdownExecutors() {
        Timer.instance().clear();
        singleExecutor.shutdownNow();
        scheduledExecutor.shutdownNow();
    }

    /**
     * Reapplies the turn message, touch state and countdown for whichever side holds isMyTurn.
     */
    public void restoreTurn() {
        if (!isMyTurn) {
            scene.showMessage(GameMessages.opponentTurnText());
        } else {
            scene.showMessage(GameMessages.yourTurnText());
            scene.setBoardTouchable(true);
        }

        PlayerData.getInstance().onFirstStartGame2();
        ServiceManager.getInstance().getNetLimits().startGame();
        startTurnTimeout();
    }

    /**
     * X and XO both let cross open the first round, and O lets nought open; XO also makes later
     * rounds alternate. For a first-step value not listed, all flags keep their previous values.
     */
    protected void determineFirstTurn() {
        switch (Settings.getInstance().getFirstStep()) {
            case X:
                isFirstStepX = true;
                isFirstStepXO = false;
                isFirstStepO = false;
                if (board.firstSeed == Seed.CROSS) {
                    isMyTurn = true;
                    isMyFirstStep = true;
                } else {
                    isMyTurn = false;
                    isMyFirstStep = false;
                }
                break;
            case XO:
                isFirstStepXO = true;
                isFirstStepX = false;
                isFirstStepO = false;

                if (board.firstSeed == Seed.CROSS) {
                    isMyTurn = true;
                    isMyFirstStep = true;
                } else {
                    isMyTurn = false;
                    isMyFirstStep = false;
                }
                break;
            case O:
                isFirstStepO = true;
                isFirstStepXO = false;
                isFirstStepX = false;
                if (board.firstSeed == Seed.NOUGHT) {
                    isMyTurn = true;
                    isMyFirstStep = true;
                } else {
                    isMyTurn = false;
                    isMyFirstStep = false;
                }
                break;
        }
        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "OnlineMultiGameLogic determineFirstTurn isFirstStepXO = " + isFirstStepXO + ", isMyFirstStep = " + isMyFirstStep);
    }
    /**
     * With XO the opener flips each round, so a local opener in round 1 means the opponent opens
     * round 2. Otherwise isMyTurn is reset to isMyFirstStep.
     */
    protected void determineNextRoundFirstTurn() {
        // switch the first turn.
        if (isFirstStepXO) {
            isMyFirstStep = !isMyFirstStep;
            isMyTurn = isMyFirstStep;
        } else {
            if (isMyFirstStep)
                isMyTurn = isMyFirstStep;
            else
                isMyTurn = false;
        }

        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "OnlineMultiplayerGameLogic, determineNextRoundFirstTurn: isMyFirstStep = "
                + isMyFirstStep);
    }

    public boolean isLastRound() {
        return roundsPlayed == maxRounds;
    }
    /**
     * Checks only the seed that just moved. A found line is traced into board.winningTiles, and
     * myWon is set only when that seed is the local one; a full board without a line is a tie.
     */
    protected boolean isRoundOver(Seed activeUserSeed) {
        if (!board.canHaveLine()) {
            return false;
        }
        if (board.hasLine(activeUserSeed, true)) {
            Gdx.app.log("xo", "GameLogic, isRoundOver: seed = " + activeUserSeed + " won !");
            if (activeUserSeed == board.firstSeed)
                myWon = true;
            board.isGameOver = true;

        }
        else if (board.isFull()) {
            Gdx.app.log("xo", "GameLogic, isRoundOver: isTie = true");
            board.isTie = true;
            board.isGameOver = true;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Always credits the local player's seed, used when the opponent's countdown runs out.
     */
    public void addPointToCrossOrNought() {
        if (board.firstSeed == Seed.CROSS) {
            board.crossWins++;
        } else {
            board.noughtWins++;
        }
    }

    /**
     * Counts only local moves in the current round, since handleOpponentTurn does not raise it; it
     * is passed to recordGameAsync.
     */
    private int moveCount;
    private int roundsPlayed = 0;
    private boolean myWon;
    /**
     * Both limits are read from Settings once, when the object is constructed.
     */
    private int maxRounds = Settings.getInstance().getOnlineRounds(), turnSeconds = Settings.getInstance().getTurnTimeoutSeconds();
}
