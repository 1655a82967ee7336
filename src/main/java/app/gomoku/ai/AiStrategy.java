/*
 * Base class for computer players on a shared Board, where subclasses implement chooseMove and
 * build it from the helpers here. Every helper returns a move as a {row, col} array. The preferred
 * cells in firstMove are tried at random before falling back to a uniformly random empty cell.
 * tryWinOrPreventOpponentWin writes into board.tiles only for a moment and resets each cell it
 * touched. setSeed must run before subclasses read ownSeed or opponentSeed.
 */
package app.gomoku.ai;

import app.util.RandomSource;

import com.veldenix.shared.multiplayer.data.Seed;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

public abstract class AiStrategy {
    public Board board;
    protected Seed ownSeed, opponentSeed;
    /**
     * Each entry is a {row, col} pair, indexed into board.tiles without bounds checks.
     */
    protected final int[][] firstMove;

    public AiStrategy(Board board, int[][] firstMove) {
        this.board = board;
        this.firstMove = firstMove;
    }

    public abstract int[] chooseMove();

    /**
     * Returns an empty list once the board has a winner; otherwise it lists every EMPTY cell in
     * row-major order.
     */
    protected List<int[]> findEmptyCells() {
        List<int[]> moves = new ArrayList<>(); // list of available cells
        if (board.hasWinner()) {
            return moves;
        }
        for (int row = 0; row < Board.boardRows; ++row) {
            for (int col = 0; col < Board.boardCols; ++col) {
                if (board.tiles[row][col].seed == Seed.EMPTY) {
                    moves.add(new int[]{row, col}); // add available cell
                }
            }
        }
        return moves;
    }

    /**
     * Draws firstMove.length random indices with replacement, so a free preferred cell can still
     * be missed. For example, with 3 entries all three draws may land on an occupied index 0. In
     * that case it falls back to a random empty cell. With an empty firstMove the loop is skipped.
     */
    protected int[] pickHeuristicMove() {
        Gdx.app.log("xo", "makePreservedFirstMove firstMove.length = " + firstMove.length);
        for (int n = 0; n < firstMove.length; n++) {
            int firstMoveInd = RandomSource.randomInclusive(firstMove.length - 1);
            Gdx.app.log("xo", "makePreservedFirstMove firstMoveInd = " + firstMoveInd);
            int[] move = firstMove[firstMoveInd];
            if (board.tiles[move[0]][move[1]].seed == Seed.EMPTY) {
                Gdx.app.log("xo", "makePreservedFirstMove");
                return new int[]{move[0], move[1]};
            }
        }
        List<int[]> moves = findEmptyCells();
        return pickRandomMove(moves);
    }

    /**
     * Same steps as pickHeuristicMove: random preferred cells first, then a random empty cell.
     */
    protected int[] pickFallbackMove() {
        Gdx.app.log("xo", "makePreservedOnFreeRandomMove firstMove.length = " + firstMove.length);
        for (int n = 0; n < firstMove.length; n++) {
            int firstMoveInd = RandomSource.randomInclusive(firstMove.length - 1);
            Gdx.app.log("xo", "makePreservedOnFreeRandomMove firstMoveInd = " + firstMoveInd);
            int[] move = firstMove[firstMoveInd];
            if (board.tiles[move[0]][move[1]].seed == Seed.EMPTY) {
                Gdx.app.log("xo", "makePreservedOnFreeRandomMove");
                return new int[]{move[0], move[1]};
            }
        }
        List<int[]> moves = findEmptyCells();
        return pickRandomMove(moves);
    }

    protected int[] makeRandomFirstMove() {
        int row = RandomSource.randomInclusive(board.boardRows - 1);
        int col = RandomSource.randomInclusive(board.boardCols - 1);
        // Redraws at most 50 times, so if all 51 draws hit occupied cells, the last drawn cell is
        // returned even though it is taken.
        for (int n = 0; n < 50 && board.tiles[row][col].seed != Seed.EMPTY; n++) {
            row = RandomSource.randomInclusive(board.boardRows - 1);
            col = RandomSource.randomInclusive(board.boardCols - 1);
        }
        Gdx.app.log("xo", "makeRandomFirstMove");
        return new int[]{row, col};
    }

    public void setSeed(Seed seed) {
        ownSeed = seed;
        // Any seed other than CROSS, EMPTY included, makes the opponent CROSS.
        opponentSeed = (ownSeed == Seed.CROSS) ? Seed.NOUGHT : Seed.CROSS;
    }

    protected int[] pickRandomMove(List<int[]> moves) {
        Gdx.app.log("xo", "simpleRandomMove");
        // Returns the list's own array element rather than a new one.
        return moves.get(RandomSource.randomInclusive(moves.size() - 1)); // random
    }

    /**
     * Places seed in each candidate, asks WinChecker whether that tile completes a line, then
     * resets the tile to EMPTY before either returning or moving on. Passing ownSeed finds a
     * winning move; passing opponentSeed finds a cell to block. Candidates must be empty cells,
     * because they are restored to EMPTY and not to their previous seed. {-1, -1} means no
     * candidate wins.
     */
    protected int[] tryWinOrPreventOpponentWin(List<int[]> moves, Seed seed) {
        for (int[] coord : moves) {
            board.tiles[coord[0]][coord[1]].seed = seed;
            if (WinChecker.isWinLine(board.tiles, board.tiles[coord[0]][coord[1]])) {
                board.tiles[coord[0]][coord[1]].seed = Seed.EMPTY;
                Gdx.app.log("xo", "tryWinOrPreventOpponentWin isWinLine = true, res = " + coord[0] + ", " + coord[1]);
                return coord;
            }
            board.tiles[coord[0]][coord[1]].seed = Seed.EMPTY;
        }
        return new int[]{-1, -1};
    }
}
