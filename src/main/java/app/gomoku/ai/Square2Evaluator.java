/*
 * Computer player that scores four-cell windows on a grid it scans as six by six, and gives
 * GomokuAiBase the 2x2 block from (2,2) to (3,3). chooseMove sends each turn to the base's easy,
 * medium or expert picker according to the Settings difficulty. setDifficultyParams draws presets
 * for the inherited thirdScore, fourthScore and depth from that difficulty and logs them.
 * evaluateBoard sums scoreFour over the 54 windows it lists.
 */
package app.gomoku.ai;

import app.locale.Logger;
import app.locale.Settings;
import app.util.RandomSource;

public class Square2Evaluator extends GomokuAiBase {
    public Square2Evaluator(Board board) {
        // The four (row, column) cells form the 2x2 block; the leading 2 is passed to the base
        // unchanged.
        super(board, 2, new int[][]{{2, 2}, {2, 3}, {3, 2}, {3, 3}});
    }

    /**
     * Log text holding depth and the third and fourth scores; fifthScore is not included.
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
        // EXPERT and any other value use the expert picker; a null difficulty would throw
        // NullPointerException.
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
        // Each of six rows gets windows starting at columns 0, 1 and 2, so the last window ends at
        // column 5. row1 to row3 repeat row.
        for (int row = 0; row < 6; row++) {
            int row1 = row;
            int row2 = row;
            int row3 = row;
            score = score + scoreFour(row, 0, row1, 1, row2, 2, row3, 3) + scoreFour(row, 1, row1, 2, row2, 3, row3, 4) + scoreFour(row, 2, row1, 3, row2, 4, row3, 5);
        }
        // Column windows mirror the rows, starting at rows 0, 1 and 2 for each of six columns.
        while (col < 6) {
            int col1 = col;
            int col2 = col;
            int col3 = col;
            score = score + scoreFour(0, col, 1, col1, 2, col2, 3, col3) + scoreFour(1, col, 2, col1, 3, col2, 4, col3) + scoreFour(2, col, 3, col1, 4, col2, 5, col3);
            col++;
        }
        // Eighteen diagonals are added: nine down-right, such as (0,0)-(3,3) and (2,2)-(5,5), and
        // nine down-left, such as (0,5)-(3,2) and (2,5)-(5,2). With 18 row windows and 18 column
        // windows, that makes 54.
        return score + scoreFour(0, 0, 1, 1, 2, 2, 3, 3) + scoreFour(1, 1, 2, 2, 3, 3, 4, 4) + scoreFour(2, 2, 3, 3, 4, 4, 5, 5) + scoreFour(0, 2, 1, 3, 2, 4, 3, 5) + scoreFour(2, 0, 3, 1, 4, 2, 5, 3) + scoreFour(0, 1, 1, 2, 2, 3, 3, 4) + scoreFour(1, 2, 2, 3, 3, 4, 4, 5) + scoreFour(1, 0, 2, 1, 3, 2, 4, 3) + scoreFour(2, 1, 3, 2, 4, 3, 5, 4) + scoreFour(0, 5, 1, 4, 2, 3, 3, 2) + scoreFour(1, 4, 2, 3, 3, 2, 4, 1) + scoreFour(2, 3, 3, 2, 4, 1, 5, 0) + scoreFour(1, 3, 2, 2, 3, 1, 4, 0) + scoreFour(2, 5, 3, 4, 4, 3, 5, 2) + scoreFour(0, 4, 1, 3, 2, 2, 3, 1) + scoreFour(0, 3, 1, 2, 2, 1, 3, 0) + scoreFour(1, 5, 2, 4, 3, 3, 4, 2) + scoreFour(2, 4, 3, 3, 4, 2, 5, 1);
    }

    @Override // app.gomoku.ai.GomokuAiBase
    protected void setDifficultyParams() {
        Settings instance = Settings.getInstance();
        // No branch sets fifthScore, and a difficulty outside these cases keeps the last values
        // because there is no default.
        switch (instance.getDifficulty()) {
            case EASY:
                // EASY draws from cases 0 to 2. Draw 1 gives 20 and 100 at depth 2, and only draw
                // 0 uses depth 1.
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
                // In MEDIUM, draw 0 gives 20 and 70 at depth 1, and draw 1 gives 20 and 80 at
                // depth 2.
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
                // EXPERT is fixed at 50 and 100 with depth 2, and makes no draw.
                this.thirdScore = 50;
                this.fourthScore = 100;
                this.depth = 2;
                break;
        }
        final Logger logger = Logger.INSTANCE;
        // Skipping the lambda when logging is disabled means describeState's string is never built
        // in that case.
        if (logger.isEnabled()) {
            logger.logLazy(() -> describeState());
        }
    }
}
