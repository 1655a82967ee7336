/*
 * Joins the game's online play to one MultiPlayerNetService in both directions. Each
 * RoomController call goes to one or two service calls, and the service's reports come back
 * through the RoomUiController methods, because connectMultiplayer and reset register this object
 * as its listener. The handlers look up the lobby or online game scene only when their runnable
 * runs, and skip the work when that scene is absent. Settings carries state between calls: the own
 * room key, and the board, side and first step set when a match starts.
 */
package netstate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.badlogic.gdx.Gdx;

import app.board.BoardSize;
import app.consent.OnlineGameScene;
import app.consent.OnlineMultiplayerScene;
import app.gomoku.ai.OnlineMultiGameLogic;
import app.locale.LanguageManager;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.rooms.RoomObserverType;
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.shared.multiplayer.data.db.Move;
import com.veldenix.shared.multiplayer.data.db.Room;
import model.ErrorKind;
import multiplayer.MultiPlayerNetService;
import room.RoomController;
import room.RoomUiController;
import rooms.RoomErrorType;

/**
 * Online play for the game (ServiceManager.multiPlayerApi): owns the MultiPlayerNetService, turns
 * the game's calls into its calls, and is the listener it reports to. Each report reaches the
 * lobby, the online game or the dialogs on the render thread. The launcher releases it when the
 * app stops.
 */
public class LifecycleManager implements RoomController, RoomUiController {
    /**
     * Created with this object; it is disposed of only through release.
     */
    private final MultiPlayerNetService net = new MultiPlayerNetService();

    /** Drops every room observer. */
    public void release() {
        net.dispose();
    }

    @Override
    public void connectMultiplayer() {
        // The listener is set before the first request, so the service has somewhere to report the
        // version code.
        net.setListener(this);
        net.getLatestAppVersionCode();
    }

    /** The lobby opens: the rooms gathered so far are shown, then each change as it comes. */
    @Override
    public void reset() {
        // Registering again here means reports reach this object even if the lobby opens without
        // connectMultiplayer having run.
        net.setListener(this);
        net.fetchRooms();
    }

    @Override
    public void setCreatedRoomLifespanMinutes(int minutes) {
        // The service counts in seconds: a lifespan of 5 minutes is sent as 300.
        net.setThresholdSeconds(minutes * 60);
    }

    @Override
    public void observeBoards(List<? extends BoardSize> gameBoards, ObserveRoomsStatus status) {
        net.listenForRooms(gameBoards, status);
    }

    @Override
    public void observeRooms(List<? extends BoardSize> gameBoards, ObserveRoomsStatus status) {
        net.listenForRooms(gameBoards, status);
        // Unlike observeBoards, this also asks for the rooms right after listening starts.
        net.fetchRooms();
    }

    @Override
    public void observeRooms(ObserveRoomsStatus status) {
        // This is the same call as setObserveStatus; only the status is passed, not a board list.
        net.setRoomsStatus(status);
    }

    @Override
    public void setObserveStatus(ObserveRoomsStatus status) {
        net.setRoomsStatus(status);
    }

    @Override
    public void stopObserving() {
        net.stopListenForRooms();
    }

    @Override
    public void createRoom(BoardSize gameBoard, int totalRounds, int turnTimeout, Seed creatorSeed) {
        net.createRoom(gameBoard, totalRounds, turnTimeout, creatorSeed);
    }

    @Override
    public void cancelRoom(boolean isRemoveMyRoom) {
        // Both cancelRoom and leaveRoom end in exitRoomsTable. The flag says whether the player's
        // own room goes as well.
        net.exitRoomsTable(isRemoveMyRoom);
    }

    @Override
    public void leaveRoom(boolean isRemoveMyRoom) {
        net.exitRoomsTable(isRemoveMyRoom);
    }

    @Override
    public void joinRoom(BoardSize gameBoard, String roomKey) {
        net.joinRoom(gameBoard, roomKey);
    }

    @Override
    public void cancelJoin() {
        net.cancelMyJoinRequest();
    }

    @Override
    public void acceptJoinRequest() {
        net.acceptUserJoinRequest();
    }

    @Override
    public void declineJoinRequest() {
        net.declineUserJoinRequest();
    }

    @Override
    public void sendMove(Move move) {
        net.makeTurn(move);
    }

    @Override
    public void onRoundReset() {
        net.resetMove();
    }

    @Override
    public void finishGame(boolean isCreator) {
        net.finishGame(isCreator);
    }

    @Override
    public void leaveGame(boolean isCreator) {
        // Leaving during a match uses the service's leaveRoom, not exitRoomsTable.
        net.leaveRoom(isCreator);
    }

    /**
     * Looked up on each call rather than cached. It may be null, so callers check it before use.
     */
    private static OnlineMultiplayerScene lobby() {
        return ScreenManager.getInstance().getOnlineMultiplayerScene();
    }

    private static OnlineMultiGameLogic game() {
        OnlineGameScene scene = ScreenManager.getInstance().getOnlineGameScene();
        // Null when there is no online game scene; the cast expects that scene's logic to be the
        // online kind.
        return scene != null ? (OnlineMultiGameLogic) scene.gameLogic : null;
    }

    private static void showError(String key) {
        // Posted like the reports, so the dialog is built on the render thread and the text is
        // looked up by key only when it runs.
        Gdx.app.postRunnable(() -> ResourcesManager.getInstance().showErrorDialog(
                ScreenManager.getInstance().getSceneActor(), LanguageManager.getText(key), false));
    }

