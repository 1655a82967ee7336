/*
 * Computer player that scores four-cell windows whose fixed coordinates run from 0 to 4, and gives
 * GomokuAiBase the nine cells from (1,1) to (3,3). chooseMove picks the base's easy, medium or
 * expert routine according to the Settings difficulty. setDifficultyParams uses that difficulty,
 * with random draws for EASY and MEDIUM, to set the inherited thirdScore, fourthScore and depth,
 * then logs them. evaluateBoard adds scoreFour over row, column and diagonal windows.
 */
package app.gomoku.ai;

import app.locale.Logger;
import app.locale.Settings;
import app.util.RandomSource;

public class OriginSquare3Evaluator extends GomokuAiBase {
    public OriginSquare3Evaluator(Board board) {
        // These (row, column) pairs make up the 3x3 square from (1,1) to (3,3); the 2 is passed to
        // the base unchanged.
        super(board, 2, new int[][]{{1, 1}, {1, 2}, {1, 3}, {2, 1}, {2, 2}, {2, 3}, {3, 1}, {3, 2}, {3, 3}});
    }

    /**
     * Logs depth together with only the third and fourth scores, which are the fields this class
     * sets.
     */
    private String describeState() {
        return "updateCurrentDepthAndEvaluateScore: depth=" +
                this.depth +
                ", IN_LINE 3,4 = [" +
                this.thirdScore +
                ", " +
                this.fourthScore +
                "]";
    }

    @Override // app.gomoku.ai.GomokuAiBase
    public int[] chooseMove() {
        Settings instance = Settings.getInstance();
        // Any value other than EASY or MEDIUM goes to the expert picker; a null difficulty would
        // throw NullPointerException in the enum switch.
        switch (instance.getDifficulty()) {
            case EASY:
                return pickMoveEasy();
            case MEDIUM:
                return pickMoveMedium();
            case EXPERT:
                return pickMoveExpert();
            default:
                return pickMoveExpert();
        }
    }

    // Sums the scores of every four-cell line along rows, columns and both diagonals.
    @Override // app.gomoku.ai.GomokuAiBase
    protected int evaluateBoard() {
        int col = 0;
        int score = 0;
        // The loop count comes from Board.boardRows, but the columns are fixed. Each row gives two
        // windows, at columns 0-3 and 1-4, and row1 to row3 simply repeat row.
        for (int row = 0; row < Board.boardRows; row++) {
            int row1 = row;
            int row2 = row;
            int row3 = row;
            score = score + scoreFour(row, 0, row1, 1, row2, 2, row3, 3) + scoreFour(row, 1, row1, 2, row2, 3, row3, 4);
        }
        // The loop count comes from Board.boardCols, while the rows are fixed at 0-3 and 1-4 for
        // each column.
        while (col < Board.boardCols) {
            int col1 = col;
            int col2 = col;
            int col3 = col;
            score = score + scoreFour(0, col, 1, col1, 2, col2, 3, col3) + scoreFour(1, col, 2, col1, 3, col2, 4, col3);
            col++;
        }
        // There are eight diagonals. (0,0)-(3,3), (1,1)-(4,4), (0,1)-(3,4) and (1,0)-(4,3) run
        // down-right, and the other four, such as (0,4)-(3,1), run down-left.
        return score + scoreFour(0, 0, 1, 1, 2, 2, 3, 3) + scoreFour(1, 1, 2, 2, 3, 3, 4, 4) + scoreFour(0, 4, 1, 3, 2, 2, 3, 1) + scoreFour(1, 3, 2, 2, 3, 1, 4, 0) + scoreFour(0, 1, 1, 2, 2, 3, 3, 4) + scoreFour(1, 0, 2, 1, 3, 2, 4, 3) + scoreFour(0, 3, 1, 2, 2, 1, 3, 0) + scoreFour(1, 4, 2, 3, 3, 2, 4, 1);
    }

    @Override // app.gomoku.ai.GomokuAiBase
    protected void setDifficultyParams() {
        Settings instance = Settings.getInstance();
        // No case assigns fifthScore, and a difficulty outside the three cases keeps the previous
        // values.
        switch (instance.getDifficulty()) {
            case EASY:
                // EASY chooses one of three presets for draws 0 to 2. Only draw 0 searches at
                // depth 1, with a fourthScore of 70.
                switch (RandomSource.randomInclusive(2)) {
                    case 0:
                        this.thirdScore = 20;
                        this.fourthScore = 70;
                        this.depth = 1;
                        break;
                    case 1:
                        this.thirdScore = 20;
                        this.fourthScore = 100;
                        this.depth = 2;
                        break;
                    case 2:
                        this.thirdScore = 20;
                        this.fourthScore = 80;
                        this.depth = 2;
                        break;
                }
                break;
            case MEDIUM:
                switch (RandomSource.randomInclusive(1)) {
                    case 0:
                        this.thirdScore = 20;
                        this.fourthScore = 70;
                        this.depth = 1;
                        break;
                    case 1:
                        this.thirdScore = 20;
                        this.fourthScore = 80;
                        this.depth = 2;
                        break;
                }
                break;
            case EXPERT:
                // EXPERT uses a single fixed preset with no random draw.
                this.thirdScore = 50;
                this.fourthScore = 100;
                this.depth = 2;
                break;
        }
        final Logger logger = Logger.INSTANCE;
        // describeState is handed over as a lambda, so the text is not built in this method.
        if (logger.isEnabled()) {
            logger.logLazy(() -> describeState());
        }
    }
}
