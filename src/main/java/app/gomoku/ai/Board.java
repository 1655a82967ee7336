/*
 * Holds the game grid, decides whether a run of winLength equal seeds exists, and picks the AI
 * strategy that supplies computer moves. The constructor reads board size and win length from
 * Settings, builds the Cell2 grid, clears it, then creates a strategy for that board size and
 * difficulty. hasLine checks lines by copying winLength cells into a reused window array, one
 * direction at a time, and testing whether they all share a seed. moveCount must be raised by the
 * caller on every placed seed, because canHaveLine and isFull rely only on that counter. Win, loss
 * and tie tallies live here too and survive resetBoard.
 */
package app.gomoku.ai;

import com.veldenix.shared.multiplayer.data.Seed;

import app.locale.Settings;

import java.util.ArrayList;
import java.util.List;

public class Board {
    /**
     * Indexed [row][col]; the Cell2 objects are created once in the constructor and reused, since
     * resetBoard only clears their seeds.
     */
    public Cell2[][] tiles; // game board in 2D array

    // dimension of game board (row, col)
    public static int boardRows; // NxM
    /**
     * Both dimensions are static, so every Board shares them and each new Board overwrites them
     * from Settings; other classes read them as Board.boardRows and Board.boardCols.
     */
    public static int boardCols;
    /**
     * Running tallies across rounds; resetBoard leaves them untouched, so they add up over a whole
     * match.
     */
    public int noughtWins = 0, crossWins = 0, ties = 0;
    public boolean isGameOver;
    public boolean isTie;
    /**
     * Filled only by hasLine when traceWinningLine is true, holding the cells of the line it
     * found, in window order.
     */
    public List<Cell2> winningTiles;
    private final int winLength;
    private AiStrategy strategy;
    public Seed firstSeed;
    public Seed secondSeed;

    public int moveCount;
    public Board(Seed firstSeed, Seed secondSeed) {
        boardRows = Settings.getInstance().getGameBoard().getHeight();
        boardCols = Settings.getInstance().getGameBoard().getWidth();
        this.firstSeed = firstSeed;
        this.secondSeed = secondSeed;
        winLength = Settings.getInstance().getWinLength();
        tiles = new Cell2[boardRows][boardCols];
        for (int row = 0; row < boardRows; ++row) {
            for (int col = 0; col < boardCols; ++col) {
                tiles[row][col] = new Cell2(row, col);
            }
        }
        // The grid must exist before this call, because resetBoard writes a seed into every cell.
        resetBoard();
        // The strategy receives this Board, and the second seed is the side it plays.
        createStrategy(); // depends on selected screen's game board size and local user difficulty level
        // strategy - computer strategy
        strategy.setSeed(secondSeed);
        winningTiles = new ArrayList<>(winLength);
        window = new Cell2[winLength];
    }
    /**
     * Scratch buffer of winLength cells, refilled by each window method; contents are only valid
     * until the next fill.
     */
    private Cell2[] window;

    private void saveWindowAsWinningTiles() {
        winningTiles.clear();
        for (Cell2 p : window) {
            winningTiles.add(p);
        }
    }
    /**
     * Each window method reads winLength cells from the start cell without bounds checks, so
     * hasLine tests that the last cell fits before calling them.
     */
    private void windowHorizontal(int atRow, int atCol) {
        for (int i = 0; i < winLength; i++) {
            window[i] = tiles[atRow][atCol + i];
        }
    }
    private void windowVertical(int atRow, int atCol) {
        for (int i = 0; i < winLength; i++) {
            window[i] = tiles[atRow + i][atCol];
        }
    }

    /**
     * Steps down and to the left, so the start column must be at least winLength - 1.
     */
    private void windowAntiDiagonal(int atRow, int atCol) {
        for (int i = 0; i < winLength; i++) {
            window[i] = tiles[atRow + i][atCol - i];
        }
    }

    private void windowDiagonal(int atRow, int atCol) {
        for (int i = 0; i < winLength; i++) {
            window[i] = tiles[atRow + i][atCol + i];
        }
    }

