package engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import app.locale.Logger;
import app.locale.Settings;
import app.multiplayer2.PlayerData;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;
import app.remoteconfig.RemoteConfigHandler;
import app.theme.BoardLayout;
import com.veldenix.tictactoe.BuildConfig;
import netstate.ServiceApiListener;
import room.RoomController;

/**
 * The libGDX game. The constructor installs the ServiceManager, which the launcher needs while it
 * is still in onCreate; create() loads settings, layout, resources, sounds and player data, then
 * hands this game to the ScreenManager, which opens the first scene. The flavor and the data path
 * from the native library are taken but not needed: assets load from the internal files.
 */
public class GameEngine extends Game {

    public GameEngine(String flavor, String dataPath, ServiceApiListener serviceApi,
                      RoomController multiPlayerApi, RemoteConfigHandler remoteSettingsApi) {
        // Only builds the registry; its constructor stores it as the ServiceManager instance,
        // which keeps it alive.
        new ServiceManager(serviceApi, multiPlayerApi, remoteSettingsApi);
    }

    @Override
    public void create() {
        // Logging is fully off in release builds.
        Gdx.app.setLogLevel(BuildConfig.DEBUG ? Application.LOG_DEBUG : Application.LOG_NONE);
        Logger.debugEnabled = BuildConfig.DEBUG;
        Settings.getInstance().loadSettings();
        BoardLayout.getInstance().applyLayoutForScreen();
        ResourcesManager.getInstance().reloadBackground();
        ResourcesManager.getInstance().initErrorDialogs();
        SoundPlayer.getInstance().loadSounds();
        SoundPlayer.getInstance().playMusic();
        PlayerData.getInstance().onLoad();
        PlayerData.getInstance().onFirstStartGame2();
        // The ScreenManager gets the game only after settings, layout, resources, sounds and
        // player data are loaded. It must have the game before start opens the first scene.
        ScreenManager.getInstance().setGame(this);
        ScreenManager.getInstance().start();
    }

    @Override
    public void pause() {
        super.pause();
        // Player data and settings are saved on every pause, since libGDX calls pause before an
        // app may be stopped.
        PlayerData.getInstance().onPauseGame2();
        PlayerData.getInstance().onSave();
        Settings.getInstance().saveSettings();
        SoundPlayer.getInstance().pauseMusic();
    }

    @Override
    public void resume() {
        super.resume();
        PlayerData.getInstance().onResumeGame2();
        SoundPlayer.getInstance().playMusic();
    }

    @Override
    public void dispose() {
        // Resources and sounds are released after the current screen is disposed, and the
        // player-data executor is shut down last.
        super.dispose();
        ResourcesManager.getInstance().disposeAll();
        SoundPlayer.getInstance().releaseAll();
        PlayerData.getInstance().shutdownExecutor();
    }
}
