/*
 * Computer player that scores five-cell windows on a grid it scans as eight by eight, and gives
 * GomokuAiBase the sixteen cells of the 4x4 block from (2,2) to (5,5). chooseMove dispatches on
 * the Settings difficulty to the base's easy, medium or expert picker. setDifficultyParams uses
 * that difficulty and random draws to set the inherited thirdScore, fourthScore, fifthScore and
 * depth, then logs them. evaluateBoard sums scoreFive over all 96 windows it lists.
 */
package app.gomoku.ai;

import app.locale.Logger;
import app.locale.Settings;
import app.util.RandomSource;

public class Square4Evaluator extends GomokuAiBase {
    public Square4Evaluator(Board board) {
        // The sixteen (row, column) pairs cover rows 2 to 5 and columns 2 to 5; the 2 ahead of
        // them is passed to the base unchanged.
        super(board, 2, new int[][]{{2, 2}, {2, 3}, {2, 4}, {2, 5}, {3, 2}, {3, 3}, {3, 4}, {3, 5}, {4, 2}, {4, 3}, {4, 4}, {4, 5}, {5, 2}, {5, 3}, {5, 4}, {5, 5}});
    }

    /**
     * Log text giving depth and then the third, fourth and fifth scores, in that order.
     */
    private String describeState() {
        return "updateCurrentDepthAndEvaluateScore: depth=[" +
                this.depth +
                "], IN_LINE = [" +
                this.thirdScore +
                ", " +
                this.fourthScore +
                ", " +
                this.fifthScore +
                "]";
    }