    /**
     * Only the 3x3 board looks at the difficulty setting; every other size maps to one fixed
     * strategy, and an unlisted size falls back to ForkBlockingAi.
     */
    private void createStrategy() {
        switch (Settings.getInstance().getGameBoard()) {
            case BOARD_3x3:
                switch (Settings.getInstance().getDifficulty()) {
                    case EASY:
                        strategy = new ForkBlockingAi(this);
                        break;
                    case MEDIUM:
                        strategy = new CornerOpeningAi(this);
                        break;
                    case EXPERT:
                        strategy = new Board3x3Strategy(this);
                        break;
                    default:
                        strategy = new ForkBlockingAi(this);
                        break;
                }
                break;
            case BOARD_5x5:
                strategy = new OriginSquare3Evaluator(this);
                break;
            case BOARD_6x6:
                strategy = new Square2Evaluator(this);
                break;
            case BOARD_7x7:
                strategy = new CentreSquare3Evaluator(this);
                break;
            case BOARD_8x8:
                strategy = new Square4Evaluator(this);
                break;
            case BOARD_9x9:
                strategy = new GomokuAi(this);
                break;
            case BOARD_10x10:
                strategy = new Board10x10Strategy(this);
                break;
            default:
                strategy = new ForkBlockingAi(this);
                break;
        }

    }

    /**
     * Seed.ANY matches a window of any one seed, taken from its first cell; hasLine only starts
     * windows at non-empty cells, so with ANY an all-empty window never counts.
     */
    private boolean isWindowOwnedBy(Seed seed) {
        if (seed == Seed.ANY)
            seed = window[0].seed;
        for (int i = 0; i < window.length; i++) {
            if (window[i].seed != seed) {
                return false;
            }
        }
        return true;
    }

    public int[] getBestMove() {
        return strategy.chooseMove();
    }

    /**
     * A quick filter on the total move count: with winLength 5 it turns true once moveCount
     * reaches 4.
     */
    public boolean canHaveLine() {
        return moveCount >= Settings.getInstance().getWinLength() - 1 ? true : false;
    }

    public boolean isFull() {
        return moveCount == (boardRows * boardCols);
    }
    public boolean hasWinner() {
        return hasLine(Seed.ANY, false);
    }
    /**
     * Uses every non-empty cell as the start of a line going right, down, down-right and
     * down-left, and returns on the first window owned by seed. On a 3x3 board with winLength 3,
     * rows start only at column 0, columns only at row 0, the diagonal only at (0,0) and the
     * anti-diagonal only at (0,2).
     */
    public boolean hasLine(Seed seed, Boolean traceWinningLine) {
        for (int row = 0; row < boardRows; ++row) {
            for (int col = 0; col < boardCols; ++col) {
                if (tiles[row][col].seed != Seed.EMPTY) {
                    if (col + winLength - 1 < boardCols) {
                        windowHorizontal(row, col);
                        if (isWindowOwnedBy(seed)) {
                            if (traceWinningLine)
                                saveWindowAsWinningTiles();
                            return true;
                        }
                    }

                    if (row + winLength - 1 < boardRows) {
                        windowVertical(row, col);
                        if (isWindowOwnedBy(seed)) {
                            if (traceWinningLine)
                                saveWindowAsWinningTiles();
                            return true;
                        }
                        // diagonal
                        if (col + winLength - 1 < boardCols) {
                            // Sits inside the vertical check because a down-right line must fit in
                            // both the row and the column direction.
                            windowDiagonal(row, col);
                            if (isWindowOwnedBy(seed)) {
                                if (traceWinningLine)
                                    saveWindowAsWinningTiles();
                                return true;
                            }
                        }
                        // anti-diagonal
                        if (col - (winLength - 1) >= 0) {
                            windowAntiDiagonal(row, col);
                            if (isWindowOwnedBy(seed)) {
                                if (traceWinningLine)
                                    saveWindowAsWinningTiles();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Clears seeds and per-round flags only; win tallies and winningTiles keep their values.
     */
    public void resetBoard() {
        for (int row = 0; row < boardRows; ++row) {
            for (int col = 0; col < boardCols; ++col) {
                tiles[row][col].seed = Seed.EMPTY;
            }
        }
        isTie = false;
        isGameOver = false;
        moveCount = 0;
    }
}
