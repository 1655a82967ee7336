package app.gomoku.ai;

import app.consent.GameScene;
import app.consent.HowToScene;
import app.multiplayer2.SoundPlayer;

import com.badlogic.gdx.utils.Timer;
import com.veldenix.shared.multiplayer.data.Seed;

/**
 * Tutorial on the 3x3 board (the user is CROSS): two crosses and two noughts are set up so that a
 * cross at (0,2) completes the top row, which the scene asks the user to tap.
 */
public class HowToGameLogic extends BaseGameLogic {

    public HowToGameLogic(GameScene scene) {
        super(scene);
    }

    /**
     * Clears first, so every call starts from the same four marks. After setup moveCount is 4, one
     * for each preset cell.
     */
    public void setupBoard() {
        clearBoard();
        place(0, 0, Seed.CROSS);
        place(0, 1, Seed.CROSS);
        place(1, 0, Seed.NOUGHT);
        place(1, 1, Seed.NOUGHT);
    }

    private void clearBoard() {
        board.resetBoard();
        for (int row = 0; row < Board.boardRows; row++) {
            for (int col = 0; col < Board.boardCols; col++) {
                scene.cells[row][col].hide();
            }
        }
    }

    /**
     * Sets the seed, counts the move and shows it; showMark gets true for CROSS and false for
     * NOUGHT.
     */
    private void place(int row, int col, Seed seed) {
        board.tiles[row][col].seed = seed;
        board.moveCount++;
        scene.cells[row][col].showMark(seed == Seed.CROSS);
    }

    /** Places the user's cross; when it completes a line the round ends and the line is shown. */
    public boolean placeMove(int row, int col) {
        SoundPlayer.getInstance().playMyMove();
        place(row, col, Seed.CROSS);
        // Assigned rather than OR-ed, so a move that completes no line leaves isGameOver false.
        board.isGameOver = board.hasLine(Seed.CROSS, true);
        if (board.isGameOver) {
            SoundPlayer.getInstance().playWin();
            endRound();
        }
        return board.isGameOver;
    }

    /** Shows the winning line again while the scene explains the rule. */
    public void showWinRuleText() {
        scene.showMessage(GameMessages.winnerText(Seed.CROSS));
        endRound();
    }

    /** Starts the next round on a cleared board; with the XO first step, NOUGHT now starts. */
    public void startStep() {
        clearBoard();
        scene.showMessage(GameMessages.startText(Seed.NOUGHT));
    }

    public void finishTutorial() {
        // Cancels every task on the shared libGDX timer, so no delayed tutorial step runs after
        // the pause.
        Timer.instance().clear();
        pauseRound();
    }

    @Override
    public void startNewRound(boolean keepFirstTurn) {
        setupBoard();
    }

    @Override
    public void onUserTileTouch(int row, int col) {
        ((HowToScene) scene).onCellClicked(row, col);
    }

    /**
     * Left empty on purpose, so tutorial rounds never change the score.
     */
    @Override
    public void awardPoint() {
    }
}
