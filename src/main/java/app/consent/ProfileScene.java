/*
 * Builds and drives the player profile screen. It shows a header with the welcome name and the
 * back and edit icons. Below that sit a rank card with rank, leaderboard position, age and gender,
 * then a stats card whose title button cycles through board and difficulty filters, and buttons
 * that open online leaderboards. The selectedBoard and selectedDifficulty fields are the shared
 * filter read by the stats card and by the current-board leaderboard button. An edit dialog writes
 * age, username and gender back to Settings and refreshes the on-screen labels. The leaderboard
 * position arrives through a service callback and is posted back to the render thread.
 */
package app.consent;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.events.AnalyticsEvent;
import app.board.BoardSize;
import app.gomoku.ai.BoardSizeLabels;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.locale.LanguageManager;
import app.locale.Logger;
import app.locale.Settings;
import app.locale.UsernameUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;
import app.multiplayer2.PlayerData;
import app.progress.AchievementManager;
import app.progress.LeaderboardManager;
import app.progress.PlayerStats;
import app.theme.BoardLayout;
import app.theme.TypeScaleTable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ProfileScene extends BaseScene {

    /**
     * Welcome line in the header and age text in the rank card; both are rewritten after a
     * successful save, and the username one also by applyServerUsername.
     */
    private Label usernameLabel, ageLabel;
    private Image avatarImage, rankImage;
    /**
     * In genderStack only while the stored gender is UNKNOWN; refreshGenderImage removes it and
     * sets it to null so genderImage takes its place.
     */
    private Label genderLabel;
    private Image genderImage, editIcon;
    private Stack genderStack;
    private Table rankTable, statsTable;
    private TextButton globalStatsButton;
    private Label winsLabel, tiesLabel, lossesLabel;
    /**
     * Shows the loading text while a stats switch is in progress, then the played-games count for
     * the current filter.
     */
    private Label statsLoadingLabel;
    private Label positionLabel, rankLabel;
    private Dialog updateDialog;
    private Skin skin3;
    private TextField usernameField;
    /**
     * Left edge that centres a cardRight-wide column in the reference width; for example a
     * reference width of 480 and cardRight of 400 give (480 - 400) / 2 = 40.
     */
    private final int contentX;
    /**
     * Width of each of the two rank-table columns: half the card minus two small tile spacings,
     * all in int arithmetic, so an odd card width loses its half unit.
     */
    final int labelWidth;
    /**
     * Together with selectedDifficulty this is the filter that the stats card and the
     * current-board leaderboard button read; BOARD_ALL with NONE is the combined view shown first.
     */
    private BoardSize selectedBoard = BoardSize.BOARD_ALL;
    private Settings.Difficulty selectedDifficulty = Settings.Difficulty.NONE;

    public ProfileScene() {
        super(ScreenManager.SceneId.PROFILE);
        contentX = (BoardLayout.referenceWidth - BoardLayout.getInstance().cardRight) / 2;
        labelWidth = BoardLayout.getInstance().cardRight / 2 - 2 * BoardLayout.tileSpacingSmall;
    }

    /**
     * Places three controls under the stats card: a top-players button with a square icon button
     * to its right for the current filter, and the my-ranks button in the row below. Each handler
     * shows the old-install toast instead of calling the service API when isNotOldInstall is
     * false.
     */
    private void createLeaderboardButtons() {
        Label.LabelStyle normalStyle = new Label.LabelStyle();
        normalStyle.font = theme.getMainFont();

        // A 1x1 pixel filled with the button colour serves as a stretchable background;
        // Blending.None writes the colour, alpha included, without mixing it with the blank pixel.
        Pixmap fbo = new Pixmap(
                1,
                1,
                Pixmap.Format.RGBA8888
        );
        fbo.setColor(Color.valueOf(theme.buttonBgColor));
        fbo.setFilter(Pixmap.Filter.NearestNeighbour);
        fbo.setBlending(Pixmap.Blending.None);
        fbo.fill();
        fbo.fillRectangle(0, 0, fbo.getWidth(), fbo.getHeight());

        // The pixel data is uploaded when the Texture is built, so the Pixmap can be disposed
        // straight after.
        Texture tx = new Texture(fbo, Pixmap.Format.RGBA8888, false);
        TextureRegionDrawable td = new TextureRegionDrawable(new TextureRegion(tx));
        fbo.dispose();

        // One style, and so one background drawable, is shared by both text buttons and by the
        // icon button below.
        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.up = td;
        tbs.font = theme.getMainFont();
        TextButton myRanksButton = new TextButton(LanguageManager.getText("my_ranks"), tbs);
        myRanksButton.setSize(BoardLayout.getInstance().cardRight, BoardLayout.getInstance().buttonHeight);
        myRanksButton.getLabel().setColor(Color.valueOf(theme.BUTTON_TEXT_COLOR));
        myRanksButton.getLabel().setFontScale(TypeScaleTable.checkScale);
        // A centred origin plus setTransform(true) lets the tap pulse scale the button about its
        // middle; scene2d does not apply scale to a group drawn without transform.
        myRanksButton.setOrigin(myRanksButton.getWidth() / 2, myRanksButton.getHeight() / 2);
        myRanksButton.setX(contentX);
        // Provisional position only; the button moves one row lower once topPlayersButton exists.
        myRanksButton.setY(statsTable.getY() - BoardLayout.getInstance().buttonGap * 2 - myRanksButton.getHeight());
        myRanksButton.setTransform(true);
        myRanksButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "MY_RANKS clicked");
                SoundPlayer.getInstance().playClick();
                // Pulse: grow to 110% in 0.05 s, then return to 100% in another 0.05 s.
                myRanksButton.addAction(sequence(scaleTo(1.1f, 1.1f, 0.05f, Interpolation.fade), scaleTo(1f, 1f, 0.05f, Interpolation.fade)));
                if (!Settings.getInstance().isNotOldInstall()) {
                    showOnlineError();
                } else {
                    ServiceManager.getInstance().serviceApi.openMyRanks();
                }
                return true;
            }
        });
        stage.addActor(myRanksButton);

        // Leaves room for the side icon button and one gap, so the row still spans cardRight; for
        // example cardRight 400, side width 60 and gap 10 give 330.
        float topPlayersWidth = BoardLayout.cardRight - BoardLayout.sideButtonWidth - BoardLayout.buttonGap;

        TextButton topPlayersButton = new TextButton(LanguageManager.getText("top_players"), tbs);
        topPlayersButton.setSize(topPlayersWidth, BoardLayout.getInstance().buttonHeight);
        topPlayersButton.getLabel().setColor(Color.valueOf(theme.BUTTON_TEXT_COLOR));
        topPlayersButton.getLabel().setFontScale(TypeScaleTable.checkScale);
        topPlayersButton.setOrigin(topPlayersButton.getWidth() / 2, topPlayersButton.getHeight() / 2);
        topPlayersButton.setX(myRanksButton.getX());
        // Takes the slot two gaps below the stats card that myRanksButton held first.
        topPlayersButton.setY(statsTable.getY() - BoardLayout.getInstance().buttonGap * 2 - myRanksButton.getHeight());
        topPlayersButton.setTransform(true);
        topPlayersButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                Gdx.app.log("xo", "TOP_PLAYERS clicked");
                SoundPlayer.getInstance().playClick();
                topPlayersButton.addAction(sequence(scaleTo(1.1f, 1.1f, 0.05f, Interpolation.fade), scaleTo(1f, 1f, 0.05f, Interpolation.fade)));
                if (!Settings.getInstance().isNotOldInstall()) {
                    showOnlineError();
                } else {
                    // Opens the global leaderboard whatever filter the stats card shows.
                    ServiceManager.getInstance().serviceApi.openLeaderboard(LeaderboardManager.getInstance().getGlobalLeaderboardId());
                }
                return true;
            }
        });
        stage.addActor(topPlayersButton);

        // myRanksButton drops below the top-players row by one gap plus the row height.
        myRanksButton.setY(topPlayersButton.getY() - BoardLayout.getInstance().buttonGap - topPlayersButton.getHeight());

        // All four states use the plain background; the stats icon is added as a child Image, not
        // as the style's image.
        ImageButton.ImageButtonStyle icbs = new ImageButton.ImageButtonStyle();
        icbs.imageUp = td;
        icbs.up = td;
        icbs.imageDown = td;
        icbs.down = td;
        // The icon is 80% of the button height and is centred in the side button's own
        // coordinates, because it is added as a child actor.
        Image imTemp = new Image(new TextureRegionDrawable(ResourcesManager.getInstance().statsRegion));
        imTemp.setSize(BoardLayout.buttonHeight * 0.8f, BoardLayout.buttonHeight * 0.8f);
        imTemp.setX((BoardLayout.sideButtonWidth - imTemp.getWidth()) / 2f);
        imTemp.setY((BoardLayout.getInstance().buttonHeight - imTemp.getHeight()) / 2f);
        ImageButton ingame = new ImageButton(icbs);
        ingame.setSize(BoardLayout.sideButtonWidth, BoardLayout.getInstance().buttonHeight);
        ingame.setOrigin(Align.center);
        ingame.setTransform(true);
        // Sits one gap to the right of topPlayersButton, on the same row.
        ingame.setX(topPlayersButton.getX() + topPlayersButton.getWidth() + BoardLayout.buttonGap);
        ingame.setY(topPlayersButton.getY());
        ingame.addActor(imTemp);
        ingame.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Logger.logInfo("TOP_PLAYERS CURR BOARD clicked");
                if (!Settings.getInstance().isNotOldInstall()) {
                    showOnlineError();
                } else {
                    // Maps the current board and difficulty filter to a leaderboard id, so this
                    // opens the board the stats card is showing.
                    String chosenBoardDiffId = LeaderboardManager.getInstance().getLeaderboardIdFor(selectedBoard, selectedDifficulty);
                    // The detailed log line is built only when debug logging is on.
                    if (Logger.debugEnabled) {
                        BoardSize showBoard = selectedBoard;
                        Settings.Difficulty showDiff = selectedDifficulty;
                        Logger.logInfo("Profile OP_PLAYERS CURR BOARD clicked showBoard=" + showBoard + ", showDiff=" + showDiff + ", chosenBoardDiffId=" + chosenBoardDiffId);
                    }
                    ServiceManager.getInstance().serviceApi.openLeaderboard(chosenBoardDiffId);
                }
                return true;
            }
        });
        stage.addActor(ingame);
    }

    /**
     * Builds one chevron for the stats switch button, 12 units in from the edge and centred
     * vertically for its 21-unit height. It reads globalStatsButton's size, so it must be called
     * after that button is sized.
     */
    private Image createArrow(final boolean isLeft) {
        float arrowY = (globalStatsButton.getHeight() - 21f) / 2f;
        Image arrow = new Image(ResourcesManager.getInstance().arrowRegion);
        arrow.setSize(17f, 21f);
        if (isLeft) {
            arrow.setPosition(12f, arrowY);
        } else {
            // the right arrow is the left one turned around
            arrow.setOrigin(arrow.getWidth() / 2f, arrow.getHeight() / 2f);
            arrow.setRotation(180f);
            arrow.setPosition(globalStatsButton.getWidth() - arrow.getWidth() - 12f, arrowY);
        }
        return arrow;
    }

    /**
     * Moves the filter one step right (forward) or left through a ring of 21 states. The ring
     * starts at the combined BOARD_ALL/NONE view, then runs EASY, MEDIUM, EXPERT and ONLINE for
     * each of 3x3, 7x7, 8x8, 9x9 and 10x10. Stepping left from the combined view lands on 10x10
     * ONLINE, and stepping right from 10x10 ONLINE returns to it.
     */
    private void handleBoardSwitchStatic(final boolean isRightClick) {
        switch (selectedBoard) {
            // The combined view has no difficulty, so leaving it sets board and difficulty
            // together instead of going through stepBoard.
            case BOARD_ALL:
                if (isRightClick) {
                    selectedBoard = BoardSize.BOARD_3x3;
                    selectedDifficulty = Settings.Difficulty.EASY;
                    break;
                }
                selectedBoard = BoardSize.BOARD_10x10;
                selectedDifficulty = Settings.Difficulty.ONLINE;
                break;
            // Each sized board names its next and previous neighbours; stepBoard moves to them
            // only at the ends of the difficulty range.
            case BOARD_3x3:
                stepBoard(isRightClick, BoardSize.BOARD_7x7, BoardSize.BOARD_ALL);
                break;
            case BOARD_7x7:
                stepBoard(isRightClick, BoardSize.BOARD_8x8, BoardSize.BOARD_3x3);
                break;
            case BOARD_8x8:
                stepBoard(isRightClick, BoardSize.BOARD_9x9, BoardSize.BOARD_7x7);
                break;
            case BOARD_9x9:
                stepBoard(isRightClick, BoardSize.BOARD_10x10, BoardSize.BOARD_8x8);
                break;
            case BOARD_10x10:
                stepBoard(isRightClick, BoardSize.BOARD_ALL, BoardSize.BOARD_9x9);
                break;
            default:
                break;
        }
        // The title is set first and the stats second. showStatsForSelectedBoard also re-enables the
        // button that the touch listener disabled, so every switch has to end with that call.
        updateGlobalStatsTitle();
        showStatsForSelectedBoard();
    }

    /**
     * Trace: 3x3 ONLINE stepped forward sets the board to 7x7, then stepDifficulty wraps ONLINE to
     * EASY on a sized board, giving 7x7 EASY. 3x3 EASY stepped back sets the board to BOARD_ALL,
     * so stepDifficulty yields NONE and the result is the combined view.
     */
    private void stepBoard(boolean forward, BoardSize nextBoard, BoardSize previousBoard) {
        // the board changes only when the difficulty wraps around
        if (forward && selectedDifficulty == Settings.Difficulty.ONLINE) {
            selectedBoard = nextBoard;
        } else if (!forward && selectedDifficulty == Settings.Difficulty.EASY) {
            selectedBoard = previousBoard;
        }
        // Must come after the board change: stepDifficulty reads the new selectedBoard to choose
        // between wrapping within a board and dropping to NONE for BOARD_ALL.
        stepDifficulty(forward);
    }

    /**
     * Cycles EASY, MEDIUM, EXPERT, ONLINE. At either end it wraps to the other end on a sized
     * board, or goes to NONE when selectedBoard is already BOARD_ALL; NONE moves to EASY in both
     * directions.
     */
    private void stepDifficulty(boolean forward) {
        switch (selectedDifficulty) {
            case EASY:
                if (forward) {
                    selectedDifficulty = Settings.Difficulty.MEDIUM;
                    break;
                }
                if (selectedBoard != BoardSize.BOARD_ALL) {
                    selectedDifficulty = Settings.Difficulty.ONLINE;
                    break;
                }
                selectedDifficulty = Settings.Difficulty.NONE;
                break;
            case MEDIUM:
                if (forward) {
                    selectedDifficulty = Settings.Difficulty.EXPERT;
                    break;
                }
                selectedDifficulty = Settings.Difficulty.EASY;
                break;
            case EXPERT:
                if (forward) {
                    selectedDifficulty = Settings.Difficulty.ONLINE;
                    break;
                }
                selectedDifficulty = Settings.Difficulty.MEDIUM;
                break;
            case ONLINE:
                if (forward && selectedBoard != BoardSize.BOARD_ALL) {
                    selectedDifficulty = Settings.Difficulty.EASY;
                    break;
                }
                if (forward) {
                    selectedDifficulty = Settings.Difficulty.NONE;
                    break;
                }
                selectedDifficulty = Settings.Difficulty.EXPERT;
                break;
            case NONE:
                selectedDifficulty = Settings.Difficulty.EASY;
                break;
            default:
                break;
        }
    }

    /**
     * The combined view shows only the board label; sized boards append a space and the difficulty
     * label, such as the 9x9 label followed by the EXPERT label.
     */
    private void updateGlobalStatsTitle() {
        if (selectedBoard == BoardSize.BOARD_ALL) {
            globalStatsButton.getLabel().setText(BoardSizeLabels.getLabel(selectedBoard));
        } else {
            globalStatsButton.getLabel().setText(BoardSizeLabels.getLabel(selectedBoard) + " " + selectedDifficulty.getLabel());
        }
    }

    private void showOnlineError() {
        // Arabic and Farsi use splitLines at 28 characters with false. Other bidi languages wrap by
        // key at 28 with true. Non-bidi languages show the text unwrapped.
        String message = LanguageManager.isBidiLanguage()
                ? LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR ? LanguageManager.splitLines(LanguageManager.getText("error_online_access_old_app_v"), 28, false)
                : LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA ? LanguageManager.splitLines(LanguageManager.getText("error_online_access_old_app_v"), 28, false)
                : LanguageManager.getWrappedString("error_online_access_old_app_v", 28, true) : LanguageManager.getText("error_online_access_old_app_v");
        // The toast stays for 3 seconds on this scene's stage.
        ResourcesManager.getInstance().showToast(getStage(), message, 3.0f);
    }

    /**
     * Builds the 360x360 edit dialog on each show(); showUpdateDialog only refills and opens it.
     * The form holds the username field, an age picker and a two-choice gender group, and the save
     * button validates the name before writing anything to Settings.
     */
    private void createUpdateDialog() {
        skin3 = ResourcesManager.getInstance().skin;
        updateDialog = new Dialog(LanguageManager.getText("profile_update"), skin3, "dialog");
        updateDialog.getStyle().titleFont = ResourcesManager.getInstance().mainFont;
        updateDialog.getTitleLabel().getStyle().font = ResourcesManager.getInstance().mainFont;
        updateDialog.setWidth(360);
        updateDialog.setHeight(360);
        updateDialog.getBackground().setMinWidth(360);
        updateDialog.getBackground().setMinHeight(360);
        updateDialog.getContentTable().align(Align.top);
        // Android back key closes the dialog
        updateDialog.key(4, true);
        updateDialog.getTitleLabel().setFontScale(TypeScaleTable.footerScale);
        updateDialog.getTitleLabel().setAlignment(Align.center);
        Color titleColor = Color.valueOf("#E8E8E8");
        titleColor.a = 1.0f;
        updateDialog.getTitleLabel().setColor(titleColor);
        Gdx.app.log("xo", "Profile: dialog settings title font = " + updateDialog.getTitleLabel().getStyle().font);

        Table formTable = new Table();
        formTable.setSize(360, 360);
        formTable.setOrigin(Align.center);
        formTable.align(Align.center);

        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = theme.getMainFont();
        // This local shadows the usernameLabel field, which is why the save handler reaches the
        // field through ProfileScene.this; the local ageLabel below does the same.
        Label usernameLabel = new Label(LanguageManager.combineText(LanguageManager.getText("username"), ":"), ls);
        usernameLabel.setFontScale(TypeScaleTable.tabScale);
        usernameLabel.setOrigin(Align.center);
        usernameLabel.setColor(Color.valueOf(theme.labelColor));
        usernameLabel.setAlignment(Align.center);

        // Starts from the stored, unshortened name and accepts at most 12 characters.
        usernameField = new TextField(Settings.getInstance().getUserName(), skin3);
        usernameField.setWidth(360);
        usernameField.getStyle().font = theme.getMainFont();
        // The scale is set on the font's data rather than on the field, so it holds for anything
        // else drawing with that same font object.
        usernameField.getStyle().font.getData().setScale(TypeScaleTable.overlayScale);
        usernameField.setMaxLength(12);
        usernameField.setColor(Color.WHITE);

        Label ageLabel = new Label(LanguageManager.getText("profile_age"), ls);
        ageLabel.setFontScale(TypeScaleTable.tabScale);
        ageLabel.setOrigin(Align.center);
        ageLabel.setColor(Color.valueOf(theme.labelColor));
        ageLabel.setAlignment(Align.center);


        final SelectBox<Integer> ageSelect = new SelectBox<>(skin3, "default");
        ageSelect.setAlignment(Align.center);
        ageSelect.getStyle().font = theme.getSmallFont();
        ageSelect.getStyle().font.getData().setScale(TypeScaleTable.buttonScale);
        // ages 6 to 99
        Integer[] ages = new Integer[94];
        for (int i = 0; i < ages.length; i++) ages[i] = i + 6;
        ageSelect.setItems(ages);
        ageSelect.pack();
        // A stored age that is not in the list makes libGDX's SelectBox fall back to its first
        // item, 6.
        ageSelect.setSelected(Settings.getInstance().getAge());

        Label genderLabel2 = new Label(LanguageManager.combineText(LanguageManager.getText("gender"), ":"), ls);
        genderLabel2.setFontScale(TypeScaleTable.tabScale);
        genderLabel2.setOrigin(Align.center);
        genderLabel2.setColor(Color.valueOf(theme.labelColor));
        genderLabel2.setAlignment(Align.center);

        // With a max check count of 1 and uncheckLast set, checking one box unchecks the other, so
        // at most one gender is selected.
        ButtonGroup<CheckBox> genderGroup = new ButtonGroup<>();
        CheckBox genderCheckBoxM = new CheckBox("", skin3);
        // The localized word is stored as the actor name; the box text itself is empty and the
        // image beside it shows the choice.
        genderCheckBoxM.setName(LanguageManager.getText("male"));

        Image genderImageM = new Image(ResourcesManager.getInstance().maleRegion);
        genderImageM.setSize(BoardLayout.cardLeft * 0.8f, BoardLayout.cardMargin * 0.8f);
        genderImageM.setOrigin(Align.center);
        genderImageM.setAlign(Align.center);
        genderImageM.invalidate();

        CheckBox genderCheckBoxF = new CheckBox("", skin3);
        genderCheckBoxF.setName(LanguageManager.getText("female"));

        Image genderImageF = new Image(ResourcesManager.getInstance().femaleRegion);
        genderImageF.setSize(BoardLayout.cardLeft * 0.8f, BoardLayout.cardMargin * 0.8f);
        genderImageF.setOrigin(Align.center);
        genderImageF.setAlign(Align.center);
        genderImageF.invalidate();

        genderGroup.add(genderCheckBoxM, genderCheckBoxF);
        genderGroup.setMaxCheckCount(1);
        genderGroup.setUncheckLast(true);

        Table genderTable = new Table();
        genderTable.setWidth(360 / 2);
        genderTable.setHeight(BoardLayout.cardMargin * 0.8f);
        genderTable.align(1);
        // Bidi layouts put female first with each image before its box; other layouts put male
        // first with each box before its image.
        if (LanguageManager.isBidiLanguage()) {
            genderTable.add(genderImageF).width(BoardLayout.cardLeft * 0.8f).height(BoardLayout.cardMargin * 0.8f);
            genderTable.add(genderCheckBoxF);
            genderTable.add(genderImageM).width(BoardLayout.cardLeft * 0.8f).height(BoardLayout.cardMargin * 0.8f);
            genderTable.add(genderCheckBoxM);
        } else {
            genderTable.add(genderCheckBoxM);
            genderTable.add(genderImageM).width(BoardLayout.cardLeft * 0.8f).height(BoardLayout.cardMargin * 0.8f);
            genderTable.add(genderCheckBoxF);
            genderTable.add(genderImageF).width(BoardLayout.cardLeft * 0.8f).height(BoardLayout.cardMargin * 0.8f);
        }
        genderTable.pack();

        // Preselects the stored gender. A ButtonGroup left at its default minimum check count of 1
        // checks the first box added, so the UNKNOWN case has to clear it explicitly.
        switch (Settings.getInstance().gender) {
            case MALE:
                genderCheckBoxM.setChecked(true);
                break;
            case FEMALE:
                genderCheckBoxF.setChecked(true);
                break;
            case UNKNOWN:
                genderGroup.uncheckAll();
                break;
        }

        TextButton saveButton = new TextButton(LanguageManager.getText("save"), skin3, "default");
        saveButton.setSize(360, 50);
        saveButton.setOrigin(Align.center);
        saveButton.getLabel().setAlignment(Align.center);
        saveButton.getLabel().setFontScale(TypeScaleTable.cornerScale);
        saveButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                saveButton.addAction(sequence(scaleTo(0.9f, 0.9f, 0.05f, Interpolation.fade), scaleTo(1.0f, 1.0f, 0.05f, Interpolation.fade)));
                // A validator that throws IllegalArgumentException counts as an invalid name, so
                // nothing is saved and the error branch runs.
                boolean validUsername = false;
                try {
                    validUsername = UsernameUtil.isValidName(usernameField.getText());
                } catch (IllegalArgumentException e) {
                }
                if (validUsername) {
                    Settings.getInstance().setAge(ageSelect.getSelected());
                    Settings.getInstance().setUserName(usernameField.getText());
                    // getChecked is null when no box is checked; in that case the stored gender is
                    // left as it was.
                    CheckBox selectedCkBox = genderGroup.getChecked();
                    if (selectedCkBox != null) {
                        Settings.Gender selectedGender = Settings.Gender.MALE;
                        // The checked box is matched to the male box by hash code; any other
                        // checked box is taken as female.
                        if (selectedCkBox.hashCode() == genderCheckBoxM.hashCode()) selectedGender = Settings.Gender.MALE;
                        else selectedGender = Settings.Gender.FEMALE;

                        // The gender cell is rebuilt only on an actual change, which also replaces
                        // the gender-question text shown for UNKNOWN.
                        if (selectedGender != Settings.getInstance().gender) {
                            Settings.getInstance().gender = selectedGender;
                            refreshGenderImage();
                        }
                    }
                    // The header shows the shortened name, while Settings and the server receive
                    // the full field text.
                    String newUserName = UsernameUtil.shortenName(usernameField.getText());
                    // Bidi languages put the name before the welcome text; other languages put it
                    // after, separated by a space.
                    String welcomeText = LanguageManager.isBidiLanguage() ?
                            newUserName + LanguageManager.combineText(LanguageManager.getText("welcome"), " ") :
                            LanguageManager.combineText(LanguageManager.getText("welcome"), " ", newUserName);
                    ProfileScene.this.usernameLabel.setText(welcomeText);
                    String ageText = LanguageManager.isBidiLanguage() ?
                            Settings.getInstance().getAge() + "  " + LanguageManager.getText("profile_age") :
                            LanguageManager.combineText(LanguageManager.getText("profile_age"), "  ", "" + Settings.getInstance().getAge());
                    ProfileScene.this.ageLabel.setText(ageText);
                    // The username is sent on a separate thread that reads the field text when it
                    // runs; syncProfile below is called on the touch thread without waiting for
                    // it.
                    new Thread(() -> syncUsername()).start();
                    Gdx.app.log("xo", "closing settings dialog: gender = " + Settings.getInstance().gender + ", selectedCkBox = " + selectedCkBox);
                    ServiceManager.getInstance().serviceApi.syncProfile();
                    updateDialog.hide();

                } else {
                    // The dialog stays open and its title turns red with the error text;
                    // showUpdateDialog restores the normal title the next time it opens.
                    updateDialog.getTitleLabel().setText(LanguageManager.getText("error_wrong_username_input"));
                    updateDialog.getTitleLabel().setColor(Color.valueOf("#ea2c00"));
                }
                return true;
            }

            private void syncUsername() {
                ServiceManager.getInstance().serviceApi.setUsername(usernameField.getText());
            }
        });

        // Bidi languages right-align the name field and mirror both rows so gender sits on the
        // left and age on the right; other languages put age on the left.
        if (LanguageManager.isBidiLanguage()) {
            usernameField.setOrigin(Align.right);
            usernameField.setAlignment(Align.right);
            // The row height is taken from the local username label's height.
            formTable.add(usernameField).right().width(360).height(usernameLabel.getHeight()).pad(12).colspan(2).row();

            formTable.add(genderLabel2).colspan(1).center().width(360 / 2).pad(12);
            formTable.add(ageLabel).colspan(1).center().width(360 / 2).pad(12).row();

            formTable.add(genderTable).colspan(1).center().height(BoardLayout.cardMargin * 0.8f).maxHeight(BoardLayout.cardMargin * 0.8f).maxWidth(360 / 2).padLeft(12).padRight(12).padTop(24);
            formTable.add(ageSelect).colspan(1).center().height(BoardLayout.cardMargin * 0.8f).maxHeight(BoardLayout.cardMargin * 0.8f).width(360 / 2).padTop(24).row();
        } else {
            usernameField.setAlignment(Align.left);
            formTable.add(usernameField).left().width(360).height(usernameLabel.getHeight()).pad(12).colspan(2).row();

            formTable.add(ageLabel).colspan(1).center().width(360 / 2).pad(12);
            formTable.add(genderLabel2).colspan(1).center().width(360 / 2).pad(12).row();

            formTable.add(ageSelect).colspan(1).center().height(BoardLayout.cardMargin * 0.8f).maxHeight(BoardLayout.cardMargin * 0.8f).width(360 / 2).padTop(24);
            formTable.add(genderTable).colspan(1).center().height(BoardLayout.cardMargin * 0.8f).maxHeight(BoardLayout.cardMargin * 0.8f).maxWidth(360 / 2).padLeft(12).padRight(12).padTop(24).row();
        }

        updateDialog.getTitleLabel().setText(LanguageManager.getText("profile_update"));
        updateDialog.getContentTable().padTop(24).padBottom(24).add(formTable).fill();
        updateDialog.getButtonTable().add(saveButton).width(updateDialog.getWidth()).height(50);
        // Wrapping lets a long error title span more than one line.
        updateDialog.getTitleLabel().setWrap(true);
    }

    /**
     * Places the share icon directly under the edit icon with the same size and x, so
     * createHeaderRow must run first.
     */
    private void addShareIcon() {
        Image shareImage = new Image(ResourcesManager.getInstance().classicShareRegion);
        shareImage.setSize(editIcon.getWidth(), editIcon.getHeight());
        shareImage.setX(editIcon.getX());
        shareImage.setY(editIcon.getY() - BoardLayout.tileSpacingMedium - shareImage.getHeight());
        shareImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                shareImage.addAction(sequence(scaleTo(0.9f, 0.9f, 0.05f, Interpolation.fade), scaleTo(1.0f, 1.0f, 0.05f, Interpolation.fade)));
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.PROFILE_IC_SHARE);
                // Logs the analytics event, then hands the text from getShareText to the platform
                // share.
                ServiceManager.getInstance().serviceApi.share(getShareText());
                return true;
            }
        });
        stage.addActor(shareImage);
    }

    /**
     * Builds the rank card: a two-column table of rank, leaderboard position, age and gender,
     * centred around the reference midline shifted by rankOffsetY. Its bounds anchor the rank
     * images above it and the stats table below it.
     */
    private void createRankTable() {
        rankTable = new Table();
        rankTable.setSize(BoardLayout.getInstance().cardRight, BoardLayout.getInstance().rankTableHeight);
        rankTable.setX(contentX);
        rankTable.setOrigin(Align.center);
        // Example: reference height 800, offset 100 and table height 200 give 400 + 100 - 100 =
        // 400 for the bottom edge.
        rankTable.setY(BoardLayout.referenceHeight / 2 + BoardLayout.getInstance().rankOffsetY - rankTable.getHeight() / 2);

        Pixmap fbo = new Pixmap(
                1,
                1,
                Pixmap.Format.RGBA8888
        );
        fbo.setColor(Color.valueOf(theme.panelColor));
        fbo.setFilter(Pixmap.Filter.NearestNeighbour);
        fbo.setBlending(Pixmap.Blending.None);
        fbo.fill();
        fbo.fillRectangle(0, 0, fbo.getWidth(), fbo.getHeight());

        Texture tx = new Texture(fbo, Pixmap.Format.RGBA8888, false);
        TextureRegionDrawable td = new TextureRegionDrawable(new TextureRegion(tx));
        fbo.dispose();
        rankTable.setBackground(td);

        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = theme.getMainFont();
        ls.fontColor = Color.valueOf(theme.rankTextColor);
        Label profileRank = new Label(LanguageManager.getText("profile_rank"), ls);
        profileRank.setFontScale(TypeScaleTable.menuItemScale);
        profileRank.setOrigin(Align.center);
        AchievementManager.Rank rank = AchievementManager.getInstance().rank;
        // With no rank yet, the title falls back to SPIRIT.
        if (rank == null) rank = AchievementManager.Rank.SPIRIT;
        rankLabel = new Label(rank.getTitle(), ls);
        rankLabel.setFontScale(TypeScaleTable.menuItemScale);
        rankLabel.setColor(Color.valueOf(theme.rankValueColor));
        rankLabel.setAlignment(Align.center);
        rankLabel.setOrigin(Align.center);

        Label ls2 = new Label(LanguageManager.getText("profile_position"), ls);
        ls2.setFontScale(TypeScaleTable.menuItemScale);
        // Keeps the loading text until showPosition replaces it; getShareText compares against
        // that text to tell whether the position has loaded.
        positionLabel = new Label(LanguageManager.getText("loading"), ls);
        positionLabel.setFontScale(TypeScaleTable.menuItemScale);
        positionLabel.setAlignment(Align.center);

        String ageText = LanguageManager.isBidiLanguage() ?
                Settings.getInstance().getAge() + "  " + LanguageManager.getText("profile_age") :
                LanguageManager.combineText(LanguageManager.getText("profile_age"), "  ", "" + Settings.getInstance().getAge());
        ageLabel = new Label(ageText, ls);
        ageLabel.setFontScale(TypeScaleTable.menuItemScale);
        genderStack = new Stack();

        // Bidi languages swap each row so values are on the left and right-aligned captions on the
        // right; the age and gender cells swap the same way.
        if (LanguageManager.isBidiLanguage()) {
            // Padding around the position row: none for right-to-left languages and 6 for other
            // bidi languages.
            int padSize = LanguageManager.isRtlLang() ? 0 : 6;
            rankTable.add(rankLabel).align(Align.center).width(labelWidth);
            profileRank.setAlignment(Align.right);
            rankTable.add(profileRank).align(Align.right).width(labelWidth);
            rankTable.row();

            rankTable.add(positionLabel).center().width(labelWidth).padTop(padSize).padBottom(padSize);
            ls2.setAlignment(Align.right);
            rankTable.add(ls2).align(Align.right).width(labelWidth);
            rankTable.row();

            // Fills genderStack with either the gender-question label or the image for the stored
            // gender.
            addGenderView(ls);
            rankTable.add(genderStack).align(Align.center).width(BoardLayout.getInstance().cardLeft).height(BoardLayout.getInstance().cardMargin);
            ageLabel.setAlignment(Align.right);
            rankTable.add(ageLabel).align(Align.right).width(labelWidth);
            rankTable.row();
        } else {
            rankTable.add(profileRank).align(Align.left).width(labelWidth);
            rankTable.add(rankLabel).align(Align.center).width(labelWidth);
            rankTable.row();

            rankTable.add(ls2).align(Align.left).width(labelWidth);
            rankTable.add(positionLabel).center().width(labelWidth).padTop(6).padBottom(6);
            rankTable.row();

            rankTable.add(ageLabel).align(Align.left).width(labelWidth);
            addGenderView(ls);
            rankTable.add(genderStack).align(Align.center).width(BoardLayout.getInstance().cardLeft).height(BoardLayout.getInstance().cardMargin);
            rankTable.row();
        }

        // The height is set again and layout is forced so children are positioned now;
        // addRankImages reads this table's bounds right after.
        rankTable.setHeight(BoardLayout.getInstance().rankTableHeight);
        rankTable.layout();
        Gdx.app.log("xo", "MY PROFILE, layerInfo H = " + rankTable.getHeight());
        stage.addActor(rankTable);
    }

    /**
     * Puts the rank badge just above the rank card, centred horizontally, and the avatar 8 units
     * above the badge's bottom so the two overlap. A null rank uses the first region; otherwise
     * the rank's ordinal indexes rankRegions, so that array must hold one region per rank in enum
     * order.
     */
    private void addRankImages() {
        TextureRegion sd;
        if (AchievementManager.getInstance().rank == null) {
            sd = ResourcesManager.getInstance().rankRegions[0];
        } else {
            sd = ResourcesManager.getInstance().rankRegions[AchievementManager.getInstance().rank.ordinal()];
        }
        // Bidi languages mirror the badge horizontally; flip changes the region object itself, not
        // a copy.
        if (LanguageManager.isBidiLanguage()) sd.flip(true, false);
        rankImage = new Image(sd);
        rankImage.setSize(BoardLayout.avatarWidth, BoardLayout.avatarHeight);
        rankImage.setX(BoardLayout.referenceWidth / 2 - rankImage.getWidth() / 2);
        rankImage.setY(rankTable.getY() + rankTable.getHeight() + 6);
        stage.addActor(rankImage);

        avatarImage = new Image(ResourcesManager.getInstance().rankTexture);
        avatarImage.setSize(BoardLayout.getInstance().getHeaderTileSize() * 0.9f, BoardLayout.getInstance().getFixedLayoutA() * 0.9f);
        avatarImage.setX(BoardLayout.referenceWidth / 2 - avatarImage.getWidth() / 2);
        avatarImage.setY(rankImage.getY() + 8);
        avatarImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                avatarImage.addAction(sequence(scaleTo(0.9f, 0.9f, 0.05f, Interpolation.fade), scaleTo(1.0f, 1.0f, 0.05f, Interpolation.fade)));
                ServiceManager.getInstance().serviceApi.openMyRanks();
                return true;
            }
        });
        avatarImage.setOrigin(Align.center);
        // The origin is centred first, so the layout's ratio scale grows the avatar about its
        // middle instead of shifting it.
        avatarImage.setScale(BoardLayout.getInstance().getRatioScale());
        stage.addActor(avatarImage);
    }

    /**
     * Builds the stats card's title button, which steps the board and difficulty filter: a tap
     * right of centre steps forward and a tap left of centre steps back. The button becomes the
     * first row of statsTable and spans its three columns.
     */
    private void createStatsSwitchButton() {
        Pixmap fbo = new Pixmap(
                1,
                1,
                Pixmap.Format.RGBA8888
        );
        fbo.setColor(Color.valueOf(theme.globalButtonColor));
        fbo.setFilter(Pixmap.Filter.NearestNeighbour);
        fbo.setBlending(Pixmap.Blending.None);
        fbo.fill();
        fbo.fillRectangle(0, 0, fbo.getWidth(), fbo.getHeight());

        Texture tx = new Texture(fbo, Pixmap.Format.RGBA8888, false);
        TextureRegionDrawable td = new TextureRegionDrawable(new TextureRegion(tx));
        fbo.dispose();

        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.up = td;
        tbs.font = theme.getMainFont();
        tbs.fontColor = Color.WHITE;
        globalStatsButton = new TextButton(LanguageManager.getText("stats_global_stats"), tbs);
        globalStatsButton.setTransform(true);
        globalStatsButton.setSize(BoardLayout.getInstance().cardRight, BoardLayout.getInstance().globalButtonHeight);
        globalStatsButton.setOrigin(Align.center);
        globalStatsButton.getLabel().setFontScale(TypeScaleTable.radioScale);
        // Centres the label vertically inside the button height.
        globalStatsButton.getLabel().setY((globalStatsButton.getHeight() - globalStatsButton.getLabel().getHeight()) / 2f);
        globalStatsButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "select game board");
                // Further taps are blocked until showStatsForSelectedBoard has shown the stats for the
                // new selection and set the button touchable again.
                globalStatsButton.setTouchable(Touchable.disabled);
                SoundPlayer.getInstance().playClick();
                globalStatsButton.addAction(sequence(scaleTo(0.9f, 0.9f, 0.05f, Interpolation.fade), scaleTo(1.0f, 1.0f, 0.05f, Interpolation.fade)));
                statsLoadingLabel.setText(LanguageManager.getText("loading"));
                // x is in button coordinates and the origin is the centre, so this splits the
                // button into halves; for example width 400 gives origin 200, and a tap at x = 250
                // steps forward.
                handleBoardSwitchStatic(x > globalStatsButton.getOriginX());
                return true;
            }
        });
        globalStatsButton.addActor(createArrow(true));
        globalStatsButton.addActor(createArrow(false));

        statsTable.add(globalStatsButton).center().width(BoardLayout.getInstance().cardRight).height(globalStatsButton.getHeight()).colspan(3).padBottom(BoardLayout.getInstance().globalButtonPadBottom).row();
    }

    /**
     * Builds the stats card just under the rank card: the switch-button row, a row of three
     * captions, a row of counts and one status line showing loading or the played-games total.
     * Counts start at 0 and are filled in by showStatsForSelectedBoard.
     */
    private void createStatsTable() {
        statsTable = new Table();
        statsTable.setSize(BoardLayout.getInstance().cardRight, BoardLayout.getInstance().statsTableHeight);
        statsTable.setX(contentX);
        statsTable.setOrigin(Align.center);
        statsTable.align(Align.top);
        // Ten units below the rank card, so createRankTable must have run.
        statsTable.setY(rankTable.getY() - statsTable.getHeight() - 10);

        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = theme.getMainFont();
        ls.fontColor = Color.valueOf(theme.labelColor);

        Label.LabelStyle ls2 = new Label.LabelStyle();
        ls2.font = theme.getBoldFont();

        // Each of the three columns gets a third of the card width, for example 400 / 3 = 133 in
        // int division.
        int colW = BoardLayout.getInstance().cardRight / 3;

        Pixmap fbo = new Pixmap(
                1,
                1,
                Pixmap.Format.RGBA8888
        );
        fbo.setColor(Color.valueOf(theme.statsPanelColor));
        fbo.setFilter(Pixmap.Filter.NearestNeighbour);
        fbo.setBlending(Pixmap.Blending.None);
        fbo.fill();
        fbo.fillRectangle(0, 0, fbo.getWidth(), fbo.getHeight());

        Texture tx = new Texture(fbo, Pixmap.Format.RGBA8888, false);
        TextureRegionDrawable td = new TextureRegionDrawable(new TextureRegion(tx));
        fbo.dispose();
        statsTable.setBackground(td);

        createStatsSwitchButton();

        Label winsLabel2 = new Label(LanguageManager.combineText(LanguageManager.getText("stats_wins"), ":"), ls);
        winsLabel2.setFontScale(TypeScaleTable.tabScale);
        winsLabel2.setAlignment(Align.center);

        Label tiesLabel2 = new Label(LanguageManager.combineText(LanguageManager.getText("stats_ties"), ":"), ls);
        tiesLabel2.setFontScale(TypeScaleTable.tabScale);
        tiesLabel2.setAlignment(Align.center);

        Label lossesLabel2 = new Label(LanguageManager.combineText(LanguageManager.getText("stats_losses"), ":"), ls);
        lossesLabel2.setFontScale(TypeScaleTable.tabScale);
        lossesLabel2.setAlignment(Align.center);

        winsLabel = new Label("0", ls2);
        winsLabel.setFontScale(TypeScaleTable.indentScale);
        winsLabel.setColor(Color.valueOf(theme.winsColor));
        winsLabel.setAlignment(Align.center);

        tiesLabel = new Label("0", ls2);
        tiesLabel.setFontScale(TypeScaleTable.indentScale);
        tiesLabel.setColor(Color.valueOf(theme.tiesColor));
        tiesLabel.setAlignment(Align.center);

        lossesLabel = new Label("0", ls2);
        lossesLabel.setFontScale(TypeScaleTable.indentScale);
        lossesLabel.setColor(Color.valueOf(theme.lossesColor));
        lossesLabel.setAlignment(Align.center);

        // Bidi languages order the columns losses, ties, wins, and the count cells follow the same
        // order so each value stays under its caption.
        if (LanguageManager.isBidiLanguage()) {
            statsTable.add(lossesLabel2).center().width(colW).uniformX();
            statsTable.add(tiesLabel2).center().width(colW).uniformX();
            statsTable.add(winsLabel2).center().width(colW).uniformX().row();

            statsTable.add(lossesLabel).center().height(26).padTop(6).uniformX();
            statsTable.add(tiesLabel).center().height(26).padTop(6).uniformX();
            statsTable.add(winsLabel).center().height(26).padTop(6).uniformX().row();
        } else {
            statsTable.add(winsLabel2).center().width(colW).uniformX();
            statsTable.add(tiesLabel2).center().width(colW).uniformX();
            statsTable.add(lossesLabel2).center().width(colW).uniformX().row();

            statsTable.add(winsLabel).center().height(26).padTop(6).uniformX();
            statsTable.add(tiesLabel).center().height(26).padTop(6).uniformX();
            statsTable.add(lossesLabel).center().height(26).padTop(6).uniformX().row();
        }
        // Right-to-left languages use tighter padding above the status line and below the table.
        int mTop = LanguageManager.isRtlLang() ? 4 : 10;
        int mBot = LanguageManager.isRtlLang() ? 6 : 14;
        statsLoadingLabel = new Label(LanguageManager.getText("loading"), ls);
        statsLoadingLabel.setFontScale(TypeScaleTable.tabScale);
        statsLoadingLabel.setAlignment(Align.center);
        statsTable.add(statsLoadingLabel).center().colspan(3).padTop(mTop);
        statsTable.row();

        statsTable.padBottom(mBot);

        statsTable.setHeight(BoardLayout.getInstance().statsTableHeight);
        statsTable.layout();
        Gdx.app.log("xo", "MY PROFILE, layerStats H = " + statsTable.getHeight());
        stage.addActor(statsTable);
    }

    /**
     * Reads the server's username and, when it is non-null and non-empty, stores it in Settings
     * and rewrites the header, overriding the local name; a null or empty result changes nothing.
     * The server name is shown as is, without the shortening used in createHeaderRow.
     */
    private void applyServerUsername() {
        String name = ServiceManager.getInstance().serviceApi.getServerUsername();
        // Logging is skipped when the app log level is 0.
        if (Gdx.app.getLogLevel() != 0)
            Gdx.app.log("xo", "ProfileScene USERNAME server = " + name + ", username from settings = " + Settings.getInstance().getUserName());
        if (name != null && !name.isEmpty()) {
            Settings.getInstance().setUserName(name);
            String welcomeText = LanguageManager.isBidiLanguage() ?
                    name + LanguageManager.combineText(LanguageManager.getText("welcome"), " ") :
                    LanguageManager.combineText(LanguageManager.getText("welcome"), " ", name);
            usernameLabel.setText(welcomeText);
        }
    }

    /**
     * Builds the header: back icon, welcome label and edit icon on one line placed from the
     * avatar's top edge, so addRankImages must run first. Bidi languages mirror the row.
     */
    private void createHeaderRow() {
        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = theme.getMainFont();

        // The header shows the shortened form of the stored name.
        String name = UsernameUtil.shortenName(Settings.getInstance().getUserName());
        boolean validName = name.matches("(([A-Z]|[a-z])([a-z]*)){3,12}");

        String welcomeText2 = LanguageManager.isBidiLanguage() ?
                name + LanguageManager.combineText(LanguageManager.getText("welcome"), " ") :
                LanguageManager.combineText(LanguageManager.getText("welcome"), " ", name);
        usernameLabel = new Label(welcomeText2, ls);
        usernameLabel.setFontScale(TypeScaleTable.frameScale);
        usernameLabel.setColor(Color.valueOf(theme.welcomeColor));
        usernameLabel.setY(avatarImage.getY() + avatarImage.getHeight() - BoardLayout.getInstance().nameOffsetY);

        editIcon = new Image(ResourcesManager.getInstance().profileSettingsRegion);
        editIcon.setSize(BoardLayout.getInstance().iconSizeSmall, BoardLayout.getInstance().iconSizeSmall);
        editIcon.setY(usernameLabel.getY() - 6);
        editIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                showUpdateDialog();
                return true;
            }
        });

        Image backIc = new Image(ResourcesManager.getInstance().navigateBackRegion);
        backIc.setSize(BoardLayout.tileCornerLarge, BoardLayout.tileCornerLarge);
        backIc.setY(usernameLabel.getY() - 10);
        backIc.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onBackPressed();
                return true;
            }
        });

        if (LanguageManager.isBidiLanguage()) {
            usernameLabel.setAlignment(Align.bottomRight);
            editIcon.setX(contentX);
            // The back arrow is turned 180 degrees about its centre to point the other way, and
            // the label is then placed to its left using the label's current width.
            backIc.setOrigin(backIc.getWidth() / 2f, backIc.getHeight() / 2f);
            backIc.setRotation(180);
            // Example: with contentX 40, reference width 480 and icon width 48, the icon starts at
            // 480 - 20 - 48 = 412.
            backIc.setX(BoardLayout.referenceWidth - (contentX) / 2 - backIc.getWidth());
            usernameLabel.setX(backIc.getX() - BoardLayout.tileCornerSmall / 2 - usernameLabel.getWidth());
        } else {
            usernameLabel.setAlignment(Align.bottomLeft);
            // The back icon sits in the left margin at half of contentX, the label follows it
            // after a small gap, and the edit icon is flush with the content's right edge.
            backIc.setX(contentX / 2);
            usernameLabel.setX(backIc.getX() + backIc.getWidth() + BoardLayout.tileCornerSmall);
            editIcon.setX(BoardLayout.referenceWidth - (contentX) - BoardLayout.getInstance().iconSizeSmall);
        }

        stage.addActor(usernameLabel);
        stage.addActor(editIcon);
        stage.addActor(backIc);
    }

    /**
     * A null position shows 0; invalidating the rank table makes it lay out again for the new text
     * width.
     */
    private void showPosition(String position) {
        positionLabel.setText(position == null ? "0" : position);
        rankTable.invalidate();
    }

    private void onPositionLoaded(String position) {
        // Logs the current thread because the callback comes from the service API, not from
        // scene2d.
        Gdx.app.log("xo", "ProfileScene loadPosition got result in lambda, thread " + Thread.currentThread().getName());
        // the label is updated on the render thread
        Gdx.app.postRunnable(() -> showPosition(position));
    }

    /**
     * Asks the service for the player's leaderboard position; the answer comes back through
     * onPositionLoaded, and positionLabel shows the loading text until then.
     */
    private void loadPosition() {
        ServiceManager.getInstance().serviceApi.requestLeaderboardPosition(position -> onPositionLoaded(position));
    }

    private void goToMainMenu() {
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);
    }

    /**
     * Looks up the stats for the current board and difficulty in PlayerData; a null result shows
     * zeros and a played count of 0. Bidi languages put the number before the played-games
     * caption.
     */
    private void showStatsForSelectedBoard() {
        PlayerStats stats = PlayerData.getInstance().findStat(selectedBoard, selectedDifficulty);
        if (Gdx.app.getLogLevel() != 0) {
            Gdx.app.log("xo", "ProfileScene showStatsForSelectedBoard showBoard = " + selectedBoard + ", showBoard = " + selectedBoard + ", stats = " + stats);
        }
        if (stats != null) {
            winsLabel.setText(stats.wins);
            tiesLabel.setText(stats.ties);
            lossesLabel.setText(stats.losses);
            String playedText = LanguageManager.isBidiLanguage() ?
                    stats.games + " :" + LanguageManager.getText("stats_played_games") :
                    LanguageManager.combineText(LanguageManager.getText("stats_played_games"), ": ", "" + stats.games);
            statsLoadingLabel.setText(playedText);
        } else {
            winsLabel.setText("0");
            tiesLabel.setText("0");
            lossesLabel.setText("0");
            String playedText = LanguageManager.isBidiLanguage() ?
                    "0 :" + LanguageManager.getText("stats_played_games") :
                    LanguageManager.combineText(LanguageManager.combineText(LanguageManager.getText("stats_played_games"), ": ", "0"));
            statsLoadingLabel.setText(playedText);
        }
        // Runs on both branches, so the switch button can be tapped again even when no stats
        // exist.
        globalStatsButton.setTouchable(Touchable.enabled);
    }

    /**
     * Replaces what is in genderStack with the image for the stored gender; any value other than
     * MALE shows the female image. Only one of the text label and the image is in the stack at a
     * time, so only that one is removed.
     */
    private void refreshGenderImage() {
        if (genderLabel != null) {
            genderStack.removeActor(genderLabel);
            genderLabel = null;
        } else if (genderImage != null) {
            genderStack.removeActor(genderImage);
        }
        TextureRegion region = Settings.getInstance().gender == Settings.Gender.MALE ? ResourcesManager.getInstance().maleRegion : ResourcesManager.getInstance().femaleRegion;
        genderImage = new Image(region);
        genderImage.setSize(BoardLayout.getInstance().cardLeft, BoardLayout.getInstance().cardMargin);
        genderStack.add(genderImage);
        genderStack.setSize(BoardLayout.getInstance().cardLeft, BoardLayout.getInstance().cardMargin);
        genderStack.invalidate();
    }

    /**
     * Fills genderStack once while the rank card is built: UNKNOWN shows gender-question text, and
     * any other value shows the male or female image sized to the gender cell.
     */
    private void addGenderView(Label.LabelStyle style) {
        if (Settings.getInstance().gender == Settings.Gender.UNKNOWN) {
            genderLabel = new Label(LanguageManager.combineText(LanguageManager.getText("gender"), "?"), style);
            genderLabel.setFontScale(TypeScaleTable.menuItemScale);
            genderLabel.setAlignment(Align.center);
            genderStack.add(genderLabel);
        } else {
            TextureRegion region = Settings.getInstance().gender == Settings.Gender.MALE ? ResourcesManager.getInstance().maleRegion : ResourcesManager.getInstance().femaleRegion;
            genderImage = new Image(region);
            genderImage.setSize(BoardLayout.getInstance().cardLeft, BoardLayout.getInstance().cardMargin);
            genderStack.add(genderImage);
            genderStack.setSize(BoardLayout.getInstance().cardLeft, BoardLayout.getInstance().cardMargin);
        }
    }

    /**
     * Builds the share message in this order: share_rank text, a dash and the rank title (SPIRIT
     * if none), then " in XO. ", then the top position and a period if it has loaded. It ends with
     * my_total, the wins text and total wins, "in" with the games played across all boards, and
     * the played-games text with a final period.
     */
    private String getShareText() {
        String rankTitle = (AchievementManager.getInstance().rank != null ? AchievementManager.getInstance().rank : AchievementManager.Rank.SPIRIT).getTitle();
        StringBuilder builder = new StringBuilder();
        builder.append(LanguageManager.combineText(LanguageManager.getText("share_rank"), " - ", rankTitle));
        builder.append(LanguageManager.combineText(" ", LanguageManager.getText("in"), " XO. "));
        // the position is added only once it has been loaded
        if (!positionLabel.getText().equalsIgnoreCase(LanguageManager.getText("loading"))) {
            builder.append(LanguageManager.combineText(LanguageManager.getText("top_position") + " - " + positionLabel.getText() + ". "));
        }
        return builder.append(LanguageManager.combineText(LanguageManager.getText("my_total"), " "))
                .append(LanguageManager.combineText(LanguageManager.getText("stats_wins"), " ", "" + PlayerData.getInstance().getTotalWins(), " "))
                .append(LanguageManager.combineText(LanguageManager.getText("in"), " ", "" + PlayerData.getInstance().getGamesPlayed(BoardSize.BOARD_ALL, Settings.Difficulty.NONE)))
                .append(LanguageManager.combineText(" ", LanguageManager.getText("stats_played_games"), ".")).toString();
    }

    /**
     * Reloads the rank regions and texture from the profile atlas, removes the old avatar,
     * rebuilds badge and avatar through addRankImages, then sets the new rank title. It calls
     * getTitle on the rank directly, so it expects a rank to be set, unlike the readers that fall
     * back to SPIRIT.
     */
    public void refreshRank() {
        ResourcesManager.getInstance().loadRankRegions(ResourcesManager.getInstance().profileAtlas);
        ResourcesManager.getInstance().loadRankTexture();
        avatarImage.remove();
        addRankImages();
        avatarImage.invalidate();
        rankLabel.setText(AchievementManager.getInstance().rank.getTitle());
    }

    /**
     * Refills the field from Settings so unsaved edits are dropped, and restores the normal title
     * text and colour that a failed save may have replaced. Requires createUpdateDialog to have
     * run.
     */
    public void showUpdateDialog() {
        usernameField.setText(Settings.getInstance().getUserName());
        usernameField.setBounds(usernameField.getX(), usernameField.getY(), usernameField.getWidth(), usernameField.getHeight());
        updateDialog.getTitleLabel().setText(LanguageManager.getText("profile_update"));
        updateDialog.getTitleLabel().setColor(Color.valueOf("#E8E8E8"));
        updateDialog.show(getStage());
    }


    @Override
    public void show() {
        Gdx.app.log("xo", "MY PROFILE SHOW");
        stage.addActor(createBaseTable());
        createRankTable();
        addRankImages();
        createHeaderRow();
        addShareIcon();
        createStatsTable();
        createLeaderboardButtons();
        createUpdateDialog();
        showStatsForSelectedBoard();
        loadPosition();
        applyServerUsername();
    }

    @Override
    public void hide() {
    }

    /**
     * The header's back icon calls this too, so both lead to the main menu.
     */
    @Override
    protected void onBackPressed() {
        goToMainMenu();
    }


    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

}
