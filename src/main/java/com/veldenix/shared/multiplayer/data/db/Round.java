/*
 * One round, holding the seed that moved first and its moves in order.
 */
package com.veldenix.shared.multiplayer.data.db;

import com.veldenix.shared.multiplayer.data.Seed;

import java.util.ArrayList;
import java.util.List;

public class Round {
    public Seed firstTurn;
    public List<Move> turns;

    public Round() {
    }

    public Round(Seed firstTurn) {
        this.firstTurn = firstTurn;
    }

    /**
     * turns is created on the first add, so a round with no moves keeps it null.
     */
    public void addTurn(Move move) {
        if (turns == null) {
            turns = new ArrayList<>();
        }
        turns.add(move);
    }
}
