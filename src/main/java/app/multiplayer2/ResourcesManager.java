/*
 * Keeps one shared store of the textures, atlases, fonts and skin each screen needs, and builds
 * the reused error, question and toast widgets plus the congratulation and join-request dialogs.
 * Each load method builds an atlas from internal files and copies named regions into public
 * fields, and a matching dispose method releases the atlas; some loaders return early when their
 * atlas is already held, others rebuild on every call. initErrorDialogs must run first, because it
 * loads the skin and creates the widgets that showErrorDialog, showQuestionDialog, showToast and
 * reloadFontsOnLangChange use. Several loaders write the same region fields (close, play, pay
 * card, classic switches), so whichever atlas loaded last decides what those fields point at.
 */
package app.multiplayer2;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.math.Interpolation.fade;

import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.assets.AssetManager;
import app.board.BoardSize;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import app.locale.LanguageManager;
import app.locale.Logger;
import app.locale.Settings;
import app.progress.AchievementManager;
import app.theme.BoardLayout;
import app.theme.ThemeConfig;
import app.theme.TypeScaleTable;
import app.theme.XoSet;

import com.veldenix.shared.sam.CallbackResult;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;

/**
 * The constructor is private, so callers reach the single instance through getInstance and every
 * screen sees the same regions, skin and dialogs.
 */
public class ResourcesManager {

    // game resources
    public TextureAtlas gameAtlas;
    public TextureAtlas xoSetAtlas;
    /**
     * Filled only when the selected board is 3x3; loadGameAtlas sets symbolRegion instead for
     * other board sizes.
     */
    public TextureRegion winLineRegion;
    /**
     * Region named by the palette's divider image, filled only for boards other than 3x3.
     */
    public TextureRegion symbolRegion;
    public TextureRegion gameBackdropRegion;
    public TextureRegion newBoardRegion;
    public TextureRegion arrowDownRegion;
    public TextureRegion gameSettingsRegion;
    public TextureRegion gameOptionsRegion;
    public TextureRegion prefsNoAdsRegion;
    public TextureRegion resumeRegion;
    public TextureRegion undoRegion;
    public TextureRegion hintRegion;
    public TextureRegion halfCircleAdRegion;
    public TextureRegion shareRegion;
    public TextureRegion rateRegion;
    public TextureRegion leaderboardsRegion;
    /**
     * Holds at most one board atlas at a time; loadBoard3x3Atlas disposes the previous one before
     * it loads a new one.
     */
    public TextureAtlas boardAtlas;
    /**
     * Region inside boardAtlas that has the same name as the atlas file itself.
     */
    public TextureRegion boardRegion;
    /**
     * Name of the board atlas last requested, so loadBoard3x3Atlas can skip a reload when the
     * palette still asks for the same board.
     */
    private String loadedAtlasName;

    // main menu resources
    private TextureAtlas mainMenuAtlas;
    public TextureRegion logoRegion;
    public TextureRegion exitRegion;
    public TextureRegion mainSettingsRegion;
    public TextureRegion cancelRegion;
    public TextureRegion starLoveRegion;
    /**
     * Shared field written by both loadGameAtlas and loadMainMenuAtlas, so it points into
     * whichever of those atlases ran last.
     */
    public TextureRegion classicSwitchOffRegion;
    public TextureRegion xoShareRegion;
    public TextureRegion gdprRegion;
    public TextureRegion noAdsRegion;
    public TextureRegion unlockRegion;
    public TextureRegion cartRegion;
    public TextureRegion classicSwitchOnRegion;
    public TextureRegion emailRegion;

    // online auth resources
    public TextureAtlas bravoNoAtlas;
    public Texture onlineCloseTexture;
    public TextureRegion onlineOkRegion;
    public TextureRegion onlineLogoRegion;

    // dialog toast resources
    private TextButton toastButton;
    private TextButtonStyle toastButtonStyle;
    /**
     * Button height right after creation. showToast adds to this base on each call, so repeated
     * toasts do not keep growing.
     */
    private float toastHeight;

    // profile resources
    public TextureAtlas profileAtlas;
    public Texture rankTexture;
    /**
     * Whole progress strip; loadRankRegions cuts it into the six tiles in rankRegions.
     */
    public TextureAtlas.AtlasRegion rankProgressSheet;
    public TextureRegion femaleRegion;
    public TextureRegion maleRegion;
    /**
     * Six 150 by 30 tiles taken from the first column of the strip, one per row from top to
     * bottom, rebuilt by each call to loadRankRegions.
     */
    public TextureRegion[] rankRegions;
    public TextureRegion navigateBackRegion;
    public TextureRegion statsRegion;
    public TextureRegion arrowRegion;
    public TextureRegion classicShareRegion;
    public TextureRegion profileSettingsRegion;

    // multiplayer resources
    private TextureAtlas multiplayerAtlas;
    public TextureRegion multiplayerShareRegion;
    public TextureRegion multiplayerArrowRegion;
    public TextureRegion multiplayerBackRegion;
    public TextureRegion multiplayerSettingsRegion;
    /**
     * Replaced by a new dialog on every showWaitingForJoinDialog call; the countdown task and the
     * button listeners close whichever dialog is stored here when they run.
     */
    private Dialog questionDialog;
    private Label countdownLabel;
    /**
     * Seconds left before the join request is declined automatically; the timer task counts it
     * down from 30.
     */
    private int countdownSeconds;

    // pre game resources
    public TextureAtlas preGameAtlas;
    public TextureRegion preArrowRegion;
    public TextureRegion lockRegion;
    /**
     * Shared with loadGameAtlas and loadPreGameAtlas, both of which write it; the value comes from
     * the one that ran last.
     */
    public TextureRegion playRegion;
    /**
     * Written by the game, main menu and pre-game loaders, so the texture it points at depends on
     * load order.
     */
    public TextureRegion closeRegion;
    public TextureRegion unlockPreRegion;
    /**
     * Border image cut into 120 by 120 tiles, indexed by row and then by column.
     */
    public TextureRegion[][] sideSelectRegions;
    public TextureRegion owlMeasureRegion;
    /**
     * Written by both the game and pre-game loaders; the last one to run wins.
     */
    public TextureRegion payCardRegion;

    // gdpr - privacy policy - terms
    private TextureAtlas consentAtlas;
    public TextureRegion consentArrowRegion;
    public TextureRegion consentGdprRegion;

    // rating
    public TextureAtlas ratingAtlas;
    public TextureRegion starLoveRatingRegion;
    public TextureRegion starPressedRegion;
    public TextureRegion halfStarRegion;
    /**
     * Index i holds the region "star_idle_" followed by i + 1, so index 0 is star_idle_1 and index
     * 4 is star_idle_5.
     */
    public TextureRegion[] ratingStars;

    // recommend
    public Texture recommendTexture;
    public Texture recommendCloseTexture;

    // in app purchases
    private TextureAtlas shopAtlas;
    public TextureRegion shopBoardRegion;
    public TextureRegion shopOkRegion;
    public TextureRegion promptPrefsRegion;
    public TextureRegion xoSetRegion;
    public TextureRegion shopEmailRegion;
    public TextureRegion buyFullRegion;
    public TextureRegion hintAndUndoRegion;
    public Texture shopCloseTexture;

    // fonts
    public AssetManager assetManager;
    public BitmapFont mainFont;
    public BitmapFont secondaryFont;
    public Skin skin;

    // errorDialog
    public Dialog errorDialog;
    private Label errorLabel;
    private TextButton errorOkButton;

    // oldApp
    public Dialog oldAppDialog;
    private Label oldAppLabel;
    private TextButton oldAppNoButton;
    private TextButton oldAppYesButton;

    /**
     * Built eagerly when the class initializes, so the constructor's Settings lookup happens on
     * first use of ResourcesManager.
     */
    private static final ResourcesManager instance = new ResourcesManager();
    /**
     * Palette and font source for the themed skins, board image and background list; its game type
     * is fixed at construction.
     */
    public ThemeConfig config;
    /**
     * Current backdrop, replaced by loadBackground and released by disposeAll.
     */
    public Texture backgroundTexture;


    /**
     * Fixes the theme to the game type stored in Settings at that moment, and creates the asset
     * manager that later holds the skin and is handed to the font loader.
     */
    private ResourcesManager() {
        this.config = new ThemeConfig().withGameType(Settings.getInstance().getGameType());
        this.assetManager = new AssetManager();
    }


    /**
     * Hands asset loading to FontLoader, using the shared asset manager.
     */
    private void loadFonts() {
        new FontLoader().loadFonts(assetManager);
    }

