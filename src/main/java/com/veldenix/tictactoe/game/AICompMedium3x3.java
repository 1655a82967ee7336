/*
 * Medium computer opponent for a 3x3 board, built like the easy one but without its random skip of
 * the win and block checks. move reads the free cells from the base class. With seven or more free
 * it opens on the centre or a corner via makeFirstMove, and with one free it takes that cell.
 * Otherwise it tries to win, then to block, then runs a random trial search when no combination is
 * on the board, and ends on a coin flip between a plain random cell and another trial search. The
 * trial search puts mySeed on a cell of the shared board and resets it to EMPTY before going on.
 */
package com.veldenix.tictactoe.game;

import java.util.List;
import java.util.Random;

import org.andengine.util.debug.Debug;

public class AICompMedium3x3 extends AIComp {
	/**
	 * Refreshed by move on each call; the random helpers read it and need it to be non-empty.
	 */
	private List<int[]> freeCells;

	public AICompMedium3x3(final Game game) {
		super(game);
	}

	/**
	 * Returns a new {row3, col3} if the first two cells hold seed and the third is empty, else
	 * {-1, -1}, which callers detect through element 0.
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
	 * True when mySeed holds one of the listed triples and at least two of its three checked cells
	 * are empty. E.g. mySeed on (0,0), (0,2) and (1,1) with (0,1) and (2,2) empty gives comb 2, so
	 * it returns true.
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
	 * Same rule as isCombination1LeadsToWin applied to a second group of triples, each of which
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

	/**
	 * Picks an opening cell, the centre or a corner: up to five random picks from openingCells,
	 * returning the first that is empty, then a scan for the first empty one in list order. move
	 * only calls this with at most two cells taken, so at least three of the five are free.
	 */
	private synchronized int[] makeFirstMove() {
		final Random rand = new Random();
		int count = 0;
		int position = 0;
		try {
			do {
				if (count >= Game.COLS * Game.ROWS - 1) {
					return this.openingCells[position];
				}
				// a random number between 0 and 4
				position = rand.nextInt(this.openingCells.length);
				if (position < 0) { // just to make sure
					position = 0;
				}
				if (this.game.cells[this.openingCells[position][0]][this.openingCells[position][1]].content == Game.Seed.EMPTY) {
					return this.openingCells[position];
				}
				count++;
			} while (count != this.openingCells.length); // one random try per opening cell
			// return the first free opening cell
			int i = 0;
			while ((this.game.cells[this.openingCells[i][0]][this.openingCells[i][1]].content != Game.Seed.EMPTY)
					&& (i < this.openingCells.length)) {
				i++;
			}
			return this.openingCells[i];
		} catch (final Exception e) {
			Debug.e(e);
		}
		int rowCol[] = { rand.nextInt(3), rand.nextInt(3) };
		while (this.game.cells[rowCol[0]][rowCol[1]].content != Game.Seed.EMPTY) {
			rowCol[0] = rand.nextInt(3);
			rowCol[1] = rand.nextInt(3);
		}
		return rowCol;
	}

	private int[] randomMove() {
		final Random rand = new Random();
		// Drawn once per call: a trial cell forming a combination is accepted only when this is 1,
		// a one-in-two chance; otherwise every try is rejected and the last drawn cell is
		// returned.
		final int roll = rand.nextInt(2);
		int rowCol[] = { -1, -1 };
		boolean makeThisMove = false;
		int count = 0;
		do {
			// Drawn with replacement, so at most size() tries are made and some cells may repeat
			// while others are skipped.
			rowCol = this.freeCells.get(rand.nextInt(this.freeCells.size()));
			count++;
			this.game.cells[rowCol[0]][rowCol[1]].content = this.mySeed;
			if ((isCombination1LeadsToWin() || isCombination2LeadsToWin())
					&& roll == 1) {
				// mySeed wins, makeMove
				makeThisMove = true;
			}
			// The reset runs on every pass, so the board is left unchanged whether or not the cell
			// was accepted.
			this.game.cells[rowCol[0]][rowCol[1]].content = Game.Seed.EMPTY;
		} while (!makeThisMove && count < this.freeCells.size());
		return rowCol;
	}

	private int[] simpleRandomMove() {
		final Random rand = new Random();
		// Uniform choice among free cells; an empty list would make nextInt throw, and move never
		// calls this with one.
		return this.freeCells.get(rand.nextInt(this.freeCells.size()));
	}

	// tries to win or prevent the oponent from having 3 in a row
	private int[] tryWinOrPrevent(final Game.Seed toWinOrPrevent) {
		// Checks rows, then columns, then the two diagonals, and returns the first empty cell that
		// finishes a line with two toWinOrPrevent seeds, or {-1, -1}. E.g. toWinOrPrevent on (0,1)
		// and (2,1) with (1,1) empty returns {1, 1} from the column loop.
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
		// Diagonal checks return the first cell found; if none is found, the final return hands
		// back the last {-1, -1}.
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

		// No free cells: the round is flagged over and tied, and {-1, -1} is returned.
		if (this.freeCells.size() == 0) {
			this.game.isTie = true;
			this.game.isRoundOver = true;
		} else if (this.freeCells.size() >= 7) {
			// At most two cells are taken at this point, so this is one of the opening moves and
			// goes to the centre or a corner.
			rowCol = makeFirstMove();
		} else if (this.freeCells.size() == 1) {
			rowCol = this.freeCells.get(0);
		} else {
			// A winning cell for this AI takes priority over blocking the opponent.
			rowCol = tryWinOrPrevent(this.mySeed);
			if (rowCol[0] == -1 && rowCol[1] == -1) {
				rowCol = tryWinOrPrevent(this.opponentSeed);
			}
			// The trial search runs only when mySeed has no combination on the board yet.
			if (rowCol[0] == -1
					&& rowCol[1] == -1
					&& !isCombination1LeadsToWin()
					&& !isCombination2LeadsToWin()) {
				rowCol = randomMove();
			}
			// Reached only when mySeed already has a combination on the board, since randomMove
			// always returns one of the free cells.
			if (rowCol[0] == -1 && rowCol[1] == -1) {
				final Random rand = new Random();
				if (rand.nextBoolean()) {// 50% chance
					rowCol = simpleRandomMove();
				} else {
					rowCol = randomMove();
				}
			}
		}
		return rowCol;
	}
}
