/*
 * Builds the board, labels and four bottom icons on the stage, then picks a game logic and gives
 * it control. Each cell tap goes to gameLogic.onUserTileTouch with its row and column, and the
 * logic draws its state back through the public members: showMessage, showScores,
 * setBoardTouchable, setControlsTouchable, updateControls and winLine. show() fixes the order: the
 * board comes first because the labels are placed above its top edge, the logic is built after the
 * labels, and the controls exist before refreshBoard and startNewRound run. Leaving or hiding the
 * screen stops the logic's tasks and clears the global Timer.
 */
package app.consent;

import java.util.List;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import app.gomoku.ai.BaseGameLogic;
import app.gomoku.ai.Cell2;
import app.gomoku.ai.GameLogic;
import app.gomoku.ai.GameMessages;
import app.gomoku.ai.HowToGameLogic;
import app.gomoku.ai.OnePlayerLogic;
import app.gomoku.ai.OnlineMultiGameLogic;
import app.locale.LanguageManager;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.SoundPlayer;
import app.theme.BoardLayout;
import app.theme.XoSet;

import com.veldenix.shared.sam.CallbackResult;

import kotlin.Unit;
import ui.pause.PauseDialog;

/**
 * The game screen: the board of cells with its win line, the scores, the round counter, the turn
 * label, a fading message line, and the pause, undo, hint and new-round controls. The logic comes
 * from the scene id and the game mode; row 0 is the top row of the board.
 */
public class GameScene extends BaseScene {
    /**
     * MARGIN is the gap left and right of the board in reference units; ICON is the side of each
     * bottom icon and the width of its count label.
     */
    private static final float MARGIN = 20f, ICON = 64f;

    public Actor background;
    public Group boardGroup;
    /**
     * Indexed [row][col]; row 0 is drawn at the top because buildBoard flips the y axis.
     */
    public Cell[][] cells;
    public WinLine winLine;
    public Label turnLabel, moveCounterLabel;
    public Label.LabelStyle turnLabelStyle, accentStyle;
    /**
     * Assigned in buildLabelsAndLogic, so it is null until show() runs.
     */
    public BaseGameLogic gameLogic;

    private final ScreenManager.SceneId sceneId;
    private final Texture pixel;
    /**
     * Side of one square cell, set in buildBoard and also used by WinLine to size and place the
     * line.
     */
    private float tileSize;
    private Label messageLabel, scoreLabel, undoLabel, hintLabel;
    private Image pauseButton, undoButton, hintButton, newRoundButton, arrow;
    private PauseDialog pauseDialog;

    public GameScene() {
        this(ScreenManager.SceneId.GAME);
    }

    public GameScene(ScreenManager.SceneId sceneId) {
        super(sceneId);
        this.sceneId = sceneId;
        // BaseScene applies the game theme only for GAME.
        if (sceneId != ScreenManager.SceneId.GAME) {
            theme.applyGame();
        }
        // A 1x1 white texture that is stretched for grid lines, used as the win-line fallback and
        // tinted for the dialog dim; this scene owns it and frees it in dispose().
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        pixel = new Texture(pixmap);
        pixmap.dispose();
        // Created here but only added to the stage in show().
        background = createBaseTable();
    }

    @Override
    public void show() {
        stage.addActor(background);
        buildBoard();
        buildLabelsAndLogic();
        buildControls();
        // Hints and undos are reset only for the one-player logic, on every show.
        if (gameLogic instanceof OnePlayerLogic) {
            Settings.getInstance().resetHintsAndUndos();
        }
        // startNewRound(true) keeps who starts in this first round, while later rounds pass false.
        gameLogic.refreshBoard();
        gameLogic.updateStatistics();
        gameLogic.startNewRound(true);
    }