    /**
     * Cuts the "xo_rank_progress" region from the given atlas into 150 by 30 tiles and keeps the
     * first tile of each of the first six rows. The region must be at least 150 wide and 180 tall
     * (6 times 30). With fewer rows an index error is thrown, and with no such region findRegion
     * returns null and split fails; both callers wrap this call in their catch blocks.
     */
    public void loadRankRegions(TextureAtlas atlas){
        rankProgressSheet = atlas.findRegion("xo_rank_progress");
        rankRegions = new TextureRegion[6];
        // split returns rows first, so txtrRegRanks[r][0] is the leftmost tile of row r; for
        // example, a 150 by 180 region gives a 6 by 1 grid.
        TextureRegion[][] txtrRegRanks = rankProgressSheet.split(150, 30);
        Gdx.app.debug("xo", "txtrRegRanks size = " + txtrRegRanks.length);
        rankRegions[0] = txtrRegRanks[0][0];
        rankRegions[1] = txtrRegRanks[1][0];
        rankRegions[2] = txtrRegRanks[2][0];
        rankRegions[3] = txtrRegRanks[3][0];
        rankRegions[4] = txtrRegRanks[4][0];
        rankRegions[5] = txtrRegRanks[5][0];
    }

    /**
     * Releases both fonts without clearing the fields. The fonts are disposed in sequence inside
     * one try, so if the main font throws, the secondary font is not disposed on that call.
     */
    private void disposeFonts() {
        Logger.INSTANCE.logLazy(() -> "Resources: unloadFonts");
        try {
            // A null font is skipped, so this is harmless before any font has been assigned.
            if (mainFont != null) {
                mainFont.dispose();
            }
            if (secondaryFont != null) {
                secondaryFont.dispose();
            }
        } catch (GdxRuntimeException e) {
            Logger.logException(e);
        }
    }

    public static ResourcesManager getInstance() {
        return instance;
    }

    /**
     * Builds a minimal skin in code when the JSON skin cannot be loaded. Every background is a
     * one-pixel texture stretched by its drawable: a 60 percent black stage dimmer, a solid dark
     * window, and a grey block for buttons.
     */
    private void createFallbackSkin() {
        skin = new Skin();
        // Registers the font under the name "default" so widgets and styles that look up the
        // default font resolve to mainFont.
        skin.add("default", mainFont);

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 0.6f);
        pixmap.drawPixel(0, 0);
        TextureRegion tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable stageBackground = new TextureRegionDrawable(tmp);
        // The Texture already holds the pixel data once it is created, so the pixmap can be
        // released at this point.
        pixmap.dispose();

        // creating window background
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#1A232E"));
        pixmap.drawPixel(0, 0);
        tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable windowBackground = new TextureRegionDrawable(tmp);

        pixmap.dispose();

        // creating window style
        WindowStyle windowStyle = new WindowStyle();
        windowStyle.background = windowBackground;
        windowStyle.stageBackground = stageBackground;
        windowStyle.titleFont = mainFont;
        windowStyle.titleFontColor = Color.WHITE;

        // The same window style is registered as both "default" and "dialog", because
        // initErrorDialogs asks the skin for the "dialog" window style.
        skin.add("default", windowStyle);
        skin.add("dialog", windowStyle);

        // creating label style
        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = mainFont;
        skin.add("default", labelStyle);

        // The button background is sized from the layout's large tile width and tile margin rather
        // than a single pixel.
        int width = BoardLayout.getInstance().tileWidthLarge;
        int height = BoardLayout.getInstance().tileMargin;
        pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#303030"));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());
        Texture texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        tmp = new TextureRegion(texture);
        TextureRegionDrawable textButtonBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();

        TextButtonStyle optionButtonStyle = new TextButtonStyle();
        optionButtonStyle.up = textButtonBackground;
        optionButtonStyle.font = mainFont;
        optionButtonStyle.fontColor = Color.WHITE;