    @Override
    public void setLatestAppVersionCode(int latestAppVersionCode) {
        Gdx.app.postRunnable(() -> {
            // With no platform listener set yet, the version answer is dropped.
            if (ServiceManager.getInstance().getListener() != null) {
                ServiceManager.getInstance().getListener().checkLatestVersion(latestAppVersionCode);
            }
        });
    }

    @Override
    public void showJoinError(boolean isShown, String message) {
        Gdx.app.postRunnable(() -> {
            if (lobby() != null) lobby().showJoinFailedError();
        });
    }

    @Override
    public void onRoomAdded(BoardSize gameBoard, Room room) {
        Gdx.app.postRunnable(() -> {
            if (lobby() != null) lobby().onRoomFetched(gameBoard, room);
        });
    }

    @Override
    public void onRoomChanged(BoardSize gameBoard, Room room) {
        Gdx.app.postRunnable(() -> {
            if (lobby() != null) lobby().onRoomChanged(gameBoard, room);
        });
    }

    @Override
    public void onRoomRemoved(BoardSize gameBoard, Room room) {
        Gdx.app.postRunnable(() -> {
            if (lobby() != null) lobby().onRoomRemoved(gameBoard, room);
        });
    }

    @Override
    public void onRoomsFetched(HashMap<BoardSize, Map<String, Room>> roomsByBoard) {
        Gdx.app.postRunnable(() -> {
            if (lobby() != null) lobby().onRoomsLoaded(roomsByBoard);
        });
    }

    /** The own room's key is kept in Settings.ownRoomKey. */
    @Override
    public void onRoomCreated(boolean isCreated, String roomKey) {
        Gdx.app.postRunnable(() -> {
            // Stored whether or not creation succeeded; RoomUiController allows a null key here.
            Settings.getInstance().ownRoomKey = roomKey;
            if (lobby() != null) lobby().setCreatedRoomState(isCreated);
        });
    }

    /**
     * The creator accepted: the match is played with the room's board and the creator's seed, the
     * first turn alternating as it does for the guest; the rounds node is made once the game
     * screen is up.
     */
    @Override
    public void onGameStart(String opponentName, Seed seed) {
        Gdx.app.postRunnable(() -> {
            Settings settings = Settings.getInstance();
            // The board comes from Settings.lastBoard at run time, and the same value is passed to
            // createRounds below.
            settings.setGameBoard(settings.lastBoard);
            // Seed.CROSS plays crosses; any other seed, null included, plays noughts.
            settings.setSide(seed == Seed.CROSS ? Settings.Side.CROSS : Settings.Side.NOUGHT);
            settings.setFirstStep(Settings.FirstStep.XO);
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.ONLINE_GAME);
            // Only this creator path calls createRounds. The guest path in onJoinRoomResult
            // subscribes to the rounds instead.
            net.createRounds(settings.lastBoard);
        });
    }

    @Override
    public void onJoinRequest(String opponentName) {
        Gdx.app.postRunnable(() -> ResourcesManager.getInstance().showWaitingForJoinDialog(opponentName));
    }

    @Override
    public void onOpponentLeft() {
        Gdx.app.postRunnable(() -> {
            OnlineGameScene scene = ScreenManager.getInstance().getOnlineGameScene();
            if (scene != null) scene.onOpponentLeft();
        });
    }

    /** The guest's first turn starts at once; the creator's starts when its rounds node is made. */
    @Override
    public void onJoinRoomResult(boolean isJoined, String creatorName) {
        Gdx.app.postRunnable(() -> {
            // A failed join shows the same lobby error as showJoinError and stops before any scene
            // change.
            if (!isJoined) {
                if (lobby() != null) lobby().showJoinFailedError();
                return;
            }
            if (lobby() != null) lobby().hideJoinDialog();
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.ONLINE_GAME);
            // The board is read from Settings after the game scene is loaded.
            net.subscribeRound(Settings.getInstance().getGameBoard());
            game().restoreTurn();
        });
    }

    @Override
    public void onJoinRequestSent(String creatorName) {
        Gdx.app.postRunnable(() -> {
            if (lobby() != null) lobby().showWaitingFor(creatorName);
        });
    }

    @Override
    public void onJoinRequestReset(String creatorName) {
        Gdx.app.postRunnable(() -> {
            // Without a lobby there is no stage for the toast, so both steps are skipped.
            if (lobby() == null) return;
            lobby().hideJoinDialog();
            // The message is the creator's name, a space, then the localised declined text.
            ResourcesManager.getInstance().showToast(lobby().getStage(),
                    LanguageManager.combineText(creatorName, " ", LanguageManager.getText("declined_your_join")), 3.0f);
        });
    }

    @Override
    public void setTurnSent(boolean isSent) {
        Gdx.app.postRunnable(() -> {
            // A false report does nothing; only a sent turn lets the game replay its pending move.
            if (isSent && game() != null) game().replayPendingMove();
        });
    }

    @Override
    public void setOpponentMove(Move move) {
        Gdx.app.postRunnable(() -> {
            if (game() != null) game().onOpponentMoveReceived(move);
        });
    }

    @Override
    public void setRoundsCreated(boolean isCreated) {
        // The failure path does not need a game scene, because showError posts a dialog on
        // whatever scene is current.
        if (!isCreated) {
            showError("error_during_online_game");
            return;
        }
        Gdx.app.postRunnable(() -> {
            if (game() != null) game().onRoundsCreated();
        });
    }

    @Override
    public void showError(RoomObserverType source, RoomErrorType error) {
        showError("error_during_online_game");
    }

    @Override
    public void onError(RoomObserverType source, ErrorKind kind) {
        // Only NO_NETWORK gets its own text; every other kind shares the generic one.
        showError(kind == ErrorKind.NO_NETWORK ? "error_no_network" : "error_occured");
    }
}
