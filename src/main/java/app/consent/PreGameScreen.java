/*
 * Builds the pre-game setup screen of a noughts-and-crosses game as a scene2d stage. The stage
 * holds a column of option rows (side, board size, XO set, background, first move and, in
 * one-player mode, difficulty), a start button and a pulsing unlock icon. Each row button cycles a
 * value stored in the Settings singleton, forward when tapped right of its centre and backward
 * when tapped left, then refreshes the visuals that depend on it. Lock state lives in the button
 * styles themselves: refreshLockState and onStartPressed compare the board, set and start buttons'
 * current style objects to decide between starting a game and offering the unlock dialog, whose
 * result is replayed on the render thread. show() must build the styles before the rows, and the
 * start button and unlock icon before the first lock refresh; hide() disposes the tile textures
 * that show() created.
 */
package app.consent;

import app.locale.LanguageManager;
import app.locale.Logger;
import app.locale.Settings;

import com.badlogic.gdx.math.Interpolation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import billing.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.board.BoardSize;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.multiplayer2.Features;
import app.multiplayer2.PlayerData;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;

import app.events.AnalyticsEvent;
import app.events.SettingKey;

import app.progress.AchievementManager;

import app.theme.BoardLayout;
import app.theme.TypeScaleTable;
import app.theme.XoSet;

import app.bravono.RateDialog;
import app.bravono.UnlockDialog;

/**
 * The widgets and styles in these fields are built in show(), and most methods dereference them
 * directly, so they assume show() has already run.
 */
public class PreGameScreen extends BaseScene {
    /**
     * The start button doubles as the unlock prompt. Its style is either startButtonStyle or
     * unlockTextStyle, and onStartPressed picks its action from whichever one is set.
     */
    protected TextButton startButton;
    /**
     * Style identity is the lock flag. The code tests getStyle() against boardTextStyle,
     * lockedBoardStyle and lockedSetButtonStyle by reference, so these must stay the same
     * instances while the screen is shown.
     */
    private ImageButtonStyle setButtonStyle;
    private ImageButtonStyle lockedSetButtonStyle;
    private TextButtonStyle normalTextStyle;
    private TextButtonStyle boardTextStyle;
    private TextButtonStyle lockedBoardStyle;
    private TextButtonStyle startButtonStyle;
    protected TextButtonStyle unlockTextStyle;
    protected Label.LabelStyle labelStyle;
    private Image firstStepImage;
    /**
     * Filled by updateBoardLock for the selected board and used only to build the "wins/required"
     * unlock text.
     */
    private int winsRequired;
    private int winsCount;
    /**
     * Sets in cycle order; cycleSet treats a set's index field as its position in this list. The
     * list is reloaded after a set purchase.
     */
    private List<XoSet> setList;
    private UnlockDialog unlockDialog;
    /**
     * What the open unlock dialog was offering. It is set by showUnlockDialog, read when a result
     * arrives without a product list, and cleared after a successful unlock.
     */
    private UnlockDialog.UnlockType pendingUnlockType;
    protected Table optionsTable;
    protected Table backgroundTable;
    /**
     * Shared drawables whose regions initSetTextures swaps when the XO set changes, so every image
     * built on them follows the selection without being rebuilt.
     */
    private TextureRegionDrawable crossDrawable;
    private TextureRegionDrawable noughtDrawable;
    private com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle sideButtonStyle;
    private com.badlogic.gdx.scenes.scene2d.ui.ImageButton crossButton;
    private com.badlogic.gdx.scenes.scene2d.ui.ImageButton noughtButton;
    private ImageButton setButton;
    private ImageButton firstStepButton;
    private Image crossImage;
    private Image noughtImage;
    private Image setXImage;
    private Image setOImage;
    private Image boardLockIcon;
    private Image setLockIcon;
    private Image stepXImage;
    private Image stepOImage;
    private Image unlockIcon;
    /**
     * Holds the X and O pair shown on the first-step button for the XO choice; it is emptied at
     * the start of every updateFirstStepImage call.
     */
    private Table stepSymbolTable;
    private Table setPreviewTable;
    private TextButton backgroundButton;
    private TextButton difficultyButton;
    private TextButton boardButton;
    /**
     * Extra width in pixels added to the options table beyond one large tile; createOptionsTable
     * splits it evenly on both sides when centring.
     */
    private final int margin = 40;
    /**
     * Set once an in-app review request has been made from this screen, so the next start press
     * skips the rate prompt and loads the game.
     */
    private boolean startPending = false;
    /**
     * Textures created by createStyles and owned by this screen; hide() disposes and clears them.
     */
    protected final List<Texture> styleTextures = new ArrayList<>();

    /**
     * Offers a board unlock whenever the board button is not in its normal style, meaning the
     * selected board is locked; otherwise it offers an XO set unlock, so boards take priority.
     */
    private UnlockDialog.UnlockType unlockTypeToOffer() {
        return this.boardButton.getStyle() != this.boardTextStyle ? UnlockDialog.UnlockType.BOARD : UnlockDialog.UnlockType.XO_SET;
    }

    /**
     * Maps the stored difficulty to its localized label. Any value outside EASY, MEDIUM and EXPERT
     * is reset to EASY in Settings as a side effect, so the label and the stored value agree.
     */
    private String difficultyText() {
        switch(Settings.getInstance().getDifficulty()) {
            case EASY:
                return LanguageManager.getText("easy");
            case MEDIUM:
                return LanguageManager.getText("medium");
            case EXPERT:
                return LanguageManager.getText("expert");
            default:
                Settings.getInstance().setDifficulty(Settings.Difficulty.EASY);
                return LanguageManager.getText("easy");
        }
    }

    /**
     * Collects the current board size, XO set name and background index for analytics. Each entry
     * is the SettingKey constant itself with its value overwritten, so the list reflects the
     * settings at the moment of the call.
     */
    private List<SettingKey> settingKeysForLog() {
        List<SettingKey> keyMap = new ArrayList<>();
        SettingKey boardSizeKey = SettingKey.BOARD_SIZE;
        boardSizeKey.setValue(Settings.getInstance().getGameBoard().toString());
        keyMap.add(boardSizeKey);
        SettingKey xoSetKey = SettingKey.XO_SET;
        xoSetKey.setValue(Settings.getInstance().getSelectedColorSet().getName());
        keyMap.add(xoSetKey);
        SettingKey backgroundKey = SettingKey.BACKGROUND;
        backgroundKey.setValue("" + Settings.getInstance().getBackgroundIndex());
        keyMap.add(backgroundKey);
        return keyMap;
    }

