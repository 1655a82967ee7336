package app.gomoku.ai;

import com.veldenix.shared.sam.CallbackResult;

import com.badlogic.gdx.Gdx;

import java.util.TimerTask;

/**
 * Timer task that waits for AI hint move before notifying the consumer callback.
 * Polls until the AI selects a position, then invokes the result callback.
 */
class HintTimerTask extends TimerTask {
    
	final OnePlayerLogic logic;
	final CallbackResult result;
    
    HintTimerTask(OnePlayerLogic owner, CallbackResult result) {
        this.logic = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (Gdx.app.getLogLevel() != 0) {
            Gdx.app.log("xo", "GameLogic, compTurn getUserHintNextPosition cell: " + logic.pendingMove[0] + ", " + logic.pendingMove[1]);
        }
        // Both coordinates must differ from -1 before the hint is handed on; cancel ensures only
        // one callback is posted.
        if (logic.pendingMove[0] != -1 && logic.pendingMove[1] != -1) {
            Gdx.app.postRunnable(new MoveResultRunnable(this));
            cancel();
        }
    }
}
