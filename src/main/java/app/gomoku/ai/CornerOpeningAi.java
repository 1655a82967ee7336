/*
 * Chooses the computer's next cell on a 3×3 grid of tiles. chooseMove refreshes the emptyCells
 * list and then tries a fixed order of steps: it ends the game on a full board, leaves the opening
 * to the base class's heuristic pick, takes the last free cell, completes its own two-in-a-line,
 * and blocks the opponent's. Otherwise it picks a cell by simulation or at random. The simulation
 * writes ownSeed into a tile, runs the fork-pattern checks and writes EMPTY back, so the board is
 * left as it was found. emptyCells is shared state that chooseMove fills and pickMoveBySimulation
 * reads, so the simulation may only run after chooseMove has refreshed it.
 */
package app.gomoku.ai;

import app.util.RandomSource;

import com.veldenix.shared.multiplayer.data.Seed;

import com.badlogic.gdx.Gdx;

import java.util.List;

public class CornerOpeningAi extends AiStrategy {
    /**
     * Empty cells as {row, col} pairs. It keeps the previous turn's list until chooseMove replaces
     * it.
     */
    private List<int []> emptyCells;
    public CornerOpeningAi(Board board) {
        // The base class receives the centre followed by the four corners, as {row, col} pairs.
        super(board, new int[][]{{1, 1},{0, 0}, {0, 2}, {2, 0}, {2, 2}}); 
    }

    /**
     * Returns {r3, c3} when the first two tiles both hold state and the third is empty, otherwise
     * {-1, -1}; callers test only index 0. Example: X at (0,0) and (0,1) with (0,2) empty gives
     * {0, 2}.
     */
    private int []findCompletingCell(int r1, int c1, int r2, int c2, int r3, int c3, Seed state) {
        int[] pos = {-1, -1};
        if (this.board.tiles[r1][c1].seed == state && this.board.tiles[r2][c2].seed == state && this.board.tiles[r3][c3].seed == Seed.EMPTY) {
               pos[0] = r3;
               pos[1] = c3;
        }
        return pos;
    }
    /**
     * Each of the four checks needs three own tiles that include the centre, then counts how many
     * of three other listed tiles are empty; two or more returns true. Example: own tiles at
     * (2,0), (2,2) and (1,1), with (0,0) and (0,2) empty and (2,1) taken, give a count of 2, so
     * the result is true.
     */
    private boolean hasCornerForkOpportunity() {
        int   count;
        if (matchesPattern(2,0,2,2,1,1)) {
            count = (board.tiles[0][0].seed == Seed.EMPTY) ? 1 : 0;

            if (board.tiles[0][2].seed == Seed.EMPTY) count++;
            if (board.tiles[2][1].seed == Seed.EMPTY) count++;

            if (count >= 2) {
                return true;
            }
        }
        if (matchesPattern(0,2,2,2,1,1)) {
            count = (board.tiles[0][0].seed == Seed.EMPTY) ? 1 : 0;

            if (board.tiles[2][0].seed == Seed.EMPTY) count++;
            if (board.tiles[1][2].seed == Seed.EMPTY) count++;

            if (count >= 2) {
                return true;
            }
        }

        if (matchesPattern(0,0,0,2,1,1)) {
            count = (board.tiles[0][1].seed == Seed.EMPTY) ? 1 : 0;

            if (board.tiles[2][0].seed == Seed.EMPTY) count++;
            if (board.tiles[2][2].seed == Seed.EMPTY) count++;

            if (count >= 2) {
                return true;
            }
        }

        if (matchesPattern(0,2,2,0,1,1)) {
            count = (board.tiles[0][2].seed == Seed.EMPTY) ? 1 : 0;

            if (board.tiles[1][0].seed == Seed.EMPTY) count++;
            if (board.tiles[2][2].seed == Seed.EMPTY) count++;

            if (count >= 2) {
                return true;
            }
        }

        return false;
    }
    /**
     * The same empty-tile count is applied to eight own-tile patterns, each with its own three
     * listed tiles, and the first pattern to reach two returns true.
     */
    private boolean hasEdgeForkOpportunity() {
        int count = 0;

        if (matchesPattern(2, 0, 2, 1, 1, 1)) {
            count = (board.tiles[0][1].seed == Seed.EMPTY) ? 1 : 0;
            if (board.tiles[0][2].seed == Seed.EMPTY) count++;
            if (board.tiles[2][2].seed == Seed.EMPTY) count++;
            if (count >= 2) return true;
        }
        if (matchesPattern(2, 0, 1, 0, 1, 1)) {
            count = (board.tiles[0][0].seed == Seed.EMPTY) ? 1 : 0;
            if (board.tiles[1][2].seed == Seed.EMPTY) count++;
            if (board.tiles[0][2].seed == Seed.EMPTY) count++;
            if (count >= 2) return true;
        }
        if (matchesPattern(0, 0, 1, 0, 1, 1)) {
            count = (board.tiles[1][2].seed == Seed.EMPTY) ? 1 : 0;
            if (board.tiles[2][0].seed == Seed.EMPTY) count++;
            if (board.tiles[2][2].seed == Seed.EMPTY) count++;
            if (count >= 2) return true;
        }
        if (matchesPattern(0, 0, 0, 1, 1, 1)) {
            count = (board.tiles[0][2].seed == Seed.EMPTY) ? 1 : 0;
            if (board.tiles[2][1].seed == Seed.EMPTY) count++;
            if (board.tiles[2][2].seed == Seed.EMPTY) count++;
            if (count >= 2) return true;
        }
        if (matchesPattern(0, 1, 0, 2, 1, 1)) {
            count = (board.tiles[0][0].seed == Seed.EMPTY) ? 1 : 0;
            if (board.tiles[2][1].seed == Seed.EMPTY) count++;
            if (board.tiles[2][0].seed == Seed.EMPTY) count++;
            if (count >= 2) return true;
        }

        if (matchesPattern(0, 2, 1, 2, 1, 1)) {
            count = (board.tiles[2][0].seed == Seed.EMPTY) ? 1 : 0;
            if (board.tiles[1][0].seed == Seed.EMPTY) count++;
            if (board.tiles[2][2].seed == Seed.EMPTY) count++;
            if (count >= 2) return true;
        }
        if (matchesPattern(2, 2, 1, 2, 1, 1)) {
            count = (board.tiles[0][2].seed == Seed.EMPTY) ? 1 : 0;
            if (board.tiles[1][0].seed == Seed.EMPTY) count++;
            if (board.tiles[0][0].seed == Seed.EMPTY) count++;
            if (count >= 2) return true;
        } else {
            // Because of this reset, a count carries into the next pattern only when (2,2), (1,2)
            // and (1,1) are all own tiles and fewer than two of their listed tiles are empty.
            count = 0;
        }
        // This pattern adds to the count left by the previous one instead of restarting it
        if (matchesPattern(2, 2, 2, 1, 1, 1)) {
            if (board.tiles[0][0].seed == Seed.EMPTY) count++;
            if (board.tiles[2][0].seed == Seed.EMPTY) count++;
            if (board.tiles[0][1].seed == Seed.EMPTY) count++;
            if (count >= 2) return true;
        }


        return false;
    }