    /**
     * Appends a heading row and a difficulty button row, both spanning the two columns; addRows
     * calls this only in one-player mode.
     */
    private void addDifficultyRow(Table optionsTable) {
        Label stepLabel = new Label(LanguageManager.getText("pregame_difficulty"), this.labelStyle);
        stepLabel.setFontScale(TypeScaleTable.inputScale);
        optionsTable.add(stepLabel).expandX().center().colspan(2).padBottom(BoardLayout.getInstance().tileIconBottom);
        optionsTable.row();
        this.difficultyButton = new TextButton(this.difficultyText(), this.normalTextStyle);
        // Transform is enabled so the press animation below can draw the button scaled: it shrinks
        // to 90% and back over 0.1 s in total.
        this.difficultyButton.setTransform(true);
        this.difficultyButton.setOrigin(1);
        this.difficultyButton.getLabel().setOrigin(1);
        this.difficultyButton.getLabel().setFontScale(TypeScaleTable.panelScale);
        this.difficultyButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                difficultyButton.addAction(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F, Interpolation.fade), Actions.scaleTo(1.0F, 1.0F, 0.05F, Interpolation.fade)));
                // The button's origin is its centre (alignment 1), so a tap right of centre cycles
                // forward and a tap left of it cycles backward; every cycling row uses the same
                // rule.
                Settings.getInstance().cycleDifficulty(x > PreGameScreen.this.difficultyButton.getOriginX());
                PreGameScreen.this.difficultyButton.setText(difficultyText());
                return true;
            }
        });
        this.difficultyButton.addActor(createArrowImage(true));
        this.difficultyButton.addActor(createArrowImage(false));
        optionsTable.add(this.difficultyButton).colspan(2).center().padBottom(BoardLayout.getInstance().tileLabelTop);
        optionsTable.row();
    }

    /**
     * Builds the first-move row. It reads crossImage and noughtImage through updateFirstStepImage,
     * so addSideRow must already have run.
     */
    private void addFirstStepRow(Table optionsTable) {
        this.firstStepImage = new Image();
        this.stepXImage = new Image();
        this.stepOImage = new Image();
        Label stepLabel = new Label(LanguageManager.getText("pregame_first_step"), this.labelStyle);
        stepLabel.setFontScale(TypeScaleTable.inputScale);
        optionsTable.add(stepLabel).expandX().center().colspan(2).padBottom(BoardLayout.getInstance().tileIconBottom);
        optionsTable.row();
        this.firstStepButton = new ImageButton(this.setButtonStyle);
        this.firstStepButton.addActor(this.firstStepImage);
        this.firstStepButton.setTransform(true);
        this.firstStepButton.setOrigin(1);
        this.firstStepButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.debug("xo", "select set changed");
                SoundPlayer.getInstance().playClick();
                firstStepButton.addAction(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F, Interpolation.fade), Actions.scaleTo(1.0F, 1.0F, 0.05F, Interpolation.fade)));
                Settings.getInstance().cycleFirstStep(x > PreGameScreen.this.firstStepButton.getOriginX());
                PreGameScreen.this.updateFirstStepImage();
                return true;
            }
        });
        this.firstStepButton.addActor(createArrowImage(true));
        this.firstStepButton.addActor(createArrowImage(false));
        // Sets the initial image from the stored first-move setting; later updates come from taps
        // here and from set changes.
        this.updateFirstStepImage();
        optionsTable.add(this.firstStepButton).colspan(2).center().padBottom(BoardLayout.getInstance().tileLabelTop);
        optionsTable.row();
    }

    /**
     * Points the set preview at the selected set's cross and nought regions and sizes each to a
     * tileHighlight square. It then centres the preview table, two symbols wide, across the set
     * button. setButton, setXImage and setOImage must already exist.
     */
    private void layoutSetPreview() {
        this.setXImage.setDrawable(new TextureRegionDrawable(Settings.getInstance().getSelectedColorSet().crossRegion));
        this.setXImage.setSize((float)BoardLayout.getInstance().tileHighlight, (float)BoardLayout.getInstance().tileHighlight);
        // Centres horizontally within a tile: for example, a tileWidthLarge of 300 and a 60-wide
        // image give 150 - 30 = 120.
        this.setXImage.setX(BoardLayout.getInstance().tileWidthLarge / 2 - this.setXImage.getWidth() / 2.0F);
        this.setXImage.setY(((float)BoardLayout.getInstance().tileMargin - this.setXImage.getHeight()) / 2.0F);
        this.setOImage.setDrawable(new TextureRegionDrawable(Settings.getInstance().getSelectedColorSet().noughtRegion));
        this.setOImage.setSize((float)BoardLayout.getInstance().tileHighlight, (float)BoardLayout.getInstance().tileHighlight);
        this.setOImage.setX(BoardLayout.getInstance().tileWidthLarge / 2 - this.setOImage.getWidth() / 2.0F);
        this.setOImage.setY(((float)BoardLayout.getInstance().tileMargin - this.setOImage.getHeight()) / 2.0F);
        // The cells' images changed size, so the table is marked for a fresh layout before it is
        // resized.
        this.setPreviewTable.invalidate();
        this.setPreviewTable.setSize((float)(BoardLayout.getInstance().tileHighlight * 2), (float)BoardLayout.getInstance().tileHighlight);
        this.setPreviewTable.setX(this.setButton.getWidth() / 2.0F - this.setPreviewTable.getWidth() / 2.0F);
    }

    /**
     * Paints solid tiles in the theme colours into pixmaps, uploads each as a texture and wraps it
     * in drawables for the button styles. The normal tile backs setButtonStyle, normalTextStyle
     * and boardTextStyle. The locked tile backs lockedBoardStyle and lockedSetButtonStyle, and the
     * start and unlock tiles back their own text styles. This method also creates the two preview
     * tables, so it must run before the rows are added.
     */
    private void createStyles() {
        Pixmap.Format pixelFormat = Pixmap.Format.RGBA8888;
        Pixmap maskBuffer = new Pixmap(BoardLayout.getInstance().tileWidthLarge, BoardLayout.getInstance().tileMargin, pixelFormat);
        maskBuffer.setColor(Color.valueOf(theme.tileColor));
        maskBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
        // With blending off, fill writes the tile colour as is, alpha included, instead of mixing
        // it with the pixmap's initial contents.
        maskBuffer.setBlending(Pixmap.Blending.None);
        maskBuffer.fill();
        maskBuffer.fillRectangle(0, 0, maskBuffer.getWidth(), maskBuffer.getHeight());
        // The texture keeps its own copy of the pixels, so the pixmap is disposed right after; the
        // texture itself is recorded in styleTextures for hide().
        Texture maskTexture = new Texture(maskBuffer, pixelFormat, false);
        this.styleTextures.add(maskTexture);
        TextureRegion localPlayerBoardDrawable = new TextureRegion(maskTexture);
        TextureRegionDrawable selectSetTileDrawable = new TextureRegionDrawable(localPlayerBoardDrawable);
        maskBuffer.dispose();
        this.setButtonStyle = new ImageButtonStyle();
        this.setButtonStyle.imageUp = selectSetTileDrawable;
        this.normalTextStyle = new TextButtonStyle();
        this.normalTextStyle.up = selectSetTileDrawable;
        this.normalTextStyle.font = theme.getMainFont();
        this.normalTextStyle.fontColor = Color.valueOf(theme.tileTextColor);
        this.boardTextStyle = new TextButtonStyle();
        this.boardTextStyle.up = selectSetTileDrawable;
        this.boardTextStyle.font = theme.getBoardFont();
        this.boardTextStyle.fontColor = Color.valueOf(theme.tileTextColor);
        maskBuffer = new Pixmap(BoardLayout.getInstance().tileWidthLarge, BoardLayout.getInstance().tileMargin, pixelFormat);
        maskBuffer.setColor(Color.valueOf(theme.lockedTileColor));
        maskBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
        maskBuffer.setBlending(Pixmap.Blending.None);
        maskBuffer.fill();
        maskBuffer.fillRectangle(0, 0, maskBuffer.getWidth(), maskBuffer.getHeight());
        maskTexture = new Texture(maskBuffer, pixelFormat, false);
        localPlayerBoardDrawable = new TextureRegion(maskTexture);
        selectSetTileDrawable = new TextureRegionDrawable(localPlayerBoardDrawable);
        maskBuffer.dispose();
        this.styleTextures.add(maskTexture);
        this.lockedBoardStyle = new TextButtonStyle();
        this.lockedBoardStyle.up = selectSetTileDrawable;
        this.lockedBoardStyle.font = theme.getBoardFont();
        this.lockedBoardStyle.fontColor = Color.valueOf(theme.tileTextColor);
        this.lockedSetButtonStyle = new ImageButtonStyle();
        this.lockedSetButtonStyle.imageUp = selectSetTileDrawable;
        maskBuffer = new Pixmap(BoardLayout.getInstance().tileWidthLarge, BoardLayout.getInstance().tileMargin, pixelFormat);
        maskBuffer.setColor(Color.valueOf(theme.unlockTileColor));
        maskBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
        maskBuffer.setBlending(Pixmap.Blending.None);
        maskBuffer.fill();
        maskBuffer.fillRectangle(0, 0, maskBuffer.getWidth(), maskBuffer.getHeight());
        maskTexture = new Texture(maskBuffer, pixelFormat, false);
        localPlayerBoardDrawable = new TextureRegion(maskTexture);
        new TextureRegionDrawable(localPlayerBoardDrawable);
        maskBuffer.dispose();
        maskTexture.dispose();
        maskBuffer = new Pixmap(BoardLayout.getInstance().tileWidthLarge, BoardLayout.getInstance().tileMargin, pixelFormat);
        maskBuffer.setColor(Color.valueOf(theme.startTileColor));
        maskBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
        maskBuffer.setBlending(Pixmap.Blending.None);
        maskBuffer.fill();
        maskBuffer.fillRectangle(0, 0, maskBuffer.getWidth(), maskBuffer.getHeight());
        maskTexture = new Texture(maskBuffer, pixelFormat, false);
        localPlayerBoardDrawable = new TextureRegion(maskTexture);
        selectSetTileDrawable = new TextureRegionDrawable(localPlayerBoardDrawable);
        maskBuffer.dispose();
        this.styleTextures.add(maskTexture);
        this.startButtonStyle = new TextButtonStyle();
        this.startButtonStyle.up = selectSetTileDrawable;
        this.startButtonStyle.font = theme.getMainFont();
        this.startButtonStyle.fontColor = Color.valueOf(theme.buttonTextColor);
        maskBuffer = new Pixmap(BoardLayout.getInstance().tileWidthLarge, BoardLayout.getInstance().tileMargin, pixelFormat);
        maskBuffer.setColor(Color.valueOf(theme.unlockTileColor));
        maskBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
        maskBuffer.setBlending(Pixmap.Blending.None);
        maskBuffer.fill();
        maskBuffer.fillRectangle(0, 0, maskBuffer.getWidth(), maskBuffer.getHeight());
        maskTexture = new Texture(maskBuffer, pixelFormat, false);
        localPlayerBoardDrawable = new TextureRegion(maskTexture);
        selectSetTileDrawable = new TextureRegionDrawable(localPlayerBoardDrawable);
        maskBuffer.dispose();
        this.styleTextures.add(maskTexture);
        this.unlockTextStyle = new TextButtonStyle();
        this.unlockTextStyle.up = selectSetTileDrawable;
        this.unlockTextStyle.font = theme.getMainFont();
        this.unlockTextStyle.fontColor = Color.valueOf(theme.buttonTextColor);
        // Both preview tables are two symbols wide and one high, aligned and pivoted on their
        // centre (alignment 1).
        this.setPreviewTable = new Table();
        this.setPreviewTable.align(1);
        this.setPreviewTable.setOrigin(1);
        this.setPreviewTable.setSize((float)(BoardLayout.getInstance().tileHighlight * 2), (float)BoardLayout.getInstance().tileHighlight);
        this.stepSymbolTable = new Table();
        this.stepSymbolTable.align(1);
        this.stepSymbolTable.setOrigin(1);
        this.stepSymbolTable.setSize((float)(BoardLayout.getInstance().tileHighlight * 2), (float)BoardLayout.getInstance().tileHighlight);
    }

    /**
     * Runs on the render thread. With a product list, each purchased product re-checks the boards,
     * the sets or both (full_version). Without one, it falls back to the pendingUnlockType the
     * dialog was opened for. If either selection is still locked after the refresh, the icon stays
     * up and the start button keeps its unlock text.
     */
    private void processUnlockResult(boolean unlocked, Set unlockedProducts) {
        Gdx.app.debug("xo", "PreGame onDialogUnlockResult process..");
        if(unlocked){
            if (unlockedProducts != null) {
                for (Object unlockedProduct : unlockedProducts) {
                    switch ((Product) unlockedProduct) {
                        case full_version:
                            onBoardsUnlocked();
                            onSetsUnlocked();
                            break;
                        case unlock_all_boards:
                            onBoardsUnlocked();
                            break;
                        case unlock_all_xo_sets:
                            onSetsUnlocked();
                            break;
                    }
                }
            } else {
                if (pendingUnlockType == UnlockDialog.UnlockType.BOARD) {
                    revalidateBoards();
                } else {
                    reloadSets();
                }
            }
            pendingUnlockType = null;
            refreshLockState();
            // refreshLockState has just re-evaluated the styles, so a locked style here means the
            // other item is still locked and its prompt must stay.
            if (boardButton.getStyle() == lockedBoardStyle || setButton.getStyle() == lockedSetButtonStyle) {
                return;
            }
            setUnlockIconVisible(false);
            this.setStartButtonLabel();
        }else {
            // showUnlockDialog cleared the icon's pulse, so it is restarted when the dialog
            // reports no unlock.
            setUnlockIconVisible(true);
        }
    }

    /**
     * The Void parameter matches the callback handed to the rate dialog. This records the declined
     * prompt and bumps its counter, then logs the settings and loads the game like a normal start.
     */
    private void startGame(Void unused) {
        ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_DECLINED_IN_PRE_GAME);
        ServiceManager.getInstance().serviceApi.logSettings(this.settingKeysForLog());
        Settings.getInstance().incrementDeclinedRatePreGame();
        Gdx.app.debug("xo", "onStartClicked loading game.");
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.GAME);
    }

    private void onBoardsUnlocked() {
        this.revalidateBoards();
    }

    private void onSetsUnlocked() {
        this.reloadSets();
    }

    /**
     * After a board purchase, moves the selection back to the next still-locked board if it sits
     * beyond it in enum order. It then records the current board as the last unlocked one and
     * checks rank rewards. The order matters: setLastUnlockedToCurrent must see the clamped board.
     */
    private void revalidateBoards() {
        BoardSize nextLockedBoard = Settings.getInstance().getNextLockedBoard();
        Gdx.app.debug("xo", "PreGame onDialogUnlockResult nextLockedBoard = " + nextLockedBoard + ", currBoard = " + Settings.getInstance().getGameBoard());
        BoardSize currBoard = Settings.getInstance().getGameBoard();

        if (nextLockedBoard != null) {
            boolean isLastBoard = currBoard == BoardSize.BOARD_10x10 && nextLockedBoard == BoardSize.BOARD_10x10;
            // For example, if the next locked board is declared before the selected one, the
            // selection drops back to that locked board.
            if (!isLastBoard && Settings.getInstance().getGameBoard().ordinal() > nextLockedBoard.ordinal()) {
                Settings.getInstance().setGameBoard(nextLockedBoard);
            }
        }

        Settings.getInstance().setLastUnlockedToCurrent();
        this.checkAchievementRewards();
    }

    /**
     * Steps the stored background forward or back and reloads its texture. It then rebuilds the
     * background table with one image cut from the texture's top-left corner at the reference
     * screen size. If no texture loads, the table is left empty and text colours are not
     * refreshed.
     */
    private void applyBackground(boolean forward) {
        if (forward) {
            Settings.getInstance().cycleBackground();
        } else {
            Settings.getInstance().decrementBackground();
        }

        ResourcesManager.getInstance().loadBackground();
        this.backgroundTable.clear();
        if (ResourcesManager.getInstance().backgroundTexture != null) {
            TextureRegion backdrop = this.backdrop = new TextureRegion(ResourcesManager.getInstance().backgroundTexture, 0, 0, BoardLayout.referenceWidth, BoardLayout.referenceHeight);
            Image img = new Image(backdrop);
            this.backgroundTable.addActor(img);
            // Theme colours are reloaded after each background change so label colours can follow
            // the new backdrop.
            this.updateTextColors();
        }
    }

    /**
     * Moves the selection one set forward or back with wrap-around, using the selected set's index
     * field as its list position. With five sets, index 4 forward wraps to set 0, and index 0 back
     * goes to set 4.
     */
    private void cycleSet(boolean increase) {
        int setIndex = Settings.getInstance().getSelectedColorSet().index;
        if (increase) {
            ++setIndex;
            if (setIndex >= this.setList.size()) {
                Settings.getInstance().setSelectedColorSet((XoSet)this.setList.get(0));
            } else {
                Settings.getInstance().setSelectedColorSet((XoSet)this.setList.get(setIndex));
            }
        } else {
            --setIndex;
            if (setIndex < 0) {
                Settings.getInstance().setSelectedColorSet((XoSet)this.setList.get(this.setList.size() - 1));
            } else {
                Settings.getInstance().setSelectedColorSet((XoSet)this.setList.get(setIndex));
            }
        }

    }

    /**
     * Builds a cycling arrow sized tileHeightLarge by tileHeightSmall and centred vertically in a
     * tile of height tileMargin. true places the arrow 2 px from the left edge. false rotates it
     * 180 degrees about its own centre and places it 2 px from the right edge of a tileWidthLarge
     * tile, mirroring the first.
     */
    protected Image createArrowImage(boolean rightToLeft) {
        float arrowY = (BoardLayout.getInstance().tileMargin - BoardLayout.getInstance().tileHeightSmall) / 2;
        Image arrowImg = new Image(ResourcesManager.getInstance().preArrowRegion);
        arrowImg.setSize((float)BoardLayout.getInstance().tileHeightLarge, (float)BoardLayout.getInstance().tileHeightSmall);
        if (rightToLeft) {
            arrowImg.setPosition(2.0F, arrowY);
        } else {
            arrowImg.setOrigin(arrowImg.getWidth() / 2.0F, arrowImg.getHeight() / 2.0F);
            arrowImg.setRotation(180.0F);
            arrowImg.setPosition((float)BoardLayout.getInstance().tileWidthLarge - (float)BoardLayout.getInstance().tileHeightLarge - 2.0F, arrowY);
        }

        return arrowImg;
    }

    /**
     * Re-evaluates locks board first, because a locked board claims the start button text. When
     * the board is locked, the set check only updates its icon and leaves the board message. When
     * the board is open, the set check may replace the text, and if the set is also open the start
     * label is restored and the icon hidden.
     */
    protected void refreshLockState() {
        this.updateBoardButton();
        if (this.boardButton.getStyle() != this.boardTextStyle) {
            this.updateSetUnlockState(false);
        } else {
            this.updateSetUnlockState(true);
            if (!Settings.getInstance().getSelectedColorSet().isNew) {
                setStartButtonLabel();
                setUnlockIconVisible(false);
            }
        }

    }

    /**
     * isNew on the selected set marks it locked here. A locked set gets the locked style, a lock
     * icon placed a sixth of the way in, and the pulsing unlock icon; with needUpdateText the
     * start button also switches to the set unlock prompt. The isVisible check avoids stacking a
     * second endless action on an icon that is already pulsing.
     */
    protected void updateSetUnlockState(boolean needUpdateText) {
        if (Settings.getInstance().getSelectedColorSet().isNew) {
            this.setButton.setStyle(this.lockedSetButtonStyle);
            this.setLockIcon.setPosition(this.setButton.getWidth() / 6.0F, (this.setButton.getHeight() - this.setLockIcon.getHeight()) / 2.0F);
            this.setButton.addActor(this.setLockIcon);
            if (!this.unlockIcon.isVisible()) {
                this.setUnlockIconVisible(true);
            }

            if (!needUpdateText) {
                return;
            }

            String lockText = LanguageManager.getText("pregame_unlock_xo_set");
            float textScale = TypeScaleTable.inputScale;
            this.startButton.setStyle(this.unlockTextStyle);
            this.startButton.getLabel().setText(lockText);
            this.startButton.getLabel().setFontScale(textScale);
        } else {
            this.setButton.setStyle(this.setButtonStyle);
            // Removing an actor that is not a child just returns false, so this can run on every
            // refresh of an open set.
            this.setButton.removeActor(this.setLockIcon);
            if (!needUpdateText) {
                return;
            }

            setStartButtonLabel();
        }

    }

    /**
     * The background row is a single button with a fixed caption; taps change the backdrop and
     * leave the label as it is.
     */
    protected void addBackgroundRow(Table optionsTable) {
        this.backgroundButton = new TextButton(LanguageManager.getText("pregame_background"), this.normalTextStyle);
        this.backgroundButton.setTransform(true);
        this.backgroundButton.setOrigin(1);
        this.backgroundButton.getLabel().setFontScale(TypeScaleTable.panelScale);
        this.backgroundButton.getLabel().setY((this.backgroundButton.getHeight() - this.backgroundButton.getLabel().getHeight()) / 2.0F);
        this.backgroundButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.debug("xo", "select set changed");
                SoundPlayer.getInstance().playClick();
                backgroundButton.addAction(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F, Interpolation.fade), Actions.scaleTo(1.0F, 1.0F, 0.05F, Interpolation.fade)));
                PreGameScreen.this.applyBackground(x > PreGameScreen.this.backgroundButton.getOriginX());
                return true;
            }
        });
        this.backgroundButton.addActor(createArrowImage(true));
        this.backgroundButton.addActor(createArrowImage(false));
        optionsTable.add(this.backgroundButton).colspan(2).center().padBottom(BoardLayout.getInstance().tileLabelTop);
        optionsTable.row();
    }

    protected void addBoardRow(Table optionsTable) {
        // The caption here is a placeholder: updateBoardButton overwrites it with the board size
        // during the first refreshLockState in show().
        boardButton = new TextButton(LanguageManager.getText("pregame_background"), this.boardTextStyle);
        boardButton.setTransform(true);
        boardButton.setOrigin(1);
        boardButton.getLabel().setFontScale(TypeScaleTable.panelScale);
        boardButton.getLabel().setY((boardButton.getHeight() - boardButton.getLabel().getHeight()) / 2.0F);
        boardButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.debug("xo", "select game board");
                SoundPlayer.getInstance().playClick();
                boardButton.addAction(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F, Interpolation.fade), Actions.scaleTo(1.0F, 1.0F, 0.05F, Interpolation.fade)));
                PreGameScreen.this.changeBoardSize(x > boardButton.getOriginX());
                return true;
            }
        });
        boardButton.addActor(createArrowImage(true));
        boardButton.addActor(this.createArrowImage(false));
        // padTop separates the board row from the side row above it.
        optionsTable.add(boardButton).colspan(2).center().padBottom(BoardLayout.getInstance().tileLabelTop).padTop(34.0F);
        optionsTable.row();
    }

    /**
     * Loads the set list and builds the set button with its preview. The tap handler's order
     * matters: the selection changes first, then the preview and the shared side drawables. The
     * first-step image that uses them follows, and the lock state comes last because it reads the
     * new set's isNew.
     */
    protected void addSetRow(Table optionsTable) {
        setList = Settings.getInstance().getColorSets();
        this.setXImage = new Image();
        this.setOImage = new Image();
        setButton = new ImageButton(this.setButtonStyle);
        setButton.addActor(this.setPreviewTable);
        setButton.setTransform(true);
        setButton.setOrigin(1);
        setButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.debug("xo", "select set changed");
                SoundPlayer.getInstance().playClick();
                setButton.addAction(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F, Interpolation.fade), Actions.scaleTo(1.0F, 1.0F, 0.05F, Interpolation.fade)));
                PreGameScreen.this.cycleSet(x > PreGameScreen.this.setButton.getOriginX());
                PreGameScreen.this.layoutSetPreview();
                PreGameScreen.this.initSetTextures();
                PreGameScreen.this.updateFirstStepImage();
                PreGameScreen.this.refreshLockState();
                return true;
            }
        });
        // setPreviewTable comes from createStyles, so createOptionsTable must have run before this
        // row is built.
        this.layoutSetPreview();
        this.setPreviewTable.add(this.setXImage);
        this.setPreviewTable.add(this.setOImage);
        setButton.addActor(this.createArrowImage(true));
        setButton.addActor(this.createArrowImage(false));
        optionsTable.add(setButton).colspan(2).center().padBottom(BoardLayout.getInstance().tileLabelTop);
        optionsTable.row();
    }

    /**
     * The side row holds two toggle buttons sharing one style, with unchecked and checked frames
     * from sideSelectRegions, each carrying the current set's symbol. The handlers keep one
     * checked and the other unchecked, mirroring the side stored in Settings.
     */
    protected void addSideRow(Table optionsTable) {
        this.crossDrawable = new TextureRegionDrawable();
        this.noughtDrawable = new TextureRegionDrawable();
        this.initSetTextures();
        this.sideButtonStyle = new ImageButtonStyle();
        this.sideButtonStyle.imageUp = new TextureRegionDrawable(ResourcesManager.getInstance().sideSelectRegions[0][0]);
        this.sideButtonStyle.imageChecked = new TextureRegionDrawable(ResourcesManager.getInstance().sideSelectRegions[0][1]);
        this.crossButton = new ImageButton(this.sideButtonStyle);
        crossButton.setSize((float)BoardLayout.getInstance().tileGapMedium, (float)BoardLayout.getInstance().tileGapMedium);
        crossButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.debug("xo", "imgBtnSelectSideBorderX touchDown, is checked O = " + noughtButton.isChecked() + ", X = " + crossButton.isChecked());
                SoundPlayer.getInstance().playClick();
                crossButton.addAction(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F, Interpolation.fade), Actions.scaleTo(1.0F, 1.0F, 0.05F, Interpolation.fade)));
                if (crossButton != null) {
                    // touchDown runs before the button's own click handling toggles it, so
                    // isChecked still shows the old state. A checked X is about to clear, so O is
                    // checked and the side becomes NOUGHT.
                    if (crossButton.isChecked()) {
                        noughtButton.setChecked(true);
                        Settings.getInstance().setSide(Settings.Side.NOUGHT);
                    } else {
                        noughtButton.setChecked(false);
                        Settings.getInstance().setSide(Settings.Side.CROSS);
                    }
                }

                return true;
            }
        });
        optionsTable.add(this.crossButton).height((float)BoardLayout.getInstance().tileGapMedium).left();
        this.crossButton.setOrigin(this.crossButton.getWidth() / 2.0F, this.crossButton.getHeight() / 2.0F);
        this.crossButton.setTransform(true);
        this.crossButton.setChecked(true);
        this.crossImage = new Image(this.crossDrawable);
        this.crossImage.setSize((float)BoardLayout.getInstance().tileShadow, (float)BoardLayout.getInstance().tileShadow);
        this.crossButton.addActor(this.crossImage);
        float localX = ((float)BoardLayout.getInstance().tileGapMedium - this.crossImage.getWidth()) / 2.0F;
        float localY = localX;
        // The symbol is offset by three times the centring gap: for example, a 100 px button and
        // an 80 px image give a gap of 10 and an x of 30.
        float outside = localX * 3.0F;
        this.crossImage.setPosition(outside, BoardLayout.getInstance().tileGapMedium / 2 - this.crossImage.getHeight() / 2.0F);
        Gdx.app.debug("xo", "imgSelectSideX: x = " + this.crossImage.getX() + ", y = " + this.crossImage.getY());
        this.noughtButton = new ImageButton(this.sideButtonStyle);
        noughtButton.setSize((float)BoardLayout.getInstance().tileGapMedium, (float)BoardLayout.getInstance().tileGapMedium);
        noughtButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.debug("xo", "imgBtnSelectSideBorderO touchDown, is checked O = " + noughtButton.isChecked() + ", X = " + crossButton.isChecked());
                SoundPlayer.getInstance().playClick();
                noughtButton.addAction(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F, Interpolation.fade), Actions.scaleTo(1.0F, 1.0F, 0.05F, Interpolation.fade)));
                if (crossButton != null) {
                    if (noughtButton.isChecked()) {
                        crossButton.setChecked(true);
                        Settings.getInstance().setSide(Settings.Side.CROSS);
                    } else {
                        crossButton.setChecked(false);
                        Settings.getInstance().setSide(Settings.Side.NOUGHT);
                    }
                }

                return true;
            }
        });
        this.noughtButton.setTransform(true);
        optionsTable.add(this.noughtButton).height((float)BoardLayout.getInstance().tileGapMedium).right();
        optionsTable.row();
        this.noughtButton.setChecked(false);
        this.noughtImage = new Image(this.noughtDrawable);
        this.noughtImage.setSize((float)BoardLayout.getInstance().tileShadow, (float)BoardLayout.getInstance().tileShadow);
        this.noughtImage.setOrigin(1);
        // The O symbol uses the same x offset as X, but its y is the centring gap rather than the
        // centred y computed for X.
        this.noughtImage.setPosition(outside, localY);
        this.noughtButton.addActor(this.noughtImage);
        // The stored side sets the final check state, overriding the defaults applied above.
        if (Settings.getInstance().getSide() == Settings.Side.CROSS) {
            this.crossButton.setChecked(true);
            this.noughtButton.setChecked(false);
        } else {
            this.crossButton.setChecked(false);
            this.noughtButton.setChecked(true);
        }

    }

    /**
     * The dialog is built once per show() and reused by every showUnlockDialog call.
     */
    protected void createUnlockDialog() {
        this.unlockDialog = new UnlockDialog();
        this.unlockDialog.buildDialog();
    }

    /**
     * For X or O, reuses the side row's image drawable, which already tracks the selected set. For
     * XO, it clears the single image and fills stepSymbolTable with both symbols, centred on the
     * button. stepSymbolTable is cleared first on every call, so switching away from XO leaves it
     * empty.
     */
    protected void updateFirstStepImage() {
        Gdx.app.debug("xo", "initFirstStepImg imgSelectSideX.getDrawable() = " + this.crossImage.getDrawable());
        this.firstStepImage.setSize((float)BoardLayout.getInstance().tileHighlight, (float)BoardLayout.getInstance().tileHighlight);
        this.stepSymbolTable.clear();
        switch(Settings.getInstance().getFirstStep()) {
            case X:
                this.firstStepImage.setDrawable(this.crossImage.getDrawable());
                break;
            case XO:
                this.firstStepImage.setDrawable(null);
                this.stepXImage.setDrawable(new TextureRegionDrawable(Settings.getInstance().getSelectedColorSet().crossRegion));
                this.stepXImage.setSize((float)BoardLayout.getInstance().tileHighlight, (float)BoardLayout.getInstance().tileHighlight);
                this.stepXImage.setX(BoardLayout.getInstance().tileWidthLarge / 2 - this.stepXImage.getWidth() / 2.0F);
                this.stepXImage.setY(((float)BoardLayout.getInstance().tileMargin - this.stepXImage.getHeight()) / 2.0F);
                this.stepSymbolTable.add(this.stepXImage);
                this.stepOImage.setDrawable(new TextureRegionDrawable(Settings.getInstance().getSelectedColorSet().noughtRegion));
                this.stepOImage.setSize((float)BoardLayout.getInstance().tileHighlight, (float)BoardLayout.getInstance().tileHighlight);
                this.stepOImage.setX(BoardLayout.getInstance().tileWidthLarge / 2 - this.stepOImage.getWidth() / 2.0F);
                this.stepOImage.setY(((float)BoardLayout.getInstance().tileMargin - this.stepOImage.getHeight()) / 2.0F);
                this.stepSymbolTable.add(this.stepOImage);
                this.stepSymbolTable.setX(this.firstStepButton.getWidth() / 2.0F - this.stepSymbolTable.getWidth() / 2.0F);
                this.firstStepButton.addActor(this.stepSymbolTable);
                break;
            case O:
                // A first-step value outside X, XO and O matches no case and keeps the previous
                // drawable.
                this.firstStepImage.setDrawable(this.noughtImage.getDrawable());
        }

        Gdx.app.debug("xo", "initFirstStepImg imgCurrStep w = " + this.firstStepImage.getWidth());
        // Centring uses the tileHighlight size set at the top of the method, so the offset is the
        // same for every case.
        this.firstStepImage.setPosition(BoardLayout.getInstance().tileWidthLarge / 2 - this.firstStepImage.getWidth() / 2.0F, ((float)BoardLayout.getInstance().tileMargin - this.firstStepImage.getHeight()) / 2.0F);
    }

    /**
     * Lock images for the board and set buttons; they are created before the rows because the lock
     * checks attach them.
     */
    protected void createLockIcons() {
        this.boardLockIcon = new Image(ResourcesManager.getInstance().lockRegion);
        this.boardLockIcon.setSize((float)BoardLayout.getInstance().tileIconTop, (float)BoardLayout.getInstance().tileIconTop);
        this.setLockIcon = new Image(ResourcesManager.getInstance().lockRegion);
        this.setLockIcon.setSize((float)BoardLayout.getInstance().tileIconTop, (float)BoardLayout.getInstance().tileIconTop);
    }

    /**
     * Places the unlock icon in a top corner, the right one for bidirectional languages and the
     * left otherwise, inset by tileTextTop and tileTextBottom. It starts hidden; lock checks show
     * it, and tapping it opens the unlock dialog.
     */
    protected void createUnlockIcon() {
        this.unlockIcon = new Image(ResourcesManager.getInstance().unlockPreRegion);
        this.unlockIcon.setSize((float)BoardLayout.getInstance().tileSizeDefault, (float)BoardLayout.getInstance().tileSizeDefault);
        if (LanguageManager.isBidiLanguage()) {
            this.unlockIcon.setX((float)BoardLayout.referenceWidth - this.unlockIcon.getWidth() - BoardLayout.getInstance().tileTextTop);
        } else {
            this.unlockIcon.setX((float) BoardLayout.getInstance().tileTextTop);
        }
        this.unlockIcon.setY((float)BoardLayout.referenceHeight - this.unlockIcon.getHeight() - BoardLayout.getInstance().tileTextBottom);
        this.unlockIcon.setOrigin(1);
        this.unlockIcon.setVisible(false);
        this.unlockIcon.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.debug("xo", "PreGame select imgUnlock");
                SoundPlayer.getInstance().playClick();
                PreGameScreen.this.showUnlockDialog();
                return true;
            }
        });
        // Added after the tables and start button in show(), so it draws above them.
        stage.addActor(this.unlockIcon);
    }

    public PreGameScreen() {
        super(ScreenManager.SceneId.PRE_GAME);
    }

    @Override
    public void show() {
        Gdx.app.debug("xo", "pregame show");
        this.createUnlockDialog();
        this.backgroundTable = this.createBaseTable();
        this.optionsTable = this.createOptionsTable();
        this.addRows(this.optionsTable);
        this.createStartButton();
        stage.addActor(this.backgroundTable);
        stage.addActor(this.optionsTable);
        stage.addActor(this.startButton);
        this.createUnlockIcon();
        this.refreshLockState();
    }

    /**
     * Steps through the boards in the order 3x3, 7x7, 8x8, 9x9, 10x10, wrapping at both ends:
     * 10x10 forward goes to 3x3, and 3x3 back goes to 10x10. It then refreshes the lock state for
     * the new choice. Locked boards can still be selected; the lock only changes the styles and
     * the start button.
     */
    protected void changeBoardSize(boolean increase) {
        switch(Settings.getInstance().getGameBoard()) {
            case BOARD_3x3:
                if (increase) {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_7x7);
                } else {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_10x10);
                }
                break;
            case BOARD_7x7:
                if (increase) {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_8x8);
                } else {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_3x3);
                }
                break;
            case BOARD_8x8:
                if (increase) {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_9x9);
                } else {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_7x7);
                }
                break;
            case BOARD_9x9:
                if (increase) {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_10x10);
                } else {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_8x8);
                }
                break;
            case BOARD_10x10:
                if (increase) {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_3x3);
                } else {
                    Settings.getInstance().setGameBoard(BoardSize.BOARD_9x9);
                }
        }

        this.refreshLockState();
    }

    /**
     * Stops the icon's pulse and remembers which unlock is offered, so a result without a product
     * list can be applied to the right item.
     */
    protected void showUnlockDialog() {
        this.unlockIcon.clearActions();
        this.pendingUnlockType = this.unlockTypeToOffer();
        unlockDialog.show(this.pendingUnlockType, this::onDialogUnlockResult);
        ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.PRE_GAME_IC_UNLOCK);
    }

    /**
     * The start button is centred horizontally and placed statusBarOffset above the bottom. Its
     * text and scale are reset by setStartButtonLabel whenever the locks clear.
     */
    protected void createStartButton() {
        this.startButton = new TextButton(LanguageManager.getText("game_start"), this.startButtonStyle);
        this.startButton.setSize((float)BoardLayout.getInstance().tileWidthSmall, (float)BoardLayout.getInstance().tileOffset);
        this.startButton.setTransform(true);
        this.startButton.setOrigin(1);
        this.startButton.getLabel().setColor(Color.valueOf(theme.buttonTextColor));
        this.startButton.getLabel().setFontScale(TypeScaleTable.dialogScale);
        this.startButton.getLabel().setOrigin(1);
        this.startButton.setPosition(((float)BoardLayout.referenceWidth - this.startButton.getWidth()) / 2.0F, (float)BoardLayout.getInstance().statusBarOffset);
        this.startButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                startButton.addAction(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F, Interpolation.fade), Actions.scaleTo(1.0F, 1.0F, 0.05F, Interpolation.fade)));
                PreGameScreen.this.onStartPressed();
                return true;
            }
        });
    }

    /**
     * After a set purchase, clears the selected-set flag in Settings and reloads the list. It then
     * refreshes the preview, the shared drawables and the first-step image, in that dependency
     * order.
     */
    private void reloadSets() {
        Settings.getInstance().clearSelectedColorFlag();
        this.setList = Settings.getInstance().getColorSets();
        this.layoutSetPreview();
        this.initSetTextures();
        this.updateFirstStepImage();
    }

    // previousBoard is the board whose wins count toward unlocking the current one
    private void updateBoardLock(BoardSize previousBoard) {
        // Locks apply only when boards are not unlocked as a feature and the rank is missing or
        // below CONQUEROR. Otherwise a locked style is just reset, and the start button text is
        // left to the set checks that follow.
        if (!Features.INSTANCE.isBoardsUnlocked() && (AchievementManager.getInstance().rank == null || AchievementManager.getInstance().rank.ordinal() < AchievementManager.Rank.CONQUEROR.ordinal())) {
            this.winsCount = PlayerData.getInstance().getWinsOnBoard(previousBoard);
            this.winsRequired = Settings.getInstance().getGameBoard().getRequiredWins();
            // A board is open if enough wins were reached on the previous board, or if it is not
            // past the last unlocked board in enum order. For example, with 3 wins on 7x7, a
            // required count of 5 for 8x8, and 7x7 as the last unlocked board, 8x8 stays locked
            // and shows 3/5.
            if (this.winsCount >= this.winsRequired || Settings.getInstance().getGameBoard().ordinal() <= Settings.getInstance().getLastUnlockedBoard().ordinal()) {
                this.boardButton.setStyle(this.boardTextStyle);
                this.boardButton.removeActor(this.boardLockIcon);
                this.setStartButtonLabel();
            } else {
                this.boardButton.setStyle(this.lockedBoardStyle);
                this.boardLockIcon.setPosition(this.boardButton.getWidth() / 6.0F, (this.boardButton.getHeight() - this.boardLockIcon.getHeight()) / 2.0F);
                String statusText = this.winsCount + "/" + this.winsRequired;
                String lockText;
                // In bidirectional languages the count goes at the end of the combined text
                // instead of the start.
                if (LanguageManager.isBidiLanguage()) {
                    lockText = LanguageManager.combineText(" ", LanguageManager.getText("pregame_wins_on"), " ", Settings.getInstance().getGameBoard().getDisplayName(), " ", LanguageManager.getText("pregame_to_unlock")) + statusText;
                } else {
                    lockText = LanguageManager.combineText(statusText, " ", LanguageManager.getText("pregame_wins_on"), " ", Settings.getInstance().getGameBoard().getDisplayName(), " ", LanguageManager.getText("pregame_to_unlock"));
                }

                // The long unlock text is shrunk slightly, and more for the FA, DE and ES language
                // codes.
                float textScale = TypeScaleTable.inputScale - 0.02F;
                if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA) {
                    textScale = TypeScaleTable.inputScale - 0.05F;
                } else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.DE) {
                    textScale = TypeScaleTable.inputScale - 0.1F;
                } else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.ES) {
                    textScale = TypeScaleTable.inputScale - 0.05F;
                }

                this.boardButton.addActor(this.boardLockIcon);
                this.startButton.setStyle(this.unlockTextStyle);
                this.startButton.getLabel().setText(lockText);
                this.startButton.getLabel().setFontScale(textScale);
                if (!this.unlockIcon.isVisible()) {
                    this.setUnlockIconVisible(true);
                }
            }
        } else if (this.boardButton.getStyle() == this.lockedBoardStyle) {
            this.boardButton.setStyle(this.boardTextStyle);
            this.boardButton.removeActor(this.boardLockIcon);
        }

    }

    /**
     * Showing starts an endless pulse: a 2 s rotation to -20 degrees and back runs alongside a 1 s
     * scale to 110% and back, and each loop restarts when the longer part ends. Each call with
     * true adds another endless action, which is why callers check isVisible first. Hiding clears
     * every action on the icon.
     */
    private void setUnlockIconVisible(boolean show) {
        if (show) {
            SequenceAction leftPair = new SequenceAction(Actions.rotateTo(-20.0F, 1.0F), Actions.rotateTo(0.0F, 1.0F));
            SequenceAction rightPair = new SequenceAction(Actions.scaleTo(1.1F, 1.1F, 0.5F, Interpolation.pow2Out), Actions.scaleTo(1.0F, 1.0F, 0.5F, Interpolation.pow2In));
            ParallelAction group = new ParallelAction(rightPair, leftPair);
            this.unlockIcon.setVisible(true);
            this.unlockIcon.addAction(Actions.forever(group));
        } else {
            this.unlockIcon.clearActions();
            this.unlockIcon.setVisible(false);
        }

    }

    private void setStartButtonLabel() {
        this.startButton.setStyle(this.startButtonStyle);
        // The same screen serves the online pre-game scene, where the button reads "create"
        // instead. The scene type is checked on this object, because ScreenManager records the new
        // scene type only after show() has run.
        String startText = LanguageManager.getText(this instanceof OnlinePreGameScene ? "create" : "game_start");
        this.startButton.getLabel().setText(startText);
        this.startButton.getLabel().setFontScale(TypeScaleTable.dialogScale);
    }

    /**
     * Grants a rank when the last unlocked board reaches a milestone: SPIRIT with 7x7 calls
     * grantStudent, and STUDENT with 10x10 calls grantConqueror. Each grant is followed by a rank
     * texture reload, and at most one grant happens per call.
     */
    private void checkAchievementRewards() {
        if (AchievementManager.getInstance().rank == AchievementManager.Rank.SPIRIT && Settings.getInstance().getLastUnlockedBoard() == BoardSize.BOARD_7x7) {
            AchievementManager.getInstance().grantStudent();
            ResourcesManager.getInstance().loadRankTexture();
        } else if (AchievementManager.getInstance().rank == AchievementManager.Rank.STUDENT && Settings.getInstance().getLastUnlockedBoard() == BoardSize.BOARD_10x10) {
            AchievementManager.getInstance().grantConqueror();
            ResourcesManager.getInstance().loadRankTexture();
        }

    }

    /**
     * The start press has three outcomes. With the unlock style, the tap opens the unlock dialog.
     * When Settings asks for a rate prompt and no review is pending, it either requests a store
     * review (setting startPending and not loading the game on this tap) or shows the rate dialog,
     * whose callback starts the game. Otherwise it logs the settings and loads the game.
     */
    protected void onStartPressed() {
        if (this.startButton.getStyle() == this.unlockTextStyle) {
            this.showUnlockDialog();
        } else if (!this.startPending && Settings.getInstance().shouldShowRateMeInPreGame()) {
            if (Settings.getInstance().isRecommendShown()) {
                ServiceManager.getInstance().serviceApi.requestReview();
                this.startPending = true;
            } else {
                RateDialog dialog = new RateDialog();
                dialog.show(this.getStage(), this::startGame);
            }
        } else {
            Gdx.app.debug("xo", "onStartClicked loading game.");
            ServiceManager.getInstance().serviceApi.logSettings(this.settingKeysForLog());
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.GAME);
        }

    }

    /**
     * Updates the region inside the two shared drawables rather than replacing them, so the side
     * images and any first-step image built on them change in place.
     */
    private void initSetTextures() {
        Gdx.app.debug("xo", "initTexturesOfCurrSet set");
        this.crossDrawable.setRegion(Settings.getInstance().getSelectedColorSet().crossRegion);
        this.noughtDrawable.setRegion(Settings.getInstance().getSelectedColorSet().noughtRegion);
    }

    /**
     * Each row has already written its choice to Settings, so going back only switches scenes.
     */
    @Override
    protected void onBackPressed() {
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);
    }

    /**
     * Sets the board label and checks its lock against the board before it in the cycle. 3x3 is
     * checked against its own wins, and an unmatched size falls back to the 3x3 text and check.
     */
    protected void updateBoardButton() {
        switch(Settings.getInstance().getGameBoard()) {
            case BOARD_3x3:
                this.boardButton.getLabel().setText("3 x 3");
                this.updateBoardLock(BoardSize.BOARD_3x3);
                break;
            case BOARD_7x7:
                this.boardButton.getLabel().setText("7 x 7");
                this.updateBoardLock(BoardSize.BOARD_3x3);
                break;
            case BOARD_8x8:
                this.boardButton.getLabel().setText("8 x 8");
                this.updateBoardLock(BoardSize.BOARD_7x7);
                break;
            case BOARD_9x9:
                this.boardButton.getLabel().setText("9 x 9");
                this.updateBoardLock(BoardSize.BOARD_8x8);
                break;
            case BOARD_10x10:
                this.boardButton.getLabel().setText("10 x 10");
                this.updateBoardLock(BoardSize.BOARD_9x9);
                break;
            default:
                this.boardButton.getLabel().setText("3 x 3");
                this.updateBoardLock(BoardSize.BOARD_3x3);
        }

    }

    /**
     * Sizes the table one large tile plus margin wide and centres it horizontally: with a
     * reference width of 720 and 500 px tiles, (720 - 500 - 40) / 2 = 90. Its y is set to
     * mid-screen. It creates labelStyle and the side heading, then calls createStyles, so every
     * later row has its styles.
     */
    protected Table createOptionsTable() {
        Table optionsTable = new Table();
        optionsTable.setWidth((float)(BoardLayout.getInstance().tileWidthLarge + this.margin));
        optionsTable.setX((float)((BoardLayout.referenceWidth - BoardLayout.getInstance().tileWidthLarge - this.margin) / 2));
        optionsTable.setY((float)(BoardLayout.referenceHeight / 2));
        optionsTable.padBottom(BoardLayout.getInstance().tableBottomPadding);
        optionsTable.validate();
        this.labelStyle = new Label.LabelStyle();
        this.labelStyle.font = theme.getMainFont();
        this.labelStyle.fontColor = Color.valueOf(theme.labelColor);
        Label sideLabel = new Label(LanguageManager.getText("pregame_choose_side"), this.labelStyle);
        sideLabel.setFontScale(TypeScaleTable.inputScale);
        optionsTable.add(sideLabel).expandX().center().colspan(2).padBottom(BoardLayout.getInstance().tileIconBottom);
        optionsTable.row();
        this.createStyles();
        return optionsTable;
    }

    /**
     * Rows are added top to bottom in this order. Lock icons come first, and the side row precedes
     * the first-step row, whose image reuses the side images' drawables.
     */
    protected void addRows(Table optionsTable) {
        this.createLockIcons();
        this.addSideRow(optionsTable);
        this.addBoardRow(optionsTable);
        this.addSetRow(optionsTable);
        this.addBackgroundRow(optionsTable);
        this.addFirstStepRow(optionsTable);
        if (Settings.getInstance().getGameMode() == Settings.GameMode.ONE_PLAYER) {
            this.addDifficultyRow(optionsTable);
        }

    }

    /**
     * Hands the result to the render thread with postRunnable, since processing it changes actors
     * and Settings. The debug line is built only when the Logger is enabled.
     */
    public void onDialogUnlockResult(boolean finished, Set<? extends Product> unlockedProducts) {
        if (Logger.INSTANCE.isEnabled()) {
            Gdx.app.debug("xo", "PreGame onDialogUnlockResult isUnlocked = " + finished + ", currUnlockType = " + this.pendingUnlockType + ", purchasedTypes= " + unlockedProducts + ", currThread = " + Thread.currentThread().getName());
        }

        Gdx.app.postRunnable(() -> processUnlockResult(finished, unlockedProducts));
    }

    /**
     * Reloads the theme colours and gives labelStyle the new label colour.
     */
    private void updateTextColors() {
        theme.reloadColors();
        this.labelStyle.fontColor = Color.valueOf(theme.labelColor);
    }

    /**
     * There is no screen state to save on pause or restore on resume.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Releases the tile textures made by createStyles. show() builds a fresh set, so the screen
     * can be shown again after hide().
     */
    @Override
    public void hide() {
        for (Texture texture : this.styleTextures) {
            texture.dispose();
        }
        this.styleTextures.clear();
    }
}
