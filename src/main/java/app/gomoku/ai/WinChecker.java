package app.gomoku.ai;

import app.locale.Settings;

/**
 * Tells whether the seed on a cell completes a line of the winning length through that cell.
 */
final class WinChecker {
    private static final int[][] DIRECTIONS = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};

    /**
     * Counts the cell itself, then walks both ways along each of the four directions: row, column
     * and the two diagonals. Example: crosses at (0,0), (0,1) and (0,2) give a row count of 3
     * through (0,2).
     */
    static boolean isWinLine(Cell2[][] tiles, Cell2 cell) {
        for (int[] d : DIRECTIONS) {
            int count = 1;
            for (int sign = -1; sign <= 1; sign += 2) {
                int r = cell.row + sign * d[0], c = cell.col + sign * d[1];
                // Bounds are checked before the tile is read; the walk stops at the first cell
                // holding another seed.
                while (r >= 0 && r < tiles.length && c >= 0 && c < tiles[r].length && tiles[r][c].seed == cell.seed) {
                    count++;
                    r += sign * d[0];
                    c += sign * d[1];
                }
            }
            if (count >= Settings.getInstance().getWinLength()) {
                return true;
            }
        }
        return false;
    }
}