    /**
     * Only ownSeed is compared, so both fork checks look at this AI's tiles and never at the
     * opponent's.
     */
    private boolean matchesPattern(int r1, int c1, int r2, int c2, int r3, int c3) {
        return board.tiles[r1][c1].seed == ownSeed &&
                board.tiles[r2][c2].seed == ownSeed &&
                board.tiles[r3][c3].seed == ownSeed;
    }

    // Tries random empty cells; if the roll allows it, stops at one that would give a fork
    private int []pickMoveBySimulation()
    {
        // toBlock is rolled once per call. Unless it equals TRY_COUNT - 1 (1), no simulated fork
        // can end the loop early.
        int TRY_COUNT = 2;
        int toBlock = RandomSource.randomInclusive(TRY_COUNT-1);
        int tryCount = 0;
        boolean willPickFork = false;
        int []pickedMove;
        // Cells are drawn with replacement, so a cell may be tried twice. The loop makes at most
        // emptyCells.size() draws and returns the last one. Example: with 4 empty cells and a roll
        // that doesn't match, it makes four draws and returns the fourth.
        do
        {
            pickedMove = this.emptyCells.get(RandomSource.randomInclusive(this.emptyCells.size() - 1));
            tryCount++;
            // Placing the seed lets the pattern checks see the board as if this move were made.
            // chooseMove only calls this method with two to six empty cells, so the list is never
            // empty here.
            this.board.tiles[pickedMove[0]][pickedMove[1]].seed = this.ownSeed;
            if (hasCornerForkOpportunity() || hasEdgeForkOpportunity()) {
                if (toBlock == TRY_COUNT-1) {
                    willPickFork = true;
                }
            }
            this.board.tiles[pickedMove[0]][pickedMove[1]].seed = Seed.EMPTY;
        }
        while (!willPickFork && tryCount < this.emptyCells.size());
        return pickedMove;
    }

