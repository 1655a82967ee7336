/*
 * Base for the computer opponents: holds the shared Game, this AI's seed and the opponent's, and
 * the board scans that subclass move methods use. setSeed has to run before move so that both
 * seeds are set. hasWon packs the board into a 9-bit mask and matches it against the eight winning
 * patterns, remembering the first match. getFreeCells lists empty cells as {row, col} pairs but
 * returns none once either side has won.
 */
package com.veldenix.tictactoe.game;

import java.util.ArrayList;
import java.util.List;

public abstract class AIComp {
	protected final int[][] openingCells = { { 1, 1 }, { 0, 0 }, { 0, 2 },
			{ 2, 0 }, { 2, 2 } };
	protected final String[] winningPatterns = { "100100100", "010010010",
			"001001001", "000000111", "000111000", "111000000", "100010001",
			"001010100" };
	public Game game;

	protected Game.Seed mySeed;
	protected Game.Seed opponentSeed;
	protected String winningPattern;

	public AIComp(final Game game) {
		this.game = game;
	}

	protected List<int[]> getFreeCells() {
		final List<int[]> freeCells = new ArrayList<int[]>();
		if (hasWon(this.mySeed) || hasWon(this.opponentSeed)) {
			return freeCells;
		}
		for (int row = 0; row < Game.ROWS; row++) {
			for (int col = 0; col < Game.COLS; col++) {
				if (this.game.cells[row][col].content == Game.Seed.EMPTY) {
					freeCells.add(new int[] { row, col }); // add a free cell's
															// row and col;
				}
			}
		}

		return freeCells;
	}

	public String getWinningPattern() {
		return this.winningPattern;
	}

	public String[] getWinningPatterns() {
		return this.winningPatterns;
	}

	public boolean hasWon(final Game.Seed seed) {
		boolean hasWon = false;
		int pattern = Integer.parseInt("000000000", 2); // 9-bit pattern
		for (int row = 0; row < Game.ROWS; row++) {
			for (int col = 0; col < Game.COLS; col++) {
				if (this.game.cells[row][col].content == seed) {
					// Cell (row, col) maps to bit 8 - (row*3 + col), so (0,0) is the leftmost
					// pattern character; e.g. (1,2) sets bit 3, one of the ones in 000111000.
					pattern = pattern
							| (1 << (Game.ROWS * Game.COLS - 1 - (row
									* Game.COLS + col)));
				}
			}
		}
		for (final String winningPattern : this.winningPatterns) {
			if ((pattern & Integer.parseInt(winningPattern, 2)) == Integer
					.parseInt(winningPattern, 2)) {
				hasWon = true; // found a win
				this.winningPattern = winningPattern;
				break;
			}
		}
		return hasWon;
	}

	public abstract int[] move();

	public void setSeed(final Game.Seed seed) {
		this.mySeed = seed;
		this.opponentSeed = (this.mySeed == Game.Seed.CROSS) ? Game.Seed.NOUGHT
				: Game.Seed.CROSS;
	}
}
