/*
 * Lists open online rooms grouped by board size in a libGDX scene2d screen, and lets the player
 * join one, auto-match into a random one, create a room, edit the username or share an invite.
 * Room data reaches the scene through the public callbacks onRoomsLoaded, onRoomFetched,
 * onRoomChanged and onRoomRemoved. These keep roomsByBoard (board, then room server key) current
 * and either append rows with addRoomRow or rebuild the table with refreshRoomList under the
 * selectedBoard filter. show builds the widgets in a fixed order because later init methods size
 * and place themselves from actors created earlier. Network state arrives through networkObserver,
 * is cached by onNetworkStateChanged and gates the create and auto-match buttons through
 * withNetworkCheck, while the Settings singleton carries hasOwnRoom and ownRoomKey, which button
 * state, row highlighting, pause and leave handling all read. Two tasks on the shared libGDX Timer
 * drive the delayed "no rooms" check and the 30-second join countdown.
 */
package app.consent;

import app.events.AnalyticsEvent;
import app.gomoku.ai.BoardSizeLabels;
import app.locale.AdType;
import app.locale.LanguageManager;
import app.locale.Logger;
import app.locale.Settings;
import app.locale.UsernameUtil;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;
import app.theme.BoardLayout;
import app.theme.TypeScaleTable;

