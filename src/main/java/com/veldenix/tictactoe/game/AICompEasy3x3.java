/*
 * Easy computer opponent for a 3x3 board. move takes the free-cell list from the base class and
 * picks by stage: a random cell while seven or more are free, and the only cell when one remains.
 * Otherwise it makes a one-in-three pure random pick, then looks for a winning cell, then a
 * blocking cell, then runs a random trial search, and falls back to a random cell last. The trial
 * search places mySeed on the shared board for a moment and sets the cell back to EMPTY, so the
 * board is unchanged when move returns.
 */
package com.veldenix.tictactoe.game;

import java.util.List;
import java.util.Random;

public class AICompEasy3x3 extends AIComp {
	/**
	 * Filled by move on each call and read by the random helpers, which assume the list is not
	 * empty.
	 */
	private List<int[]> freeCells;

	public AICompEasy3x3(final Game game) {
		super(game);
	}

	/**
	 * Returns a fresh {row3, col3} when the first two cells hold seed and the third is empty,
	 * otherwise {-1, -1}; callers test element 0 for -1 to see whether a cell was found.
	 */
	private int[] fillThirdCell(final int row1, final int col1, final int row2,
			final int col2, final int row3, final int col3, final Game.Seed seed) {
		int rowCol[] = { -1, -1 };
		if (this.game.cells[row1][col1].content == seed
				&& this.game.cells[row2][col2].content == seed
				&& this.game.cells[row3][col3].content == Game.Seed.EMPTY) {
			rowCol[0] = row3;
			rowCol[1] = col3;
		}
		return rowCol;
	}