    /**
     * Scans rows, then columns, then both diagonals, trying all three ways two tiles of a line can
     * hold the seed while the third is empty. It returns the first cell found, or {-1, -1}. The
     * parameter shadows the ownSeed field, which lets chooseMove pass opponentSeed to find a
     * block.
     */
    private int[] findWinningMove(Seed ownSeed) {

        for ( int r = 0 ; r < 3 ; r++  ) {
            int [] cell = this.findCompletingCell(r, 0,r,1,r,2, ownSeed);
            if (cell[0] != -1 ) return cell;
            cell = this.findCompletingCell(r, 0,r,2,r,1, ownSeed);
            if (cell[0] != -1 ) return cell;
            cell = this.findCompletingCell(r, 1,r,2,r,0, ownSeed);
            if (cell[0] != -1 ) return cell;
        }

        for ( int c = 0 ; c < 3 ; c++  ) {
            int [] cell = this.findCompletingCell(0, c,1,c,2,c, ownSeed);
            if (cell[0] != -1 ) return cell;
            cell = this.findCompletingCell(0, c,2,c,1,c, ownSeed);
            if (cell[0] != -1 ) return cell;
            cell = this.findCompletingCell(2, c,1,c,0,c, ownSeed);
            if (cell[0] != -1 ) return cell;
        }

        int [] cell = this.findCompletingCell(0, 0, 2 , 2, 1, 1, ownSeed);
        if (cell[0] != -1 ) return cell;

        cell = this.findCompletingCell(2, 2, 1 , 1, 0, 0, ownSeed);
        if (cell[0] != -1 ) return cell;

        cell = this.findCompletingCell(1, 1, 0 , 0, 2, 2, ownSeed);
        if (cell[0] != -1 ) return cell;

        // The anti-diagonal (0,2), (1,1), (2,0) gets the same three checks as the main diagonal
        // above.
        cell = this.findCompletingCell(0, 2, 2 , 0, 1, 1, ownSeed);
        if (cell[0] != -1 ) return cell;
        cell = this.findCompletingCell(0, 2, 1 , 1, 2, 0, ownSeed);
        if (cell[0] != -1 ) return cell;
        cell = this.findCompletingCell(1, 1, 2 , 0, 0, 2, ownSeed);
        if (cell[0] != -1 ) return cell;
        return new int[] {-1 , -1};
    }
    @Override
    public int[] chooseMove() {
        int[] pick = {-1 , -1};
        
        // This must happen before any helper below runs, because pickMoveBySimulation reads this
        // field.
        this.emptyCells = this.findEmptyCells();
        
        try {
            // A full board is recorded as a tie, and the returned {-1, -1} tells the caller that
            // no move was made.
            if ( this.emptyCells.size() == 0) {
                this.board.isTie = true;
                this.board.isGameOver = true;
                 return pick;
             }
             // On the 3×3 board, seven or more empty tiles means at most two are taken.
             if ( this.emptyCells.size() >= 7) {
                 return this.pickHeuristicMove();
             }
             if ( this.emptyCells.size() == 1) {
                 return this.emptyCells.get(0);
             }

             // The opponent's lines are checked only when no own line can be completed, so winning
             // comes before blocking.
             pick = this.findWinningMove(this.ownSeed);
             if (pick[0] == -1 && pick[1] == -1) {
                 pick = this.findWinningMove(this.opponentSeed);
             }

             // pickMoveBySimulation always returns an entry of emptyCells. The block below is
             // therefore reached with {-1, -1} only when the board already holds one of the own
             // fork patterns.
             if (pick[0] == -1 && pick[1] == -1 ) {
                 if (!this.hasCornerForkOpportunity() && !this.hasEdgeForkOpportunity()) {
                     pick = this.pickMoveBySimulation();
                 }
             }

             if (pick[0] == -1 && pick[1] == -1) {
                 // A coin flip chooses between a plain random empty cell and the simulation, which
                 // may steer toward a fork.
                 boolean canBlockRandomly = RandomSource.nextBoolean();
                 if (canBlockRandomly) {
                     pick = this.pickRandomMove(emptyCells);
                 } else {
                     pick = this.pickMoveBySimulation();
                 }
             }
        }
        catch (Exception ex) {
            Gdx.app.error("xo", "", ex);
        }
        

        return pick;
    }
}
