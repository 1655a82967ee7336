/*
 * Board evaluator for a 9x9 board that uses the minimax in GomokuAiBase. chooseMove sends each
 * difficulty to one of the base pickers, and each picker calls setDifficultyParams before it
 * searches. At the leaves, evaluateBoard sums scoreFive over every five-cell window.
 */
package app.gomoku.ai;

import app.locale.Logger;
import app.locale.Settings;
import app.util.RandomSource;

/**
 * Evaluator for a nine-by-nine grid of five-cell lines, seeded with the three-by-three centre
 * square from (3,3) to (5,5).
 */
public class GomokuAi extends GomokuAiBase {
    public GomokuAi(Board board) {
        // The starting depth 2 is replaced by setDifficultyParams at the start of each search.
        super(board, 2, new int[][]{{3, 3}, {3, 4}, {3, 5}, {4, 3}, {4, 4}, {4, 5}, {5, 3}, {5, 4}, {5, 5}});
    }

    /**
     * Built only when logging is enabled, through logLazy.
     */
    private String describeState() {
        return "updateCurrentDepthAndEvaluateScore: depth=[" + this.depth + "], IN_LINE = ["
                + this.thirdScore + ", " + this.fourthScore + ", " + this.fifthScore + "]";
    }

    @Override
    public int[] chooseMove() {
        // Any difficulty other than EASY or MEDIUM uses the expert picker.
        switch (Settings.getInstance().getDifficulty()) {
            case EASY:
                return pickMoveEasy();
            case MEDIUM:
                return pickMoveMedium();
            default:
                return pickMoveExpert();
        }
    }

    // Sums every five-cell window: 9 rows x 5, 9 columns x 5, 25 diagonal and 25 anti-diagonal.
    @Override
    protected int evaluateBoard() {
        int score = 0;
        // i is the row for the first call and the column for the second; j is the window start, 0
        // to 4, so the last window ends at index 8.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 5; j++) {
                score += scoreFive(i, j, i, j + 1, i, j + 2, i, j + 3, i, j + 4)
                        + scoreFive(j, i, j + 1, i, j + 2, i, j + 3, i, j + 4, i);
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                // The second call runs the anti-diagonal from (row, col+4) down to (row+4, col).
                score += scoreFive(row, col, row + 1, col + 1, row + 2, col + 2, row + 3, col + 3, row + 4, col + 4)
                        + scoreFive(row, col + 4, row + 1, col + 3, row + 2, col + 2, row + 3, col + 1, row + 4, col);
            }
        }
        return score;
    }

    // Same presets as the eight-by-eight evaluator.
    @Override
    protected void setDifficultyParams() {
        switch (Settings.getInstance().getDifficulty()) {
            case EASY:
                // EASY picks one of three presets at random, with case values 0 to 2; firstScore
                // and secondScore keep the base values 1 and 10.
                switch (RandomSource.randomInclusive(2)) {
                    case 0:
                        thirdScore = 20; fourthScore = 80; fifthScore = 200; depth = 1;
                        break;
                    case 1:
                        thirdScore = 20; fourthScore = 100; fifthScore = 300; depth = 2;
                        break;
                    case 2:
                        thirdScore = 20; fourthScore = 80; fifthScore = 100; depth = 2;
                        break;
                }
                break;
            case MEDIUM:
                // MEDIUM takes either preset half the time; the first one also draws a depth of 1
                // or 2.
                if (RandomSource.randomInclusive(1) == 0) {
                    thirdScore = 20; fourthScore = 50; fifthScore = 100; depth = RandomSource.randomInclusive(1) + 1;
                } else {
                    thirdScore = 50; fourthScore = 100; fifthScore = 300; depth = 2;
                }
                break;
            default:
                if (RandomSource.randomInclusive(1) == 0) {
                    thirdScore = 20; fourthScore = 50; fifthScore = 100;
                } else {
                    thirdScore = 50; fourthScore = 100; fifthScore = 500;
                }
                // Every difficulty except EASY and MEDIUM searches at depth 2.
                depth = 2;
                break;
        }
        final Logger logger = Logger.INSTANCE;
        // The state text is built only when the logger is enabled.
        if (logger.isEnabled()) {
            logger.logLazy(() -> describeState());
        }
    }
}
