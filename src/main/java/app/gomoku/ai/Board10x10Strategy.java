/*
 * Scores 10x10 positions by adding scoreFive over every straight five-cell window, and picks line
 * weights and search depth by difficulty. setDifficultyParams draws a random profile per
 * difficulty and writes thirdScore, fourthScore, fifthScore and depth, fields inherited from
 * GomokuAiBase. chooseMove reads the same difficulty setting to pick one of three pick methods.
 * Every window coordinate in evaluateBoard is written out for indices 0 to 9.
 */
package app.gomoku.ai;

import app.locale.Logger;
import app.locale.Settings;
import app.util.RandomSource;

/**
 * Heuristic AI for the 10x10 board.
 * Scores every 5-cell window on rows, columns and both diagonal directions.
 */
public class Board10x10Strategy extends GomokuAiBase{

	/**
	 * Passes the sixteen cells of the central block, rows 3 to 6 by columns 3 to 6, to the base
	 * class together with the value 2.
	 */
	public Board10x10Strategy(Board board) {
		super(board, 2, new int[][]{
                {3, 3}, {3, 4}, {3, 5}, {3, 6},
                {4, 3}, {4, 4}, {4, 5}, {4, 6},
                {5, 3}, {5, 4}, {5, 5}, {5, 6},
                {6, 3}, {6, 4}, {6, 5}, {6, 6}});
	}
	
	/**
	 * Used as a method reference, so the string is only built when the logger calls it, not when
	 * setDifficultyParams runs.
	 */
	private String describeDepthAndScore() {
		return "updateCurrentDepthAndEvaluateScore: depth=[" + depth + "], IN_LINE = ["
				+ this.thirdScore + ", " + this.fourthScore + ", " + this.fifthScore + "]";
	}
	
	/**
	 * EXPERT and every unlisted difficulty both lead to pickMoveExpert.
	 */
	@Override
	public int[] chooseMove() {
		switch (Settings.getInstance().getDifficulty()) {
		case EASY:
			return pickMoveEasy();
		case MEDIUM:
			return pickMoveMedium();
		case EXPERT:
			return pickMoveExpert();
		default:
			return pickMoveExpert();
		}
	}

