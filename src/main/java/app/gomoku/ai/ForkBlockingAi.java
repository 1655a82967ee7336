/*
 * Chooses a cell on the 3×3 grid with the same win, block and fork-pattern helpers, but leans more
 * on chance. The opening is a random move, and a random move can pre-empt the win and block checks
 * on any turn. chooseMove fills the shared emptyCells list before pickMoveBySimulation reads it.
 * The simulation writes ownSeed into a tile and restores EMPTY, so the board is returned
 * unchanged. Nothing here catches exceptions, so a failure in a helper reaches the caller.
 */
package app.gomoku.ai;

import app.util.RandomSource;

import com.veldenix.shared.multiplayer.data.Seed;

import java.util.List;

public class ForkBlockingAi extends AiStrategy  {
    /**
     * Refreshed by chooseMove on every call; it holds the previous turn's list until then.
     */
    private List<int []> emptyCells;
    public ForkBlockingAi(Board board) {
        // Passes null where CornerOpeningAi passes its opening cells; this class's chooseMove
        // never calls pickHeuristicMove.
        super(board, null);
    }

    /**
     * Returns {r3, c3} only when the first two tiles hold state and the third is empty, otherwise
     * {-1, -1}.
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
     * Four centre-based own-tile patterns; any one with at least two of its three listed tiles
     * empty returns true.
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
     * Eight own-tile patterns, each counting empty tiles among its own three and returning true at
     * two.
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
            // After this reset, a count carries forward only when (2,2), (1,2) and (1,1) are own
            // tiles with fewer than two listed empties.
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
     * Only ownSeed is tested, so the fork checks never see the opponent's tiles.
     */
    private boolean matchesPattern(int r1, int c1, int r2, int c2, int r3, int c3) {
        return board.tiles[r1][c1].seed == ownSeed &&
                board.tiles[r2][c2].seed == ownSeed &&
                board.tiles[r3][c3].seed == ownSeed;
    }

    // Tries random empty cells; if the roll allows it, stops at one that would give a fork
    private int []pickMoveBySimulation() {
        int TRY_COUNT = 4;
        // The roll uses TRY_COUNT itself as the bound but is compared with TRY_COUNT - 1 (3), so a
        // fork can end the loop early only for that single roll value.
        int toBlock = RandomSource.randomInclusive(TRY_COUNT);
        int tryCount = 0;
        boolean willPickFork = false;
        int [] pickedMove;
        do
        {
            // Draws with replacement, at most emptyCells.size() times, and returns the last cell
            // drawn when no fork stops it first.
            pickedMove = this.emptyCells.get(RandomSource.randomInclusive(this.emptyCells.size() - 1));
            tryCount++;
            // The tile holds ownSeed only while the pattern checks run. It is reset to EMPTY
            // before the next draw, so one try never affects another.
            this.board.tiles[pickedMove[0]][pickedMove[1]].seed = this.ownSeed;
            if (hasCornerForkOpportunity() || hasEdgeForkOpportunity()) {
                if (toBlock == TRY_COUNT-1) {
                    willPickFork = true;
                }
            }
            this.board.tiles[pickedMove[0]][pickedMove[1]].seed = Seed.EMPTY;
        }
        while (!willPickFork && tryCount < this.emptyCells.size());
        this.board.tiles[pickedMove[0]][pickedMove[1]].seed = Seed.EMPTY;
        return pickedMove;
    }

    /**
     * Rows, then columns, then both diagonals. The parameter shadows the field, so passing
     * opponentSeed finds a cell to block.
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
        
        this.emptyCells = this.findEmptyCells();
        // A full board is marked as a tie, and {-1, -1} is returned with no move made.
        if ( this.emptyCells.size() == 0) {
           this.board.isTie = true;
           this.board.isGameOver = true;
            return pick;
        }
        if ( this.emptyCells.size() >= 7) {
            // Unlike CornerOpeningAi, the opening is a uniformly random empty cell.
            return this.pickRandomMove(emptyCells);
        }
        if ( this.emptyCells.size() == 1) {
            return this.emptyCells.get(0);
        }

        // A third of the time a random move is taken here, which skips the win and block checks
        // below for this turn.
        if (RandomSource.randomInclusive(2) == 1) {
            pick = this.pickRandomMove(emptyCells);
        }
        // Every later step runs only while pick is still {-1, -1}, so the first step that yields a
        // cell decides the move.
        if (pick[0] == -1 && pick[1] == -1) {
            pick = this.findWinningMove(this.ownSeed);
        }
        if (pick[0] == -1 && pick[1] == -1) {
            pick = this.findWinningMove(this.opponentSeed);
        }
        if (pick[0] == -1 && pick[1] == -1 ) {
            if (!this.hasCornerForkOpportunity() && !this.hasEdgeForkOpportunity()) {
                // The simulation always returns an entry of emptyCells, so the fallback below runs
                // only when an own fork pattern already exists.
                pick = this.pickMoveBySimulation();
            }
        }

        if (pick[0] == -1 && pick[1] == -1) {
            // Here the fallback is always a random cell, with no coin flip to the simulation.
            pick = this.pickRandomMove(emptyCells);
        }

        return pick;
    }
}