import com.veldenix.shared.corebridge.NetConnectionObserverInfo;
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.shared.multiplayer.data.Status;
import com.veldenix.shared.multiplayer.data.db.Room;
import com.veldenix.shared.sam.CallbackResult;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import app.board.BoardSize;
import netstate.ServiceApiListener;
import room.RoomController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OnlineMultiplayerScene extends BaseScene {

    /**
     * Column widths in stage units, computed in initRoomRowStyles before any row or header cell is
     * laid out; header cells reuse the same values so they line up with the room rows.
     */
    private int roomColumnWidth;
    private int halfWidth;

    /**
     * Join button width and its two looks: the normal style for unlocked boards and the red style
     * that addRoomRow picks for rooms on locked boards.
     */
    private int joinButtonWidth;
    private TextButton.TextButtonStyle joinButtonStyle;
    private TextButton.TextButtonStyle joinButtonDisabledStyle;

    /**
     * Looks for the board selector button; updateBoardStyle switches to the red one while a
     * specific locked board is selected.
     */
    private TextButton.TextButtonStyle allBoardsStyle;
    private TextButton.TextButtonStyle allBoardsDisabledStyle;
    private long timerStartMillis;

    private Label welcomeLabel;
    private ScrollPane roomsScrollPane;
    private Table roomsTable;
    private Table headerTable;
    private Image editUsernameButton;
    private Label.LabelStyle headerLabelStyle;
    private Label.LabelStyle valueLabelStyle;
    private Label.LabelStyle nameLabelStyle;
    private Dialog usernameDialog;
    private Skin dialogSkin;
    private TextField usernameField;
    private TextButton allBoardsButton;
    private TextButton createRoomButton, autoMatchButton;
    private TextButton.TextButtonStyle createStyle;
    private TextButton.TextButtonStyle createDisabledStyle;
    private Label loadingLabel;

    /**
     * Join-wait dialog parts, built once in initWaitingDialog and filled in by showWaitingFor each
     * time it opens.
     */
    private Dialog waitingDialog;
    private Label waitingMessageLabel;
    private Label countdownLabel2;
    private String joinTargetUsername;
    /**
     * Seconds left in the join countdown. showWaitingFor resets it to 30 and the timer task counts
     * it down to 0, and pause cancels the pending join only when it has reached 0.
     */
    private int joinCountdown = 30;

    /**
     * Filter for the room list. BOARD_ALL shows rooms of every tracked board, and shiftBoard moves
     * it around a fixed ring of values.
     */
    private BoardSize selectedBoard = BoardSize.BOARD_ALL;

    /**
     * First delay in seconds of the "no rooms" timer, and the number of the run it is on, starting
     * at 1; the run number is a field so that each run can increment it for the next.
     */
    private int timerDelay = 12;
    private int timerCycle = 1;
    /**
     * Cache filled by onNetworkStateChanged. Until the first observer report sets
     * networkStateKnown, withNetworkCheck asks the service instead of relying on
     * lastNetworkEnabled.
     */
    private boolean lastNetworkEnabled = false;
    private boolean networkStateKnown = false;

    /**
     * Records which message was last put up for the list, so that arriving rooms or a restored
     * connection know whether there is a message to clear.
     */
    private RoomListState roomListState = RoomListState.NONE;

    /**
     * Forwards each reported connection state to onNetworkStateChanged. The observer wrapping it
     * is registered in show and resume and unregistered in pause and hide, so reports only arrive
     * while the scene is active.
     */
    private CallbackResult<Boolean> networkCallback = state -> onNetworkStateChanged(state);
    private NetConnectionObserverInfo<Object> networkObserver = new NetConnectionObserverInfo<Object>(
            ScreenManager.SceneId.ONLINE_MULTIPLAYER,
            false,
            5,
            networkCallback
    );

    /**
     * Taken from the ServiceManager singleton in the constructor: one service for network checks,
     * username, sharing, analytics and ads, and one controller for creating, joining, observing
     * and cancelling rooms.
     */
    private ServiceApiListener onlineService;
    private RoomController roomController;

    /**
     * When true, initLogic creates a room straight away from the stored board, rounds, turn
     * timeout and side.
     */
    private boolean createdFromPreGame;

    /**
     * Two levels: board size to a map of rooms keyed by server key. Only boards present as keys
     * accept room callbacks, because every onRoom* method returns early when the board's inner map
     * is null; onRoomsLoaded swaps the whole map for the one it receives.
     */
    private Map<BoardSize, Map<String, Room>> roomsByBoard;
    /**
     * Read once at construction. The constructor seeds roomsByBoard with one empty map per entry,
     * and refreshRoomList and updateBoardStyle check membership in it.
     */
    private ArrayList<BoardSize> unlockedBoards;

    public OnlineMultiplayerScene(Boolean isCreatedFromPreGame) {
        super(ScreenManager.SceneId.ONLINE_MULTIPLAYER);

        Logger.INSTANCE.logLazy(OnlineMultiplayerScene::constructorLogMessage);

        onlineService = ServiceManager.getInstance().serviceApi;
        roomController = ServiceManager.getInstance().multiPlayerApi;

        // A null argument keeps the false default instead of failing on unboxing.
        if (isCreatedFromPreGame != null) {
            createdFromPreGame = isCreatedFromPreGame;
        }

        // One empty inner map per unlocked board gives the room callbacks a place to store rooms
        // for those boards before any full snapshot arrives in onRoomsLoaded.
        roomsByBoard = Collections.synchronizedMap(new HashMap<BoardSize, Map<String, Room>>());
        unlockedBoards = Settings.getInstance().getUnlockedGameBoards();
        Gdx.app.log("xo", "OnlineMultiplayerScene unlockedBoards = " + unlockedBoards.toString());
        for (BoardSize board : unlockedBoards) {
            roomsByBoard.put(board, new HashMap<String, Room>());
        }
    }

    /**
     * Places the shared loadingLabel as a wrapped, centered message over the list. Removing it
     * first and adding it back makes it the stage's last actor, so it draws above the widgets
     * added earlier; a null colorHex keeps the label's current color.
     */
    private void showCenteredMessage(String rawText, String colorHex) {
        loadingLabel.remove();
        loadingLabel.setText(rawText);
        loadingLabel.setWrap(true);
        loadingLabel.setWidth(BoardLayout.tileAreaWidth - 28);
        loadingLabel.setAlignment(Align.center);
        loadingLabel.setX(BoardLayout.referenceWidth / 2 - loadingLabel.getWidth() / 2);
        loadingLabel.setY(BoardLayout.referenceHeight / 2 - loadingLabel.getHeight() / 2);
        if (colorHex != null) {
            loadingLabel.setColor(Color.valueOf(colorHex));
        }
        stage.addActor(loadingLabel);
    }

    /**
     * Sets the state to NO_NETWORK and picks the text layout by language: the AR and FA codes
     * pre-split the string at 30 characters, other bidi languages use getWrappedString, and all
     * remaining languages pass the raw text and rely on label wrapping. Callers pass
     * roomsTable.hasChildren() as isToast, so with rows on screen a 5-second toast appears and
     * over an empty table the message is drawn red in the middle.
     */
    private void showNoNetworkError(boolean isToast) {
        roomListState = RoomListState.NO_NETWORK;

        String spacesPerLine = null;
        if (LanguageManager.isBidiLanguage()) {
            if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR) {
                spacesPerLine = LanguageManager.splitLines(LanguageManager.getText("error_no_network"), 30, false);
            } else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA) {
                spacesPerLine = LanguageManager.splitLines(LanguageManager.getText("error_no_network"), 30, false);
            } else {
                spacesPerLine = LanguageManager.getWrappedString("error_no_network", 30, true);
            }
        } else {
            spacesPerLine = LanguageManager.getText("error_no_network");
        }
        if (isToast) {
            ResourcesManager.getInstance().showToast(getStage(), spacesPerLine, 5.0f);
        } else {
            showCenteredMessage(spacesPerLine, "#ea2c00");
        }
    }

    /**
     * Same layout choice as showNoNetworkError for the "no room to join" text, shown as a 6-second
     * toast or a light grey centered message, with the state set to NO_ROOMS_TO_JOIN.
     */
    private void showNoRoomsError(boolean isToast) {
        roomListState = RoomListState.NO_ROOMS_TO_JOIN;

        String spacesPerLine = null;
        if (LanguageManager.isBidiLanguage()) {
            if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR) {
                spacesPerLine = LanguageManager.splitLines(LanguageManager.getText("error_no_room_to_join"), 30, false);
            } else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA) {
                spacesPerLine = LanguageManager.splitLines(LanguageManager.getText("error_no_room_to_join"), 30, false);
            } else {
                spacesPerLine = LanguageManager.getWrappedString("error_no_room_to_join", 30, true);
            }
        } else {
            spacesPerLine = LanguageManager.getText("error_no_room_to_join");
        }
        if (isToast) {
            ResourcesManager.getInstance().showToast(getStage(), spacesPerLine, 6.0f);
        } else {
            showCenteredMessage(spacesPerLine, "#E8E8E8");
        }
    }

    /**
     * Rebuilds the table from roomsByBoard under the current filter. With BOARD_ALL every tracked
     * board is walked in the map's iteration order; with a specific board only an unlocked one is
     * drawn, so choosing a locked board leaves the table empty. It ends by making the selector
     * touchable again, undoing the disable in the selector's touch handler.
     */
    private void refreshRoomList() {
        roomsTable.clearChildren();

        BoardSize selected = selectedBoard;

        if (selected == BoardSize.BOARD_ALL) {
            for (Map.Entry<BoardSize, Map<String, Room>> entry : roomsByBoard.entrySet()) {
                for (Room room : entry.getValue().values()) {
                    addRoomRow(entry.getKey(), room);
                }
            }
        } else if (unlockedBoards.contains(selected)) {

            Map<String, Room> outMap = roomsByBoard.get(selectedBoard);
            if (outMap != null && !outMap.isEmpty()) {
                for (Room room : outMap.values()) {
                    addRoomRow(selectedBoard, room);
                }
            }
        }
        allBoardsButton.setTouchable(Touchable.enabled);
    }

    /**
     * Appends one row: creator name, board size, the creator's seed symbol, round count, and a
     * join button or, for the player's own room, a blank cell. It is synchronized on the scene
     * like onRoomChanged, onRoomRemoved and onRoomFetched, so those callbacks do not add rows at
     * the same time. Meeting the own room also disables the create button, keeping it in step with
     * the list.
     */
    private synchronized void addRoomRow(BoardSize boardSize, Room room) {
        Gdx.app.log("xo", "OnlineMultiplayerScene addRoomToUI STARTED room creator = " + room.playerCreatorDisplayName);

        boolean isMyRoom = false;
        if (Settings.getInstance().ownRoomKey != null) {
            // A room is the player's own when its server key equals ownRoomKey. When ownRoomKey is
            // null, no room is.
            isMyRoom = room.serverKey.equals(Settings.getInstance().ownRoomKey);
        }

        Label creator = new Label("  " + UsernameUtil.shortenName(room.playerCreatorDisplayName), nameLabelStyle);
        creator.setOrigin(Align.center);
        if (isMyRoom) {
            creator.setColor(Color.valueOf(theme.highlightColor));
            createRoomButton.setTouchable(Touchable.disabled);
            createRoomButton.setStyle(createDisabledStyle);
        } else {
            creator.setColor(Color.valueOf(theme.creatorColor));
        }
        creator.setFontScale(TypeScaleTable.cardScale);

        // Shows the dimensions as width "x" height, e.g. a board 7 wide and 7 high yields "7x7".
        Label boardSizeLabel = new Label(boardSize.getWidth() + "x" + boardSize.getHeight(), headerLabelStyle);
        boardSizeLabel.setOrigin(Align.center);
        boardSizeLabel.setAlignment(Align.center);
        boardSizeLabel.setColor(Color.valueOf(theme.seedColor));
        boardSizeLabel.setFontScale(TypeScaleTable.badgeScale);

        // Fills the side column with the symbol of the seed the creator plays.
        Label players = new Label(String.valueOf(room.playerCreatorSeed.symbol), headerLabelStyle);
        players.setOrigin(Align.center);
        players.setAlignment(Align.center);
        players.setColor(Color.valueOf(theme.seedColor));
        players.setFontScale(TypeScaleTable.badgeScale);

        Label rounds = new Label(String.valueOf(room.totalRounds), valueLabelStyle);
        rounds.setOrigin(Align.center);
        rounds.setAlignment(Align.center);
        rounds.setColor(Color.valueOf(theme.roundsColor));
        rounds.setFontScale(TypeScaleTable.badgeScale);

        TextButton.TextButtonStyle currStyle;
        // Checked without a toast here because it only picks the style. A room on a locked board
        // still gets a working listener, which repeats the check with a toast when touched and
        // then does not join.
        boolean isUnlocked = checkBoardUnlocked(boardSize, false);

        if (!isUnlocked) {
            currStyle = joinButtonDisabledStyle;
        } else {
            currStyle = joinButtonStyle;
        }

        TextButton buttonJoin = new TextButton(LanguageManager.getText("join"), currStyle);
        if (!isMyRoom) {

            final String playerCreatorServerKey = room.serverKey;
            // The name carries "<board>/<server key>", e.g. "BOARD_7x7/k1", which the listener
            // splits back apart. BoardSize.valueOf needs the first part to equal the constant
            // name, which holds while BoardSize keeps the default enum toString.
            buttonJoin.setName(boardSize + "/" + playerCreatorServerKey);
            buttonJoin.setSize(roomColumnWidth, BoardLayout.getInstance().tileStroke);
            buttonJoin.getLabel().setFontScale(TypeScaleTable.badgeScale);
            buttonJoin.setOrigin(buttonJoin.getWidth() / 2, buttonJoin.getHeight() / 2);
            buttonJoin.setTransform(true);
            buttonJoin.setTouchable(Touchable.enabled);
            buttonJoin.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Gdx.app.log("xo", "online btn name = " + buttonJoin.getName());
                    // Disabled on the first touch and not re-enabled in this listener, so further
                    // taps on the same button do nothing; a later rebuild of the list creates
                    // fresh buttons.
                    buttonJoin.setTouchable(Touchable.disabled);
                    SoundPlayer.getInstance().playClick();
                    String name = buttonJoin.getName();
                    // The button name holds "<board>/<room server key>"
                    String[] res = name.split("/");
                    BoardSize board = BoardSize.valueOf(res[0]);
                    if (checkBoardUnlocked(board, true)) {
                        joinRoomByKey(board, res[1]);
                    }
                    return true;
                }
            });
        }

        // Bidi languages mirror the row, with the join cell first and the creator last and right
        // aligned. The creator cell is one roomColumnWidth narrower in the mirrored layout than in
        // the left-to-right one, and only the left-to-right board cell takes spare width with
        // expandX.
        if (LanguageManager.isBidiLanguage()) {
            if (!isMyRoom) {
                roomsTable.add(buttonJoin).width(joinButtonWidth).fill(false).center();
            } else {
                roomsTable.add(new Label("", headerLabelStyle)).width(joinButtonWidth).fill(false).center();
            }
            creator.setAlignment(Align.right);
            roomsTable.add(players).height(BoardLayout.getInstance().tileAreaGap).width(roomColumnWidth).center();
            roomsTable.add(rounds).height(BoardLayout.getInstance().tileAreaGap).width(roomColumnWidth).center();
            roomsTable.add(boardSizeLabel).height(BoardLayout.getInstance().tileAreaGap).width(roomColumnWidth * 2).center();
            roomsTable.add(creator).height(BoardLayout.getInstance().tileAreaGap).width(halfWidth - roomColumnWidth).right().spaceRight(6f);
        } else {
            roomsTable.add(creator).height(BoardLayout.getInstance().tileAreaGap).width(halfWidth).left().spaceLeft(6f);
            roomsTable.add(boardSizeLabel).height(BoardLayout.getInstance().tileAreaGap).width(roomColumnWidth * 2).expandX().center();
            roomsTable.add(players).height(BoardLayout.getInstance().tileAreaGap).width(roomColumnWidth).center();
            roomsTable.add(rounds).height(BoardLayout.getInstance().tileAreaGap).width(roomColumnWidth).center();
            if (!isMyRoom) {
                roomsTable.add(buttonJoin).width(joinButtonWidth).fill(false).center();
            } else {
                roomsTable.add(new Label("", headerLabelStyle)).width(joinButtonWidth).fill(false).center();
            }
        }

        // Ends the row and marks the table for layout so the new cells are measured on the next
        // frame.
        roomsTable.row();
        roomsTable.invalidate();

        Gdx.app.log("xo", "OnlineMultiplayerScene addRoomToUI room creator = " + room.playerCreatorDisplayName + ", isMyRoom = " + isMyRoom);
    }

    /**
     * Builds a 17 by 21 arrow for either end of the selector, vertically centered: a 61-unit-high
     * button gives (61 - 21) / 2 = 20. The right arrow is turned 180 degrees around its own center
     * and placed 12 units in from the right edge, mirroring the left one.
     */
    private Image createArrowImage(boolean isLeft) {
        float offsetSmall = 12;
        float heightArrow = (allBoardsButton.getHeight() - 21) / 2;
        Image arrow = new Image(ResourcesManager.getInstance().multiplayerArrowRegion);
        arrow.setSize(17, 21);
        if (isLeft) {
            arrow.setPosition(offsetSmall, heightArrow);
        } else {
            arrow.setOrigin(arrow.getWidth() / 2, arrow.getHeight() / 2);
            arrow.setRotation(180);
            arrow.setPosition(allBoardsButton.getWidth() - arrow.getWidth() - offsetSmall, heightArrow);
        }
        return arrow;
    }

    // Uses the cached network state once it is known, otherwise asks the service.
    private void withNetworkCheck(CallbackResult<Boolean> callback) {
        if (networkStateKnown) {
            callback.onResult(lastNetworkEnabled);
        } else {
            // The service's answer goes through deliverResultAsync, which posts it to the render
            // thread with Gdx.app.postRunnable so the callback can change scene2d actors; the
            // cached path instead runs the callback at once on the caller's thread.
            onlineService.checkNetwork(currentState -> deliverResultAsync(callback, currentState));
        }
    }

    /**
     * Creates the board selector bar right under the scroll pane. Its textures are sized from
     * headerTable, so initHeaderTable must run first. Each Pixmap is disposed once it has been
     * uploaded into a Texture, and the Texture lives on inside the drawable.
     */
    private void initAllBoardsButton() {

        Pixmap pixmap = new Pixmap((int) headerTable.getWidth(), (int) headerTable.getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf(theme.panelColor));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        Texture texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bg = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(texture));

        pixmap.dispose();

        allBoardsStyle = new TextButton.TextButtonStyle();
        allBoardsStyle.up = bg;
        allBoardsStyle.font = theme.getMainFont();
        allBoardsStyle.fontColor = Color.WHITE;

        pixmap = new Pixmap((int) headerTable.getWidth(), (int) headerTable.getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#ea2c00"));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bg2 = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(texture));

        pixmap.dispose();

        allBoardsDisabledStyle = new TextButton.TextButtonStyle();
        allBoardsDisabledStyle.up = bg2;
        allBoardsDisabledStyle.font = theme.getMainFont();
        allBoardsDisabledStyle.fontColor = Color.WHITE;

        allBoardsButton = new TextButton(LanguageManager.getText("all_boards"), allBoardsStyle);
        allBoardsButton.setTransform(true);
        allBoardsButton.setSize((int) headerTable.getWidth(), (int) headerTable.getHeight());
        allBoardsButton.setOrigin(Align.center);
        allBoardsButton.getLabel().setFontScale(TypeScaleTable.chipScale);
        allBoardsButton.getLabel().setY((allBoardsButton.getHeight() - allBoardsButton.getLabel().getHeight()) / 2);

        allBoardsButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "select game board");
                // shiftBoard ends in refreshRoomList, which makes the button touchable again
                // within the same touch.
                allBoardsButton.setTouchable(Touchable.disabled);
                SoundPlayer.getInstance().playClick();
                allBoardsButton.addAction(Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                // Touching the right half moves forward, the left half moves back
                shiftBoard(x > allBoardsButton.getOriginX());
                return true;
            }
        });

        // Sits flush under the scroll pane and shares its left edge.
        allBoardsButton.setX(roomsScrollPane.getX());
        allBoardsButton.setY(roomsScrollPane.getY() - allBoardsButton.getHeight());

        allBoardsButton.addActor(createArrowImage(true));
        allBoardsButton.addActor(createArrowImage(false));
        stage.addActor(allBoardsButton);
    }

    /**
     * Derives the column widths from the tile area using integer arithmetic. With tileAreaWidth
     * 700: halfWidth = 350 - 10 = 340, joinButtonWidth = 170 - 10 = 160, roomColumnWidth = (340 -
     * 160) / 3 = 60. It runs first in show because the header, the rows and the welcome label use
     * these widths or nameLabelStyle.
     */
    private void initRoomRowStyles() {
        BoardLayout.getInstance();
        halfWidth = (BoardLayout.tileAreaWidth / 2) - 10;
        joinButtonWidth = (halfWidth / 2) - 10;
        roomColumnWidth = (halfWidth - joinButtonWidth) / 3;

        // A 1x1 Pixmap is enough here, because the drawable stretches the single pixel over the
        // whole button.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf(theme.buttonColor));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        Texture textureBtn = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bgJoinBtn = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(textureBtn));

        pixmap.dispose();
        joinButtonStyle = new TextButton.TextButtonStyle();
        joinButtonStyle.up = bgJoinBtn;
        joinButtonStyle.font = theme.getSecondaryFont();

        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#ea2c00"));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        textureBtn = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        bgJoinBtn = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(textureBtn));

        pixmap.dispose();
        joinButtonDisabledStyle = new TextButton.TextButtonStyle();
        joinButtonDisabledStyle.up = bgJoinBtn;
        joinButtonDisabledStyle.font = theme.getSecondaryFont();

        nameLabelStyle = new Label.LabelStyle();
        nameLabelStyle.font = theme.getMainFont();
    }

    /**
     * Builds the create and auto-match buttons one tileInsetSmall below the selector, so
     * initAllBoardsButton must run first. Create uses the highlight color when enabled and
     * buttonBgColor when disabled, while auto always uses a buttonBgColor style. In bidi layouts
     * the two swap sides: auto goes to the left edge of the list and create to the right.
     */
    private void initCreateAutoButtons() {

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf(theme.highlightColor));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        Texture texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bg = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(texture));

        pixmap.dispose();

        createStyle = new TextButton.TextButtonStyle();
        createStyle.up = bg;
        createStyle.font = theme.getSecondaryFont();

        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf(theme.buttonBgColor));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bg2 = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(texture));

        pixmap.dispose();

        createDisabledStyle = new TextButton.TextButtonStyle();
        createDisabledStyle.up = bg2;
        createDisabledStyle.font = theme.getSecondaryFont();

        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf(theme.buttonBgColor));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bg3 = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(texture));

        pixmap.dispose();

        TextButton.TextButtonStyle disabledStyle = new TextButton.TextButtonStyle();
        disabledStyle.up = bg3;
        disabledStyle.font = theme.getSecondaryFont();

        createRoomButton = new TextButton(LanguageManager.getText("create"), createStyle);
        createRoomButton.setSize(BoardLayout.getInstance().tileGapLarge, BoardLayout.getInstance().tileAreaInset);
        createRoomButton.getLabel().setColor(Color.valueOf(theme.createTextColor));
        createRoomButton.getLabel().setFontScale(TypeScaleTable.titleScale);
        createRoomButton.setOrigin(createRoomButton.getWidth() / 2, createRoomButton.getHeight() / 2);
        createRoomButton.setY(allBoardsButton.getY() - BoardLayout.getInstance().tileInsetSmall - createRoomButton.getHeight());
        createRoomButton.setTransform(true);
        // Only the sound and the scale bounce happen here; requestCreateRoom disables the button
        // until the network answer decides what follows.
        createRoomButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "OnlineScene create clicked");
                SoundPlayer.getInstance().playClick();
                createRoomButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                requestCreateRoom();
                return true;
            }
        });

        autoMatchButton = new TextButton(LanguageManager.getText("auto"), disabledStyle);
        autoMatchButton.setSize(BoardLayout.getInstance().tileGapSmall, BoardLayout.getInstance().tileAreaInset);
        autoMatchButton.getLabel().setFontScale(TypeScaleTable.subtitleScale);
        autoMatchButton.getLabel().setColor(Color.valueOf(theme.autoTextColor));
        autoMatchButton.setOrigin(autoMatchButton.getWidth() / 2, autoMatchButton.getHeight() / 2);
        autoMatchButton.setY(allBoardsButton.getY() - BoardLayout.getInstance().tileInsetSmall - autoMatchButton.getHeight());
        autoMatchButton.setTransform(true);
        autoMatchButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                autoMatchButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                requestAutoMatch();
                return true;
            }
        });

        if (LanguageManager.isBidiLanguage()) {
            autoMatchButton.setX(roomsScrollPane.getX());
            createRoomButton.setX((roomsScrollPane.getX() + roomsScrollPane.getWidth() - createRoomButton.getWidth()));
        } else {
            createRoomButton.setX(roomsScrollPane.getX());
            autoMatchButton.setX((roomsScrollPane.getX() + roomsScrollPane.getWidth() - autoMatchButton.getWidth()));
        }
        stage.addActor(createRoomButton);
        stage.addActor(autoMatchButton);

        Gdx.app.log("xo", "OnlineMultiplayerScene isMeCreatedRoom = " + Settings.getInstance().hasOwnRoom);
        // When Settings already records an own room at show time, create starts disabled;
        // addRoomRow, setCreatedRoomState, pause and onRoomRemoved change it later.
        if (Settings.getInstance().hasOwnRoom) {
            createRoomButton.setTouchable(Touchable.disabled);
            createRoomButton.setStyle(createDisabledStyle);
        }

    }

    /**
     * Builds the username dialog once, holding a text field limited to 12 characters and prefilled
     * with the stored name, plus a save button. key(BACK, true) lets the back key close it, and
     * showEditUsername resets the field and title before each showing.
     */
    private void initUsernameDialog() {
        dialogSkin = ResourcesManager.getInstance().skin;

        usernameDialog = new Dialog("", dialogSkin, "dialog");
        usernameDialog.setWidth(300);
        usernameDialog.setHeight(200);
        usernameDialog.getBackground().setMinWidth(300);
        usernameDialog.getBackground().setMinHeight(200);
        usernameDialog.getContentTable().align(Align.center);
        usernameDialog.key(Input.Keys.BACK, true);

        usernameDialog.getTitleLabel().setFontScale(TypeScaleTable.footerScale);
        usernameDialog.getTitleLabel().setAlignment(Align.center);

        Color color = Color.valueOf("#E8E8E8");
        color.a = 1f;

        usernameDialog.getTitleLabel().setColor(color);

        usernameField = new TextField(Settings.getInstance().getUserName(), dialogSkin);
        usernameField.setWidth(300);

        usernameField.getStyle().font = theme.getMainFont();
        usernameField.getStyle().cursor.setMinHeight(40);
        usernameField.getStyle().cursor.setLeftWidth(40);

        usernameField.getStyle().font.getData().setScale(TypeScaleTable.overlayScale);

        usernameField.setMaxLength(12);
        usernameField.setColor(Color.WHITE);

        if (LanguageManager.isBidiLanguage()) {
            usernameField.setOrigin(Align.right);
            usernameField.setAlignment(Align.right);
        }

        usernameDialog.getContentTable()
                .add(usernameField)
                .width(300).height(40).fillX().center().padTop(20).padBottom(10).padLeft(6).padRight(6);

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#121212"));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        Texture texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(texture));

        pixmap.dispose();

        TextButton saveButton = new TextButton(LanguageManager.getText("save"), dialogSkin);
        saveButton.setSize(300, 50);
        saveButton.setOrigin(Align.center);
        saveButton.getLabel().setAlignment(Align.center);
        saveButton.getLabel().setFontScale(TypeScaleTable.cornerScale);
        saveButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                saveButton.addAction(Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                // An IllegalArgumentException from the validator counts as an invalid name, the
                // same as a false result.
                boolean isValid = false;
                try {
                    isValid = UsernameUtil.isValidName(usernameField.getText());
                } catch (IllegalArgumentException ignore) {
                }
                if (isValid) {
                    // A valid name is stored locally, shown in the welcome label and pushed to the
                    // service, and the dialog then closes.
                    Settings.getInstance().setUserName(usernameField.getText());

                    String name = usernameField.getText();
                    name.matches("(([A-Z]|[a-z])([a-z]*)){3,12}");

                    String text = null;
                    if (LanguageManager.isBidiLanguage()) {
                        text = name + LanguageManager.combineText(LanguageManager.getText("welcome"), " ");
                    } else {
                        text = LanguageManager.combineText(LanguageManager.getText("welcome"), " ", name);
                    }
                    welcomeLabel.setText(text);

                    // updateUsername runs on a new thread rather than on the render thread that
                    // dispatched this touch.
                    new Thread(this::sendUsername).start();

                    usernameDialog.hide();
                } else {

                    // An invalid name keeps the dialog open and turns its title into a red error;
                    // showEditUsername restores the normal title the next time it opens.
                    usernameDialog.getTitleLabel().setText(LanguageManager.getText("error_wrong_username_input"));
                    usernameDialog.getTitleLabel().setColor(Color.valueOf("#ea2c00"));
                }
                return true;
            }

            // Reads the field's text at the moment the thread runs.
            private void sendUsername() {
                onlineService.updateUsername(usernameField.getText());
            }
        });

        usernameDialog.getButtonTable().add(saveButton).width(usernameDialog.getWidth()).height(50);
        usernameDialog.getTitleLabel().setWrap(true);
    }

    /**
     * Share icon the same size as the edit-username icon and placed tileSpacingMedium to its left,
     * so initWelcomeRow must run first. A touch logs the analytics event and hands the service an
     * invite text that ends with the stored username.
     */
    private void initShareButton() {
        Image shareBtn = new Image(ResourcesManager.getInstance().multiplayerShareRegion);
        shareBtn.setSize(editUsernameButton.getWidth(), editUsernameButton.getHeight());
        shareBtn.setX(editUsernameButton.getX() - shareBtn.getWidth() - BoardLayout.tileSpacingMedium);
        shareBtn.setY(editUsernameButton.getY());

        shareBtn.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                shareBtn.addAction(Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.PROFILE_IC_SHARE_IN_ROOMS);
                ServiceManager.getInstance().serviceApi.shareMessage(
                        LanguageManager.combineText(LanguageManager.getText("join_to_play_with_me"),
                                ". ",
                                LanguageManager.getText("my_username"),
                                " - ",
                                Settings.getInstance().getUserName())
                );
                return true;
            }
        });

        stage.addActor(shareBtn);
    }

    /**
     * Builds the join-wait dialog once. Its content table has two columns: the message spans both,
     * and the second row holds the "waiting" label and the countdown, swapped for bidi languages.
     * The dialog is only shown from showWaitingFor, which sets the message and starts the
     * countdown first.
     */
    private void initWaitingDialog() {
        Skin baseSkinStyle = ResourcesManager.getInstance().createAltBaseSkin();
        waitingDialog = new Dialog("", baseSkinStyle, "default");

        waitingDialog.setWidth(BoardLayout.getInstance().dialogWidth);

        waitingDialog.getBackground().setMinWidth(BoardLayout.getInstance().dialogWidth);

        waitingDialog.getContentTable().align(Align.top);

        Label.LabelStyle waitingLblStyle = new Label.LabelStyle();
        waitingLblStyle.font = theme.getMainFont();
        waitingLblStyle.fontColor = Color.WHITE;

        String text = LanguageManager.combineText(LanguageManager.getText("waiting_for"), " usernameverylong ", LanguageManager.getText("confirmation"));

        waitingMessageLabel = new Label(text, waitingLblStyle);
        waitingMessageLabel.setWrap(true);
        waitingMessageLabel.setFontScale(TypeScaleTable.sectionScale);
        waitingMessageLabel.setAlignment(LanguageManager.isBidiLanguage() ? Align.topRight : Align.topLeft);

        waitingDialog.getContentTable()
                .add(waitingMessageLabel)
                .width(BoardLayout.getInstance().dialogWidth - 12)
                .center()
                .padTop(30)
                .padLeft(6)
                .padRight(6).colspan(2).expand().row();

        Label counterLabel = new Label(LanguageManager.getText("waiting"), baseSkinStyle);
        counterLabel.setColor(Color.valueOf("#E8E8E8"));
        counterLabel.setFontScale(TypeScaleTable.rowScale);

        // Starts at "30", matching the value showWaitingFor resets the countdown to.
        countdownLabel2 = new Label("30", baseSkinStyle);
        countdownLabel2.setFontScale(TypeScaleTable.rowScale);
        countdownLabel2.setOrigin(Align.center);

        if (LanguageManager.isBidiLanguage()) {
            waitingDialog.getContentTable()
                    .add(countdownLabel2)
                    .right()
                    .padTop(20)
                    .padBottom(30);
            waitingDialog.getContentTable()
                    .add(counterLabel)
                    .left()
                    .padTop(20)
                    .padBottom(30).row();
        } else {
            waitingDialog.getContentTable()
                    .add(counterLabel)
                    .right()
                    .padTop(20)
                    .padBottom(30);
            waitingDialog.getContentTable()
                    .add(countdownLabel2)
                    .left()
                    .padTop(20)
                    .padBottom(30).row();
        }
    }

    /**
     * Resets the room controller for this visit. Coming from the pre-game scene, it sets the
     * observe status to SHOW and creates the room at once; the stored side maps CROSS to
     * Seed.CROSS and every other side to Seed.NOUGHT.
     */
    private void initLogic() {
        Gdx.app.log("xo", "OnlineMultiplayerScene initLogic isCreatedRoomFromPreGame = " + createdFromPreGame);
        roomController.reset();

        if (createdFromPreGame) {
            roomController.setObserveStatus(ObserveRoomsStatus.SHOW);
            roomController.createRoom(Settings.getInstance().lastBoard,
                    Settings.getInstance().getOnlineRounds(),
                    Settings.getInstance().getTurnTimeoutSeconds(),
                    Settings.getInstance().getSide() == Settings.Side.CROSS ? Seed.CROSS : Seed.NOUGHT);
        }
    }

    /**
     * Builds the room table inside a scroll pane of the same size, centered horizontally and
     * shifted vertically by hintOffset. The scroll pane's position anchors the header, welcome
     * row, selector and buttons, so this runs right after initRoomRowStyles.
     */
    private void initRoomsList() {
        headerLabelStyle = new Label.LabelStyle();
        headerLabelStyle.font = theme.getSecondaryFont();

        valueLabelStyle = new Label.LabelStyle();
        valueLabelStyle.font = theme.getSmallFont();

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf(theme.headerColor));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        Texture textureName = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bgName = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(textureName));

        pixmap.dispose();

        roomsTable = new Table();
        roomsTable.align(Align.top);
        roomsTable.setOrigin(Align.center);
        roomsTable.setBackground(bgName);
        roomsTable.setTouchable(Touchable.enabled);
        roomsTable.setSize(BoardLayout.getInstance().tileAreaWidth, BoardLayout.getInstance().tileAreaHeight);
        roomsTable.setX((BoardLayout.referenceWidth - roomsTable.getWidth()) / 2);
        roomsTable.setY(BoardLayout.referenceHeight / 2 + BoardLayout.getInstance().hintOffset - roomsTable.getHeight() / 2);

        roomsScrollPane = new ScrollPane(roomsTable, ResourcesManager.getInstance().skin);
        roomsScrollPane.setSize(BoardLayout.getInstance().tileAreaWidth, BoardLayout.getInstance().tileAreaHeight);
        roomsScrollPane.setX((BoardLayout.referenceWidth - roomsScrollPane.getWidth()) / 2);
        roomsScrollPane.setY(BoardLayout.referenceHeight / 2 + BoardLayout.getInstance().hintOffset - roomsScrollPane.getHeight() / 2);
        roomsScrollPane.setBounds(roomsScrollPane.getX(), roomsScrollPane.getY(), roomsScrollPane.getWidth(), roomsScrollPane.getHeight());
        // setScrollBarPositions takes (bottom, right): the horizontal bar goes along the bottom
        // and the vertical bar on the left side.
        roomsScrollPane.setScrollBarPositions(true, false);
        roomsScrollPane.setScrollbarsVisible(true);
        roomsScrollPane.setSmoothScrolling(false);

        stage.addActor(roomsScrollPane);
    }

    /**
     * Header strip placed directly on top of the scroll pane at 0.8 times tileAreaGap high, with
     * labels for board, side and rounds. Its cell widths reuse the row widths, so board spans
     * halfWidth + roomColumnWidth and rounds spans roomColumnWidth + joinButtonWidth; bidi
     * languages reverse the order and alignment.
     */
    private void initHeaderTable() {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf(theme.panelColor));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        Texture textureHeader = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bgHeader = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(textureHeader));

        pixmap.dispose();
        headerTable = new Table();
        headerTable.setOrigin(Align.center);
        headerTable.setSize(BoardLayout.getInstance().tileAreaWidth, BoardLayout.getInstance().tileAreaGap * 0.8f);
        headerTable.setX(roomsScrollPane.getX());
        headerTable.setY(roomsScrollPane.getY() + roomsScrollPane.getHeight());
        headerTable.align(Align.center);
        headerTable.setBackground(bgHeader);

        Label.LabelStyle headerStyle = new Label.LabelStyle();
        headerStyle.font = theme.getSecondaryFont();

        headerStyle.fontColor = Color.valueOf(theme.headerTextColor);

        Label labelBoard = new Label(LanguageManager.combineText(LanguageManager.getText("board"), ":"), headerStyle);
        labelBoard.setAlignment(Align.right);
        labelBoard.setFontScale(TypeScaleTable.iconScale);
        Label labelSide = new Label(LanguageManager.combineText(LanguageManager.getText("side"), ":"), headerStyle);
        labelSide.setAlignment(Align.right);
        labelSide.setFontScale(TypeScaleTable.iconScale);
        Label labelRounds = new Label(LanguageManager.combineText(LanguageManager.getText("rounds"), ":"), headerStyle);
        labelRounds.setAlignment(Align.left);
        labelRounds.setFontScale(TypeScaleTable.iconScale);

        if (LanguageManager.isBidiLanguage()) {
            labelBoard.setAlignment(Align.left);
            labelSide.setAlignment(Align.left);
            labelRounds.setAlignment(Align.right);

            headerTable.add(labelRounds).width(roomColumnWidth + joinButtonWidth).right().padRight(12);
            headerTable.add(labelSide).center();

            headerTable.add(labelBoard).width(halfWidth + roomColumnWidth).expandX().left().padLeft(12);
        } else {

            headerTable.add(labelBoard).width(halfWidth + roomColumnWidth).expandX().right().padRight(12);
            headerTable.add(labelSide).center();
            headerTable.add(labelRounds).width(roomColumnWidth + joinButtonWidth).left().padLeft(12);
        }

        stage.addActor(headerTable);
    }

    /**
     * Message label shared by the loading text and the error messages. It is not added to the
     * stage here: showCenteredMessage adds it and hideLoadingLabel detaches it.
     */
    private void initLoadingLabel() {
        Label.LabelStyle loadingStyle = new Label.LabelStyle();
        loadingStyle.font = theme.getSecondaryFont();
        loadingStyle.fontColor = Color.valueOf("#FFF69B");
        loadingLabel = new Label(LanguageManager.getText("loading"), loadingStyle);
        loadingLabel.setAlignment(Align.center);
        loadingLabel.setTouchable(Touchable.disabled);
        loadingLabel.setFontScale(TypeScaleTable.sectionScale);
    }

    /**
     * Replaces the default name with the server's one. Only when the stored name equals the
     * localized "user" text does it call fetchUsername, on the thread running show. A null or
     * empty reply leaves the default in place; otherwise the name is stored and the welcome text
     * rebuilt with the shortened form.
     */
    private void initUserName() {

        if (Gdx.app.getLogLevel() != 0) {
            Gdx.app.log("xo", "OnlineMultiplayerScene initUserName start, currThread = " + Thread.currentThread().getName());
        }

        if (Settings.getInstance().getUserName().equals(LanguageManager.getText("user"))) {
            String userNameFromServer = ServiceManager.getInstance().serviceApi.fetchUsername();

            if (Gdx.app.getLogLevel() != 0) {
                Gdx.app.log("xo", "OnlineMultiplayerScene got USERNAME from server = " + userNameFromServer + ", currThread = " + Thread.currentThread().getName());
            }
            if (userNameFromServer != null && !userNameFromServer.isEmpty()) {
                Settings.getInstance().setUserName(userNameFromServer);

                String uiText = UsernameUtil.shortenName(userNameFromServer);
                String text = null;
                if (LanguageManager.isBidiLanguage()) {
                    text = uiText + LanguageManager.combineText(LanguageManager.getText("welcome"), " ");
                } else {
                    text = LanguageManager.combineText(LanguageManager.getText("welcome"), " ", uiText);
                }
                welcomeLabel.setText(text);
            }

        }
    }

    /**
     * Builds the row above the header: welcome text, the edit-username icon and the back icon, so
     * headerTable and roomsScrollPane must be placed first. Left-to-right puts back at the left
     * edge, the welcome text after it and edit at the right edge. Bidi mirrors this, turns the
     * back arrow 180 degrees and puts the name before the welcome word.
     */
    private void initWelcomeRow() {
        String uiText = UsernameUtil.shortenName(Settings.getInstance().getUserName());
        uiText.matches("(([A-Z]|[a-z])([a-z]*)){3,12}");

        String text = null;
        if (LanguageManager.isBidiLanguage()) {
            text = uiText + LanguageManager.combineText(LanguageManager.getText("welcome"), " ");
        } else {
            text = LanguageManager.combineText(LanguageManager.getText("welcome"), " ", uiText);
        }
        welcomeLabel = new Label(text, nameLabelStyle);
        welcomeLabel.setFontScale(TypeScaleTable.frameScale);
        welcomeLabel.setColor(Color.valueOf(theme.welcomeColor));
        welcomeLabel.setAlignment(Align.bottomLeft);
        welcomeLabel.setY(headerTable.getY() + BoardLayout.getInstance().tileAreaGap * 0.8f + 12);

        editUsernameButton = new Image(ResourcesManager.getInstance().multiplayerSettingsRegion);
        editUsernameButton.setSize(BoardLayout.getInstance().tileInsetLarge, BoardLayout.getInstance().tileInsetLarge);
        editUsernameButton.setY(headerTable.getY() + headerTable.getHeight() + 6);

        editUsernameButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                showEditUsername();
                return true;
            }
        });

        Image back = new Image(ResourcesManager.getInstance().multiplayerBackRegion);
        back.setSize(BoardLayout.tileCornerLarge, BoardLayout.tileCornerLarge);
        back.setY(editUsernameButton.getY());

        // Routes taps to onBackPressed, so the icon goes through the same leaveScene path as the
        // scene's back handling.
        back.addListener(new MyClickListener(this));

        if (LanguageManager.isBidiLanguage()) {
            welcomeLabel.setAlignment(Align.bottomRight);
            editUsernameButton.setX(roomsScrollPane.getX());
            back.setOrigin(back.getWidth() / 2, back.getHeight() / 2);
            back.setRotation(180);
            back.setX(roomsScrollPane.getX() + roomsScrollPane.getWidth() - back.getWidth());
            welcomeLabel.setX(back.getX() - BoardLayout.tileCornerSmall / 2 - welcomeLabel.getWidth());
        } else {
            welcomeLabel.setAlignment(Align.bottomLeft);
            back.setX(roomsScrollPane.getX());
            welcomeLabel.setX(back.getX() + back.getWidth() + BoardLayout.tileCornerSmall / 2);

            editUsernameButton.setX(roomsScrollPane.getX() + roomsScrollPane.getWidth() - BoardLayout.getInstance().tileInsetLarge);
        }

        stage.addActor(welcomeLabel);
        stage.addActor(editUsernameButton);
        stage.addActor(back);
    }

    /**
     * A board counts as unlocked when its ordinal is at or before that of the last unlocked board,
     * so the result depends on the declaration order of BoardSize. With isToast set, a locked
     * board also produces a 2-second toast, worded with the same language rules as the error
     * messages.
     */
    private boolean checkBoardUnlocked(BoardSize board, boolean isToast) {
        boolean isUnlocked = board.ordinal() <= Settings.getInstance().getLastUnlockedBoard().ordinal();

        if (isUnlocked) {
            return true;
        } else {
            if (isToast) {

                String spacesPerLine = null;
                if (LanguageManager.isBidiLanguage()) {
                    if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR) {
                        spacesPerLine = LanguageManager.splitLines(LanguageManager.getText("unlock_board_to_get_access"), 30, false);
                    } else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA) {
                        spacesPerLine = LanguageManager.splitLines(LanguageManager.getText("unlock_board_to_get_access"), 30, false);
                    } else {
                        spacesPerLine = LanguageManager.getWrappedString("unlock_board_to_get_access", 30, true);
                    }
                } else {
                    spacesPerLine = LanguageManager.getText("unlock_board_to_get_access");
                }

                ResourcesManager.getInstance().showToast(getStage(), spacesPerLine, 2.0f);
            }
            return false;
        }
    }

    /**
     * Tells whether anything is joinable. It returns true for a missing or empty map, and also
     * when every board that has rooms is locked, since rooms on locked boards are not counted. The
     * "no rooms" timer decides on this.
     */
    private boolean isRoomListEmpty() {
        if (roomsByBoard == null || roomsByBoard.isEmpty()) {
            return true;
        }

        int nonEmptyBoardCount = 0;

        for (Map.Entry<BoardSize, Map<String, Room>> entry : roomsByBoard.entrySet()) {
            if (entry.getValue().values().size() > 0 && checkBoardUnlocked(entry.getKey(), false)) {
                nonEmptyBoardCount++;
            }
        }
        return nonEmptyBoardCount == 0;
    }

    /**
     * Joins a listed room after copying its terms into Settings: board, side, first-step mode XO,
     * round count and turn timeout. A room no longer in the map, e.g. removed between the tap and
     * this call, ends the method without joining. The inner-map lookup expects the board to be a
     * key in roomsByBoard.
     */
    private void joinRoomByKey(BoardSize boardSize, String playerCreatorServerKey) {
        Gdx.app.log("xo", "MultiplayerOnlineScene joinRoom: boardSize = " + boardSize + ", creator roomKey = " + playerCreatorServerKey);

        Room room = roomsByBoard.get(boardSize).get(playerCreatorServerKey);

        if (room == null) {
            return;
        }

        // The joining player takes the side opposite to the room creator
        Settings.Side sideApp = room.playerCreatorSeed == Seed.CROSS ? Settings.Side.NOUGHT : Settings.Side.CROSS;
        Settings.getInstance().setGameBoard(boardSize);
        Settings.getInstance().setSide(sideApp);
        Settings.getInstance().setFirstStep(Settings.FirstStep.XO);
        Settings.getInstance().setOnlineRounds(room.totalRounds);
        Settings.getInstance().setTurnTimeoutSeconds(room.turnTimeout);

        roomController.joinRoom(boardSize, playerCreatorServerKey);
    }

    /**
     * Hands the state to the callback; deliverResultAsync wraps this in a runnable for the render
     * thread.
     */
    private static void deliverResult(CallbackResult<Boolean> callback, Boolean network) {
        callback.onResult(network);
    }

    private static void deliverResultAsync(CallbackResult<Boolean> callback, Boolean network) {
        Gdx.app.postRunnable(() -> deliverResult(callback, network));
    }

    /**
     * Log text for onNetworkStateChanged, giving the cached and the newly reported state.
     */
    private String networkStateMessage(Boolean network) {
        return "AuthDialog, callbackNetworkState. lastStateIsNetworkEnabled=" + lastNetworkEnabled + ", curr=" + network;
    }

    /**
     * Handles each report from networkObserver. It marks the state as known and acts only on a
     * change. A restored connection clears the NO_NETWORK message and state; a lost one shows the
     * network error as a toast over existing rows, or centered over an empty table. Because
     * lastNetworkEnabled starts false, a first report of false changes nothing on screen.
     */
    private void onNetworkStateChanged(Boolean network) {
        networkStateKnown = true;

        Logger.INSTANCE.logLazy(() -> networkStateMessage(network));

        if (network != lastNetworkEnabled) {
            if (network) {
                if (!lastNetworkEnabled && roomListState == RoomListState.NO_NETWORK) {
                    hideLoadingLabel();
                }
                if (roomListState == RoomListState.NO_NETWORK) {
                    roomListState = RoomListState.NONE;
                }
            } else {
                showNoNetworkError(roomsTable.hasChildren());
            }
        }
        lastNetworkEnabled = network;
    }

    private static String constructorLogMessage() {
        return "OnlineMultiplayerScene constructor begin";
    }

    /**
     * Auto-match after the network check. Without network it shows the error and re-enables the
     * button. Every branch that finds nothing to join also re-enables it, while a started join
     * leaves it disabled until hideJoinDialog.
     */
    private void onAutoMatchResult(Boolean network) {

        if (network) {
            // Counts boards, not rooms: a map whose boards hold no rooms passes here and is caught
            // by the later checks.
            if (roomsByBoard == null || roomsByBoard.size() == 0) {

                showNoRoomsError(true);
                autoMatchButton.setTouchable(Touchable.enabled);
                return;
            }
            Gdx.app.log("xo", "OnlineRooms autoMatch");
            if (selectedBoard == BoardSize.BOARD_ALL) {
                List<BoardSize> activeBoards = new ArrayList<>();

                for (Map.Entry<BoardSize, Map<String, Room>> entry : roomsByBoard.entrySet()) {
                    if (entry.getValue().values().size() > 0 && checkBoardUnlocked(entry.getKey(), false)) {

                        activeBoards.add(entry.getKey());
                    }
                }

                if (activeBoards.size() == 0) {

                    showNoRoomsError(true);
                    autoMatchButton.setTouchable(Touchable.enabled);
                    return;
                }

                // Picks a board first and then a room on it, each uniformly. With one room on
                // board A and three on board B, A's room is chosen half the time and each room on
                // B one sixth of the time.
                BoardSize randomBoard = activeBoards.get(new Random().nextInt(activeBoards.size()));

                Map<String, Room> boardRooms = roomsByBoard.get(randomBoard);

                // The chosen board is known to hold at least one room, so nextInt gets a positive
                // bound. The loop walks the values in iteration order until it reaches the random
                // index.
                int randomIndex = new Random().nextInt(boardRooms.size());
                int i = 0;
                Room randomRoom = null;

                for (Room room : boardRooms.values()) {
                    if (i++ == randomIndex) {
                        randomRoom = room;
                        break;
                    }
                }
                if (randomRoom != null) {
                    joinRoomByKey(randomBoard, randomRoom.serverKey);
                }
            } else {
                Map<String, Room> boardRooms = roomsByBoard.get(selectedBoard);
                // A selected board that is not tracked returns without a toast and makes the auto
                // button touchable again.
                if (boardRooms == null) {
                    autoMatchButton.setTouchable(Touchable.enabled);
                    return;
                }
                // An empty or locked selected board gives the "no rooms" toast instead of a join.
                if (boardRooms.size() != 0 && checkBoardUnlocked(selectedBoard, false)) {
                    int index = new Random().nextInt(boardRooms.size());
                    int i = 0;
                    Room randomRoom = null;
                    for (Room room : boardRooms.values()) {
                        if (i++ == index) {
                            randomRoom = room;
                            break;
                        }
                    }
                    if (randomRoom != null) {
                        joinRoomByKey(selectedBoard, randomRoom.serverKey);
                    }
                } else {

                    showNoRoomsError(true);
                    autoMatchButton.setTouchable(Touchable.enabled);
                }
            }
        } else {

            showNoNetworkError(roomsTable.hasChildren());
            autoMatchButton.setTouchable(Touchable.enabled);
        }
    }

    /**
     * With network the player moves on to the pre-game scene; without it the network error appears
     * and the create button turns touchable again.
     */
    private void onCreateRoomResult(Boolean network) {
        if (network) {

            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.ONLINE_PRE_GAME);
        } else {
            showNoNetworkError(roomsTable.hasChildren());
            createRoomButton.setTouchable(Touchable.enabled);
        }
    }

    /**
     * Without an own room, the player leaves with leaveRoom(false) and returns to the main menu.
     */
    private void leaveScene() {
        // With hasOwnRoom set, leaving asks first whether to keep or remove the created room.
        if (Settings.getInstance().hasOwnRoom) {
            showLeaveCreatedRoomDialog();
        } else {
            roomController.leaveRoom(false);
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);

            if (Settings.getInstance().isAdsDisabled()) {
                ServiceManager.getInstance().serviceApi.showAd(AdType.INTERSTITIAL, true);
            }
        }
    }

    private void requestAutoMatch() {
        // Auto match does nothing while hasOwnRoom is set. This flag also disables the create
        // button in initCreateAutoButtons.
        if (Settings.getInstance().hasOwnRoom) {
            return;
        }
        // Stays disabled for the whole check; onAutoMatchResult or hideJoinDialog turns it back
        // on.
        autoMatchButton.setTouchable(Touchable.disabled);
        withNetworkCheck(network -> onAutoMatchResult(network));
    }

    /**
     * Has no hasOwnRoom check of its own; while an own room is recorded the create button has
     * already been made untouchable elsewhere in this class.
     */
    private void requestCreateRoom() {
        createRoomButton.setTouchable(Touchable.disabled);
        withNetworkCheck(network -> onCreateRoomResult(network));
    }

    /**
     * Applies a status change for one room. Untracked boards are ignored. A WAITING room is added
     * unless its key is already present, in which case the update is dropped and the row keeps the
     * earlier data; any other status removes the room. The table is rebuilt only when the board is
     * visible under the filter and the creator's display name differs from the stored username, so
     * changes to the player's own room update the map without a redraw.
     */
    public synchronized void onRoomChanged(BoardSize board, Room room) {

        Gdx.app.log("xo", "OnlineMultiplayerScene onRoomChanged, curr showBoardSize = " + selectedBoard);

        Map<String, Room> outMap = roomsByBoard.get(board);
        if (outMap == null) {

            return;
        }

        if (room.status == Status.WAITING && outMap.containsKey(room.serverKey)) {
            return;
        }

        if (room.status == Status.WAITING) {
            outMap.put(room.serverKey, room);
        } else {
            outMap.remove(room.serverKey);
        }

        if ((selectedBoard == BoardSize.BOARD_ALL || board == selectedBoard) && !room.playerCreatorDisplayName.equals(Settings.getInstance().getUserName())) {
            roomsTable.clearChildren();

            roomsTable.invalidate();

            // The rebuild follows the selected board filter.
            refreshRoomList();
        }

    }

    public void setCreatedRoomState(boolean isExist) {
        // A false value means room creation failed. It clears ownRoomKey and reports the failure
        // together with the network error.
        Settings.getInstance().hasOwnRoom = isExist;

        if (!isExist) {
            createRoomButton.setTouchable(Touchable.enabled);
            createRoomButton.setStyle(createStyle);

            Settings.getInstance().ownRoomKey = null;

            String errorTextPopup = null;
            if (LanguageManager.isBidiLanguage()) {
                errorTextPopup = LanguageManager.splitLines(
                        LanguageManager.combineText(
                                LanguageManager.getText("error_failed_to_create_room"),
                                " ",
                                LanguageManager.getText("error_no_network")
                        ),
                        30,
                        false
                );
            } else {
                errorTextPopup = LanguageManager.combineText(LanguageManager.getText("error_failed_to_create_room"), " ", LanguageManager.getText("error_no_network"));
            }
            ResourcesManager.getInstance().showToast(getStage(), errorTextPopup, 2.0f);
        } else {
            // A true value keeps create disabled while the room exists.
            createRoomButton.setTouchable(Touchable.disabled);
            createRoomButton.setStyle(createDisabledStyle);
        }
    }

    /**
     * Tears the list down on pause except when Settings gives SHARE or AD_FULLSCREEN_SHOWING as
     * the reason; then rooms, observation and the own room stay as they are. Otherwise observation
     * stops, an own room is cancelled or an expired join countdown cancels the join, and all rows
     * and stored rooms are dropped. The inner maps are emptied but their board keys stay, so later
     * callbacks for those boards are still accepted. The network observer is unregistered in every
     * case.
     */
    @Override
    public void pause() {
        Gdx.app.log("xo", "OnlineMultiplayerScene PAUSE lastAction = " + Settings.getInstance().pauseReason);
        if (Settings.getInstance().pauseReason != Settings.PauseReason.SHARE &&
                Settings.getInstance().pauseReason != Settings.PauseReason.AD_FULLSCREEN_SHOWING) {
            roomController.stopObserving();
            if (Settings.getInstance().hasOwnRoom) {
                // When hasOwnRoom is set, the player's own room is cancelled on pause. The
                // create button and the ownRoomKey and hasOwnRoom flags are reset to match.
                roomController.cancelRoom(true);
                createRoomButton.setTouchable(Touchable.enabled);
                createRoomButton.setStyle(createStyle);
                Settings.getInstance().ownRoomKey = null;
                Settings.getInstance().hasOwnRoom = false;
            } else {
                // At 0 the countdown has run out, so the pending join is cancelled.
                if (joinCountdown == 0) {
                    roomController.cancelJoin();
                }
            }
            roomsTable.clearChildren();
            for (BoardSize b : roomsByBoard.keySet()) {
                roomsByBoard.get(b).clear();
            }
        }
        ServiceManager.getInstance().serviceApi.unregisterListener(networkObserver);
    }

    /**
     * Drops one room. An untracked board or a key not in the map ends the call, so a repeated
     * removal changes nothing. The table is rebuilt when the board is visible, and when the
     * removed room's creator display name equals the stored username the create button is enabled
     * again.
     */
    public synchronized void onRoomRemoved(BoardSize board, Room room) {
        Gdx.app.log("xo", "OnlineMultiplayerScene onRoomRemoved");

        Map<String, Room> outMap = roomsByBoard.get(board);
        if (outMap == null) {

            return;
        }

        Room inMap = outMap.remove(room.serverKey);
        if (inMap == null) {

            return;
        }

        if (selectedBoard == BoardSize.BOARD_ALL || board == selectedBoard) {
            roomsTable.clearChildren();

            roomsTable.invalidate();

            refreshRoomList();
        }

        if (room.playerCreatorDisplayName.equals(Settings.getInstance().getUserName())) {
            createRoomButton.setTouchable(Touchable.enabled);
            createRoomButton.setStyle(createStyle);
        }
    }

    /**
     * Takes a full snapshot of rooms. The received map replaces roomsByBoard wholesale, so the
     * tracked boards become exactly its keys and the entries seeded in the constructor are gone.
     * Old rows are cleared only when the previous map had boards; rows are then appended directly
     * rather than through refreshRoomList. A null ownRoomKey matches no room, since equals(null)
     * is false.
     */
    public void onRoomsLoaded(Map<BoardSize, Map<String, Room>> mapsBoards) {

        Logger logger = Logger.INSTANCE;
        if (logger.isEnabled()) {
            Gdx.app.log("xo", "OnlineMultiplayerScene onRoomsDataResult mapsBoards size = " + mapsBoards.size() + ", showGameBoard=" + selectedBoard);
        }

        if (roomsByBoard.size() > 0) {
            roomsTable.clearChildren();
        }

        if (logger.isEnabled()) {
            Gdx.app.log("xo", "OnlineMultiplayerScene before init fetchedRooms.size=" + roomsByBoard.size());
        }
        roomsByBoard = Collections.synchronizedMap(mapsBoards);
        if (logger.isEnabled()) {
            Gdx.app.log("xo", "OnlineMultiplayerScene after init fetchedRooms.size=" + roomsByBoard.size() + ", myCreatedRoomServerKey=" + Settings.getInstance().ownRoomKey);
        }

        for (Map.Entry<BoardSize, Map<String, Room>> entry : roomsByBoard.entrySet()) {

            Iterator<Room> roomIterator = entry.getValue().values().iterator();
            BoardSize currBoard = entry.getKey();
            while (roomIterator.hasNext()) {
                Room room = roomIterator.next();

                Gdx.app.log("xo", "OnlineMultiplayerScene onRoomsDataResult iterate board = " + currBoard);
                // A room is shown if it matches the selected board, if every board is selected, or
                // if its server key equals ownRoomKey. The last case keeps the player's own room
                // visible under any filter.
                if (selectedBoard == BoardSize.BOARD_ALL || currBoard == selectedBoard || room.serverKey.equals(Settings.getInstance().ownRoomKey)) {

                    // The first visible room removes any message label and drops a
                    // NO_ROOMS_TO_JOIN state.
                    hideLoadingLabel();
                    if (roomListState == RoomListState.NO_ROOMS_TO_JOIN) {
                        roomListState = RoomListState.NONE;
                    }

                    addRoomRow(entry.getKey(), room);
                }
            }
        }
    }

    /**
     * Restarts room observation for the unlocked boards and re-registers the network observer,
     * undoing what pause and hide stopped.
     */
    @Override
    public void resume() {
        Gdx.app.log("xo", "OnlineMultiplayerScene RESUME");

        if (roomController != null) {
            roomController.observeRooms(Settings.getInstance().getUnlockedGameBoards(), ObserveRoomsStatus.SHOW);
        }
        ServiceManager.getInstance().serviceApi.registerListener(networkObserver);
    }

    /**
     * Steps the filter around the ring ALL, 3x3, 7x7, 8x8, 9x9, 10x10 and back to ALL; forward
     * moves along the ring, backward against it. For example, 10x10 forward becomes ALL and ALL
     * backward becomes 10x10. A value outside the switch stays as it is. The selector is restyled
     * and the list rebuilt after each step.
     */
    protected void shiftBoard(boolean forward) {
        switch (selectedBoard) {
            case BOARD_ALL:
                selectBoardByDirection(forward, BoardSize.BOARD_3x3, BoardSize.BOARD_10x10);
                break;
            case BOARD_3x3:
                selectBoardByDirection(forward, BoardSize.BOARD_7x7, BoardSize.BOARD_ALL);
                break;
            case BOARD_7x7:
                selectBoardByDirection(forward, BoardSize.BOARD_8x8, BoardSize.BOARD_3x3);
                break;
            case BOARD_8x8:
                selectBoardByDirection(forward, BoardSize.BOARD_9x9, BoardSize.BOARD_7x7);
                break;
            case BOARD_9x9:
                selectBoardByDirection(forward, BoardSize.BOARD_10x10, BoardSize.BOARD_8x8);
                break;
            case BOARD_10x10:
                selectBoardByDirection(forward, BoardSize.BOARD_ALL, BoardSize.BOARD_9x9);
                break;
        }
        updateBoardStyle();
        refreshRoomList();
    }

    /**
     * Adds one newly reported room. A key already in the board's map is ignored, so updates to
     * known rooms go through onRoomChanged instead. Visible rooms, and the player's own room under
     * any filter, are appended as a row without a full rebuild.
     */
    public synchronized void onRoomFetched(BoardSize board, Room room) {

        if (Gdx.app.getLogLevel() != 0) {
            String creatorName = room.playerCreatorDisplayName;
            Gdx.app.log("xo", "OnlineMultiplayerScene roomFetched board = " + board + ", room creator = " + creatorName);

            if (roomsByBoard != null && roomsByBoard.get(board) != null) {
                Gdx.app.log("xo", "OnlineMultiplayerScene roomFetched, fetchedRooms size = " + roomsByBoard.size() + ", is ROOM already in map = " + roomsByBoard.get(board).containsKey(room.serverKey));
            }
        }
        Map<String, Room> outMap = roomsByBoard.get(board);
        if (outMap == null) {
            return;
        }

        if (!outMap.containsKey(room.serverKey)) {
            outMap.put(room.serverKey, room);
            if (selectedBoard == BoardSize.BOARD_ALL || board == selectedBoard || room.serverKey.equals(Settings.getInstance().ownRoomKey)) {

                hideLoadingLabel();
                if (roomListState == RoomListState.NO_ROOMS_TO_JOIN) {
                    roomListState = RoomListState.NONE;
                }
                addRoomRow(board, room);
            }
        }
    }

    /**
     * Uses the red style when a specific board outside unlockedBoards is selected; BOARD_ALL
     * always gets the normal style. The label text comes from BoardSizeLabels for the selected
     * value.
     */
    protected void updateBoardStyle() {
        if (selectedBoard != BoardSize.BOARD_ALL && !unlockedBoards.contains(selectedBoard)) {
            allBoardsButton.setStyle(allBoardsDisabledStyle);
        } else {
            allBoardsButton.setStyle(allBoardsStyle);
        }
        allBoardsButton.getLabel().setText(BoardSizeLabels.getLabel(selectedBoard));
    }

    /**
     * Back-icon listener that holds the scene as an explicit field and forwards touches to
     * onBackPressed.
     */
    private static class MyClickListener extends ClickListener {
        private final OnlineMultiplayerScene outer;

        private MyClickListener(OnlineMultiplayerScene outer) {
            this.outer = outer;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            outer.onBackPressed();
            return true;
        }
    }

    /**
     * Opens the username dialog with the stored name and the normal prompt title, replacing any
     * red error left by a rejected save.
     */
    public void showEditUsername() {
        usernameField.setText(Settings.getInstance().getUserName());
        usernameField.setBounds(usernameField.getX(), usernameField.getY(), usernameField.getWidth(), usernameField.getHeight());
        usernameDialog.getTitleLabel().setText(LanguageManager.getText("change_username"));
        usernameDialog.getTitleLabel().setColor(Color.valueOf("#E8E8E8"));
        usernameDialog.show(getStage());
    }

    public void showWaitingFor(String playerUsername) {
        // Waiting for a join clears hasOwnRoom, so leaving the scene does not offer the
        // created-room dialog.
        Settings.getInstance().hasOwnRoom = false;
        this.joinTargetUsername = playerUsername;

        String spacesPerLine = null;
        if (LanguageManager.isBidiLanguage()) {
            spacesPerLine = LanguageManager.splitLines(
                    LanguageManager.combineText(
                            LanguageManager.getText("waiting_for"),
                            " ",
                            joinTargetUsername,
                            " ",
                            LanguageManager.getText("confirmation"),
                            "."
                    ),
                    24,
                    false
            );
        } else {
            spacesPerLine = LanguageManager.combineText(LanguageManager.getText("waiting_for"), " ", joinTargetUsername, " ", LanguageManager.getText("confirmation"), ".");
        }
        waitingMessageLabel.setText(spacesPerLine);
        // Bidi text is pre-split at 24 characters, so label wrapping is turned off for it; other
        // languages use the label's own wrapping.
        waitingMessageLabel.setWrap(!LanguageManager.isBidiLanguage());
        joinCountdown = 30;
        // Counts down once per second; at zero the join counts as declined
        Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // The first run fires at once with delay 0, showing 30 and leaving 29. Each run
                // shows the current value and then decrements, turning red at 10, so the label
                // reads 30 down to 1 across 30 runs and run 31 finds 0. That run shows "0", closes
                // the dialog (whose Timer clear also removes this task), shows a 3-second toast
                // and cancels the join.
                if (joinCountdown == 0) {
                    countdownLabel2.setText("0");
                    hideJoinDialog();

                    String popupText = null;
                    if (LanguageManager.isBidiLanguage()) {
                        popupText = LanguageManager.splitLines(
                                LanguageManager.combineText(
                                        joinTargetUsername,
                                        " ",
                                        LanguageManager.getText("declined_your_join")),
                                30,
                                false
                        );
                    } else {
                        popupText = LanguageManager.combineText(joinTargetUsername, " ", LanguageManager.getText("declined_your_join"));
                    }

                    ResourcesManager.getInstance().showToast(getStage(), popupText, 3.0f);
                    roomController.cancelJoin();
                } else {
                    if (joinCountdown == 10) {
                        countdownLabel2.setColor(Color.valueOf("#ea2c00"));
                    }
                    countdownLabel2.setText(joinCountdown--);
                }
            }
        }, 0f, 1f);
        // Shown after the task has been scheduled; the first tick happens on the next Timer
        // update.
        waitingDialog.show(getStage());
    }

    /**
     * Sets the filter to nextOption when moving forward and to prevOption otherwise.
     */
    private void selectBoardByDirection(boolean clockwise, BoardSize nextOption, BoardSize prevOption) {
        if (clockwise) {
            selectedBoard = nextOption;
        } else {
            selectedBoard = prevOption;
        }
    }

    /**
     * Detaches the message label only when it is attached, so calling this with nothing on screen
     * does nothing.
     */
    private void hideLoadingLabel() {
        if (loadingLabel.hasParent()) {
            loadingLabel.remove();
        }
    }

    /**
     * Shows a 2-second toast for a failed join, with the same language rules as the other error
     * messages; it changes no button state.
     */
    public void showJoinFailedError() {

        String spacesPerLine = null;
        if (LanguageManager.isBidiLanguage()) {
            if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR) {
                spacesPerLine = LanguageManager.splitLines(LanguageManager.getText("error_failed_to_join"), 30, false);
            } else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA) {
                spacesPerLine = LanguageManager.splitLines(LanguageManager.getText("error_failed_to_join"), 30, false);
            } else {
                spacesPerLine = LanguageManager.getWrappedString("error_failed_to_join", 30, true);
            }
        } else {
            spacesPerLine = LanguageManager.getText("error_failed_to_join");
        }
        ResourcesManager.getInstance().showToast(getStage(), spacesPerLine, 2.0f);
    }

    /**
     * Closes the join wait. Timer.instance().clear() removes every task on the shared timer: the
     * countdown and, if it is still pending, the "no rooms" task. Auto-match then turns touchable
     * again.
     */
    public void hideJoinDialog() {

        Gdx.app.log("xo", "MultiplayerOnlineScene hideJoinDialog");
        Timer.instance().clear();
        waitingDialog.cancel();
        waitingDialog.hide();
        autoMatchButton.setTouchable(Touchable.enabled);
    }

    /**
     * Asks what to do with the own room on leaving. OK leaves with leaveRoom(false) and keeps
     * hasOwnRoom and ownRoomKey; remove calls leaveRoom(true) and clears both. Either choice goes
     * to the main menu and closes the dialog. The AR and FA codes use the full dialog width, no
     * spacing and a 30-character split, while other bidi languages wrap at 26.
     */
    public void showLeaveCreatedRoomDialog() {
        Skin skin = ResourcesManager.getInstance().createBaseSkin();
        Dialog dialog = new Dialog("", skin, "default");
        dialog.setWidth(BoardLayout.getInstance().dialogWidth);
        dialog.getBackground().setMinWidth(BoardLayout.getInstance().dialogWidth);

        dialog.getContentTable().align(Align.center);

        Label tipLabel;

        int padding = 6;
        int width = BoardLayout.getInstance().dialogWidth - 12;

        String bidiText = null;
        if (LanguageManager.isBidiLanguage()) {
            if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR) {
                width = BoardLayout.getInstance().dialogWidth;
                padding = 0;
                bidiText = LanguageManager.splitLines(LanguageManager.getText("notify_about_created_room_on_back"), 30, false);
            } else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA) {
                width = BoardLayout.getInstance().dialogWidth;
                padding = 0;
                bidiText = LanguageManager.splitLines(LanguageManager.getText("notify_about_created_room_on_back"), 30, false);
            } else {
                bidiText = LanguageManager.getWrappedString("notify_about_created_room_on_back", 26, true);
            }
        } else {
            bidiText = LanguageManager.getText("notify_about_created_room_on_back");
        }
        tipLabel = new Label(bidiText, skin);
        tipLabel.setWrap(!LanguageManager.isBidiLanguage());
        tipLabel.setFontScale(TypeScaleTable.cellScale);
        tipLabel.setAlignment(LanguageManager.isBidiLanguage() ? Align.topRight : Align.topLeft);
        dialog.getContentTable()
                .add(tipLabel)
                .width(width)
                .spaceLeft(padding)
                .spaceRight(padding)
                .padTop(30)
                .padBottom(30).center().row();

        Label okLabel = new Label(LanguageManager.getText("ok"), skin);
        okLabel.setOrigin(Align.center);
        okLabel.setAlignment(Align.center);
        okLabel.setFontScale(TypeScaleTable.rowScale);
        okLabel.setColor(Color.valueOf(theme.highlightColor));
        okLabel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                okLabel.addAction(Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                SoundPlayer.getInstance().playClick();
                roomController.leaveRoom(false);
                ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);
                dialog.cancel();
                dialog.hide();
                dialog.remove();

                if (Settings.getInstance().isAdsDisabled()) {
                    ServiceManager.getInstance().serviceApi.showAd(AdType.INTERSTITIAL, true);
                }
                return true;
            }
        });

        Label removeLabel = new Label(LanguageManager.getText("remove_created_room"), skin);
        removeLabel.setOrigin(Align.center);
        removeLabel.setAlignment(Align.center);
        removeLabel.setFontScale(TypeScaleTable.rowScale);
        removeLabel.setColor(Color.valueOf("#ea2c00"));

        removeLabel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                removeLabel.addAction(Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                SoundPlayer.getInstance().playClick();
                roomController.leaveRoom(true);
                ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);
                Settings.getInstance().hasOwnRoom = false;
                Settings.getInstance().ownRoomKey = null;
                dialog.cancel();
                dialog.hide();
                dialog.remove();
                if (Settings.getInstance().isAdsDisabled()) {
                    ServiceManager.getInstance().serviceApi.showAd(AdType.INTERSTITIAL, true);
                }
                return true;
            }
        });

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#121212"));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        Texture textureNote = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable bg = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(textureNote));

        pixmap.dispose();

        dialog.getButtonTable().setBackground(bg);
        dialog.getButtonTable().padBottom(6);

        if (LanguageManager.isBidiLanguage()) {
            dialog.getButtonTable().add(removeLabel).right().pad(6).expandX().padLeft(10);
            dialog.getButtonTable().add(okLabel).right().width(BoardLayout.getInstance().dialogWidth / 4).pad(6);
        } else {
            dialog.getButtonTable().add(okLabel).left().pad(6).width(BoardLayout.getInstance().dialogWidth / 4);
            dialog.getButtonTable().add(removeLabel).right().pad(6).expandX().padRight(10);
        }

        // Both BACK and HOME close the dialog without choosing either option.
        dialog.key(Input.Keys.BACK, true)
                .key(Input.Keys.HOME, true);
        dialog.show(getStage());
    }

    /**
     * Builds the scene in dependency order. Widths and styles come first, then the scroll pane
     * that later widgets anchor to, the header, the welcome row, the share icon (placed from the
     * edit icon), the selector (sized from the header), the create and auto buttons (placed under
     * the selector), and finally the dialogs and the message label. initUserName follows
     * initWelcomeRow because it may rewrite welcomeLabel, and the network observer and the "no
     * rooms" timer start last.
     */
    @Override
    public void show() {
        Gdx.app.log("xo", "OnlineMultiplayerScene show");

        stage.addActor(createBaseTable());
        initRoomRowStyles();
        initRoomsList();
        initHeaderTable();
        initWelcomeRow();
        initShareButton();
        initAllBoardsButton();
        initCreateAutoButtons();
        initUsernameDialog();
        initWaitingDialog();
        initLoadingLabel();

        // May create a room right away when the scene was opened from the pre-game scene.
        initLogic();

        if (Settings.getInstance().isAdsDisabled()) {
            ServiceManager.getInstance().serviceApi.loadAd(AdType.INTERSTITIAL);
        }

        initUserName();

        ServiceManager.getInstance().serviceApi.registerListener(networkObserver);

        startNoRoomsTimer();
        Gdx.app.log("xo", "OnlineMultiplayerScene show end");
    }

    /**
     * Only unregisters the network observer; rooms and observation are handled in pause.
     */
    @Override
    public void hide() {
        Gdx.app.log("xo", "OnlineMultiplayerScene HIDE");
        ServiceManager.getInstance().serviceApi.unregisterListener(networkObserver);
    }

    /**
     * Every back action on this scene goes through leaveScene.
     */
    @Override
    protected void onBackPressed() {
        leaveScene();
    }

    // First run re-observes rooms if none arrived yet, second run shows the "no rooms" message.
    private void startNoRoomsTimer() {
        timerStartMillis = System.currentTimeMillis();
        // The arguments 12, 10 and 2 are libGDX's delay, interval and repeat count: the first run
        // comes after 12 seconds, followed by two repeats 10 seconds apart, at 22 and 32 seconds.
        // Run 1 requests rooms again if none are joinable, run 2 shows the centered message if
        // there are still none, and run 3 only increments timerCycle. Finding rooms cancels the
        // task early.
        Timer.instance().scheduleTask(new Timer.Task() {

            private String cycleMessage() {
                return "runTimerFirstTimeDialogShowed in timer run: cycle = " + timerCycle;
            }

            @Override
            public void run() {
                Logger.INSTANCE.logLazy(() -> cycleMessage());

                if (timerCycle == 1) {

                    if (isRoomListEmpty()) {
                        roomController.observeRooms(Settings.getInstance().getUnlockedGameBoards(), ObserveRoomsStatus.SHOW);
                    } else {
                        this.cancel();
                    }
                } else if (timerCycle == 2) {

                    if (isRoomListEmpty()) {

                        showNoRoomsError(false);
                    } else {
                        this.cancel();
                    }
                }
                timerCycle++;
            }
        }, timerDelay, 10f, 2);
    }

    /**
     * State of the list message. The two error helpers set NO_NETWORK and NO_ROOMS_TO_JOIN; a
     * restored connection resets NO_NETWORK to NONE, and arriving rooms reset NO_ROOMS_TO_JOIN to
     * NONE.
     */
    private enum RoomListState {
        NO_NETWORK,
        NO_ROOMS_TO_JOIN,
        NONE
    }
}
