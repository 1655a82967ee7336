/*
 * Computer player that scores five-cell windows on a grid it scans as seven by seven, and hands
 * GomokuAiBase the nine cells of the square from (2,2) to (4,4). chooseMove sends each turn to the
 * base's easy, medium or expert picker according to the Settings difficulty. setDifficultyParams
 * reads the same difficulty and makes random draws to fill the inherited fields thirdScore,
 * fourthScore, fifthScore and depth, then logs them. evaluateBoard totals scoreFive over the 60
 * windows it lists.
 */
package app.gomoku.ai;

import app.locale.Logger;
import app.locale.Settings;
import app.util.RandomSource;

public class CentreSquare3Evaluator extends GomokuAiBase {
    public CentreSquare3Evaluator(Board board) {
        // The nine (row, column) pairs form the 3x3 square from (2,2) to (4,4); the 2 before them
        // is passed to the base unchanged.
        super(board, 2, new int[][]{{2, 2}, {2, 3}, {2, 4}, {3, 2}, {3, 3}, {3, 4}, {4, 2}, {4, 3}, {4, 4}});
    }

    /**
     * Builds the log text: depth first, then thirdScore, fourthScore and fifthScore, in that
     * order.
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

    @Override
    public int[] chooseMove() {
        Settings instance = Settings.getInstance();
        // Any difficulty other than EASY or MEDIUM falls to the expert picker through the default
        // branch. A null difficulty would make the enum switch throw NullPointerException.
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
        // col is declared here because the while loop below advances it itself. score gathers the
        // row and column windows, and the diagonals are added in the return.
        int col = 0;
        int score = 0;
        for (int row = 0; row < 7; row++) {
            // row1 to row4 all equal row, so every cell of a window is in the same row while the
            // column rises by one. Row 3 gives (3,0)-(3,4), (3,1)-(3,5) and (3,2)-(3,6).
            int row1 = row;
            int row2 = row;
            int row3 = row;
            int row4 = row;
            score = score + scoreFive(row, 0, row1, 1, row2, 2, row3, 3, row4, 4) + scoreFive(row, 1, row1, 2, row2, 3, row3, 4, row4, 5) + scoreFive(row, 2, row1, 3, row2, 4, row3, 5, row4, 6);
        }
        // The vertical pass mirrors the rows. Each of the seven columns gets windows starting at
        // rows 0, 1 and 2, and the last one ends at row 6.
        while (col < 7) {
            int col1 = col;
            int col2 = col;
            int col3 = col;
            int col4 = col;
            score = score + scoreFive(0, col, 1, col1, 2, col2, 3, col3, 4, col4) + scoreFive(1, col, 2, col1, 3, col2, 4, col3, 5, col4) + scoreFive(2, col, 3, col1, 4, col2, 5, col3, 6, col4);
            col++;
        }
        // Eighteen diagonal windows are added here. The first nine run down-right, for example
        // (0,0)-(4,4), and the last nine run down-left, for example (0,6)-(4,2). Together with 21
        // row windows and 21 column windows, that makes 60.
        return score + scoreFive(0, 0, 1, 1, 2, 2, 3, 3, 4, 4) + scoreFive(1, 1, 2, 2, 3, 3, 4, 4, 5, 5) + scoreFive(2, 2, 3, 3, 4, 4, 5, 5, 6, 6) + scoreFive(0, 2, 1, 3, 2, 4, 3, 5, 4, 6) + scoreFive(0, 1, 1, 2, 2, 3, 3, 4, 4, 5) + scoreFive(1, 2, 2, 3, 3, 4, 4, 5, 5, 6) + scoreFive(1, 0, 2, 1, 3, 2, 4, 3, 5, 4) + scoreFive(2, 1, 3, 2, 4, 3, 5, 4, 6, 5) + scoreFive(2, 0, 3, 1, 4, 2, 5, 3, 6, 4) + scoreFive(0, 6, 1, 5, 2, 4, 3, 3, 4, 2) + scoreFive(1, 5, 2, 4, 3, 3, 4, 2, 5, 1) + scoreFive(2, 4, 3, 3, 4, 2, 5, 1, 6, 0) + scoreFive(0, 5, 1, 4, 2, 3, 3, 2, 4, 1) + scoreFive(1, 4, 2, 3, 3, 2, 4, 1, 5, 0) + scoreFive(0, 4, 1, 3, 2, 2, 3, 1, 4, 0) + scoreFive(1, 6, 2, 5, 3, 4, 4, 3, 5, 2) + scoreFive(2, 5, 3, 4, 4, 3, 5, 2, 6, 1) + scoreFive(2, 6, 3, 5, 4, 4, 5, 3, 6, 2);
    }

    @Override // app.gomoku.ai.GomokuAiBase
    protected void setDifficultyParams() {
        Settings instance = Settings.getInstance();
        // This switch has no default, so a difficulty outside the three cases leaves all four
        // fields at their previous values.
        switch (instance.getDifficulty()) {
            case EASY:
                // EASY chooses one of four presets by a draw handled in cases 0 to 3. For example,
                // draw 2 gives 20, 100 and 300 at depth 2. A draw matching no case leaves the
                // fields unchanged.
                switch (RandomSource.randomInclusive(3)) {
                    case 0:
                        this.thirdScore = 20;
                        this.fourthScore = 50;
                        this.fifthScore = 150;
                        this.depth = 1;
                        break;
                    case 1:
                        this.thirdScore = 20;
                        this.fourthScore = 70;
                        this.fifthScore = 200;
                        this.depth = 1;
                        break;
                    case 2:
                        this.thirdScore = 20;
                        this.fourthScore = 100;
                        this.fifthScore = 300;
                        this.depth = 2;
                        break;
                    case 3:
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
                        // Depth is one more than a second draw, so a draw of 0 or 1 gives depth 1
                        // or 2.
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
                // EXPERT always uses depth 2 and varies only the three scores. Draw 1 raises
                // fifthScore to 500.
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
        // The isEnabled check avoids creating the lambda when logging is off. describeState is
        // passed as a lambda, so its string is not built inside this method.
        if (logger.isEnabled()) {
            logger.logLazy(() -> describeState());
        }
    }
}
