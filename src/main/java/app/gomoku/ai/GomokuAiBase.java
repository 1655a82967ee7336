package app.gomoku.ai;

import com.veldenix.shared.multiplayer.data.Seed;

/**
 * Search base of the board evaluators: alpha-beta minimax over the empty cells, where ownSeed
 * maximises and each leaf but a won board is scored by the subclass's evaluateBoard. A line
 * window holding only own seeds scores the weight for their count (firstScore for one up to
 * fifthScore for five), one holding only opponent seeds the same weight negated, and a mixed or
 * empty window 0.
 */
public abstract class GomokuAiBase extends AiStrategy {
    /**
     * firstScore and secondScore are fixed. setDifficultyParams sets the other weights and depth
     * before each search.
     */
    protected int depth, firstScore = 1, secondScore = 10, thirdScore, fourthScore, fifthScore;

    public GomokuAiBase(Board board, int depth, int[][] firstMove) {
        super(board, firstMove);
        this.depth = depth;
    }

    protected abstract int evaluateBoard();

    protected abstract void setDifficultyParams();

    /** The hint: the move this AI would choose for its own seed. */
    public int[] pickMove() {
        return chooseMove();
    }

    protected int[] pickMoveEasy() {
        return searchMove();
    }

    protected int[] pickMoveMedium() {
        return searchMove();
    }

    protected int[] pickMoveExpert() {
        return searchMove();
    }

    /** Takes a preferred opening cell for the first move of each side, then searches. */
    private int[] searchMove() {
        setDifficultyParams();
        // A move count of 0 or 1 means the first move of either side, which takes an opening cell
        // and skips the search.
        if (board.moveCount <= 1) {
            return pickFallbackMove();
        }
        // The full int range is the initial window.
        int[] best = minimax(depth, ownSeed, Integer.MIN_VALUE, Integer.MAX_VALUE);
        return new int[]{best[1], best[2]};
    }

    /**
     * Returns {score, row, col}; the cell is {-1, -1} at a leaf (depth 0, full board or a won
     * board). Trial seeds are written into the board and cleared again.
     */
    protected int[] minimax(int depth, Seed player, int alpha, int beta) {
        // Depth 0 skips listing the moves and goes straight to scoring.
        java.util.List<int[]> moves = depth == 0 ? null : findEmptyCells();
        if (moves == null || moves.isEmpty()) {
            if (board.hasWinner()) {
                // A won board scores beyond any position: the searching side's win highest, its loss lowest.
                return new int[]{board.hasLine(ownSeed, false) ? Integer.MAX_VALUE - 1 : Integer.MIN_VALUE + 1, -1, -1};
            }
            return new int[]{evaluateBoard(), -1, -1};
        }
        int bestRow = -1, bestCol = -1;
        for (int[] move : moves) {
            // The trial seed is written into the shared board and cleared right after, leaving the
            // board as it was for the next branch.
            board.tiles[move[0]][move[1]].seed = player;
            int score = minimax(depth - 1, player == ownSeed ? opponentSeed : ownSeed, alpha, beta)[0];
            board.tiles[move[0]][move[1]].seed = Seed.EMPTY;
            // The maximising side raises alpha and the minimising side lowers beta. Only a strict
            // gain records the cell, so the first of equal moves is kept.
            if (player == ownSeed ? score > alpha : score < beta) {
                if (player == ownSeed) {
                    alpha = score;
                } else {
                    beta = score;
                }
                bestRow = move[0];
                bestCol = move[1];
            }
            // The window closed: no remaining move can change the choice above.
            if (alpha >= beta) {
                break;
            }
        }
        return new int[]{player == ownSeed ? alpha : beta, bestRow, bestCol};
    }

    protected int scoreThree(int r1, int c1, int r2, int c2, int r3, int c3) {
        return score(at(r1, c1) + at(r2, c2) + at(r3, c3));
    }

    protected int scoreFour(int r1, int c1, int r2, int c2, int r3, int c3, int r4, int c4) {
        return score(at(r1, c1) + at(r2, c2) + at(r3, c3) + at(r4, c4));
    }

    protected int scoreFive(int r1, int c1, int r2, int c2, int r3, int c3, int r4, int c4, int r5, int c5) {
        return score(at(r1, c1) + at(r2, c2) + at(r3, c3) + at(r4, c4) + at(r5, c5));
    }

    /** 1 for an own seed, 8 for an opponent seed, so a window sum keeps both counts apart. */
    private int at(int row, int col) {
        Seed seed = board.tiles[row][col].seed;
        return seed == ownSeed ? 1 : (seed == opponentSeed ? 8 : 0);
    }

    private int score(int sum) {
        // Own count in the low three bits (at most 5 fits), opponent count above; e.g. two own and
        // one opponent is 2 + 8 = 10, own 2, opponent 1, a mixed window.
        int own = sum & 7, opponent = sum >> 3;
        if (own > 0 && opponent > 0) {
            return 0;
        }
        int count = own + opponent;
        int weight = count == 1 ? firstScore : count == 2 ? secondScore : count == 3 ? thirdScore
                : count == 4 ? fourthScore : count == 5 ? fifthScore : 0;
        // An empty window has count 0 and scores 0.
        return own > 0 ? weight : -weight;
    }
}
