/*
 * Plays one-player games against the computer on 3x3 and on the larger boards, for each
 * difficulty. startGame writes preferences and reaches the game scene. cells and grid read what is
 * drawn, and playAndCheckAnswer taps one cell and checks that the computer adds exactly one O on a
 * free cell. hasLine and count decide the expected outcome, which the test compares with the shown
 * result, the score text and PlayerData's stats. A separate test covers undo and hint.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.board.BoardSize;
import app.locale.Settings;
import app.multiplayer2.PlayerData;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.progress.PlayerStats;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.veldenix.tictactoe.GameDriver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing against the computer, from the main menu's One player and the pre-game's Start. */
@RunWith(RobolectricTestRunner.class)
public class OnePlayerGameTest {

    /** A returning user (crosses, always first) opens One player and starts the chosen game. */
    static GameDriver startGame(String board, String difficulty) {
        // Committed before start: no tutorial, crosses first, no rate dialog, the chosen board and
        // difficulty, and the last unlocked board set to the largest board the tests use.
        GameDriver.prefs().edit().putBoolean("isShowHowToPlay", false).putString("firstStep", "X")
                .putBoolean("isShowRateMeDialog4", false)
                .putString("gameBoard", board).putString("difficulty", difficulty)
                .putString("lastUnlockedBoard", "BOARD_10x10").commit();
        GameDriver g = GameDriver.startWithAge(30);
        g.tap("One player");
        g.tap("Start");
        assertEquals(ScreenManager.SceneId.GAME, g.scene());
        return g;
    }

    static GameScene scene() {
        return ScreenManager.getInstance().getGameScene();
    }