    @Override
    protected int evaluateBoard() {
    	// Sums 60 row windows, 60 column windows, 36 diagonal windows and 36 anti-diagonal
    	// windows, 192 in all with ten rows and ten columns.
    	int score = 0;

    	// rows
    	for (int row = 0; row < Board.boardRows; row++) {
    		// Each row holds ten cells, so windows start at columns 0 to 5, six per row; the fixed
    		// column indices assume a board ten columns wide.
    		score = score +
    			   scoreFive(row, 0, row, 1, row, 2, row, 3, row, 4) +
    			   scoreFive(row, 1, row, 2, row, 3, row, 4, row, 5) +
    			   scoreFive(row, 2, row, 3, row, 4, row, 5, row, 6) +
    			   scoreFive(row, 3, row, 4, row, 5, row, 6, row, 7) +
    			   scoreFive(row, 4, row, 5, row, 6, row, 7, row, 8) +
    			   scoreFive(row, 5, row, 6, row, 7, row, 8, row, 9);
    	}

    	// columns
    	for (int col = 0; col < Board.boardCols; col++) {
    		// Same six windows per column, starting at rows 0 to 5; the fixed row indices assume a
    		// board ten rows tall.
    		score = score +
    			   scoreFive(0, col, 1, col, 2, col, 3, col, 4, col) +
    			   scoreFive(1, col, 2, col, 3, col, 4, col, 5, col) +
    			   scoreFive(2, col, 3, col, 4, col, 5, col, 6, col) +
    			   scoreFive(3, col, 4, col, 5, col, 6, col, 7, col) +
    			   scoreFive(4, col, 5, col, 6, col, 7, col, 8, col) +
    			   scoreFive(5, col, 6, col, 7, col, 8, col, 9, col);
    	}

    	// A diagonal of length L gives L minus 4 windows, so lengths 5 up to 10 and back to 5 give
    	// 1+2+3+4+5+6+5+4+3+2+1 = 36. For example, the main diagonal (0,0) to (9,9) gives six
    	// windows and the one from (0,5) gives one.
    	return score +
    		   // diagonals (row and column both increasing)
    		   scoreFive(0, 5, 1, 6, 2, 7, 3, 8, 4, 9) +
    		   scoreFive(0, 4, 1, 5, 2, 6, 3, 7, 4, 8) +
    		   scoreFive(1, 5, 2, 6, 3, 7, 4, 8, 5, 9) +
    		   scoreFive(0, 3, 1, 4, 2, 5, 3, 6, 4, 7) +
    		   scoreFive(1, 4, 2, 5, 3, 6, 4, 7, 5, 8) +
    		   scoreFive(2, 5, 3, 6, 4, 7, 5, 8, 6, 9) +
    		   scoreFive(0, 2, 1, 3, 2, 4, 3, 5, 4, 6) +
    		   scoreFive(1, 3, 2, 4, 3, 5, 4, 6, 5, 7) +
    		   scoreFive(2, 4, 3, 5, 4, 6, 5, 7, 6, 8) +
    		   scoreFive(3, 5, 4, 6, 5, 7, 6, 8, 7, 9) +
    		   scoreFive(0, 1, 1, 2, 2, 3, 3, 4, 4, 5) +
    		   scoreFive(1, 2, 2, 3, 3, 4, 4, 5, 5, 6) +
    		   scoreFive(2, 3, 3, 4, 4, 5, 5, 6, 6, 7) +
    		   scoreFive(3, 4, 4, 5, 5, 6, 6, 7, 7, 8) +
    		   scoreFive(4, 5, 5, 6, 6, 7, 7, 8, 8, 9) +
    		   scoreFive(0, 0, 1, 1, 2, 2, 3, 3, 4, 4) +
    		   scoreFive(1, 1, 2, 2, 3, 3, 4, 4, 5, 5) +
    		   scoreFive(2, 2, 3, 3, 4, 4, 5, 5, 6, 6) +
    		   scoreFive(3, 3, 4, 4, 5, 5, 6, 6, 7, 7) +
    		   scoreFive(4, 4, 5, 5, 6, 6, 7, 7, 8, 8) +
    		   scoreFive(5, 5, 6, 6, 7, 7, 8, 8, 9, 9) +
    		   scoreFive(1, 0, 2, 1, 3, 2, 4, 3, 5, 4) +
    		   scoreFive(2, 1, 3, 2, 4, 3, 5, 4, 6, 5) +
    		   scoreFive(3, 2, 4, 3, 5, 4, 6, 5, 7, 6) +
    		   scoreFive(4, 3, 5, 4, 6, 5, 7, 6, 8, 7) +
    		   scoreFive(5, 4, 6, 5, 7, 6, 8, 7, 9, 8) +
    		   scoreFive(2, 0, 3, 1, 4, 2, 5, 3, 6, 4) +
    		   scoreFive(3, 1, 4, 2, 5, 3, 6, 4, 7, 5) +
    		   scoreFive(4, 2, 5, 3, 6, 4, 7, 5, 8, 6) +
    		   scoreFive(5, 3, 6, 4, 7, 5, 8, 6, 9, 7) +
    		   scoreFive(3, 0, 4, 1, 5, 2, 6, 3, 7, 4) +
    		   scoreFive(4, 1, 5, 2, 6, 3, 7, 4, 8, 5) +
    		   scoreFive(5, 2, 6, 3, 7, 4, 8, 5, 9, 6) +
    		   scoreFive(4, 0, 5, 1, 6, 2, 7, 3, 8, 4) +
    		   scoreFive(5, 1, 6, 2, 7, 3, 8, 4, 9, 5) +
    		   scoreFive(5, 0, 6, 1, 7, 2, 8, 3, 9, 4) +

    		   // anti-diagonals (row decreasing, column increasing)
    		   scoreFive(4, 0, 3, 1, 2, 2, 1, 3, 0, 4) +
    		   scoreFive(5, 0, 4, 1, 3, 2, 2, 3, 1, 4) +
    		   scoreFive(4, 1, 3, 2, 2, 3, 1, 4, 0, 5) +
    		   scoreFive(6, 0, 5, 1, 4, 2, 3, 3, 2, 4) +
    		   scoreFive(5, 1, 4, 2, 3, 3, 2, 4, 1, 5) +
    		   scoreFive(4, 2, 3, 3, 2, 4, 1, 5, 0, 6) +
    		   scoreFive(7, 0, 6, 1, 5, 2, 4, 3, 3, 4) +
    		   scoreFive(6, 1, 5, 2, 4, 3, 3, 4, 2, 5) +
    		   scoreFive(5, 2, 4, 3, 3, 4, 2, 5, 1, 6) +
    		   scoreFive(4, 3, 3, 4, 2, 5, 1, 6, 0, 7) +
    		   scoreFive(8, 0, 7, 1, 6, 2, 5, 3, 4, 4) +
    		   scoreFive(7, 1, 6, 2, 5, 3, 4, 4, 3, 5) +
    		   scoreFive(6, 2, 5, 3, 4, 4, 3, 5, 2, 6) +
    		   scoreFive(5, 3, 4, 4, 3, 5, 2, 6, 1, 7) +
    		   scoreFive(4, 4, 3, 5, 2, 6, 1, 7, 0, 8) +
    		   scoreFive(9, 0, 8, 1, 7, 2, 6, 3, 5, 4) +
    		   scoreFive(8, 1, 7, 2, 6, 3, 5, 4, 4, 5) +
    		   scoreFive(7, 2, 6, 3, 5, 4, 4, 5, 3, 6) +
    		   scoreFive(6, 3, 5, 4, 4, 5, 3, 6, 2, 7) +
    		   scoreFive(5, 4, 4, 5, 3, 6, 2, 7, 1, 8) +
    		   scoreFive(4, 5, 3, 6, 2, 7, 1, 8, 0, 9) +
    		   scoreFive(9, 1, 8, 2, 7, 3, 6, 4, 5, 5) +
    		   scoreFive(8, 2, 7, 3, 6, 4, 5, 5, 4, 6) +
    		   scoreFive(7, 3, 6, 4, 5, 5, 4, 6, 3, 7) +
    		   scoreFive(6, 4, 5, 5, 4, 6, 3, 7, 2, 8) +
    		   scoreFive(5, 5, 4, 6, 3, 7, 2, 8, 1, 9) +
    		   scoreFive(9, 2, 8, 3, 7, 4, 6, 5, 5, 6) +
    		   scoreFive(8, 3, 7, 4, 6, 5, 5, 6, 4, 7) +
    		   scoreFive(7, 4, 6, 5, 5, 6, 4, 7, 3, 8) +
    		   scoreFive(6, 5, 5, 6, 4, 7, 3, 8, 2, 9) +
    		   scoreFive(9, 3, 8, 4, 7, 5, 6, 6, 5, 7) +
    		   scoreFive(8, 4, 7, 5, 6, 6, 5, 7, 4, 8) +
    		   scoreFive(7, 5, 6, 6, 5, 7, 4, 8, 3, 9) +
    		   scoreFive(9, 4, 8, 5, 7, 6, 6, 7, 5, 8) +
    		   scoreFive(8, 5, 7, 6, 6, 7, 5, 8, 4, 9) +
    		   scoreFive(9, 5, 8, 6, 7, 7, 6, 8, 5, 9);
    }
    
