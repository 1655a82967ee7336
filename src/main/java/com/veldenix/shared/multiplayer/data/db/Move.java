/*
 * One board move, given by row, column and round number, which can be copied and is compared by
 * all three values.
 */
package com.veldenix.shared.multiplayer.data.db;

public class Move implements Cloneable {
    public int row, col;
    public int round;

    public Move() {
    }

    public Move(final int row, final int col, final int round) {
        this.row = row;
        this.col = col;
        this.round = round;
    }

    /**
     * Shallow clone of the three ints. The catch returns this same object, but Move implements
     * Cloneable, so clone does not refuse here.
     */
    public Move copy() {
        try {
            return (Move) super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null
                && obj instanceof Move
                && this.row == ((Move) obj).row
                && this.col == ((Move) obj).col
                && this.round == ((Move) obj).round;
    }
}
