/*
 * Board cell values, each carrying its one-character symbol.
 */
package com.veldenix.shared.multiplayer.data;

public enum Seed {
    CROSS('X'),
    NOUGHT('O'),
    EMPTY('-'),
    ANY('_');

    public char symbol;

    Seed(char symbol) {
        this.symbol = symbol;
    }
}