    /** Builds the board: its grid (or the 3x3 board image), the cells and the win line. */
    protected void buildBoard() {
        int rows = Settings.getInstance().getGameBoard().getHeight();
        int cols = Settings.getInstance().getGameBoard().getWidth();
        // The board fills the reference width minus both margins, and each tile is that side
        // divided by the larger board dimension, so a non-square board still fits. For example, a
        // side of 440 on a 7x7 board gives tiles of about 62.86.
        float side = BoardLayout.referenceWidth - 2 * MARGIN;
        tileSize = side / Math.max(rows, cols);
        boardGroup = new Group();
        // Placed at MARGIN on the left and centred vertically; its size is cols*tileSize by
        // rows*tileSize, which equals side on a square board.
        boardGroup.setBounds(MARGIN, (BoardLayout.referenceHeight - side) / 2, cols * tileSize, rows * tileSize);
        ResourcesManager resources = ResourcesManager.getInstance();
        // The 3x3 board uses the drawn board image when it is loaded; any other size, or a missing
        // image, gets lines made from the white pixel.
        if (rows == 3 && resources.boardRegion != null) {
            Image boardImage = new Image(resources.boardRegion);
            boardImage.setSize(boardGroup.getWidth(), boardGroup.getHeight());
            boardGroup.addActor(boardImage);
        } else {
            // Draws one line on each inner tile boundary, 2 units thick and shifted by 1 so it is
            // centred on the boundary. A 7x7 board gets i = 1..6, which makes six horizontal and
            // six vertical lines; the i < rows and i < cols checks handle non-square boards.
            for (int i = 1; i < Math.max(rows, cols); i++) {
                if (i < rows) addGridLine(0, i * tileSize - 1, boardGroup.getWidth(), 2);
                if (i < cols) addGridLine(i * tileSize - 1, 0, 2, boardGroup.getHeight());
            }
        }
        cells = new Cell[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Final copies, because the listener captures them.
                final int r = row, c = col;
                Cell cell = new Cell();
                // Stage y grows upward, so row 0 sits at y = (rows-1)*tileSize, the top, and the
                // last row sits at y = 0.
                cell.setBounds(col * tileSize, (rows - 1 - row) * tileSize, tileSize, tileSize);
                cell.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        gameLogic.onUserTileTouch(r, c);
                        // Returning true claims the touch for this cell.
                        return true;
                    }
                });
                cells[row][col] = cell;
                boardGroup.addActor(cell);
            }
        }
        // Added after the cells so the line is drawn over them.
        winLine = new WinLine();
        boardGroup.addActor(winLine);
        stage.addActor(boardGroup);
    }

    private void addGridLine(float x, float y, float width, float height) {
        Image line = new Image(pixel);
        line.setBounds(x, y, width, height);
        // Not touchable, so a thin line never takes a hit.
        line.setTouchable(Touchable.disabled);
        boardGroup.addActor(line);
    }

    /** Builds the scores, round counter, turn and message labels, then the game logic. */
    protected void buildLabelsAndLogic() {
        // Both styles use the main font: white for the labels, and an accent red the logics can
        // use through the public field.
        turnLabelStyle = new Label.LabelStyle(ResourcesManager.getInstance().mainFont, Color.WHITE);
        accentStyle = new Label.LabelStyle(ResourcesManager.getInstance().mainFont, Color.valueOf("#ea2c00"));
        // The labels are stacked above the board's top edge: score at +120, round counter at +85,
        // turn at +50 and message at +15, each 30 high.
        float top = boardGroup.getY() + boardGroup.getHeight();
        scoreLabel = addLabel(top + 120);
        moveCounterLabel = addLabel(top + 85);
        // Hidden until a logic shows it.
        moveCounterLabel.setVisible(false);
        turnLabel = addLabel(top + 50);
        // Shown as it is while the computer moves; the other modes set their own text.
        turnLabel.setText(GameMessages.opponentTurnText());
        turnLabel.setVisible(false);
        messageLabel = addLabel(top + 15);
        // Built last, so every label and style is already set when the logic is created with this
        // scene.
        gameLogic = createLogic();
    }

    private BaseGameLogic createLogic() {
        // HOW_TO and ONLINE_GAME each have their own logic; any other scene id chooses by game
        // mode: GameLogic for MULTI_PLAYER, otherwise OnePlayerLogic.
        switch (sceneId) {
            case HOW_TO:
                return new HowToGameLogic(this);
            case ONLINE_GAME:
                return new OnlineMultiGameLogic(this);
            default:
                return Settings.getInstance().getGameMode() == Settings.GameMode.MULTI_PLAYER
                        ? new GameLogic(this) : new OnePlayerLogic(this);
        }
    }

    private Label addLabel(float y) {
        Label label = new Label("", turnLabelStyle);
        // Full reference width, centred and 30 high; turned off for touch so it never blocks the
        // board or the icons.
        label.setBounds(0, y, BoardLayout.referenceWidth, 30);
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        stage.addActor(label);
        return label;
    }

    /** Builds the bottom controls: pause, undo and hint with what is left, and new round. */
    protected void buildControls() {
        ResourcesManager resources = ResourcesManager.getInstance();
        // Slots 0 to 3 place the four icons left to right.
        pauseButton = addIcon(resources.gameSettingsRegion, 0, this::showPauseDialog);
        undoButton = addIcon(resources.undoRegion, 1, this::onUndo);
        hintButton = addIcon(resources.hintRegion, 2, this::onHint);
        newRoundButton = addIcon(resources.newBoardRegion, 3, this::onNewRound);
        undoLabel = addCountLabel(undoButton);
        hintLabel = addCountLabel(hintButton);
        arrow = icon(resources.arrowDownRegion);
        // Sits one icon height plus 10 above the new-round icon; it starts hidden and takes no
        // touches.
        arrow.setBounds(newRoundButton.getX(), newRoundButton.getY() + ICON + 10, ICON, ICON);
        arrow.setVisible(false);
        arrow.setTouchable(Touchable.disabled);
        stage.addActor(arrow);
    }

    private Image icon(TextureRegion region) {
        // A missing region gives an empty Image, so the layout and the listener still work.
        return region != null ? new Image(region) : new Image();
    }

    private Image addIcon(TextureRegion region, int slot, final Runnable action) {
        final Image image = icon(region);
        // The width is split into four equal slots, and each icon is centred in its slot at y =
        // 70. For example, a width of 480 gives step 120, so slot 2 has x = 240 + 28 = 268.
        float step = BoardLayout.referenceWidth / 4f;
        image.setBounds(slot * step + (step - ICON) / 2, 70, ICON, ICON);
        // The origin is set to the centre so the press pulse scales around the middle.
        image.setOrigin(Align.center);
        image.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                // Shrinks to 90% over 0.05 s and returns over another 0.05 s, then the action
                // runs.
                image.addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.05f), Actions.scaleTo(1f, 1f, 0.05f)));
                action.run();
                return true;
            }
        });
        stage.addActor(image);
        return image;
    }

    private Label addCountLabel(Image button) {
        Label label = new Label("", turnLabelStyle);
        // Sits 35 below its icon, at the same x and width.
        label.setBounds(button.getX(), button.getY() - 35, ICON, 30);
        label.setAlignment(Align.center);
        stage.addActor(label);
        return label;
    }

    private void onUndo() {
        // The undo icon is visible only when gameLogic is a OnePlayerLogic, as set in
        // updateControls.
        OnePlayerLogic logic = (OnePlayerLogic) gameLogic;
        // Nothing is charged when the logic cannot undo or no undos are left.
        if (!logic.canUndo() || Settings.getInstance().getUndosLeft() <= 0) {
            return;
        }
        // One undo removes the computer's last move and then the user's last, so the user gets the
        // same turn back; either move may be null and is then skipped.
        Settings.getInstance().consumeUndo();
        Cell2 move = logic.takeLastComputerMove();
        if (move != null) {
            logic.undoMove(move);
        }
        move = logic.takeLastUserMove();
        if (move != null) {
            logic.undoTrackedMove(move);
        }
        updateControls();
    }

    /** The board is locked while the hint is searched, so no move races the search. */
    private void onHint() {
        if (Settings.getInstance().getHintsLeft() <= 0) {
            return;
        }
        // The hint is charged before the search starts, and the count label is updated at once.
        Settings.getInstance().consumeHint();
        updateControls();
        // The board, undo and hint are locked while pause and new round stay usable; the callback
        // unlocks all of them.
        setBoardTouchable(false);
        setControlsTouchable(true, false);
        ((OnePlayerLogic) gameLogic).requestHint(new CallbackResult<Cell2>() {
            @Override
            public void onResult(Cell2 cell) {
                // Shows the user's own side faintly on the suggested cell.
                cells[cell.row][cell.col].showHint(Settings.getInstance().getSide() == Settings.Side.CROSS);
                setBoardTouchable(true);
                setControlsTouchable(true, true);
            }
        });
    }

    /** A round left with moves on the board gives its point to the other side. */
    private void onNewRound() {
        // The first tap on new round while the pointer is shown hides it and clears
        // firstTimePlayingGame.
        if (arrow.isVisible()) {
            showNewRoundArrow(false);
            Settings.getInstance().firstTimePlayingGame = false;
        }
        // A finished round or an empty board restarts with no change to the scores.
        if (!gameLogic.isOver() && hasMarks()) {
            gameLogic.awardPoint();
            gameLogic.updateStatistics();
        }
        winLine.reset();
        // false applies the first-step rule for who starts.
        gameLogic.startNewRound(false);
    }

    private boolean hasMarks() {
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                // A hinted cell has marked false, so a hint on screen does not count as a move.
                if (cell.marked) return true;
            }
        }
        return false;
    }

    private void showPauseDialog() {
        // Stops repeated back or pause events from stacking dialogs; resume() clears the field.
        if (pauseDialog != null) {
            return;
        }
        pauseDialog = new PauseDialog();
        pauseDialog.createDialog(() -> {
            leaveGame();
            // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        pauseDialog.show2(stage);
    }

    protected void leaveGame() {
        // Stopped before the scene changes, so no task or timer fires into the old screen.
        stopLogic();
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.PRE_GAME);
    }

    private void stopLogic() {
        if (gameLogic instanceof OnePlayerLogic) {
            ((OnePlayerLogic) gameLogic).stopTasks();
        }
        // Clears every task on the shared Timer, including the round auto-start that BaseGameLogic
        // schedules.
        Timer.instance().clear();
    }

    public void showMessage(String text) {
        messageLabel.setText(text);
        // Cancels a fade still running and restores full alpha, so a new message restarts the
        // cycle: 2 s shown, then a 0.5 s fade.
        messageLabel.clearActions();
        messageLabel.getColor().a = 1f;
        messageLabel.addAction(Actions.sequence(Actions.delay(2f), Actions.fadeOut(0.5f)));
    }

    public void showScores(int crossWins, int ties, int noughtWins) {
        // For example, showScores(3, 1, 2) shows "X 3   1   2 O".
        scoreLabel.setText("X " + crossWins + "   " + ties + "   " + noughtWins + " O");
    }

    public void setBoardTouchable(boolean touchable) {
        boardGroup.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
    }

    /** menus: pause and new round; undoAndHint: the two helps of the user's turn. */
    public void setControlsTouchable(boolean menus, boolean undoAndHint) {
        setTouchable(pauseButton, menus);
        setTouchable(newRoundButton, menus);
        setTouchable(undoButton, undoAndHint);
        setTouchable(hintButton, undoAndHint);
    }

    private void setTouchable(Actor actor, boolean touchable) {
        actor.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
        // A disabled control is drawn at half alpha.
        actor.getColor().a = touchable ? 1f : 0.5f;
    }

    /** Points at the new-round control. */
    public void showNewRoundArrow(boolean show) {
        arrow.setVisible(show);
    }

    /**
     * Brings the controls up to date: undo and hint, with what is left, against the computer only;
     * new round in the local modes only.
     */
    public void updateControls() {
        boolean helps = gameLogic instanceof OnePlayerLogic;
        // New round is visible when the logic is a OnePlayerLogic or a GameLogic; undo, hint and
        // their counts are visible only for OnePlayerLogic.
        newRoundButton.setVisible(helps || gameLogic instanceof GameLogic);
        undoButton.setVisible(helps);
        hintButton.setVisible(helps);
        undoLabel.setVisible(helps);
        hintLabel.setVisible(helps);
        // Negative counts are shown as 0.
        undoLabel.setText(String.valueOf(Math.max(0, Settings.getInstance().getUndosLeft())));
        hintLabel.setText(String.valueOf(Math.max(0, Settings.getInstance().getHintsLeft())));
    }

    /** Clears a shown hint and the message once the user moves. */
    public void clearHintAndMessage() {
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                // Only hinted cells are cleared; real marks stay.
                if (cell.hinted) cell.hide();
            }
        }
        messageLabel.setText("");
    }

    /** From the second round on the new-round pointer is no longer needed. */
    public void hideNewRoundArrow() {
        showNewRoundArrow(false);
    }

    /** After a purchase in the pause dialog. */
    public void refreshBoard() {
        gameLogic.refreshBoard();
    }

    public void showResultDialog(String text, Color color, final CallbackResult<Void> mainMenu,
                                 final CallbackResult<Void> onlineOrMenu) {
        // The dialog background is the white pixel tinted black at 80% alpha.
        TextureRegionDrawable dim = new TextureRegionDrawable(new TextureRegion(pixel));
        Window.WindowStyle style = new Window.WindowStyle(ResourcesManager.getInstance().mainFont, Color.WHITE,
                dim.tint(new Color(0f, 0f, 0f, 0.8f)));
        final Dialog dialog = new Dialog("", style);
        Label message = new Label(text, new Label.LabelStyle(ResourcesManager.getInstance().mainFont, color));
        dialog.getContentTable().add(message).pad(30f);
        // Each choice hides the dialog before running its callback: the pause-menu text runs
        // mainMenu, and the online text runs onlineOrMenu.
        dialog.getButtonTable().add(dialogChoice(dialog, LanguageManager.getText("dialog_pause_menu"), mainMenu)).pad(20f);
        dialog.getButtonTable().add(dialogChoice(dialog, LanguageManager.getText("online"), onlineOrMenu)).pad(20f);
        dialog.show(stage);
    }

    private Label dialogChoice(final Dialog dialog, String text, final CallbackResult<Void> choice) {
        Label label = new Label(text, turnLabelStyle);
        label.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                dialog.hide();
                // The callback is typed Void, so it gets null.
                choice.onResult(null);
                return true;
            }
        });
        return label;
    }

    @Override
    protected void onBackPressed() {
        showPauseDialog();
    }

    @Override
    public void pause() {
        // Going to the background opens the same pause dialog as the back key.
        showPauseDialog();
    }

    /** Back from the pause dialog or from the background. */
    @Override
    public void resume() {
        // Clearing the guard lets the next pause open a new dialog.
        pauseDialog = null;
        gameLogic.refreshBoard();
    }

    @Override
    public void hide() {
        stopLogic();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees the texture this scene made in its constructor.
        pixel.dispose();
    }

    /** A board cell; it shows the selected set's cross or nought. */
    public static class Cell extends Image {
        /**
         * At most one flag is true: showMark sets marked, showHint sets hinted, and hide clears
         * both.
         */
        boolean marked, hinted;

        public void showMark(boolean isCross) {
            XoSet set = Settings.getInstance().getSelectedColorSet();
            TextureRegion region = isCross ? set.crossRegion : set.noughtRegion;
            // With no region the cell stays blank but still counts as marked.
            setDrawable(region != null ? new TextureRegionDrawable(region) : null);
            // Cancels a pending hint timeout so it cannot hide this new mark.
            clearActions();
            getColor().a = 1f;
            marked = true;
            hinted = false;
        }

        /** Shows the user's mark faintly for a moment. */
        public void showHint(boolean isCross) {
            showMark(isCross);
            getColor().a = 0.4f;
            marked = false;
            hinted = true;
            // After 1.5 s the cell is hidden only if it is still a hint.
            addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(() -> {
                if (hinted) hide();
            })));
        }

        public void hide() {
            setDrawable(null);
            marked = false;
            hinted = false;
        }
    }

    /** The line drawn through the winning cells. */
    public class WinLine extends Image {
        public WinLine() {
            // Uses the win-line region when it is loaded, otherwise the white pixel stretched.
            super(ResourcesManager.getInstance().winLineRegion != null
                    ? ResourcesManager.getInstance().winLineRegion : new TextureRegion(pixel));
            setTouchable(Touchable.disabled);
            setVisible(false);
        }

        public void show(List<Cell2> tiles) {
            // An empty list leaves the line hidden.
            if (tiles.isEmpty()) {
                return;
            }
            // Only the first and last winning cells are used, so the list is taken to be in line
            // order.
            Cell first = cells[tiles.get(0).row][tiles.get(0).col];
            Cell last = cells[tiles.get(tiles.size() - 1).row][tiles.get(tiles.size() - 1).col];
            float dx = last.getX() - first.getX(), dy = last.getY() - first.getY();
            // Distance between the two cells plus 0.8 of a tile, so the line overhangs both end
            // cells. For example, five in a row with tiles of 60 gives dx = 240 and a length of
            // 288.
            float length = (float) Math.sqrt(dx * dx + dy * dy) + tileSize * 0.8f;
            setSize(length, tileSize / 8);
            // The line is tileSize/8 thick, with its origin at its centre so the rotation turns it
            // about its midpoint.
            setOrigin(length / 2, tileSize / 16);
            // Centres the line on the midpoint between the centres of the first and last cells.
            setPosition(first.getX() + dx / 2 + tileSize / 2 - length / 2, first.getY() + dy / 2 + tileSize / 2 - tileSize / 16);
            // The angle comes from atan2; a line whose last cell is up and right of the first
            // gives 45 degrees.
            setRotation((float) Math.toDegrees(Math.atan2(dy, dx)));
            toFront();
            setVisible(true);
        }

        public void reset() {
            setVisible(false);
        }
    }
}