    /** The board's cells on the screen, row 0 on top (in the tutorial too). */
    static GameScene.Cell[][] cells() {
        // Collects the Cells among the children of the scene's top-level groups, in child order.
        // The tutorial's board is found the same way.
        List<Actor> found = new ArrayList<>();
        for (Actor a : ScreenManager.getInstance().getSceneActor().getActors()) {
            if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) if (c instanceof GameScene.Cell) found.add(c);
        }
        // The count is taken as a square: 49 cells give n = 7, read row-major into a 7×7 array.
        int n = (int) Math.sqrt(found.size());
        GameScene.Cell[][] cells = new GameScene.Cell[n][n];
        for (int i = 0; i < found.size(); i++) cells[i / n][i % n] = (GameScene.Cell) found.get(i);
        return cells;
    }

    /** What the board shows: 'X', 'O' or '.' per cell, row 0 on top. */
    static char[][] grid() {
        GameScene.Cell[][] cells = cells();
        // Needs at least one cell, since the column count comes from row 0.
        char[][] grid = new char[cells.length][cells[0].length];
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                GameScene.Cell cell = cells[r][c];
                // An unmarked cell reads '.'. A marked one reads 'X' only if it shows the selected
                // set's cross region, and 'O' otherwise.
                grid[r][c] = !cell.marked ? '.' : ((TextureRegionDrawable) cell.getDrawable()).getRegion()
                        == Settings.getInstance().getSelectedColorSet().crossRegion ? 'X' : 'O';
            }
        }
        return grid;
    }

    /** Whether the seed has k in a row anywhere on the grid. */
    static boolean hasLine(char[][] grid, char seed, int k) {
        // Right, down and the two diagonals are enough, because every line is found from its first
        // cell.
        int[][] dirs = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int r = 0; r < grid.length; r++)
            for (int c = 0; c < grid[0].length; c++)
                for (int[] d : dirs) {
                    int n = 0;
                    // Steps from (r, c) while the cells stay inside the grid and hold the seed,
                    // stopping at k. With k = 3 at (0, 0) going right over X X X, n reaches 3.
                    while (n < k && r + n * d[0] >= 0 && r + n * d[0] < grid.length && c + n * d[1] >= 0
                            && c + n * d[1] < grid[0].length && grid[r + n * d[0]][c + n * d[1]] == seed) n++;
                    if (n == k) return true;
                }
        return false;
    }

    static int count(char[][] grid, char seed) {
        int n = 0;
        for (char[] row : grid) for (char s : row) if (s == seed) n++;
        return n;
    }

    /** Taps the cell as the user, then waits for the computer: its answer is one O on a free cell. */
    static void playAndCheckAnswer(GameDriver g, int row, int col, int winLength) {
        // Taken before the tap, so the user's mark and the computer's answer can be told apart.
        char[][] before = grid();
        assertEquals('.', before[row][col]);
        g.tap(scene().cells[row][col]);
        // Polls at most 200 × 50 ms (10 s) until the computer has answered, shown by the board
        // taking touches again, or until the game is over.
        for (int i = 0; i < 200 && !scene().gameLogic.isOver()
                && scene().boardGroup.getTouchable() != Touchable.enabled; i++) g.wait(50);
        char[][] after = grid();
        // Adding the user's X makes before the board the computer answered, so every other
        // difference must be its move.
        before[row][col] = 'X';
        int answers = 0;
        for (int r = 0; r < after.length; r++)
            for (int c = 0; c < after[0].length; c++)
                if (before[r][c] != after[r][c]) {
                    assertEquals("the computer overwrote a mark", '.', before[r][c]);
                    assertEquals('O', after[r][c]);
                    answers++;
                }
        // No answer is expected once the user's move made a line or filled the board; in every
        // other case exactly one.
        assertEquals(hasLine(before, 'X', winLength) || count(before, '.') == 0 ? 0 : 1, answers);
    }

    /** The user's 3x3 move: a win, else a block, else the centre, else the first free cell. */
    static int[] bestMove(char[][] b) {
        // Tries X first, so a winning move beats a block, and X's own moves are found before O's.
        for (char seed : new char[]{'X', 'O'})
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 3; c++)
                    if (b[r][c] == '.') {
                        b[r][c] = seed;
                        boolean line = hasLine(b, seed, 3);
                        b[r][c] = '.';
                        if (line) return new int[]{r, c};
                    }
        if (b[1][1] == '.') return new int[]{1, 1};
        // Has no bound, so it depends on a free cell existing. Callers only ask while the game is
        // not over.
        for (int i = 0; ; i++) if (b[i / 3][i % 3] == '.') return new int[]{i / 3, i % 3};
    }

    /**
     * Parses the score text shaped as X, three numbers and O. For example "X 2  1 0 O" gives [2,
     * 1, 0]; split on runs of white space allows extra spaces.
     */
    static int[] scores(GameDriver g) {
        for (String t : g.texts()) {
            if (t.startsWith("X ") && t.endsWith(" O")) {
                String[] p = t.substring(2, t.length() - 2).trim().split("\\s+");
                return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
            }
        }
        throw new AssertionError("no score in " + g.texts());
    }

    static int gamesRecorded(BoardSize board, Settings.Difficulty difficulty) {
        PlayerStats stats = PlayerData.getInstance().findStat(board, difficulty);
        // No stats yet for this board and difficulty counts as 0 games.
        return stats == null ? 0 : stats.games;
    }

    @Test
    public void onThreeByThreeEachComputerAnswersLegallyLinesWinFullBoardsDrawAndScoresAndStatsCount() {
        Set<String> outcomes = new HashSet<>();
        for (Settings.Difficulty difficulty : new Settings.Difficulty[]{
                Settings.Difficulty.EASY, Settings.Difficulty.MEDIUM, Settings.Difficulty.EXPERT}) {
            GameDriver g = startGame("BOARD_3x3", difficulty.name());
            // Seeded after start, so the computer's choices, if drawn from MathUtils.random,
            // repeat from run to run.
            MathUtils.random.setSeed(3);
            // At most 6 rounds per difficulty, ending early once both a win and a draw have been
            // seen.
            for (int round = 0; round < 6; round++) {
                int[] scores = scores(g);
                int games = gamesRecorded(BoardSize.BOARD_3x3, difficulty);
                while (!scene().gameLogic.isOver()) {
                    int[] move = bestMove(grid());
                    playAndCheckAnswer(g, move[0], move[1], 3);
                }
                char[][] end = grid();
                String outcome = hasLine(end, 'X', 3) ? "You won!" : hasLine(end, 'O', 3) ? "You lost!" : "Draw!";
                // Exactly one side has a line, or the board is full.
                assertTrue(hasLine(end, 'X', 3) != hasLine(end, 'O', 3) || count(end, '.') == 0);
                assertTrue(g.texts().toString(), g.shows(outcome));
                // Score slots run won, draw, lost; a win adds to slot 0.
                scores[outcome.equals("You won!") ? 0 : outcome.equals("Draw!") ? 1 : 2]++;
                assertEquals(java.util.Arrays.toString(scores), java.util.Arrays.toString(scores(g)));
                g.wait(100);
                // Stats are expected to have gained one game 100 ms after the round ends.
                assertEquals(games + 1, gamesRecorded(BoardSize.BOARD_3x3, difficulty));
                outcomes.add(outcome);
                // The new-board icon starts the next round.
                g.tap(g.image(ResourcesManager.getInstance().newBoardRegion));
                if (outcomes.contains("You won!") && outcomes.contains("Draw!")) break;
            }
        }
        assertTrue(outcomes.toString(), outcomes.contains("You won!") && outcomes.contains("Draw!"));
    }

    @Test
    public void onTheLargerBoardsEachComputerAnswersLegallyAndALineOfTheWinLengthWinsForEitherSide() {
        Set<String> outcomes = new HashSet<>();
        for (String board : new String[]{"BOARD_7x7", "BOARD_8x8", "BOARD_9x9", "BOARD_10x10"}) {
            for (String difficulty : new String[]{"EASY", "MEDIUM", "EXPERT"}) {
                GameDriver g = startGame(board, difficulty);
                MathUtils.random.setSeed(7);
                // The win length on the larger boards is taken as 5.
                int k = 5, n = scene().cells.length;
                // Walks cells row-major and taps each free one, so X's run along row 0 races the
                // computer's answers.
                for (int i = 0; !scene().gameLogic.isOver(); i++) {
                    assertTrue(!hasLine(grid(), 'X', k) && !hasLine(grid(), 'O', k));
                    // i only advances; occupied cells are skipped and never revisited.
                    if (grid()[i / n][i % n] == '.') playAndCheckAnswer(g, i / n, i % n, k);
                }
                char[][] end = grid();
                boolean won = hasLine(end, 'X', k);
                assertTrue(won != hasLine(end, 'O', k));
                assertTrue(g.texts().toString(), g.shows(won ? "You won!" : "You lost!"));
                // Each board starts a fresh game, so the score holds just this one result.
                assertEquals(won ? "[1, 0, 0]" : "[0, 0, 1]", java.util.Arrays.toString(scores(g)));
                outcomes.add(won ? "won" : "lost");
            }
        }
        // Across the 12 games, both a win and a loss occurred.
        assertEquals(2, outcomes.size());
    }

    @Test
    public void undoTakesBackTheLastPairOfMovesAndHintShowsAMoveForThePlayer() {
        GameDriver g = startGame("BOARD_3x3", "EASY");
        ResourcesManager res = ResourcesManager.getInstance();
        // Before any move the texts are expected to include "3".
        assertTrue(g.texts().toString(), g.texts().containsAll(java.util.Arrays.asList("3", "3")));
        playAndCheckAnswer(g, 1, 1, 3);
        // The computer answered the centre X somewhere. The second X goes in the top-left corner
        // if that is free, and in the bottom-right otherwise.
        int corner = grid()[0][0] == '.' ? 0 : 2;
        playAndCheckAnswer(g, corner, corner, 3);
        assertEquals(2, count(grid(), 'X'));
        assertEquals(2, count(grid(), 'O'));
        g.tap(g.image(res.undoRegion));
        assertEquals(1, count(grid(), 'X'));
        assertEquals(1, count(grid(), 'O'));
        // One undo takes back the last X and its answer, leaving the first pair with the X in the
        // centre.
        assertEquals('X', grid()[1][1]);
        g.tap(g.image(res.undoRegion));
        assertEquals(0, count(grid(), 'X') + count(grid(), 'O'));

        g.tap(g.image(res.hintRegion));
        g.wait(300);
        int hinted = 0;
        // Exactly one cell is expected to be hinted.
        for (GameScene.Cell[] row : scene().cells) for (GameScene.Cell cell : row) if (cell.hinted) hinted++;
        assertEquals(1, hinted);
        // After two undos and one hint, the texts include "1" and "2".
        assertTrue(g.texts().toString(), g.texts().containsAll(java.util.Arrays.asList("1", "2")));
        playAndCheckAnswer(g, 2, 2, 3);
        // The hint placed no mark; only the tapped X and the computer's answer are on the board.
        assertEquals(1, count(grid(), 'X'));
    }
}