    /**
     * Outer cases that match no branch leave the weights and depth at their previous values.
     */
    @Override
	protected void setDifficultyParams() {
		switch (Settings.getInstance().getDifficulty()) {
		case EASY:
			// randomInclusive(2) yields 0, 1 or 2, one of three profiles.
			int chosenEvalMode = RandomSource.randomInclusive(2);
			// The default branch leaves the previous values in place.
			switch (chosenEvalMode) {
			case 0:	
				thirdScore = 20;
				fourthScore = 80;
				fifthScore = 200;
				depth = 1;
				break;
			case 1:	
				thirdScore = 20;
				fourthScore = 100;
				fifthScore = 300;
				depth = 2;
				break;
			case 2:	
				thirdScore = 20;
				fourthScore = 80;
				fifthScore = 100;
				depth = 2;
				break;
			default:
				break;
			}
			break;
		case MEDIUM:
			// randomInclusive(1) yields 0 or 1, one of two profiles.
			chosenEvalMode = RandomSource.randomInclusive(1);
			switch (chosenEvalMode) {
			case 0:	
				thirdScore = 20;
				fourthScore = 50;
				fifthScore = 100;
				// randomInclusive(1) + 1 gives a depth of 1 or 2.
				depth = RandomSource.randomInclusive(1) + 1;
				break;
			case 1:	
				thirdScore = 50;
				fourthScore = 100;
				fifthScore = 300;
				depth = 2;
				break;
			default:
				break;
			}
			break;
		case EXPERT:
			// As with MEDIUM, one of two profiles, both with depth 2.
			chosenEvalMode = RandomSource.randomInclusive(1);
			switch (chosenEvalMode) {
			case 0:	
				thirdScore = 20;
				fourthScore = 50;
				fifthScore = 100;
				depth = 2;
				break;
			case 1:	
				thirdScore = 50;
				fourthScore = 100;
				fifthScore = 500;
				depth = 2;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		Logger logger = Logger.INSTANCE;
		// Checked first so that no method reference is created when logging is off.
		if (logger.isEnabled()) {
			logger.logLazy(this::describeDepthAndScore);
		}
	}
}