    @Override // app.gomoku.ai.GomokuAiBase
    public int[] chooseMove() {
        Settings instance = Settings.getInstance();
        // Values other than EASY and MEDIUM, including EXPERT, take the expert picker; a null
        // difficulty would throw NullPointerException.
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

    // Sums the scores of every five-cell line along rows, columns and both diagonals.
    @Override // app.gomoku.ai.GomokuAiBase
    protected int evaluateBoard() {
        // col is declared before the loops because the while loop below steps it; score holds the
        // row and column totals before the diagonals are added.
        int col = 0;
        int score = 0;
        // Each of eight rows gets four windows, starting at columns 0 to 3. For row 7, the last
        // window is (7,3)-(7,7). row1 to row4 all equal row.
        for (int row = 0; row < 8; row++) {
            int row1 = row;
            int row2 = row;
            int row3 = row;
            int row4 = row;
            score = score + scoreFive(row, 0, row1, 1, row2, 2, row3, 3, row4, 4) + scoreFive(row, 1, row1, 2, row2, 3, row3, 4, row4, 5) + scoreFive(row, 2, row1, 3, row2, 4, row3, 5, row4, 6) + scoreFive(row, 3, row1, 4, row2, 5, row3, 6, row4, 7);
        }
        // Columns mirror the rows: for each of eight columns, windows start at rows 0, 1, 2 and 3,
        // and the last one ends at row 7.
        while (col < 8) {
            int col1 = col;
            int col2 = col;
            int col3 = col;
            int col4 = col;
            score = score + scoreFive(0, col, 1, col1, 2, col2, 3, col3, 4, col4) + scoreFive(1, col, 2, col1, 3, col2, 4, col3, 5, col4) + scoreFive(2, col, 3, col1, 4, col2, 5, col3, 6, col4) + scoreFive(3, col, 4, col1, 5, col2, 6, col3, 7, col4);
            col++;
        }
        // Thirty-two diagonals are added. Sixteen run down-right, from (0,0)-(4,4) through
        // (3,3)-(7,7), and sixteen run down-left, such as (0,7)-(4,3). With 32 row windows and 32
        // column windows, that makes 96.
        return score + scoreFive(0, 0, 1, 1, 2, 2, 3, 3, 4, 4) + scoreFive(1, 1, 2, 2, 3, 3, 4, 4, 5, 5) + scoreFive(2, 2, 3, 3, 4, 4, 5, 5, 6, 6) + scoreFive(3, 3, 4, 4, 5, 5, 6, 6, 7, 7) + scoreFive(0, 1, 1, 2, 2, 3, 3, 4, 4, 5) + scoreFive(1, 2, 2, 3, 3, 4, 4, 5, 5, 6) + scoreFive(2, 3, 3, 4, 4, 5, 5, 6, 6, 7) + scoreFive(0, 2, 1, 3, 2, 4, 3, 5, 4, 6) + scoreFive(1, 3, 2, 4, 3, 5, 4, 6, 5, 7) + scoreFive(0, 3, 1, 4, 2, 5, 3, 6, 4, 7) + scoreFive(1, 0, 2, 1, 3, 2, 4, 3, 5, 4) + scoreFive(2, 1, 3, 2, 4, 3, 5, 4, 6, 5) + scoreFive(3, 2, 4, 3, 5, 4, 6, 5, 7, 6) + scoreFive(2, 0, 3, 1, 4, 2, 5, 3, 6, 4) + scoreFive(3, 1, 4, 2, 5, 3, 6, 4, 7, 5) + scoreFive(3, 0, 4, 1, 5, 2, 6, 3, 7, 4) + scoreFive(0, 7, 1, 6, 2, 5, 3, 4, 4, 3) + scoreFive(1, 6, 2, 5, 3, 4, 4, 3, 5, 2) + scoreFive(2, 5, 3, 4, 4, 3, 5, 2, 6, 1) + scoreFive(3, 4, 4, 3, 5, 2, 6, 1, 7, 0) + scoreFive(0, 6, 1, 5, 2, 4, 3, 3, 4, 2) + scoreFive(1, 5, 2, 4, 3, 3, 4, 2, 5, 1) + scoreFive(2, 4, 3, 3, 4, 2, 5, 1, 6, 0) + scoreFive(0, 5, 1, 4, 2, 3, 3, 2, 4, 1) + scoreFive(1, 4, 2, 3, 3, 2, 4, 1, 5, 0) + scoreFive(0, 4, 1, 3, 2, 2, 3, 1, 4, 0) + scoreFive(1, 7, 2, 6, 3, 5, 4, 4, 5, 3) + scoreFive(2, 6, 3, 5, 4, 4, 5, 3, 6, 2) + scoreFive(3, 5, 4, 4, 5, 3, 6, 2, 7, 1) + scoreFive(2, 7, 3, 6, 4, 5, 5, 4, 6, 3) + scoreFive(3, 6, 4, 5, 5, 4, 6, 3, 7, 2) + scoreFive(3, 7, 4, 6, 5, 5, 6, 4, 7, 3);
    }

    @Override // app.gomoku.ai.GomokuAiBase
    protected void setDifficultyParams() {
        Settings instance = Settings.getInstance();
        // With no default, a difficulty outside the three cases leaves all four fields unchanged.
        switch (instance.getDifficulty()) {
            case EASY:
                // EASY chooses among three presets for draws 0 to 2, and only draw 0 uses depth 1.
                // For example, draw 1 gives 20, 100 and 300 at depth 2.
                switch (RandomSource.randomInclusive(2)) {
                    case 0:
                        this.thirdScore = 20;
                        this.fourthScore = 80;
                        this.fifthScore = 200;
                        this.depth = 1;
                        break;
                    case 1:
                        this.thirdScore = 20;
                        this.fourthScore = 100;
                        this.fifthScore = 300;
                        this.depth = 2;
                        break;
                    case 2:
                        this.thirdScore = 20;
                        this.fourthScore = 80;
                        this.fifthScore = 100;
                        this.depth = 2;
                        break;
                }
                break;
            case MEDIUM:
                switch (RandomSource.randomInclusive(1)) {
                    case 0:
                        this.thirdScore = 20;
                        this.fourthScore = 50;
                        this.fifthScore = 100;
                        // Depth is a second draw plus one, so a draw of 0 or 1 gives depth 1 or 2.
                        this.depth = RandomSource.randomInclusive(1) + 1;
                        break;
                    case 1:
                        this.thirdScore = 50;
                        this.fourthScore = 100;
                        this.fifthScore = 300;
                        this.depth = 2;
                        break;
                }
                break;
            case EXPERT:
                // EXPERT always searches at depth 2. Draw 1 raises the scores to 50, 100 and 500.
                switch (RandomSource.randomInclusive(1)) {
                    case 0:
                        this.thirdScore = 20;
                        this.fourthScore = 50;
                        this.fifthScore = 100;
                        this.depth = 2;
                        break;
                    case 1:
                        this.thirdScore = 50;
                        this.fourthScore = 100;
                        this.fifthScore = 500;
                        this.depth = 2;
                        break;
                }
                break;
        }
        final Logger logger = Logger.INSTANCE;
        // describeState is passed as a lambda, so its text is not built in this method; the
        // isEnabled check avoids even creating the lambda when logging is off.
        if (logger.isEnabled()) {
            logger.logLazy(() -> describeState());
        }
    }
}
