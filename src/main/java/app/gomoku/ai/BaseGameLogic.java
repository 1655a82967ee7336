package app.gomoku.ai;

import app.consent.GameScene;
import app.locale.Settings;

import com.badlogic.gdx.utils.Timer;
import com.veldenix.shared.multiplayer.data.Seed;

/**
 * Base of the game modes. Holds the scene and the board, where firstSeed is the user's side from
 * the settings and secondSeed the other side. Subclasses start rounds, take the user's taps and
 * give a point to the other side when a round is abandoned.
 */
public abstract class BaseGameLogic {
    protected final GameScene scene;
    protected final Board board;
    /** The move being searched, {-1, -1} until it is ready. */
    protected int[] pendingMove = {-1, -1};
    /** First-step mode: CROSS always starts, the starter alternates, or NOUGHT always starts. */
    protected boolean isFirstStepX, isFirstStepXO, isFirstStepO;

    public BaseGameLogic(GameScene scene) {
        this.scene = scene;
        // Any side setting other than NOUGHT makes the user CROSS.
        Seed userSeed = Settings.getInstance().getSide() == Settings.Side.NOUGHT ? Seed.NOUGHT : Seed.CROSS;
        // firstSeed is the user's seed and secondSeed the other one.
        board = new Board(userSeed, userSeed == Seed.CROSS ? Seed.NOUGHT : Seed.CROSS);
    }

    /** keepFirstTurn true keeps who starts (the first round); false applies the first-step rule. */
    public abstract void startNewRound(boolean keepFirstTurn);

    public abstract void onUserTileTouch(int row, int col);

    public abstract void awardPoint();

    /** Brings the scene's controls up to date once the board is shown and after a purchase. */
    public void refreshBoard() {
    }

    public boolean isOver() {
        return board.isGameOver;
    }

    public void pauseRound() {
        scene.setBoardTouchable(false);
    }

    /** Shows the winning line of a decided round. */
    protected void endRound() {
        scene.winLine.show(board.winningTiles);
    }

    public void updateStatistics() {
        scene.showScores(board.crossWins, board.ties, board.noughtWins);
    }

    /** Starts the next round after a short pause, so the result stays readable. */
    protected void autoStartRound() {
        // Timer.schedule uses the shared Timer.instance(), so GameScene.stopLogic cancels this
        // when the scene is left. The task runs on the render thread.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                onAutoStartTimer();
            }
        }, 2f);
    }

    /**
     * Subclasses may override this to add conditions before the next round.
     */
    protected void onAutoStartTimer() {
        startNewRound(false);
    }
}