        skin.add("default", optionButtonStyle);
    }

    /**
     * Loads the dark skin JSON synchronously through the asset manager. mainFont is passed in as
     * the "default-font" resource so the JSON can refer to it by that name. Any exception switches
     * to createFallbackSkin, so skin is assigned in both branches.
     */
    private void loadSkin() {
        try {
            ObjectMap<String, Object> resources = new ObjectMap<>();
            resources.put("default-font", mainFont);
            SkinLoader.SkinParameter parameter = new SkinLoader.SkinParameter(resources);
            assetManager.load("skins/holo-dark-mdpi.json", Skin.class, parameter);
            // finishLoading blocks until the queued skin and its dependencies are ready, which get
            // requires on the next line.
            assetManager.finishLoading();
            skin = assetManager.get("skins/holo-dark-mdpi.json");
        }catch (Exception e){
            createFallbackSkin();
            Gdx.app.error("xo", "init skin failed", e);
        }
    }

    /**
     * Builds the single reusable toast button with a solid black background sized iconSizeLarge by
     * iconSpacing. The button starts hidden and off-stage; showToast attaches it and hideToast
     * detaches it again.
     */
    private void createToastButton() {

        int padding = BoardLayout.getInstance().iconSpacing;

        int sizeH = BoardLayout.getInstance().iconSizeLarge;

        Pixmap pixmap = new Pixmap(sizeH, padding, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());
        Texture texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        TextureRegion tmp = new TextureRegion(texture);
        TextureRegionDrawable bmpBtnBkg = new TextureRegionDrawable(tmp);
        pixmap.dispose();

        toastButtonStyle = new TextButtonStyle();
        toastButtonStyle.up = bmpBtnBkg;
        toastButtonStyle.font = mainFont;
        toastButtonStyle.fontColor = Color.valueOf("#ffffff");

        toastButton = new TextButton("", toastButtonStyle);
        // Transform must be on for the scaleTo action in showToast to change how the button is
        // drawn.
        toastButton.setTransform(true);
        toastButton.getLabel().setFontScale(TypeScaleTable.outlineScale);
        toastButton.getLabel().setAlignment(Align.center);
        toastButton.getLabel().setWrap(true);
        // Centres the button on the layout's reference size, using the width and height it has at
        // creation with empty text.
        toastButton.setPosition(BoardLayout.referenceWidth / 2 - toastButton.getWidth() / 2, BoardLayout.referenceHeight / 2 - toastButton.getHeight() / 2);
        toastButton.setVisible(false);
        // Stores the base height here so showToast can size each message from a fixed starting
        // point.
        toastHeight = toastButton.getHeight();

    }

    /**
     * Final step of the toast action sequence. Clearing the actions lets the next showToast start
     * a fresh sequence, and remove detaches the button from whatever stage it was added to.
     */
    private void hideToast() {
        toastButton.setVisible(false);
        toastButton.clearActions();
        toastButton.remove();
    }

    /**
     * Loads the main game atlas once. Later calls take the short path: they refresh only the
     * board-dependent regions and the shared fields that the main menu and pre-game loaders may
     * have pointed at their own atlases.
     */
    public void loadGameAtlas() {
        // Fast path. The atlas is already held, so only the regions that depend on the current
        // board choice and the shared fields are reassigned.
        if (gameAtlas != null) {
            if (Settings.getInstance().getGameBoard() == BoardSize.BOARD_3x3) {
                winLineRegion = gameAtlas.findRegion("win_line");
                loadBoard3x3Atlas();
            } else {
                symbolRegion = gameAtlas.findRegion(config.palette.getDividerImage(null));
            }
            // These five fields are also written by other loaders, so they are pointed back at the
            // game atlas on every call.
            playRegion = gameAtlas.findRegion("ic_play");
            payCardRegion = gameAtlas.findRegion("ic_pay_card_small");
            closeRegion = gameAtlas.findRegion("ic_close");
            classicSwitchOffRegion = gameAtlas.findRegion("classic_switch_off");
            classicSwitchOnRegion = gameAtlas.findRegion("classic_switch_on");
            return;
        }

        Logger.logInfo("ResourcesManager loadGame atlas start");

        try {
            // The second argument names images/ as the folder where the atlas pages are read from.
            gameAtlas = new TextureAtlas(Gdx.files.internal("images/xo_game.pack"), Gdx.files.internal("images/"), false);

            gameBackdropRegion = gameAtlas.findRegion(config.palette.getBackButtonIcon());
            newBoardRegion = gameAtlas.findRegion("ic_new_board");
            arrowDownRegion = gameAtlas.findRegion("arrow_down");
            gameSettingsRegion = gameAtlas.findRegion("ic_settings");
            gameOptionsRegion = gameAtlas.findRegion("ic_game_options");
            prefsNoAdsRegion = gameAtlas.findRegion("ic_prefs_no_ads");
            resumeRegion = gameAtlas.findRegion("ic_resume");
            undoRegion = gameAtlas.findRegion("ic_undo");
            hintRegion = gameAtlas.findRegion("ic_hint");
            halfCircleAdRegion = gameAtlas.findRegion("ic_half_circle_ad");
            shareRegion = gameAtlas.findRegion("ic_share");
            rateRegion = gameAtlas.findRegion("ic_rate");
            leaderboardsRegion = gameAtlas.findRegion("ic_leaderboards");
            playRegion = gameAtlas.findRegion("ic_play");
            payCardRegion = gameAtlas.findRegion("ic_pay_card_small");
            closeRegion = gameAtlas.findRegion("ic_close");
            classicSwitchOffRegion = gameAtlas.findRegion("classic_switch_off");
            classicSwitchOnRegion = gameAtlas.findRegion("classic_switch_on");
            // Fills rankProgressSheet and rankRegions from this atlas; loadProfileAtlas later
            // rebuilds them from the profile atlas.
            loadRankRegions(gameAtlas);
            // load if 3x3 board
            if (Settings.getInstance().getGameBoard() == BoardSize.BOARD_3x3) {
                winLineRegion = gameAtlas.findRegion("win_line");
                loadBoard3x3Atlas();
            } else {
                symbolRegion = gameAtlas.findRegion(config.palette.getDividerImage(null));
            }
        } catch (Exception e) {
            Gdx.app.error("xo", "resources", e);
        }

        Logger.logInfo("ResourcesManager loadGame atlas end");
    }

    /**
     * Fonts are reloaded before the background texture is replaced.
     */
    public void reloadBackground() {
        loadFonts();
        loadBackground();
    }

    /**
     * Returns early while the main menu atlas is held, so the region fields keep pointing into
     * that atlas.
     */
    public void loadMainMenuAtlas() {
        if (mainMenuAtlas != null) {
            return;
        }
        try {
            mainMenuAtlas = new TextureAtlas(Gdx.files.internal("images/main_menu.pack"), Gdx.files.internal("images/"), false);
            logoRegion = mainMenuAtlas.findRegion("logo");
            exitRegion = mainMenuAtlas.findRegion("ic_exit");
            mainSettingsRegion = mainMenuAtlas.findRegion("ic_settings");
            cancelRegion = mainMenuAtlas.findRegion("ic_cancel");
            // These fields and closeRegion below are shared with other loaders and now point into
            // the main menu atlas until another loader reassigns them.
            classicSwitchOffRegion = mainMenuAtlas.findRegion("classic_switch_off");
            classicSwitchOnRegion = mainMenuAtlas.findRegion("classic_switch_on");
            starLoveRegion = mainMenuAtlas.findRegion("star_love");
            xoShareRegion = mainMenuAtlas.findRegion("ic_xo_share");
            gdprRegion = mainMenuAtlas.findRegion("ic_gdpr");
            closeRegion = mainMenuAtlas.findRegion("ic_close");
            noAdsRegion = mainMenuAtlas.findRegion("ic_no_ads");
            emailRegion = mainMenuAtlas.findRegion("ic_email");
            unlockRegion = mainMenuAtlas.findRegion("ic_unlock");
            cartRegion = mainMenuAtlas.findRegion("ic_cart");
        } catch (Exception e) {
            Gdx.app.error("xo", "resources", e);
        }
    }

    /**
     * Has no already-loaded guard, so each call builds a new atlas and refreshes the rank texture
     * for the current rank.
     */
    public void loadProfileAtlas() {
        // loadRankTexture disposes any texture it already holds before loading the one for the
        // current rank.
        loadRankTexture();
        try {
            profileAtlas = new TextureAtlas(Gdx.files.internal("images/profile.pack"), Gdx.files.internal("images/"), false);
            maleRegion = profileAtlas.findRegion("gender_male");
            femaleRegion = profileAtlas.findRegion("gender_female");
            navigateBackRegion = profileAtlas.findRegion("ic_navigate_back");
            classicShareRegion = profileAtlas.findRegion("classic_ic_share");
            profileSettingsRegion = profileAtlas.findRegion("ic_settings");
            arrowRegion = profileAtlas.findRegion("arrow");
            statsRegion = profileAtlas.findRegion("stats");
            // Replaces rankRegions with tiles from the profile atlas, overwriting the ones
            // loadGameAtlas produced.
            loadRankRegions(profileAtlas);
        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }
    }

    /**
     * Loads the online auth atlas together with a standalone close texture; a repeat call returns
     * early while the atlas is held.
     */
    public void loadBravoNoAtlas() {
        if (bravoNoAtlas != null) {
            return;
        }
        try {
            bravoNoAtlas = new TextureAtlas(Gdx.files.internal("images/online_auth.pack"), Gdx.files.internal("images/"), false);
            onlineLogoRegion = bravoNoAtlas.findRegion("logo_online");
            onlineOkRegion = bravoNoAtlas.findRegion("ic_ok");
            // The close button is a separate PNG rather than an atlas region, so
            // disposeBravoNoAtlas releases it on its own.
            onlineCloseTexture = new Texture(Gdx.files.internal("images/ic_close.png"));
        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }
    }

    /**
     * Has no already-loaded guard; each call builds a fresh atlas and reassigns the four regions.
     */
    public void loadMultiplayerAtlas() {
        try {
            multiplayerAtlas = new TextureAtlas(Gdx.files.internal("images/xo_multiplayer.pack"), Gdx.files.internal("images/"), false);
            multiplayerArrowRegion = multiplayerAtlas.findRegion("arrow");
            multiplayerShareRegion = multiplayerAtlas.findRegion("classic_ic_share");
            multiplayerBackRegion = multiplayerAtlas.findRegion("ic_navigate_back");
            multiplayerSettingsRegion = multiplayerAtlas.findRegion("ic_settings");

        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }
    }

    /**
     * Loads the pre-game atlas once, then the colour-set atlas through loadXoSetsAtlas, which also
     * guards against a repeat load.
     */
    public void loadPreGameAtlas() {
        if (preGameAtlas != null) {
            return;
        }
        try {
            preGameAtlas = new TextureAtlas(Gdx.files.internal("images/pre_game.pack"), Gdx.files.internal("images/"), false);
            preArrowRegion = preGameAtlas.findRegion("arrow");
            lockRegion = preGameAtlas.findRegion("lock");
            playRegion = preGameAtlas.findRegion("ic_play");
            closeRegion = preGameAtlas.findRegion("ic_close");
            unlockPreRegion = preGameAtlas.findRegion("ic_unlock");
            payCardRegion = preGameAtlas.findRegion("ic_pay_card_small");
            // The side selection border image is one sheet; split turns it into the tile grid kept
            // in sideSelectRegions.
            TextureRegion sideSelectRegion = preGameAtlas.findRegion("side_select_border");
            sideSelectRegions = sideSelectRegion.split(120, 120);
            // The XO set regions are needed by the pre-game screen, so they are loaded as part of
            // this atlas.
            loadXoSetsAtlas();
        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }
    }

    /**
     * Loads the consent atlas once; a repeat call while it is held returns early.
     */
    public void loadConsentAtlas() {
        if (consentAtlas != null) {
            return;
        }
        try {
            // The other atlases name images/ as their pages' folder; this one and the contacts
            // atlas resolve the pages next to the pack file.
            consentAtlas = new TextureAtlas(Gdx.files.internal("images/consent.pack"));
            consentArrowRegion = consentAtlas.findRegion("ic_arrow");
            consentGdprRegion = consentAtlas.findRegion("ic_gdpr");
            owlMeasureRegion = consentAtlas.findRegion("ic_owl_measure");
        } catch (Exception e) {
            Gdx.app.error("xo", "resources", e);
        }
    }


    /**
     * Picks the rank image for the rank AchievementManager currently holds and loads it as a
     * standalone texture without mipmaps. A null rank falls back to rank_spirit.png; for example,
     * MASTER loads images/rank_master.png.
     */
    public void loadRankTexture() {
        // Any earlier rank texture is released first, so each call leaves at most one rank texture
        // held.
        if (rankTexture != null) {
            disposeRankTexture();
        }
        String rankTextureName = null;
        if (AchievementManager.getInstance().rank != null) {
            switch (AchievementManager.getInstance().rank) {
                case SPIRIT:
                    rankTextureName = "rank_spirit.png";
                    break;
                case STUDENT:
                    rankTextureName = "rank_student.png";
                    break;
                case CONQUEROR:
                    rankTextureName = "rank_conqueror.png";
                    break;
                case STRATEGIAN:
                    rankTextureName = "rank_strategian.png";
                    break;
                case MASTER:
                    rankTextureName = "rank_master.png";
                    break;
                case GRAND_MASTER:
                    rankTextureName = "rank_grand_master.png";
                    break;
            }
        } else {
            rankTextureName = "rank_spirit.png";
        }
        try {
            // Passing a null format lets the texture keep the file's own pixel format; false turns
            // off mipmaps.
            rankTexture = new Texture(Gdx.files.internal("images/" + rankTextureName), (Pixmap.Format) null, false);

        } catch (Exception e) {
            Gdx.app.error("xo", "", e);
        }

    }


    /**
     * Rebuilds the rating atlas on each call and fills the five idle star regions in order.
     */
    public void loadRatingAtlas() {
        try {
            ratingAtlas = new TextureAtlas(Gdx.files.internal("images/dialog_rating.pack"), Gdx.files.internal("images/"), false);
            starLoveRatingRegion = ratingAtlas.findRegion("star_love");
            starPressedRegion = ratingAtlas.findRegion("star_pressed");
            halfStarRegion = ratingAtlas.findRegion("half_star");
            ratingStars = new TextureRegion[5];
            for (int i = 0; i < 5; i++) {
                ratingStars[i] = ratingAtlas.findRegion("star_idle_" + (i + 1));
            }
        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }
    }

    /**
     * Loads the recommendation image and its own close texture as two separate textures; there is
     * no already-loaded guard.
     */
    public void loadRecommendTexture() {
        try {
            recommendTexture = new Texture(Gdx.files.internal("images/recommend.jpg"), (Pixmap.Format) null, false);
            recommendCloseTexture = new Texture(Gdx.files.internal("images/ic_close.png"));
        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }
    }

    /**
     * Loads the shop atlas once, together with a standalone close texture that disposeShopAtlas
     * releases alongside it.
     */
    public void loadShopAtlas() {
        if (shopAtlas != null) {
            return;
        }
        try {
            shopAtlas = new TextureAtlas(Gdx.files.internal("images/xo_shop_dialog.pack"), Gdx.files.internal("images/"), false);
            shopBoardRegion = shopAtlas.findRegion("ic_board");
            shopOkRegion = shopAtlas.findRegion("ic_ok");
            buyFullRegion = shopAtlas.findRegion("ic_buy_full_version");
            promptPrefsRegion = shopAtlas.findRegion("ic_prefs_in_game_no_ads");
            xoSetRegion = shopAtlas.findRegion("ic_xo_set");
            shopEmailRegion = shopAtlas.findRegion("ic_email");
            hintAndUndoRegion = shopAtlas.findRegion("ic_hint_and_undo");
            shopCloseTexture = new Texture(Gdx.files.internal("images/ic_close.png"));
        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }
    }

    /**
     * Loads the colour-set atlas once and attaches the cross and nought regions to every XoSet
     * that Settings provides. Region names come from each set's cross and nought values through
     * toString.
     */
    public void loadXoSetsAtlas() {
        if (xoSetAtlas != null) {
            return;
        }

        Logger.logInfo("ResourcesManager loadXoSets atlas start");

        try {

            xoSetAtlas = new TextureAtlas(Gdx.files.internal("images/xo_set.pack"), Gdx.files.internal("images/"), false);

            // Works on the list from Settings, so regions are attached to the same XoSet objects
            // other code reads from Settings.
            java.util.List<XoSet> sets = Settings.getInstance().getColorSets();

            for (XoSet set : sets) {
                set.crossRegion = xoSetAtlas.findRegion(set.cross.toString());
                set.noughtRegion = xoSetAtlas.findRegion(set.nought.toString());
            }

            // Re-points the selection at the list entry with the same index, so the selected set
            // is the instance that now carries regions. For example, a stored selection with index
            // 2 becomes sets.get(2). An index outside the list throws and is logged by the catch
            // below.
            Settings.getInstance().setSelectedColorSet(sets.get(Settings.getInstance().getSelectedColorSet().index));

        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }

        Logger.logInfo("ResourcesManager loadXoSets end");
    }

    /**
     * Fills and shows the shared error dialog. It does nothing until initErrorDialogs has built
     * it. A non-fatal error shows white text and OK closes the dialog; a fatal one shows red text
     * and OK exits the application.
     */
    public void showErrorDialog(Stage stage, String message, boolean fatal) {
        Gdx.app.debug("xo", "StartGame show error dialog");
        if (errorDialog == null) {
            return;
        }
        // Removes the handler from the previous call, so each call leaves one OK handler on the
        // button.
        errorOkButton.clearListeners();
        if (!fatal) {
            errorLabel.setColor(Color.WHITE);
            errorOkButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    errorDialog.cancel();
                    errorDialog.hide();
                    errorDialog.remove();
                    return true;
                }
            });
        } else {
            errorLabel.setColor(Color.RED);
            errorOkButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Gdx.app.exit();
                    return true;
                }
            });

        }
        // Bidi text is expected to be split into lines already (as showNoNetworkError does), so
        // wrapping is turned off and the text is right-aligned.
        if (LanguageManager.isBidiLanguage()) {
            errorLabel.setWrap(false);
            errorLabel.setAlignment(Align.right);
        } else {
            errorLabel.setAlignment(Align.left);
            errorLabel.setWrap(true);
        }
        errorLabel.setText(message);
        // Invalidating the label and the dialog makes the new text and wrap setting take part in
        // the next layout pass before show.
        errorLabel.invalidate();
        errorDialog.invalidate();
        errorDialog.show(stage);
    }

    /**
     * Combines the auth and no-network texts into one message. For bidi languages it splits the
     * message into lines of 30 because the error label does not wrap then. The message is shown as
     * a non-fatal error on the current scene's stage.
     */
    public void showNoNetworkError() {
        String message = LanguageManager.isBidiLanguage() ?
                LanguageManager.splitLines(LanguageManager.combineText(LanguageManager.getText("error_auth"), " ", LanguageManager.getText("error_no_network")), 30, false)
                : LanguageManager.combineText(LanguageManager.getText("error_auth"), " ", LanguageManager.getText("error_no_network"));

        ResourcesManager.getInstance().showErrorDialog(ScreenManager.getInstance().getSceneActor(),
                message, false
        );
    }

    /**
     * Reuses the single old-app dialog. Listeners are cleared first, so each call leaves exactly
     * one handler per button. The dialog itself is never hidden here, so the callback owns
     * closing it.
     */
    public void showQuestionDialog(Stage stage, final boolean updateOrException, String message, final CallbackResult<Boolean> callback) {

        Gdx.app.debug("xo", "StartGame show Dialog Question");

        if (oldAppDialog == null) {
            return;
        }
        if (LanguageManager.isBidiLanguage()) {
            oldAppLabel.setWrap(false);
            oldAppLabel.setAlignment(Align.topRight);
        } else {
            oldAppLabel.setWrap(true);
            oldAppLabel.setAlignment(Align.topLeft);
        }
        oldAppLabel.setText(message);
        // A true flag labels the buttons Yes and No; otherwise they read OK and Cancel. Either way
        // the callback receives true from the first button and false from the second.
        if (updateOrException) {
            oldAppYesButton.setText("  " + LanguageManager.getText("yes") + "  ");
            oldAppNoButton.setText("  " + LanguageManager.getText("no") + "  ");
        } else {
            oldAppYesButton.setText("  " + LanguageManager.getText("ok") + "  ");
            oldAppNoButton.setText("  " + LanguageManager.getText("cancel") + "  ");
        }
        oldAppYesButton.clearListeners();
        oldAppNoButton.clearListeners();
        oldAppYesButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                callback.onResult(true);

                return true;
            }
        });

        oldAppNoButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                callback.onResult(false);
                return true;
            }
        });
        // show adds the dialog to the given stage. Calling it again while the dialog is up only
        // replaces its text and handlers.
        oldAppDialog.show(stage);
    }


    /**
     * Shows the shared toast on the given stage for duration seconds, then fades it out and
     * detaches it. initErrorDialogs must have created the toast button first; any exception,
     * including one from a missing button, is logged and the toast is skipped.
     */
    public void showToast(Stage stage, String message, float duration) {
        try {
            if (LanguageManager.isBidiLanguage()) {
                toastButton.getLabel().setWrap(false);
            } else {
                toastButton.getLabel().setWrap(true);
            }
            final ResourcesManager self = this;
            // Scales to full size over 0.2 s, waits duration seconds, fades over 0.1 s, then runs
            // hideToast. For example, a duration of 2 removes the toast about 2.3 s after it
            // appears.
            SequenceAction appearllyHideActionPair = new SequenceAction(scaleTo(1, 1, 0.2f, fade), delay(duration), fadeOut(0.1f), run(() -> self.hideToast()));
            // The previous toast's fadeOut left alpha at 0, so it is reset here or the new toast
            // would stay invisible.
            toastButton.getColor().a = 1;

            toastButton.setText(message);
            // Long text gets 50 more than the toast's first height.
            toastButton.setHeight(LanguageManager.isLongText(message, null) ? toastHeight + 50f : toastHeight);
            // Adding the button to the stage also moves it off any stage it was on before, so one
            // button can serve toasts on different screens.
            stage.addActor(toastButton);
            toastButton.setVisible(true);
            toastButton.addAction(appearllyHideActionPair);

        } catch (Exception e) {
            Gdx.app.error("xo", "", e);
        }
    }

    /**
     * Releases the contacts atlas if loadContactsAtlas created one.
     */
    public void disposeContactsAtlas() {
        if (contactsAtlas != null) {
            contactsAtlas.dispose();
        }
    }

    /**
     * Releases the game atlas, the colour-set atlas and the board atlas, then clears
     * loadedAtlasName so the next 3x3 load builds its board atlas again.
     */
    public void disposeGameAtlases() {

        try {
            // Both atlases are assumed to be loaded. If either is null, the NullPointerException
            // is caught below and the steps after it on this path do not run.
            gameAtlas.dispose();
            xoSetAtlas.dispose();
            gameAtlas = null;
            xoSetAtlas = null;

            if (boardAtlas != null) {
                boardAtlas.dispose();
            }
            boardAtlas = null;
            winLineRegion = null;
            symbolRegion = null;
            loadedAtlasName = null;
        } catch (NullPointerException e) {
            Gdx.app.error("xo", "", e);
        }
    }

    /**
     * Loads the board atlas and region named by the current palette.
     */
    private void loadBoard3x3Atlas() {
        String atlasName = config.palette.getBoardImage();
        // loads only when the requested atlas differs from the last one, replacing any held atlas
        if (loadedAtlasName != null && loadedAtlasName.equals(atlasName)) {
            return;
        }
        if (boardAtlas != null) {
            boardAtlas.dispose();
            boardAtlas = null;
            boardRegion = null;
        }

        Logger.logInfo("ResourcesManager loadBoard3x3 atlas start");

        try {
            loadedAtlasName = atlasName;
            // The board atlas file and the region inside it share the palette's board image name.
            boardAtlas = new TextureAtlas(Gdx.files.internal("images/" + atlasName + ".pack"), Gdx.files.internal("images/"), false);
            boardRegion = boardAtlas.findRegion(atlasName);
        } catch (Exception e) {
            Gdx.app.error("xo", "", e);
        }

        Logger.logInfo("ResourcesManager loadBoard3x3 atlas end");
    }

    /**
     * Swaps in fonts for a new language and then pushes the new font into every skin style and
     * prebuilt widget that held the old one. Styles keep direct font references, so each one has
     * to be updated by hand or widgets would keep drawing with the disposed font. The error and
     * question dialogs and the toast must already exist, so initErrorDialogs has to have run
     * first.
     */
    public void reloadFontsOnLangChange() {
        // disposing old fonts
        disposeFonts();
        loadFonts();

        Gdx.app.debug("xo", "ResourcesManager loadFontsOnLangChange bmpFontMain = " + mainFont);

        // Adding under an existing name and type replaces the entry, so "default-font" now
        // resolves to the new font.
        skin.add("default-font", mainFont);

        // skin.get without a name looks up the "default" style of that type; the dialog window
        // style is looked up by name on the next line.
        skin.get(Window.WindowStyle.class).titleFont = mainFont;
        skin.get("dialog", Window.WindowStyle.class).titleFont = mainFont;
        skin.get(Label.LabelStyle.class).font = mainFont;
        skin.get(TextField.TextFieldStyle.class).font = mainFont;
        skin.get(TextButtonStyle.class).font = mainFont;
        skin.get(SelectBox.SelectBoxStyle.class).font = mainFont;
        skin.get(List.ListStyle.class).font = mainFont;

        // updating dialog fonts
        errorDialog.setSkin(skin);
        errorDialog.setStyle(skin.get(Window.WindowStyle.class));
        errorDialog.getStyle().titleFont = mainFont;
        errorLabel.setStyle(skin.get(Label.LabelStyle.class));
        errorLabel.getStyle().font = mainFont;
        errorLabel.setFontScale(TypeScaleTable.sheetScale);
        errorOkButton.setStyle(skin.get(TextButtonStyle.class));
        errorOkButton.getStyle().font = mainFont;
        errorOkButton.getLabel().setFontScale(TypeScaleTable.cornerScale);

        oldAppDialog.setSkin(skin);
        oldAppDialog.setStyle(skin.get(Window.WindowStyle.class));
        oldAppDialog.getStyle().titleFont = mainFont;
        oldAppLabel.setStyle(skin.get(Label.LabelStyle.class));
        oldAppLabel.getStyle().font = mainFont;
        oldAppLabel.setFontScale(TypeScaleTable.sheetScale);
        oldAppYesButton.setStyle(skin.get(TextButtonStyle.class));
        oldAppYesButton.getStyle().font = mainFont;
        oldAppYesButton.getLabel().setFontScale(TypeScaleTable.cornerScale);
        oldAppNoButton.setStyle(skin.get(TextButtonStyle.class));
        oldAppNoButton.getStyle().font = mainFont;
        oldAppNoButton.getLabel().setFontScale(TypeScaleTable.cornerScale);

        // updating toast font
        toastButtonStyle.font = mainFont;
        toastButton.setStyle(toastButtonStyle);
        toastButton.getLabel().setFontScale(TypeScaleTable.outlineScale);

    }

    /**
     * Releases the main menu atlas and clears it so loadMainMenuAtlas will build it again.
     */
    public void disposeMainMenuAtlas() {
        if (mainMenuAtlas != null) {
            mainMenuAtlas.dispose();
            mainMenuAtlas = null;
        }
    }


    /**
     * The rank texture is released along with the profile atlas, because loadProfileAtlas loads
     * it.
     */
    public void disposeProfileAtlas() {
        disposeRankTexture();
        if (profileAtlas != null) {
            profileAtlas.dispose();
            profileAtlas = null;
        }
    }


    /**
     * Shutdown path: releases the background and both fonts, then the asset manager. If a
     * GdxRuntimeException interrupts those steps, it is logged and the asset manager is still
     * disposed.
     */
    public void disposeAll() {
        Logger.INSTANCE.logLazy(() -> "Resources: unloadOnExit");
        try {
            if (backgroundTexture != null) {
                backgroundTexture.dispose();
            }

            // Removing mainFont from the skin first means the skin held by the asset manager no
            // longer lists the font, since disposeFonts releases it separately just below.
            if (skin != null) {
                skin.remove("default-font", BitmapFont.class);
            }

            disposeFonts();
            assetManager.dispose();
        } catch (GdxRuntimeException e) {
            Logger.logException(e);
            assetManager.dispose();
        }

    }


    /**
     * The close texture is released only when the auth atlas was loaded, matching how
     * loadBravoNoAtlas creates them together.
     */
    public void disposeBravoNoAtlas() {
        if (bravoNoAtlas != null) {
            bravoNoAtlas.dispose();
            bravoNoAtlas = null;
            if (onlineCloseTexture != null) {
                onlineCloseTexture.dispose();
                onlineCloseTexture = null;
            }
        }
    }

    public void disposeMultiplayerAtlas() {
        if (multiplayerAtlas != null) {
            multiplayerAtlas.dispose();
            multiplayerAtlas = null;
        }
    }

    /**
     * Releases the pre-game atlas and clears it so loadPreGameAtlas will build it again;
     * xoSetAtlas is left untouched.
     */
    public void disposePreGameAtlas() {
        if (preGameAtlas != null) {
            preGameAtlas.dispose();
            preGameAtlas = null;
        }
    }

    public void disposeConsentAtlas() {
        if (consentAtlas != null) {
            consentAtlas.dispose();
            consentAtlas = null;
        }
    }


    /**
     * Releases the rank texture and clears it; safe to call when none is held because of the null
     * check.
     */
    public void disposeRankTexture() {
        if (rankTexture != null) {
            rankTexture.dispose();
            rankTexture = null;
        }
    }


    public void disposeRatingAtlas() {
        if (ratingAtlas != null) {
            ratingAtlas.dispose();
            ratingAtlas = null;
        }
    }

    /**
     * The close texture is released only when the recommendation texture is present, since
     * loadRecommendTexture creates them together.
     */
    public void disposeRecommendTexture() {
        if (recommendTexture != null) {
            recommendTexture.dispose();
            recommendCloseTexture.dispose();
        }
    }

    /**
     * The shop close texture is released together with the shop atlas, as loadShopAtlas creates
     * both.
     */
    public void disposeShopAtlas() {
        if (shopAtlas != null) {
            shopAtlas.dispose();
            shopAtlas = null;
            shopCloseTexture.dispose();
        }
    }

    /**
     * Builds a new skin on each call, with a 60 percent black stage dimmer, a dark window
     * background and mainFont for the default window and label styles. Nothing keeps a reference
     * to the returned skin, so the caller owns it.
     */
    public Skin createBaseSkin() {

        Skin skin = new Skin();
        skin.add("default", mainFont);

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 0.6f);
        pixmap.drawPixel(0, 0);
        TextureRegion tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable stageBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();

        // creating window background
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#1A232E"));
        pixmap.drawPixel(0, 0);
        tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable windowBackground = new TextureRegionDrawable(tmp);

        pixmap.dispose();

        // creating window style
        WindowStyle windowStyle = new WindowStyle();
        windowStyle.background = windowBackground;
        windowStyle.stageBackground = stageBackground;
        windowStyle.titleFont = mainFont;
        windowStyle.titleFontColor = Color.WHITE;

        skin.add("default", windowStyle);

        // creating label style
        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = mainFont;
        skin.add("default", labelStyle);

        return skin;
    }

    /**
     * Builds the same default window and label styles as createBaseSkin, again as a new skin owned
     * by the caller.
     */
    public Skin createAltBaseSkin() {
        Skin skin = new Skin();
        skin.add("default", mainFont);

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 0.6f);
        pixmap.drawPixel(0, 0);
        TextureRegion tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable stageBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();

        // creating window background
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#1A232E"));
        pixmap.drawPixel(0, 0);
        tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable windowBackground = new TextureRegionDrawable(tmp);

        pixmap.dispose();

        // creating window style
        WindowStyle windowStyle = new WindowStyle();
        windowStyle.background = windowBackground;
        windowStyle.stageBackground = stageBackground;
        windowStyle.titleFont = mainFont;
        windowStyle.titleFontColor = Color.WHITE;

        skin.add("default", windowStyle);

        // creating label style
        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = mainFont;
        skin.add("default", labelStyle);

        return skin;
    }

    /**
     * Like createBaseSkin but uses the theme's default font, with an 80 percent black window over
     * the 60 percent stage dimmer.
     */
    public Skin createThemedSkin() {

        Skin skin = new Skin();
        skin.add("default", config.getDefaultFont());

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 0.6f);
        pixmap.drawPixel(0, 0);
        TextureRegion tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable stageBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();

        // creating window background
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 0.8f);
        pixmap.drawPixel(0, 0);
        tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable windowBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();

        // creating window style
        WindowStyle windowStyle = new WindowStyle();
        windowStyle.background = windowBackground;
        windowStyle.stageBackground = stageBackground;
        windowStyle.titleFont = config.getDefaultFont();
        windowStyle.titleFontColor = Color.WHITE;

        skin.add("default", windowStyle);

        // creating label style
        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = config.getDefaultFont();
        skin.add("default", labelStyle);

        return skin;
    }

    /**
     * Themed variant in which both the stage dimmer and the window background are fully opaque
     * black.
     */
    public Skin createBlackThemedSkin() {
        Skin skin = new Skin();
        skin.add("default", config.getDefaultFont());
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.drawPixel(0, 0);
        TextureRegion tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable stageBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();
        // creating window background
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.drawPixel(0, 0);
        tmp = new TextureRegion(new Texture(pixmap));
        TextureRegionDrawable windowBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();

        // creating window style
        WindowStyle windowStyle = new WindowStyle();
        windowStyle.background = windowBackground;
        windowStyle.stageBackground = stageBackground;
        windowStyle.titleFont = config.getDefaultFont();
        windowStyle.titleFontColor = Color.WHITE;

        skin.add("default", windowStyle);

        // creating label style
        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = config.getDefaultFont();
        skin.add("default", labelStyle);

        return skin;
    }


    /**
     * Builds and shows a one-off dialog announcing the player's current rank, with the next rank
     * and its hint when the player is not yet grand master. Continue plays a click, invokes the
     * callback with null and closes the dialog. Showing the dialog plays the level-up sound and
     * clears the achievement-unlocked flag straight away.
     */
    public void showCongratsDialog(final CallbackResult<Void> callback) {
        Skin baseSkin = createBaseSkin();
        // Reloads the rank texture first so the icon below matches the rank being announced.
        ResourcesManager.getInstance().loadRankTexture();

        // A null rank is shown as STUDENT here, while loadRankTexture falls back to the spirit
        // image for the icon.
        AchievementManager.Rank currentRank = null;
        if (AchievementManager.getInstance().rank != null) {
            currentRank = AchievementManager.getInstance().rank;
        } else {
            currentRank = AchievementManager.Rank.STUDENT;
        }

        final Dialog dialog = new Dialog("", baseSkin, "default");
        dialog.setWidth(BoardLayout.getInstance().dialogWidth);
        dialog.setHeight(BoardLayout.getInstance().dialogWidthSmall);

        dialog.getBackground().setMinWidth(BoardLayout.getInstance().dialogWidth);
        dialog.getBackground().setMinHeight(BoardLayout.getInstance().dialogWidthSmall);

        dialog.getContentTable().align(Align.top);

        final Label congratsLabel = new Label(LanguageManager.getText("congrats"), baseSkin);
        congratsLabel.setFontScale(TypeScaleTable.spaceScale);
        congratsLabel.setColor(Color.valueOf("#eaff00"));
        congratsLabel.setAlignment(Align.center);
        dialog.getContentTable().add(congratsLabel).padTop(30).padBottom(BoardLayout.dialogLabelGap).center().row();

        Image rankIcon = new Image(ResourcesManager.getInstance().rankTexture);
        rankIcon.setSize(BoardLayout.getInstance().getHeaderTileSize(), BoardLayout.getInstance().getFixedLayoutA());
        dialog.getContentTable().add(rankIcon).center().width(rankIcon.getWidth()).height(rankIcon.getHeight()).row();

        // Bidi labels do not wrap, so their text is split into lines of 24 characters in advance.
        String rankTitle = LanguageManager.isBidiLanguage() ?
                LanguageManager.splitLines(LanguageManager.combineText(LanguageManager.getText("you_got_rank"), " ", currentRank.getTitle(), "!"), 24, false)
                : LanguageManager.combineText(LanguageManager.getText("you_got_rank"), " ", currentRank.getTitle(), "!");
        Label rankTitleLabel = new Label(rankTitle, baseSkin);
        rankTitleLabel.setFontScale(TypeScaleTable.captionSpacing);
        rankTitleLabel.setAlignment(Align.center);
        rankTitleLabel.setWrap(LanguageManager.isBidiLanguage() ? false : true);

        dialog.getContentTable().add(rankTitleLabel).padTop(BoardLayout.dialogTitleGap).center().width(BoardLayout.getInstance().dialogWidth).row();

        if (!currentRank.isGrandMaster()) {
            // Line length for bidi text depends on the language: 30 for Arabic, 26 for Persian, 24
            // for the rest.
            String nextRankSubTitle = LanguageManager.isBidiLanguage() ?
                    LanguageManager.splitLines(LanguageManager.combineText(LanguageManager.getText("next_rank"), " - ", currentRank.next().getTitle(), "."),
                            LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR ? 30 : LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA ? 26 : 24,
                            false)
                    : LanguageManager.combineText(LanguageManager.getText("next_rank"), " - ", currentRank.next().getTitle(), ".");

            Label rankSubTitleLabel = new Label(nextRankSubTitle, baseSkin);
            rankSubTitleLabel.setWrap(LanguageManager.isBidiLanguage() ? false : true);
            rankSubTitleLabel.setFontScale(TypeScaleTable.captionLeading);
            rankSubTitleLabel.setColor(Color.valueOf("#D2D2D2"));
            rankSubTitleLabel.setAlignment(LanguageManager.isBidiLanguage() ? Align.topRight : Align.topLeft);

            // The hint uses different lengths: 26 for Arabic, 28 for Persian, 24 otherwise.
            String nextRankSubTitleHint = LanguageManager.isBidiLanguage() ?
                    LanguageManager.splitLines(currentRank.getNextRankHint(),
                            LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR ? 26 : LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA ? 28 : 24,
                            false)
                    : currentRank.getNextRankHint();

            Label rankSubTitleHintLabel = new Label(nextRankSubTitleHint, baseSkin);
            rankSubTitleHintLabel.setWrap(LanguageManager.isBidiLanguage() ? false : true);
            rankSubTitleHintLabel.setFontScale(TypeScaleTable.captionLeading);
            rankSubTitleHintLabel.setColor(Color.valueOf("#D2D2D2"));
            rankSubTitleHintLabel.setAlignment(LanguageManager.isBidiLanguage() ? Align.topRight : Align.topLeft);

            // Sub-labels are 20 narrower than the dialog and padded 10 on each side, so they fit
            // the dialog width.
            dialog.getContentTable().setWidth(BoardLayout.getInstance().dialogWidth - 20);
            dialog.getContentTable().align(Align.center);

            dialog.getContentTable().add(rankSubTitleLabel).center().padTop(BoardLayout.dialogSubtitleGap).width(BoardLayout.getInstance().dialogWidth - 20).padRight(10).padLeft(10).row();
            dialog.getContentTable().add(rankSubTitleHintLabel).center().width(BoardLayout.getInstance().dialogWidth - 20).padRight(10).padLeft(10).row();
        }

        // buttons
        dialog.getButtonTable().setWidth(BoardLayout.getInstance().dialogWidth);
        dialog.getButtonTable().padTop(20);

        final Label continueLabel = new Label(LanguageManager.getText("continue"), baseSkin);
        continueLabel.setOrigin(Align.center);
        continueLabel.setAlignment(Align.center);
        continueLabel.setFontScale(TypeScaleTable.toolbarScale);
        continueLabel.setColor(Color.valueOf("#15b00a"));
        // The tap gives a short 0.9 scale pulse, then reports the result and closes the dialog.
        continueLabel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                continueLabel.addAction(sequence(scaleTo(0.9f, 0.9f, 0.05f, fade), scaleTo(1f, 1f, 0.05f, fade)));
                SoundPlayer.getInstance().playClick();
                callback.onResult(null);
                dialog.cancel();
                dialog.hide();
                dialog.remove();
                return true;
            }
        });
        // One-pixel texture stretched behind the button row as its dark background.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#121212"));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());
        Texture bmpTex = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        TextureRegion tmp = new TextureRegion(bmpTex);
        TextureRegionDrawable buttonBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();
        dialog.getButtonTable().setBackground(buttonBackground);
        dialog.getButtonTable().padBottom(20);
        dialog.getButtonTable().add(continueLabel).center().width(BoardLayout.getInstance().dialogWidth);
        dialog.show(ScreenManager.getInstance().getSceneActor());
        SoundPlayer.getInstance().playLevelUp();

        AchievementManager.getInstance().setAchievementUnlocked(false);
    }

    /**
     * Shows a new join-request dialog for the named player with a 30-second countdown. Accept or
     * Decline answers through the multiplayer API. When the countdown runs out, the request is
     * declined and, on the game screen, the game scene is resumed.
     */
    public void showWaitingForJoinDialog(String displayName) {
        Skin baseSkin = createBaseSkin();
        // Stored in the field so the timer task and the button listeners, which run later, close
        // this dialog.
        questionDialog = new Dialog("", baseSkin, "default");
        questionDialog.setWidth(BoardLayout.getInstance().dialogWidth);
        questionDialog.getBackground().setMinWidth(BoardLayout.getInstance().dialogWidth);

        questionDialog.getContentTable().align(Align.top);

        LabelStyle bmpFontStyle = new LabelStyle();
        bmpFontStyle.font = mainFont;
        bmpFontStyle.fontColor = Color.WHITE;

        // For bidi languages the player name and notice are split into lines of 24 characters,
        // because the label does not wrap.
        String textMsg = LanguageManager.isBidiLanguage() ?
                LanguageManager.splitLines(LanguageManager.combineText(displayName, " ", LanguageManager.getText("user_join_notification")), 24, false)
                : LanguageManager.combineText(displayName, " ", LanguageManager.getText("user_join_notification"));
        Label label = new Label(textMsg, bmpFontStyle);
        label.setWrap(LanguageManager.isBidiLanguage() ? false : true);
        label.setFontScale(TypeScaleTable.sectionScale);
        label.setAlignment(LanguageManager.isBidiLanguage() ? Align.topRight : Align.topLeft);

        questionDialog.getContentTable().add(label).width(BoardLayout.getInstance().dialogWidth).center().padTop(30).padLeft(6).padRight(6).padBottom(20).expandX().colspan(2).row();
        Label waitLabel = new Label(LanguageManager.getText("waiting"), baseSkin);
        waitLabel.setColor(Color.valueOf("#E8E8E8"));
        waitLabel.setFontScale(TypeScaleTable.rowScale);
        // Starts at "30" so the text matches the counter before the first timer tick.
        countdownLabel = new Label("30", baseSkin);
        countdownLabel.setFontScale(TypeScaleTable.rowScale);
        countdownLabel.setOrigin(Align.center);

        // Bidi layouts put the number before the waiting text so the row reads in the right order.
        if (LanguageManager.isBidiLanguage()) {
            questionDialog.getContentTable().add(countdownLabel).right().padBottom(30);
            questionDialog.getContentTable().add(waitLabel).left().padBottom(30).row();
        } else {
            questionDialog.getContentTable().add(waitLabel).right().padBottom(30);
            questionDialog.getContentTable().add(countdownLabel).left().padBottom(30).row();
        }

        final Label accept = new Label(LanguageManager.getText("accept"), baseSkin);
        accept.setOrigin(Align.center);
        accept.setAlignment(Align.center);
        accept.setFontScale(TypeScaleTable.cornerScale);
        accept.setColor(Color.valueOf("#15b00a"));
        accept.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                accept.addAction(sequence(scaleTo(0.9f, 0.9f, 0.05f, fade), scaleTo(1f, 1f, 0.05f, fade)));
                SoundPlayer.getInstance().playClick();
                ServiceManager.getInstance().multiPlayerApi.acceptJoinRequest();
                // Timer.instance() is the global timer, so clear cancels every task scheduled on
                // it, the countdown included.
                Timer.instance().clear();
                questionDialog.cancel();
                questionDialog.hide();
                questionDialog.remove();
                return true;
            }
        });

        final Label decline = new Label(LanguageManager.getText("decline"), baseSkin);
        decline.setOrigin(Align.center);
        decline.setAlignment(Align.center);
        decline.setFontScale(TypeScaleTable.cornerScale);
        decline.setColor(Color.valueOf("#ea2c00"));
        decline.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                decline.addAction(sequence(scaleTo(0.9f, 0.9f, 0.05f, fade), scaleTo(1f, 1f, 0.05f, fade)));

                SoundPlayer.getInstance().playClick();
                // The game scene is resumed only when the game screen is showing; accepting does
                // not resume it here.
                if (ScreenManager.getInstance().getSceneType() == ScreenManager.SceneId.GAME) {
                    ScreenManager.getInstance().getGameScene().resume();
                }

                ServiceManager.getInstance().multiPlayerApi.declineJoinRequest();
                Timer.instance().clear();
                questionDialog.cancel();
                questionDialog.hide();
                questionDialog.remove();
                return true;
            }

        });

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("#121212"));
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        pixmap.fill();
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());
        Texture bmpTex = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        TextureRegion tmp = new TextureRegion(bmpTex);
        TextureRegionDrawable buttonBackground = new TextureRegionDrawable(tmp);
        pixmap.dispose();
        questionDialog.getButtonTable().setBackground(buttonBackground);
        questionDialog.getButtonTable().padBottom(6);
        // Bidi layouts swap the buttons so Decline sits on the left.
        if (LanguageManager.isBidiLanguage()) {
            questionDialog.getButtonTable().add(decline).left().pad(6).width(BoardLayout.getInstance().dialogWidth / 2);
            questionDialog.getButtonTable().add(accept).right().pad(6).width(BoardLayout.getInstance().dialogWidth / 2);
        } else {
            questionDialog.getButtonTable().add(accept).left().pad(6).width(BoardLayout.getInstance().dialogWidth / 2);
            questionDialog.getButtonTable().add(decline).right().pad(6).width(BoardLayout.getInstance().dialogWidth / 2);
        }
        countdownSeconds = 30;
        // The first tick runs 1 s after scheduling and then every second. Each tick shows the
        // current count and decrements it, so the labels go 30, 29 and down to 1; the tick after 1
        // shows 0 and declines, about 31 s after the dialog opens.
        Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (countdownSeconds == 0) {
                    countdownLabel.setText("0");
                    Timer.instance().clear();
                    if (ScreenManager.getInstance().getSceneType() == ScreenManager.SceneId.GAME) {
                        ScreenManager.getInstance().getGameScene().resume();
                    }
                    ServiceManager.getInstance().multiPlayerApi.declineJoinRequest();
                    questionDialog.cancel();
                    questionDialog.hide();
                    questionDialog.remove();
                } else {
                    // The number turns red when 10 seconds remain and stays red for the rest of
                    // the countdown.
                    if (countdownSeconds == 10) {
                        countdownLabel.setColor(Color.valueOf("#ea2c00"));
                    }
                    countdownLabel.setText(countdownSeconds--);
                }
            }
        }, 1, 1);
        questionDialog.show(ScreenManager.getInstance().getSceneActor());
    }

    /**
     * Loads the skin, then builds the reusable error dialog, the old-app question dialog and the
     * toast button. It must run before showErrorDialog, showQuestionDialog, showToast or
     * reloadFontsOnLangChange, which all use these widgets. Each call builds new widgets and
     * replaces the previous ones.
     */
    public void initErrorDialogs() {
        loadSkin();
        // Uses the skin's "dialog" window style, which both the JSON skin and createFallbackSkin
        // are expected to provide.
        errorDialog = new Dialog("", getInstance().skin, "dialog");
        errorDialog.setWidth(BoardLayout.referenceWidth);

        String errorMessage = LanguageManager.isBidiLanguage() ?
                LanguageManager.splitLines(LanguageManager.combineText(LanguageManager.getText("error_occured"), " ", LanguageManager.getText("dialog_error_main")), 30, false)
                : LanguageManager.combineText(LanguageManager.getText("error_occured"), " ", LanguageManager.getText("dialog_error_main"));
        errorLabel = new Label(errorMessage, getInstance().skin);
        errorLabel.setFontScale(TypeScaleTable.sheetScale);
        errorLabel.setWrap(LanguageManager.isBidiLanguage() ? false : true);

        errorDialog.padTop(40).padBottom(4);
        errorDialog.getContentTable().add(errorLabel).width(BoardLayout.referenceWidth - 80).padTop(56).padLeft(42).padRight(42).row();
        errorDialog.getButtonTable().padTop(20);
        // Back and Escape close the dialog as if a button with result true had been pressed.
        errorDialog.key(Keys.BACK, true).key(Keys.ESCAPE, true);

        errorOkButton = new TextButton(LanguageManager.combineText("  ", LanguageManager.getText("ok"), "  "), getInstance().skin, "default");
        errorOkButton.setSize(200, 50);
        errorOkButton.setTransform(true);
        errorOkButton.getLabel().setFontScale(TypeScaleTable.cornerScale);
        errorOkButton.getLabel().setColor(Color.WHITE);
        errorOkButton.padLeft(4);
        errorOkButton.padRight(4);
        // The OK button stretches across the button row at a fixed height of 50.
        errorDialog.getButtonTable().add(errorOkButton).growX().fillX().height(50);
        errorDialog.invalidateHierarchy();
        errorDialog.invalidate();
        errorDialog.layout();
        // pack sizes the dialog to its content once, so the first show already has the right
        // layout.
        errorDialog.pack();

        // Built once and reused by showQuestionDialog, which changes only its text and button
        // handlers.
        oldAppDialog = new Dialog("", getInstance().skin, "dialog");
        oldAppDialog.setWidth(BoardLayout.referenceWidth);
        oldAppLabel = new Label(LanguageManager.getText("error_online_access_old_app_v"), getInstance().skin);
        oldAppLabel.setFontScale(TypeScaleTable.sheetScale);
        oldAppLabel.setWrap(true);
        oldAppLabel.setAlignment(Align.center);
        oldAppDialog.padBottom(20);
        oldAppDialog.getContentTable().add(oldAppLabel).width(BoardLayout.referenceWidth - 80).center().padTop(20).padBottom(20).growX().fillX().row();

        oldAppDialog.getButtonTable().setWidth(460);
        oldAppDialog.getButtonTable().padTop(20);

        oldAppYesButton = new TextButton(LanguageManager.combineText("  ", LanguageManager.getText("yes"), "  "), getInstance().skin, "default");
        oldAppYesButton.setSize(200, 50);
        oldAppYesButton.setTransform(true);
        oldAppYesButton.getLabel().setFontScale(TypeScaleTable.cornerScale);
        oldAppYesButton.getLabel().setColor(Color.CYAN);
        oldAppYesButton.padLeft(4);
        oldAppYesButton.padRight(4);
        oldAppNoButton = new TextButton(LanguageManager.combineText("  ", LanguageManager.getText("no"), "  "), getInstance().skin, "default");
        oldAppNoButton.setSize(200, 50);
        oldAppNoButton.setTransform(true);
        oldAppNoButton.getLabel().setFontScale(TypeScaleTable.cornerScale);
        oldAppNoButton.getLabel().setColor(Color.WHITE);
        oldAppNoButton.padLeft(4);
        oldAppNoButton.padRight(4);
        // Bidi layouts place the negative button first so the positive one ends up on the right.
        if (LanguageManager.isBidiLanguage()) {
            oldAppDialog.getButtonTable().add(oldAppNoButton).width(200).height(50);
            oldAppDialog.getButtonTable().add(oldAppYesButton).width(200).height(50);
        } else {
            oldAppDialog.getButtonTable().add(oldAppYesButton).width(200).height(50);
            oldAppDialog.getButtonTable().add(oldAppNoButton).width(200).height(50);
        }
        oldAppDialog.invalidateHierarchy();
        oldAppDialog.invalidate();
        oldAppDialog.layout();
        oldAppDialog.pack();

        // The toast is created last because it needs mainFont and the layout values, just like the
        // dialogs above.
        createToastButton();

    }


    public boolean isConsentLoaded() {
        return consentAtlas != null;
    }

    /**
     * True while the colour-set atlas is held; disposeGameAtlases sets it back to false.
     */
    public boolean isXoSetsLoaded() {
        return xoSetAtlas != null;
    }

    /**
     * Replaces the backdrop with the palette's file at the index stored in Settings. An index past
     * the end of the list is reset to 0 and uses background_0.jpg. For example, index 12 with a
     * 10-entry list throws, stores index 0 and loads background_0.jpg.
     */
    public void loadBackground() {

        String backgroundName = null;
        try {
            backgroundName = config.palette.getBackgroundFiles()[Settings.getInstance().getBackgroundIndex()];
        } catch (ArrayIndexOutOfBoundsException e) {
            Gdx.app.error("xo", "", e);
            Settings.getInstance().setBackgroundIndex(0);
            backgroundName = "background_0.jpg";
        }
        try {
            // The old texture is released before the new one loads, so one background texture is
            // held at a time.
            if (backgroundTexture != null) {
                backgroundTexture.dispose();
            }
            backgroundTexture = new Texture(Gdx.files.internal("images/backgrounds/" + backgroundName), (Pixmap.Format) null, false);
            backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Indices 9 and above switch to repeat wrapping in both directions; lower indices keep
            // the default wrap.
            if (Settings.getInstance().getBackgroundIndex() >= 9) {
                backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            }
        } catch (Exception e) {
            Gdx.app.error("xo", "", e);
        }


    }

    /**
     * Filled by loadContactsAtlas and released by disposeContactsAtlas.
     */
    public TextureAtlas contactsAtlas;

    public TextureRegion telegramRegion;

    public TextureRegion contactsCloseRegion;

    public TextureRegion contactsEmailRegion;


    /**
     * Has no already-loaded guard; each call builds a new atlas and reassigns the three regions.
     */
    public void loadContactsAtlas() {
        try {
            // Without a separate folder argument, the atlas pages are read from the folder that
            // holds the pack file.
            contactsAtlas = new TextureAtlas(Gdx.files.internal("images/contacts.pack"));
            telegramRegion = contactsAtlas.findRegion("ic_telegram");
            contactsCloseRegion = contactsAtlas.findRegion("ic_close");
            contactsEmailRegion = contactsAtlas.findRegion("ic_email");
        } catch (Exception e) {
            Gdx.app.log("xo", e.getMessage());
        }
    }

}
