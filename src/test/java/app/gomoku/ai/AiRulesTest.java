/*
 * Checks the game rules directly on Board objects and on the rank code. Settings choose the board
 * size and difficulty before each Board is built. put() sets a tile's seed and raises moveCount
 * without going through a turn. The tests cover winning lines of each board's length in four
 * directions, the computer's moves on random boards along with its blocks and wins, both ends of
 * the random source's range, and how recorded results raise the rank from SPIRIT to STRATEGIAN.
 */
package app.gomoku.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.BoardSize;
import app.locale.Settings;
import app.locale.Settings.Difficulty;
import app.multiplayer2.PlayerData;
import app.progress.AchievementManager;
import app.progress.AchievementManager.Rank;
import app.util.RandomSource;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.tictactoe.GameDriver;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the games rest on: lines, the computer players, the random source and the ranks. */
@RunWith(RobolectricTestRunner.class)
public class AiRulesTest {
    /**
     * BOARDS and WIN_LENGTHS are read together by index: a line of 3 wins on 3x3, 4 on 5x5 and
     * 6x6, and 5 on the larger boards.
     */
    private static final BoardSize[] BOARDS = {BoardSize.BOARD_3x3, BoardSize.BOARD_5x5, BoardSize.BOARD_6x6,
            BoardSize.BOARD_7x7, BoardSize.BOARD_8x8, BoardSize.BOARD_9x9, BoardSize.BOARD_10x10};
    private static final int[] WIN_LENGTHS = {3, 4, 4, 5, 5, 5, 5};
    private static final Difficulty[] LEVELS = {Difficulty.EASY, Difficulty.MEDIUM, Difficulty.EXPERT};

    /** A board of the size with the computer playing noughts at the difficulty. */
    private static Board board(BoardSize size, Difficulty level) {
        Settings.getInstance().setGameBoard(size);
        Settings.getInstance().setDifficulty(level);
        // Board takes its size and difficulty from Settings, so both are set before it is built.
        // The user plays CROSS and the computer NOUGHT.
        return new Board(Seed.CROSS, Seed.NOUGHT);
    }

    private static void put(Board b, Seed seed, int row, int col) {
        b.tiles[row][col].seed = seed;
        b.moveCount++;
    }

