/*
 * Delivers a ready hint to the waiting callback as a Cell2, then resets pendingMove to -1, -1 so
 * the next poll sees nothing pending.
 */
package app.gomoku.ai;

class MoveResultRunnable implements Runnable{

    final HintTimerTask timerTask;

    MoveResultRunnable(HintTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.result.onResult(new Cell2(timerTask.logic.pendingMove[0], timerTask.logic.pendingMove[1]));

        timerTask.logic.pendingMove[0] = -1;
        timerTask.logic.pendingMove[1] = -1;
    }
}
