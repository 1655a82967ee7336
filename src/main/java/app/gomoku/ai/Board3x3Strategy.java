package app.gomoku.ai;

import java.util.List;

/**
 * AI for the 3x3 board.
 * Uses a fallback pick while the board is nearly empty and minimax otherwise.
 */
public class Board3x3Strategy extends GomokuAiBase{


    public Board3x3Strategy(Board board) {
        // The centre is listed first, then the four corners.
        super(board, 2, new int[][]{{1, 1}, {0, 0}, {0, 2}, {2, 0}, {2, 2}});

        firstScore = 1;
        secondScore = 10;
        thirdScore = 100;     
    }

    @Override
    public int[] chooseMove() {
        List<int[]> cellsToHarvest = findEmptyCells();

        // An empty list means the board is full, so this call ends the round as a tie and returns
        // -1, -1 in place of a cell.
        if (cellsToHarvest.size() == 0) {
			// no empty cell left: the round ends in a tie
			board.isTie = true;
			board.isGameOver = true;
			return new int[]{-1, -1};
        } else if (cellsToHarvest.size() >= 8) {
            return pickFallbackMove();
        } else {
        	// minimax returns {score, row, col}; only the cell is passed back to the caller.
        	int[] best = minimax(depth, ownSeed, Integer.MIN_VALUE, Integer.MAX_VALUE);
			return new int[]{best[1], best[2]};
        }     
    }



    @Override
    protected int evaluateBoard() {
        return scoreThree(0, 0, 0, 1, 0, 2)
        	 + scoreThree(1, 0, 1, 1, 1, 2)
        	 + scoreThree(2, 0, 2, 1, 2, 2)
        	 
        	 + scoreThree(0, 0, 1, 0, 2, 0)
        	 + scoreThree(0, 1, 1, 1, 2, 1)
        	 + scoreThree(0, 2, 1, 2, 2, 2)
        	 
        	 + scoreThree(0, 0, 1, 1, 2, 2) // main diagonal
       		 + scoreThree(0, 2, 1, 1, 2, 0); // anti-diagonal
    }
        
    @Override
	protected void setDifficultyParams() {
            // Unlike the 10x10 strategy, every difficulty uses the same fixed weights here, the
            // same ones the constructor sets.
            firstScore = 1;
            secondScore = 10;
            thirdScore = 100;
	}
}