    @Test
    public void aLineOfTheBoardsWinLengthWinsInEveryDirectionUpToTheEdges() {
        GameDriver.startWithAge(30);
        int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int i = 0; i < BOARDS.length; i++) {
            Board b = board(BOARDS[i], Difficulty.EXPERT);
            int k = WIN_LENGTHS[i], n = b.tiles.length;
            for (int[] d : directions) {
                // each line ends on the last row, at a corner where the direction allows
                int row = n - k, col = d[1] == 0 ? n - 1 : d[1] > 0 ? n - k : k - 1;
                if (d[0] == 0) row = n - 1;
                b.resetBoard();
                for (int j = 0; j < k - 1; j++) put(b, Seed.CROSS, row + j * d[0], col + j * d[1]);
                // k-1 crosses are one short of a line.
                assertFalse(BOARDS[i] + " " + k + "-1", b.hasWinner());
                put(b, Seed.NOUGHT, row + (k - 1) * d[0], col + (k - 1) * d[1]);
                // A nought on the last cell blocks the line.
                assertFalse(b.hasWinner());
                // Overwriting that nought with a cross completes the line for CROSS only.
                put(b, Seed.CROSS, row + (k - 1) * d[0], col + (k - 1) * d[1]);
                assertTrue(BOARDS[i] + " " + k, b.hasWinner());
                assertFalse(b.hasLine(Seed.NOUGHT, false));
                assertTrue(b.hasLine(Seed.CROSS, true));
                // winningTiles holds exactly the k cells of the line.
                assertEquals(k, b.winningTiles.size());
            }
        }
    }

    @Test
    public void theComputerMovesOnAFreeCellTakesItsWinAndBlocksTheUsersLine() {
        GameDriver.startWithAge(30);
        // A fixed seed makes the random boards the same on every run.
        Random random = new Random(5);
        for (int i = 0; i < BOARDS.length; i++) {
            int k = WIN_LENGTHS[i];
            for (Difficulty level : LEVELS) {
                for (int trial = 0; trial < 4; trial++) {
                    Board b = board(BOARDS[i], level);
                    // Between 2 and n*n/2 + 1 picks are made, and occupied picks are skipped, so
                    // fewer marks may land.
                    int n = b.tiles.length, marks = 2 + random.nextInt(n * n / 2);
                    for (int m = 0; m < marks; m++) {
                        int row = random.nextInt(n), col = random.nextInt(n);
                        if (b.tiles[row][col].seed != Seed.EMPTY) continue;
                        put(b, m % 2 == 0 ? Seed.CROSS : Seed.NOUGHT, row, col);
                        // A mark that would make a line is taken back, so the computer is never
                        // handed a board that is already won.
                        if (b.hasWinner()) b.tiles[row][col].seed = Seed.EMPTY;
                    }
                    int[] move = b.getBestMove();
                    assertEquals(BOARDS[i] + " " + level, Seed.EMPTY, b.tiles[move[0]][move[1]].seed);
                }
                // The 3x3 easy player moves at random one time in three.
                if (i == 0 && level == Difficulty.EASY) continue;
                Board b = board(BOARDS[i], level);
                // The user has k-1 crosses from the left of row 0 and the computer one nought in
                // the far corner, so the only block is (0, k-1).
                for (int c = 0; c < k - 1; c++) put(b, Seed.CROSS, 0, c);
                put(b, Seed.NOUGHT, b.tiles.length - 1, b.tiles.length - 1);
                assertEquals(BOARDS[i] + " " + level + " blocks", "[0, " + (k - 1) + "]",
                        java.util.Arrays.toString(b.getBestMove()));
                // a double four of its own does not outweigh the user's five, whichever profile it draws
                for (int t = 0; k == 5 && level == Difficulty.EXPERT && t < 3; t++) {
                    b = board(BOARDS[i], level);
                    // Nought pairs (5,2)-(5,4) and (2,5)-(4,5) would make two fours at (5,5), yet
                    // the computer must block the user's four at (0,4).
                    for (int c = 0; c < 4; c++) put(b, Seed.CROSS, 0, c);
                    for (int j = 2; j < 5; j++) {
                        put(b, Seed.NOUGHT, 5, j);
                        put(b, Seed.NOUGHT, j, 5);
                    }
                    assertEquals(BOARDS[i] + " expert blocks a four", "[0, 4]", java.util.Arrays.toString(b.getBestMove()));
                }
                b = board(BOARDS[i], level);
                // Each side has k-1 in a row, the user on row 0 and the computer on row 2. The
                // computer must take its own win at (2, k-1) rather than block.
                for (int c = 0; c < k - 1; c++) {
                    put(b, Seed.CROSS, 0, c);
                    put(b, Seed.NOUGHT, 2, c);
                }
                assertEquals(BOARDS[i] + " " + level + " wins", "[2, " + (k - 1) + "]",
                        java.util.Arrays.toString(b.getBestMove()));
            }
        }
    }

    @Test
    public void randomSourceGivesBothEnds() {
        Set<Integer> seen = new HashSet<>();
        // 300 draws from 0 to 2 make a missing end very unlikely. A HashSet of these small
        // Integers lists them in ascending order, which the string comparison relies on.
        for (int i = 0; i < 300; i++) seen.add(RandomSource.randomInclusive(2));
        assertEquals("[0, 1, 2]", seen.toString());
        // A bound of 0 can yield only 0.
        assertEquals(0, RandomSource.randomInclusive(0));
    }

    private static void record(int status) throws InterruptedException {
        // The latch blocks until the asynchronous record calls back, so each result is counted
        // before the next record and before any rank check.
        CountDownLatch done = new CountDownLatch(1);
        PlayerData.getInstance().recordGameAsync(status, 5, r -> done.countDown());
        done.await();
    }

    /** Results: 1 a win, 0 a tie, 2 a loss. */
    @Test
    public void ranksRiseOneStepAtATimeAtTheirThresholds() throws InterruptedException {
        GameDriver.startWithAge(30);
        AchievementManager ranks = AchievementManager.getInstance();
        // The rank is set directly so the steps start from SPIRIT.
        ranks.rank = Rank.SPIRIT;
        Settings.getInstance().setGameBoard(BoardSize.BOARD_3x3);
        Settings.getInstance().setDifficulty(Difficulty.EASY);
        for (int i = 0; i < 9; i++) record(1);
        record(2);
        record(0);
        // Nine wins plus a loss and a tie at 3x3 easy still leave SPIRIT; the tenth win gives
        // STUDENT.
        assertEquals(Rank.SPIRIT, ranks.rank);
        record(1);
        assertEquals(Rank.STUDENT, ranks.rank);

        Settings.getInstance().setGameBoard(BoardSize.BOARD_9x9);
        Settings.getInstance().setDifficulty(Difficulty.EXPERT);
        // At 9x9 expert, nine wins keep STUDENT and the tenth gives CONQUEROR.
        for (int i = 0; i < 9; i++) record(1);
        assertEquals(Rank.STUDENT, ranks.rank);
        record(1);
        assertEquals(Rank.CONQUEROR, ranks.rank);

        // five games in a row without a loss at medium or expert
        record(2);
        // After the loss, i % 2 gives tie, win, tie, win: four games without a loss, one short of
        // the streak.
        for (int i = 0; i < 4; i++) record(i % 2);
        assertEquals(Rank.CONQUEROR, ranks.rank);
        // This tie is the fifth game in a row without a loss, which gives STRATEGIAN.
        record(0);
        assertEquals(Rank.STRATEGIAN, ranks.rank);
    }
}