	/**
	 * True when mySeed holds one of the listed triples and at least two of the three cells checked
	 * with it are still empty. E.g. with mySeed on (2,0), (2,2) and (1,1), and (0,0) and (0,2)
	 * empty, comb reaches 2 and the method returns true.
	 */
	private boolean isCombination1LeadsToWin() {
		boolean isCombination = true;
		if (isEqualCombinationOf3(2, 0, 2, 2, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[0][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[0][2].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][1].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(0, 2, 2, 2, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[0][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[1][2].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(0, 0, 0, 2, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[0][1].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][2].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(0, 2, 2, 0, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[0][2].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[1][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][2].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		return false;
	}

	/**
	 * Same test as isCombination1LeadsToWin over a second set of triples, each of which also
	 * includes the centre (1,1).
	 */
	private boolean isCombination2LeadsToWin() {
		boolean isCombination = true;
		if (isEqualCombinationOf3(2, 0, 2, 1, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[0][1].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[0][2].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][2].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(2, 0, 1, 0, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[0][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[1][2].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[0][2].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(0, 0, 1, 0, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[1][2].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][2].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(0, 0, 0, 1, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[0][2].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][1].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][2].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(0, 1, 0, 2, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[0][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][1].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][0].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(0, 2, 1, 2, 1, 1)) {
			int comb = 0;
			comb = (this.game.cells[2][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[1][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][2].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		// the count of the next check continues from this one
		int comb = 0;
		if (isEqualCombinationOf3(2, 2, 1, 2, 1, 1)) {
			comb = (this.game.cells[0][2].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[1][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[0][0].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		if (isEqualCombinationOf3(2, 2, 2, 1, 1, 1)) {
			comb += (this.game.cells[0][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[2][0].content != Game.Seed.EMPTY) ? 0 : 1;
			comb += (this.game.cells[0][1].content != Game.Seed.EMPTY) ? 0 : 1;
			if (comb >= 2) {
				return isCombination;
			}
		}
		return false;
	}

	private boolean isEqualCombinationOf3(final int row1, final int col1,
			final int row2, final int col2, final int row3, final int col3) {
		return (this.game.cells[row1][col1].content == this.mySeed
				&& this.game.cells[row2][col2].content == this.mySeed && this.game.cells[row3][col3].content == this.mySeed);
	}

	private int[] randomMove() {
		final Random rand = new Random();
		// Drawn once per call: a trial cell that forms a combination can be accepted only when
		// this is 3, a one-in-five chance.
		final int n = rand.nextInt(5);
		int rowCol[] = { -1, -1 };
		boolean b = false;
		int count = 0;
		do {
			// Cells are drawn with replacement, so within the size() attempts some may be tried
			// twice and others never; the last drawn cell is returned whether or not it was
			// accepted.
			rowCol = this.freeCells.get(rand.nextInt(this.freeCells.size()));
			count++;
			// Temporary placement, so the combination checks see the board as if this move were
			// made; both branches below put EMPTY back.
			this.game.cells[rowCol[0]][rowCol[1]].content = this.mySeed;
			if ((isCombination1LeadsToWin() || isCombination2LeadsToWin())
					&& n == 3) {
				// mySeed wins, makeMove
				b = true;
				this.game.cells[rowCol[0]][rowCol[1]].content = Game.Seed.EMPTY;
			} else {
				this.game.cells[rowCol[0]][rowCol[1]].content = Game.Seed.EMPTY;
			}
		} while (!b && count < this.freeCells.size());
		this.game.cells[rowCol[0]][rowCol[1]].content = Game.Seed.EMPTY;
		return rowCol;
	}

	private int[] simpleRandomMove() {
		final Random rand = new Random();
		// Uniform pick; nextInt throws IllegalArgumentException on an empty list, so this is only
		// reached while cells are left.
		return this.freeCells.get(rand.nextInt(this.freeCells.size()));
	}

	// tries to win or prevent the oponent from having 3 in a row
	private int[] tryWinOrPrevent(final Game.Seed toWinOrPrevent) {
		// Scans rows, then columns, then both diagonals, and returns the first empty cell that
		// completes a line holding two toWinOrPrevent seeds, or {-1, -1}. E.g. with toWinOrPrevent
		// on (0,0) and (0,2) and (0,1) empty, the second row check returns {0, 1}.
		int rowCol[] = { -1, -1 };
		// works only for a 3x3
		for (int row = 0; row < 3; row++) {
			rowCol = fillThirdCell(row, 0, row, 1, row, 2, toWinOrPrevent);
			if (rowCol[0] != -1) {
				return rowCol;
			}
			rowCol = fillThirdCell(row, 0, row, 2, row, 1, toWinOrPrevent);
			if (rowCol[0] != -1) {
				return rowCol;
			}
			rowCol = fillThirdCell(row, 1, row, 2, row, 0, toWinOrPrevent);
			if (rowCol[0] != -1) {
				return rowCol;
			}
		}
		for (int col = 0; col < 3; col++) {
			rowCol = fillThirdCell(0, col, 1, col, 2, col, toWinOrPrevent);
			if (rowCol[0] != -1) {
				return rowCol;
			}
			rowCol = fillThirdCell(0, col, 2, col, 1, col, toWinOrPrevent);
			if (rowCol[0] != -1) {
				return rowCol;
			}
			rowCol = fillThirdCell(2, col, 1, col, 0, col, toWinOrPrevent);
			if (rowCol[0] != -1) {
				return rowCol;
			}
		}
		// Diagonal checks: each fillThirdCell result is returned as soon as one is found; if none
		// is found, rowCol still holds the last {-1, -1}.
		rowCol = fillThirdCell(0, 0, 2, 2, 1, 1, toWinOrPrevent);
		if (rowCol[0] == -1) {
			rowCol = fillThirdCell(2, 2, 1, 1, 0, 0, toWinOrPrevent);
			if (rowCol[0] == -1) {
				rowCol = fillThirdCell(1, 1, 0, 0, 2, 2, toWinOrPrevent);
				if (rowCol[0] == -1) {
					rowCol = fillThirdCell(0, 2, 2, 0, 1, 1, toWinOrPrevent);
					if (rowCol[0] == -1) {
						rowCol = fillThirdCell(0, 2, 1, 1, 2, 0, toWinOrPrevent);
						if (rowCol[0] == -1) {
							rowCol = fillThirdCell(1, 1, 2, 0, 0, 2,
									toWinOrPrevent);
							if (rowCol[0] != -1) {
								return rowCol;
							}
						} else {
							return rowCol;
						}
					} else {
						return rowCol;
					}
				} else {
					return rowCol;
				}
			}
		}
		return rowCol;
	}

	@Override
	public int[] move() {
		int rowCol[] = { -1, -1 };
		this.freeCells = getFreeCells();

		// With no free cells the round is flagged over and tied, and {-1, -1} is returned.
		if (this.freeCells.size() == 0) {
			this.game.isTie = true;
			this.game.isRoundOver = true;
		} else if (this.freeCells.size() >= 7) {
			rowCol = simpleRandomMove();
		} else if (this.freeCells.size() == 1) {
			rowCol = this.freeCells.get(0);
		} else {
			final Random rand = new Random();
			// One call in three skips the win and block logic and plays a random cell.
			if (rand.nextInt(3) == 2) {
				rowCol = simpleRandomMove();
			}
			if (rowCol[0] == -1 && rowCol[1] == -1) {
				// The AI's own winning cell is preferred over blocking the opponent.
				rowCol = tryWinOrPrevent(this.mySeed);
			}
			if (rowCol[0] == -1 && rowCol[1] == -1) {
				rowCol = tryWinOrPrevent(this.opponentSeed);
			}
			// randomMove only runs when mySeed has no combination on the board yet; any case still
			// at {-1, -1} falls through to a plain random cell.
			if (rowCol[0] == -1 && rowCol[1] == -1
					&& !isCombination1LeadsToWin()
					&& !isCombination2LeadsToWin()) {
				rowCol = randomMove();
			}
			if (rowCol[0] == -1 && rowCol[1] == -1) {
				rowCol = simpleRandomMove();
			}
		}
		return rowCol;
	}
}
