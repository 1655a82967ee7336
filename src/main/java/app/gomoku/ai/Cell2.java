package app.gomoku.ai;

import com.veldenix.shared.multiplayer.data.Seed;

/**
 * One board cell: its position and the seed on it.
 */
public class Cell2 {
    public int row, col;
    public Seed seed;

    public Cell2(int row, int col) {
        // A bare position holds no seed.
        this(row, col, Seed.EMPTY);
    }

    public Cell2(int row, int col, Seed seed) {
        this.row = row;
        this.col = col;
        this.seed = seed;
    }
}
