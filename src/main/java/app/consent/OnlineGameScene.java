package app.consent;

import com.badlogic.gdx.graphics.Color;

import app.gomoku.ai.OnlineMultiGameLogic;
import app.locale.LanguageManager;
import app.locale.Settings;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;

/**
 * The online match: the game screen driven by OnlineMultiGameLogic, its moves and rounds coming
 * through ServiceManager.multiPlayerApi. Leaving it tells the opponent; the opponent leaving ends
 * the match.
 */
public class OnlineGameScene extends GameScene {

    public OnlineGameScene() {
        super(ScreenManager.SceneId.ONLINE_GAME);
    }

    /** The board starts locked: the logic unlocks it for the player whose turn it is. */
    @Override
    protected void buildBoard() {
        super.buildBoard();
        // Locked at the start; the logic unlocks it for the player whose turn it is.
        setBoardTouchable(false);
    }

    /** Leaves the match for the online lobby; the opponent sees the room left. */
    @Override
    protected void leaveGame() {
        // The opponent is told first, then the executors stop, then the lobby loads.
        ServiceManager.getInstance().multiPlayerApi.leaveGame(Settings.getInstance().hasOwnRoom);
        ((OnlineMultiGameLogic) gameLogic).shutdownExecutors();
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.ONLINE_MULTIPLAYER);
    }

    public void onOpponentLeft() {
        ((OnlineMultiGameLogic) gameLogic).shutdownExecutors();
        setBoardTouchable(false);
        showResultDialog(LanguageManager.getText("interrupted"), Color.valueOf("#ea2c00"),
                s -> ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU),
                s -> ScreenManager.getInstance().loadScene(ScreenManager.SceneId.ONLINE_MULTIPLAYER));
    }
}
