/*
 * Builds the main menu with libGDX scene2d and drives what each of its controls starts. The menu
 * holds a background, a logo, a dim overlay and three card tables: the main buttons, the
 * online/local multiplayer choice and the settings panel. These cards slide horizontally between
 * on-screen and off-screen x positions. ScreenManager's overlay type records which card is
 * showing, and the settings icon, the back key and the dialogs read it or restore it. The
 * one-player and profile buttons run a network check, then a game-services check, then an optional
 * sign-in guarded by a 16-second timeout. The shop, consent and language controls run their own
 * callback chains. Callbacks return to the render thread through Gdx.app.postRunnable before they
 * touch actors or load scenes.
 */
package app.consent;

import app.events.AnalyticsEvent;
import gamesapi.GamesResult;
import app.locale.LanguageManager;
import app.locale.Logger;
import app.locale.Settings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.Gdx;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import app.multiplayer2.FeatureFlags;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;

import app.theme.BoardLayout;
import app.theme.TypeScaleTable;

import app.bravono.ContactsDialog;
import app.bravono.MultiplayerDialog;
import app.bravono.NetLimitDialog;
import app.bravono.RateDialog;
import app.bravono.ShopDialog;

import app.progress.AchievementManager;

import app.overlay.DimOverlay;

import billing.Product;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class MainMenuScene extends BaseScene {

    /**
     * The three card tables below keep their position while the menu is idle; only the moveTo
     * actions in the show/hide methods change their x.
     */
    private Table mainTable;
    private Table settingsTable;
    private Table onlineTable;
    private Table backgroundTable;
    private Table logoTable;
    /**
     * Added to the stage after the background, logo and card tables. Because the stage draws
     * actors in insertion order, it is drawn over them but under the top icons and the online
     * table, which are added later.
     */
    private DimOverlay dimOverlay;

    /**
     * These buttons fire on touchDown rather than on click, so each flow starts on press, before
     * the finger is lifted.
     */
    private TextButton onePlayerButton, multiplayerButton, moreGamesButton, myProfileButton;
    private TextButton onlineButton, localButton;

    private Image exitImage;
    private ImageButton settingsButton;

    /**
     * Shared regions from ResourcesManager that are mirrored in place for right-to-left languages;
     * toggleStyle wraps them for both the sound and music switches.
     */
    private TextureRegion toggleChecked, toggleUp;
    private ImageButton.ImageButtonStyle toggleStyle;

    private Label langLabel;
    private Label.LabelStyle labelStyle;
    private SelectBox<String> languageBox;

    private Label soundLabel;
    private Label musicLabel;

    private Image contactsImage;
    private ImageButton soundButton, musicButton;

    private Image shareImage, noAdsImage, consentImage, unlockImage, rateImage;

    /**
     * Set when a UMP consent request is in flight and cleared only when the request reports true;
     * while set, the consent icon goes straight to the CONSENT scene instead of asking again.
     */
    private boolean consentRequested;
    private Timer consentTimer;
    private TimerTask consentTimerTask;
    /**
     * Incremented before each call to onExitRequested, both from the exit icon and from the back
     * key.
     */
    private int backPressCount = 0;
    /**
     * Guards onExitRequested so disposal and Gdx.app.exit run at most once per show(); show resets
     * it to false.
     */
    private boolean exitRequested;
    private TextButton.TextButtonStyle mainButtonStyle, secondaryButtonStyle;

    /**
     * Single background thread that runs sign-in timeout actions; its tasks must not touch actors
     * directly, so they post back to the render thread. dispose shuts it down.
     */
    private ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);
    /**
     * Holds only the most recently scheduled timeout; scheduling a new one replaces the reference,
     * so only the latest can be cancelled through it.
     */
    private ScheduledFuture timeoutFuture;

    /**
     * Slide targets computed in buildMainTable and buildSettingsPanel. For example, with
     * referenceWidth 480 and cardTop 400: mainX = settingsX = 40, mainLeftX = -(40 + 400 + 720) =
     * -1160, settingsRightX = 40 + 720 = 760, and onlineX = |mainLeftX| = 1160.
     */
    private float mainX, settingsX;
    private float mainLeftX, settingsRightX;
    private float mainRestX, onlineX;

    /**
     * Counts sign-in starts made by startSignInWait. A successful authentication resets it to 0.
     * The one-player flow stops offering sign-in once it reaches 3.
     */
    private int signInAttempts = 0;
    private boolean signInPending = false;

    public MainMenuScene() {
        super(ScreenManager.SceneId.MAIN_MENU);
    }

    @Override
    public void show() {
        // The build order matters. buildMainTable sets mainX and mainLeftX and the mainTable y.
        // buildSettingsPanel and buildOnlineTable both read these. buildTopIcons must position
        // settingsButton before updateBottomIcons centres the bottom icons against it.
        Gdx.app.log("xo", "menu show");

        backgroundTable = createBaseTable();
        logoTable = buildLogoTable();
        mainTable = buildMainTable();
        settingsTable = buildSettingsPanel();

        // The overlay spans the full reference width; its y and height come from BoardLayout
        // values plus the theme's overlay colour.
        dimOverlay = new DimOverlay(0f, BoardLayout.titleOffset,
                BoardLayout.referenceWidth, BoardLayout.buttonGapRight + BoardLayout.paneGap, theme.overlayColor());

        stage.addActor(backgroundTable);
        stage.addActor(logoTable);
        stage.addActor(mainTable);
        stage.addActor(settingsTable);
        stage.addActor(dimOverlay);

        buildTopIcons();
        onlineTable = buildOnlineTable();
        stage.addActor(onlineTable);

        // Re-arms exit handling each time the scene is shown, since onExitRequested ignores
        // requests once this is true.
        exitRequested = false;
    }

    private Table buildMainTable() {
        // Centres the card horizontally. mainLeftX places it 1.5 reference widths further off the
        // left edge, so the elastic overshoot of the slide-out does not bring it back on screen.
        mainX = (BoardLayout.referenceWidth - BoardLayout.cardTop) / 2;
        mainLeftX = -(mainX + BoardLayout.cardTop + 1.5f * BoardLayout.referenceWidth);

        Table table = new Table();
        // Transform is enabled so that child buttons with their own transform can scale around
        // their origins during the press pulse.
        table.setTransform(true);
        table.setSize(BoardLayout.cardTop, BoardLayout.cardBottom);
        table.setX(mainX);
        // Centres the card vertically, then lowers it by buttonGapLeft. The online and settings
        // cards copy this y, so all three slide on the same line.
        table.setY(BoardLayout.referenceHeight / 2 - BoardLayout.cardBottom / 2 - BoardLayout.buttonGapLeft);
        table.align(Align.center);

        // Both button styles are kept in fields because refreshLanguageLayout swaps in new fonts
        // and reapplies them after a language change.
        mainButtonStyle = new TextButton.TextButtonStyle();
        mainButtonStyle.font = theme.getButtonFont();
        mainButtonStyle.fontColor = Color.valueOf(theme.mainTextColor);
        mainButtonStyle.downFontColor = Color.valueOf(theme.pressedTextColor);

        secondaryButtonStyle = new TextButton.TextButtonStyle();
        secondaryButtonStyle.font = theme.getButtonFont();
        secondaryButtonStyle.fontColor = Color.valueOf(theme.secondaryTextColor);
        secondaryButtonStyle.downFontColor = Color.valueOf(theme.pressedTextColor);
        //main menu button 1
        onePlayerButton = new TextButton(LanguageManager.getText("menu_one_player"), mainButtonStyle);
        onePlayerButton.getLabel().setFontScale(TypeScaleTable.displayScale);
        // The origin is set to the centre before scaling, so the 1.1x press pulse grows around the
        // middle instead of the lower-left corner.
        onePlayerButton.setOrigin(onePlayerButton.getWidth() / 2, onePlayerButton.getHeight() / 2);
        onePlayerButton.setTransform(true);
        onePlayerButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "menu clicked One Player");
                SoundPlayer.getInstance().playClick();
                // The pulse runs as an action alongside the flow; startOnePlayerFlow does not wait
                // for it to finish.
                onePlayerButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                startOnePlayerFlow();
                return true;
            }
        });
//main menu button 2
        multiplayerButton = new TextButton(LanguageManager.getText("menu_multiplayer"), mainButtonStyle);
        multiplayerButton.getLabel().setFontScale(TypeScaleTable.superScale);
        multiplayerButton.setOrigin(multiplayerButton.getWidth() / 2, multiplayerButton.getHeight() / 2);
        multiplayerButton.setTransform(true);
        multiplayerButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "clicked Multi Player");
                SoundPlayer.getInstance().playClick();
                multiplayerButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                // Only slides the cards and sets the overlay type; the online/local choice is made
                // on the card that slides in.
                showMultiplayerMenu();
                return true;
            }
        });
//main menu button 3
        myProfileButton = new TextButton(LanguageManager.getText("my_profile"), secondaryButtonStyle);
        myProfileButton.getLabel().setFontScale(TypeScaleTable.strongScale);
        myProfileButton.setOrigin(myProfileButton.getWidth() / 2, myProfileButton.getHeight() / 2);
        myProfileButton.setTransform(true);
        myProfileButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "menu clicked My Profile");
                SoundPlayer.getInstance().playClick();
                myProfileButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                openMyProfile();
                return true;
            }
        });
//main menu button 4
        moreGamesButton = new TextButton(LanguageManager.getText("more_games"), secondaryButtonStyle);
        moreGamesButton.getLabel().setFontScale(TypeScaleTable.emphasisScale);
        moreGamesButton.setOrigin(moreGamesButton.getWidth() / 2, moreGamesButton.getHeight() / 2);
        moreGamesButton.setTransform(true);
        moreGamesButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "menu clicked More Games");
                SoundPlayer.getInstance().playClick();
                moreGamesButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                // Unlike the other three buttons, this one does not change the overlay type or the
                // scene; it delegates to the platform service API.
                ServiceManager.getInstance().serviceApi.openMoreGames();
                return true;
            }
        });

        table.add(onePlayerButton).fillX();
        table.row();
        table.add(multiplayerButton).padTop(BoardLayout.footerGap);
        table.row();
        table.add(myProfileButton).padTop(BoardLayout.footerGap);
        table.row();
        table.add(moreGamesButton).padTop(BoardLayout.footerGap);

        return table;
    }

    private void buildTopIcons() {
        // The checked and down drawables both use the cancel region. The button's checked state
        // toggles on each click, so it shows a cancel icon while the settings card is open.
        // onBackPressed clears it when it closes the card another way.
        settingsButton = new ImageButton(
                new TextureRegionDrawable(ResourcesManager.getInstance().mainSettingsRegion),
                new TextureRegionDrawable(ResourcesManager.getInstance().cancelRegion),
                new TextureRegionDrawable(ResourcesManager.getInstance().cancelRegion));
        settingsButton.setSize(BoardLayout.paneGap, BoardLayout.paneGap);
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.app.log("xo", "menu clicked imgBtnSettings subScene = " + ScreenManager.getInstance().getOverlayType());
                SoundPlayer.getInstance().playClick();
                settingsButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.15f, 1.15f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                // The overlay type, not the button's checked flag, decides open versus close, so
                // the card and the state stay in sync even after the back key closed it.
                if (ScreenManager.getInstance().getOverlayType() == ScreenManager.DialogState.SETTINGS) {
                    hideSettingsMenu();
                } else {
                    ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.MENU_IC_PREFS);
                    showSettingsMenu();
                }
            }
        });
        // Both corner icons start at partial opacity set from BoardLayout.defaultScale70.
        settingsButton.getColor().a = BoardLayout.defaultScale70;

        exitImage = new Image(ResourcesManager.getInstance().exitRegion);
        exitImage.setSize(BoardLayout.paneGap, BoardLayout.paneGap);
        exitImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.app.log("xo", "menu clicked imgBtnExit");
                SoundPlayer.getInstance().playClick();
                exitImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.15f, 1.15f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                // The pre-increment passes the updated count, so the first tap sends 1.
                onExitRequested(++backPressCount);
            }
        });
        exitImage.getColor().a = BoardLayout.defaultScale70;

        TextureRegion unlockDrawable;
        float unlockScale;
        // Under strong parental-control moderation the icon becomes a cart drawn at 0.85 of
        // cardInset2; otherwise it is the unlock drawable at 0.7. For example, with cardInset2 =
        // 60 this gives 51 or 42 pixels square.
        if (ServiceManager.getInstance().getConfigStore().getConfig().isParentalControlStrongModeration()) {
            unlockDrawable = ResourcesManager.getInstance().cartRegion;
            unlockScale = 0.85f;
        } else {
            unlockDrawable = ResourcesManager.getInstance().unlockRegion;
            unlockScale = 0.7f;
        }
        unlockImage = new Image(unlockDrawable);
        unlockImage.setSize(BoardLayout.cardInset2 * unlockScale, BoardLayout.cardInset2 * unlockScale);
        unlockImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                unlockImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.MENU_IC_UNLOCK);
                // Passes false so that closing the shop does not reopen the settings overlay,
                // because this icon lives on the main screen rather than in the settings card.
                requestShopSignIn(false);
                return true;
            }
        });

        rateImage = new Image(ResourcesManager.getInstance().starLoveRegion);
        rateImage.setSize(BoardLayout.cardInset2 * 0.8f, BoardLayout.cardInset2 * 0.8f);
        rateImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                rateImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.MENU_IC_RATE);
                // The rate dialog opens only when the rate limits allow it; otherwise the tap is
                // logged and nothing else happens.
                if (ServiceManager.getInstance().getRateLimits().isAvailable()) {
                    new RateDialog().show(getStage(), (Void input) -> onRateDeclined(input));
                }
                return true;
            }

            // Runs when the dialog reports a decline. It logs the decline and re-evaluates the
            // bottom icons, since the feature flags may now hide the rate icon.
            private void onRateDeclined(Void v) {
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_DECLINED_IN_MENU);
                updateBottomIcons();
            }
        });

        // Right-to-left languages mirror the two corner icons: exit goes to the left corner and
        // settings to the right. Both sit at the same boardOffsetLeft height.
        if (LanguageManager.isBidiLanguage()) {
            exitImage.setPosition(
                    BoardLayout.boardOffsetRight,
                    BoardLayout.boardOffsetLeft
            );
            settingsButton.setPosition(
                    BoardLayout.referenceWidth - BoardLayout.paneGap - BoardLayout.boardOffsetRight,
                    BoardLayout.boardOffsetLeft
            );
        } else {
            settingsButton.setPosition(
                    BoardLayout.boardOffsetRight,
                    BoardLayout.boardOffsetLeft
            );
            exitImage.setPosition(
                    BoardLayout.referenceWidth - BoardLayout.paneGap - BoardLayout.boardOffsetRight,
                    BoardLayout.boardOffsetLeft
            );
        }

        stage.addActor(settingsButton);
        stage.addActor(exitImage);

        // بعد از ساخت icon ها:
        updateBottomIcons();
    }

    /**
     * Called when the icons are built and after each language refresh. It detaches both icons
     * first, so repeated calls never add duplicates, then re-adds only those the feature flags
     * allow.
     */
    private void updateBottomIcons() {
        boolean showUnlock = FeatureFlags.INSTANCE.isShowUnlock();
        boolean showRate = FeatureFlags.INSTANCE.isShowRate();

        Gdx.app.log("xo", "MainMenu showBottomAdditionalIcControls isShowUnlock=" + showUnlock + ", isShowRate=" + showRate);

        unlockImage.remove();
        rateImage.remove();

        if (showUnlock && showRate) {
            // Centres the icon vertically on the settings button. For example, with a 60-pixel
            // settings button at y 20 and a 42-pixel icon, y = 20 + (60 - 42) / 2 = 29.
            unlockImage.setY(settingsButton.getY() + (settingsButton.getHeight() - unlockImage.getHeight()) / 2f);
            // Places the two icons cardGap apart, either side of the screen's vertical centre
            // line: unlock ends cardGap / 2 left of centre, and rate starts cardGap / 2 right of
            // it.
            unlockImage.setX(BoardLayout.referenceWidth / 2 - unlockImage.getWidth() - BoardLayout.cardGap / 2);

            rateImage.setY(unlockImage.getY());
            rateImage.setX(BoardLayout.referenceWidth / 2 + BoardLayout.cardGap / 2);

            stage.addActor(unlockImage);
            stage.addActor(rateImage);
        } else if (showUnlock && !showRate) {
            unlockImage.setY(settingsButton.getY() + (settingsButton.getHeight() - unlockImage.getHeight()) / 2f);
            // When only one icon is shown, it is centred horizontally on its own.
            unlockImage.setX(BoardLayout.referenceWidth / 2 - unlockImage.getWidth() / 2f);
            stage.addActor(unlockImage);
        } else if (!showUnlock && showRate) {
            rateImage.setY(settingsButton.getY() + (settingsButton.getHeight() - rateImage.getHeight()) / 2f);
            rateImage.setX(BoardLayout.referenceWidth / 2 - rateImage.getWidth() / 2f);
            stage.addActor(rateImage);
        }
    }

    private Table buildLogoTable() {
        Table table = new Table();
        // Fills the stage and pins the logo to the top centre, pushed down by buttonGapTop.
        table.setFillParent(true);
        table.center().top().padTop(BoardLayout.buttonGapTop);

        Image logoImage = new Image(ResourcesManager.getInstance().logoRegion);
        logoImage.setHeight(BoardLayout.paneHeight);
        table.add(logoImage);
        return table;
    }

    private Table buildOnlineTable() {
        mainRestX = mainX;
        // The online card waits off-screen to the right at the mirror of mainLeftX. When shown, it
        // slides to mainRestX, which is the main card's resting x.
        onlineX = Math.abs(mainLeftX);

        Table table = new Table();
        table.setTransform(true);
        table.setSize(BoardLayout.cardTop, BoardLayout.cardBottom);
        table.setX(onlineX);
        // Must run after mainTable exists, because the card copies its y so the two cards slide on
        // one line.
        table.setY(mainTable.getY());
        table.align(Align.center);

        onlineButton = new TextButton(LanguageManager.getText("online"), mainButtonStyle);
        onlineButton.getLabel().setFontScale(TypeScaleTable.boldScale);
        onlineButton.setOrigin(onlineButton.getWidth() / 2, onlineButton.getHeight() / 2);
        onlineButton.setTransform(true);
        onlineButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("xo", "menu clicked Online");
                SoundPlayer.getInstance().playClick();
                onlineButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                onOnlineClicked();
                return true;
            }
        });

        localButton = new TextButton(LanguageManager.getText("local"), mainButtonStyle);
        localButton.getLabel().setFontScale(TypeScaleTable.boldScale);
        localButton.setOrigin(localButton.getWidth() / 2, localButton.getHeight() / 2);
        localButton.setTransform(true);
        localButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Clears any overlay before leaving the scene, then starts a local game on the
                // help scene first if isShowHowToPlay is set, otherwise straight on PRE_GAME.
                Gdx.app.log("xo", "clicked Multi Player");
                SoundPlayer.getInstance().playClick();
                localButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE);
                Settings.getInstance().setGameMode(Settings.GameMode.MULTI_PLAYER);
                if (Settings.getInstance().isShowHowToPlay) {
                    ScreenManager.getInstance().loadScene(ScreenManager.SceneId.HOW_TO);
                } else {
                    ScreenManager.getInstance().loadScene(ScreenManager.SceneId.PRE_GAME);
                }
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.MULTIPLAYER_LOCAL);
                return true;
            }
        });

        table.add(onlineButton).fillX();
        table.row();
        table.add(localButton).padTop(BoardLayout.footerGap * 2);
        table.row();

        return table;
    }

    private Table buildSettingsPanel() {

        settingsX = (BoardLayout.referenceWidth - BoardLayout.cardTop) / 2;
        // The settings card waits 1.5 reference widths to the right of its centred x and slides in
        // to settingsX.
        settingsRightX = settingsX + 1.5f * BoardLayout.referenceWidth;
        float panelWidth = BoardLayout.cardTop;

        Table panel = new Table();
        panel.setTransform(true);
        panel.setSize(BoardLayout.cardTop, BoardLayout.cardBottom);
        panel.setX(settingsRightX);
        panel.setY(mainTable.getY());
        panel.align(Align.center);

        // 1x1 pixel texture in the panel color, used as the panel background
        Pixmap.Format format = Pixmap.Format.RGBA8888;
        Pixmap frameBuffer = new Pixmap(1, 1, format);
        frameBuffer.setColor(Color.valueOf(theme.panelColor));
        frameBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
        frameBuffer.setBlending(Pixmap.Blending.None);
        frameBuffer.fill();
        frameBuffer.fillRectangle(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        // The texture is made from the one-pixel pixmap, which is disposed right after, once the
        // texture has been created from it. The region is stretched over the whole panel as a flat
        // background.
        Texture texture = new Texture(frameBuffer, format, false);
        TextureRegion bg = new TextureRegion(texture);
        TextureRegionDrawable background = new TextureRegionDrawable(bg);
        frameBuffer.dispose();

        panel.setBackground(background);

        labelStyle = new Label.LabelStyle();
        labelStyle.font = theme.labelFont();
        labelStyle.fontColor = Color.valueOf(theme.labelTextColor);

        // Labels share labelStyle so that refreshLanguageLayout can swap its font once and then
        // reapply it to every label.
        langLabel = new Label(LanguageManager.combineText(LanguageManager.getText("lang"), " :"), labelStyle);
        langLabel.setFontScale(TypeScaleTable.italicScale);
        langLabel.setOrigin(Align.center);


        languageBox = new SelectBox<>(ResourcesManager.getInstance().skin, "default");
        languageBox.setSize(BoardLayout.panelHeight, BoardLayout.panelInset);
        // This font is theme.labelFont(), so setting its data scale to menuScale also rescales
        // every other user of that font. hide() later sets the scale back to 1.
        languageBox.getStyle().font = theme.labelFont();
        languageBox.getStyle().font.getData().setScale(TypeScaleTable.menuScale);
        languageBox.getStyle().listStyle.font.getData().setScale(TypeScaleTable.menuScale);
        // The visible language codes are refreshed before the list is read. displayNames are
        // filled from that array in the same order, and the change handler relies on this to map
        // the selected index back to a LangCode.
        LanguageManager.updateShowLangCodes();
        LanguageManager.LangCode[] langCodes = LanguageManager.getShowLangCodesLazy();
        String[] displayNames = new String[langCodes.length];
        for (int i = 0; i < langCodes.length; i++) {
            displayNames[i] = langCodes[i].getDisplayName();
        }
        languageBox.setItems(displayNames);
        languageBox.getStyle().font = theme.labelFont();
        // Selects the current language, falling back to the default, so the box opens showing the
        // language already in effect.
        languageBox.setSelected(LanguageManager.getCodeOrDefault().getDisplayName());

        languageBox.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                Gdx.app.log("xo", "MenuScene LANG changed event = " + event.toString());

                // Reacts both to a touchDown on the box and to a ChangeEvent from picking an item.
                // The check that follows on the current language keeps repeated events from
                // reapplying the same choice.
                if (event.toString().toLowerCase().equalsIgnoreCase(InputEvent.Type.touchDown.toString())
                        || event instanceof ChangeListener.ChangeEvent) {
                    Gdx.app.log("xo", "MenuScene LANG changed handle touchDown");

                    ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.PREFS_LANG);

                    String selectedDisplay = languageBox.getSelected();
                    if (selectedDisplay != null && !LanguageManager.isCurrentLang(selectedDisplay)) {
                        // Captured before setLanguage, because afterwards getCodeOrDefault returns
                        // the new language; refreshLanguageLayout needs both directions to decide
                        // whether to mirror the panel.
                        LanguageManager.LangCode oldLang = LanguageManager.getCodeOrDefault();

                        int selectedIndex = languageBox.getSelectedIndex();
                        LanguageManager.LangCode newLang = LanguageManager.getShowLangCodesLazy()[selectedIndex];

                        // Evaluated while the old language is still set. When it is true, the
                        // fonts are reloaded after the switch.
                        boolean isChangedLang = LanguageManager.isGroupChange(newLang);

                        LanguageManager.setLanguage(newLang);

                        if (isChangedLang) {
                            ResourcesManager.getInstance().reloadFontsOnLangChange();
                        }

                        refreshLanguageLayout(LanguageManager.isBidiCode(oldLang), LanguageManager.isBidiCode(newLang));

                    }
                    return true;
                }
                return false;
            }
        });


        if (LanguageManager.isBidiLanguage()) {
            // Each row is two halves, each spanning two columns and capped at half the panel
            // width. Right-to-left languages swap the sides, so the control sits on the left and
            // its label on the right.
            panel.add(languageBox).left().colspan(2).maxWidth(panelWidth / 2).padLeft(8);
            panel.add(langLabel).right().maxWidth(panelWidth / 2).padRight(8).colspan(2).row();
        } else {
            panel.add(langLabel).left().colspan(2).maxWidth(panelWidth / 2).padLeft(8);
            panel.add(languageBox).right().colspan(2).maxWidth(panelWidth / 2).padRight(8).row();
        }

        int toggleWidth = BoardLayout.cardPadding;
        int toggleHeight = BoardLayout.cardSpacing;

        toggleUp = ResourcesManager.getInstance().classicSwitchOffRegion;
        toggleChecked = ResourcesManager.getInstance().classicSwitchOnRegion;

        // Mirrors the switch graphics for right-to-left languages, so the off and on positions
        // read in the same direction as the text.
        if (LanguageManager.isBidiLanguage()) {
            toggleUp.flip(true, false);
            toggleChecked.flip(true, false);
        }

        toggleStyle = new ImageButton.ImageButtonStyle();
        toggleStyle.up = new TextureRegionDrawable(toggleUp);
        toggleStyle.checked = new TextureRegionDrawable(toggleChecked);

        soundLabel = new Label(LanguageManager.combineText(LanguageManager.getText("sound"), " :"), labelStyle);
        soundLabel.setFontScale(TypeScaleTable.italicScale);

        soundButton = new ImageButton(toggleStyle);
        soundButton.setSize(toggleWidth, toggleHeight);
        soundButton.setOrigin(Align.center);
        soundButton.setTransform(true);
        soundButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                soundButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                SoundPlayer.getInstance().playClick();
                // The sound setting follows the switch's checked state; the click sound plays
                // before the setting changes.
                SoundPlayer.getInstance().setSoundEnabled(soundButton.isChecked());
            }
        });
        soundButton.setChecked(SoundPlayer.getInstance().isSoundEnabled());

        if (LanguageManager.isBidiLanguage()) {
            panel.add(soundButton).padTop(BoardLayout.footerGap).width(soundButton.getWidth()).height(soundButton.getHeight()).colspan(2).center().padLeft(8).maxWidth(panelWidth / 2);
            panel.add(soundLabel).padTop(BoardLayout.footerGap).right().padRight(8).maxWidth(panelWidth / 2).colspan(2).row();
        } else {
            panel.add(soundLabel).padTop(BoardLayout.footerGap).left().padLeft(8).maxWidth(panelWidth / 2).colspan(2);
            panel.add(soundButton).padTop(BoardLayout.footerGap).width(soundButton.getWidth()).height(soundButton.getHeight()).colspan(2).center().padRight(8).maxWidth(panelWidth / 2).row();
        }

        musicLabel = new Label(LanguageManager.combineText(LanguageManager.getText("music"), " :"), labelStyle);
        musicLabel.setFontScale(TypeScaleTable.italicScale);

        musicButton = new ImageButton(toggleStyle);
        musicButton.setSize(toggleWidth, toggleHeight);
        musicButton.setOrigin(Align.center);
        musicButton.setTransform(true);
        musicButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                musicButton.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));
                SoundPlayer.getInstance().playClick();
                SoundPlayer.getInstance().setMusicEnabled(musicButton.isChecked());
                // After changing the music setting, updateMusic(true) applies the new setting to
                // playback.
                SoundPlayer.getInstance().updateMusic(true);
            }
        });
        musicButton.setChecked(SoundPlayer.getInstance().isMusicEnabled());

        if (LanguageManager.isBidiLanguage()) {
            panel.add(musicButton).width(musicButton.getWidth()).padTop(BoardLayout.footerGap).height(musicButton.getHeight()).colspan(2).center().padLeft(8).maxWidth(panelWidth / 2);
            panel.add(musicLabel).padTop(BoardLayout.footerGap).right().padRight(8).maxWidth(panelWidth / 2).colspan(2).row();
        } else {
            panel.add(musicLabel).padTop(BoardLayout.footerGap).left().padLeft(8).maxWidth(panelWidth / 2).colspan(2);
            panel.add(musicButton).padTop(BoardLayout.footerGap).width(musicButton.getWidth()).height(musicButton.getHeight()).colspan(2).center().padRight(8).maxWidth(panelWidth / 2).row();
        }

        contactsImage = new Image(ResourcesManager.getInstance().emailRegion);
        contactsImage.setSize(BoardLayout.cardInset2, BoardLayout.cardInset2);
        contactsImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                contactsImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                // The contacts dialog covers the settings card. Its callback sets the overlay back
                // to SETTINGS so that the settings icon and the back key treat the card as open
                // again.
                new ContactsDialog().show(getStage(), (Unit result) -> showSettingsScreen(result));
                return true;
            }

            private static void showSettingsScreen(Unit result) {
                ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.SETTINGS);
            }
        });

        noAdsImage = new Image(ResourcesManager.getInstance().noAdsRegion);
        noAdsImage.setSize(BoardLayout.cardInset2, BoardLayout.cardInset2);
        noAdsImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                noAdsImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.PREFS_IC_NO_ADS);
                // Passes true, so the shop callback restores the SETTINGS overlay that this icon
                // was opened from.
                requestShopSignIn(true);
                return true;
            }
        });
        // The no-ads icon stays visible either way but only accepts touches when the unlock
        // feature flag is on; refreshLanguageLayout re-evaluates this.
        noAdsImage.setTouchable(FeatureFlags.INSTANCE.isShowUnlock() ? Touchable.enabled : Touchable.disabled);

        shareImage = new Image(ResourcesManager.getInstance().xoShareRegion);
        shareImage.setSize(BoardLayout.cardInset2, BoardLayout.cardInset2);
        shareImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                shareImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.PREFS_IC_SHARE);
                // Logs the share tap, then calls shareApp with a null argument.
                ServiceManager.getInstance().serviceApi.shareApp(null);

                return true;
            }

        });

        consentImage = new Image(ResourcesManager.getInstance().gdprRegion);
        consentImage.setSize(BoardLayout.cardInset2, BoardLayout.cardInset2);
        consentImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                consentImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1f, 1f, 0.05f, Interpolation.linear)
                ));

                requestConsentForm();
                return true;
            }
        });


        if (LanguageManager.isBidiLanguage()) {
            // The icon row has four equal-width cells (uniformX, each capped at a quarter of the
            // panel). Right-to-left languages reverse the order to consent, contacts, share,
            // no-ads.
            panel.add(consentImage).center().width(consentImage.getWidth()).height(consentImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                    .padTop(BoardLayout.footerGap * 1.5f).padLeft(8);
            panel.add(contactsImage).center().width(contactsImage.getWidth()).height(contactsImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                    .spaceLeft(30).spaceRight(30).padTop(BoardLayout.footerGap * 1.5f);
            panel.add(shareImage).center().width(shareImage.getWidth()).height(shareImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                    .spaceLeft(30).spaceRight(30).padTop(BoardLayout.footerGap * 1.5f);
            panel.add(noAdsImage).center().width(noAdsImage.getWidth()).height(noAdsImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                    .padTop(BoardLayout.footerGap * 1.5f).padRight(8).row();

        } else {
            panel.add(noAdsImage).center().width(noAdsImage.getWidth()).height(noAdsImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                    .padTop(BoardLayout.footerGap * 1.5f).padLeft(8);
            panel.add(shareImage).center().width(shareImage.getWidth()).height(shareImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                    .spaceLeft(30).spaceRight(30).padTop(BoardLayout.footerGap * 1.5f);
            panel.add(contactsImage).center().width(contactsImage.getWidth()).height(contactsImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                    .spaceLeft(30).spaceRight(30).padTop(BoardLayout.footerGap * 1.5f);
            panel.add(consentImage).center().width(consentImage.getWidth()).height(consentImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                    .padTop(BoardLayout.footerGap * 1.5f).padRight(8).row();

        }

        // Lays out the panel at once, so its children have positions before the card first slides
        // in.
        panel.layout();

        return panel;
    }

    private void requestConsentForm() {
        // The icon is disabled at once so repeated taps cannot stack requests. It is re-enabled by
        // the result handler or by the 15-second timer.
        consentImage.setTouchable(Touchable.disabled);
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE);

        // Skips the platform form and opens the CONSENT scene when a request is already
        // outstanding or when UMP is not required.
        if (consentRequested || !Settings.getInstance().shouldShowConsentDialogUMP()) {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.CONSENT);
            return;
        }
        Logger.logDebug("MainMenu request consent UMP");
        consentRequested = true;

        ServiceManager.getInstance().serviceApi.requestConsent(result -> onConsentResult(result));

        // re-enable the consent icon if no result arrives in time
        consentTimer = new Timer();
        consentTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the actor change is posted to the render
                // thread. Any exception there is swallowed so the timer thread is unaffected.
                Gdx.app.postRunnable(() -> {
                    try {
                        if (consentImage != null) {
                            consentImage.setTouchable(Touchable.enabled);
                        }
                    } catch (Exception ignored) {
                    }
                });
            }
        };
        // Fires once after 15000 ms. onConsentFormDismissed cancels it if a result arrives first.
        consentTimer.schedule(consentTimerTask, 15000);
    }

    private void onConsentResult(Boolean result) {
        Logger.logDebug("MainMenu request consent UMP got res: " + result);
        if (result) {
            // Only a true result clears the in-flight flag. After a false result, later taps go
            // straight to the CONSENT scene.
            consentRequested = false;
        }
        // The result arrives from the platform side, so the follow-up work is posted to the render
        // thread.
        Gdx.app.postRunnable(() -> onConsentFormDismissed(result));
    }

    private void refreshLanguageLayout(boolean oldLang, boolean newLang) {
        // Recomputes BoardLayout for the new language before any sizes are read, then swaps in the
        // reloaded fonts for the shared styles.
        BoardLayout.getInstance().refreshLayout();
        mainButtonStyle.font = theme.getButtonFont();
        secondaryButtonStyle.font = theme.getButtonFont();
        labelStyle.font = theme.labelFont();
        languageBox.getStyle().font = theme.labelFont();
        languageBox.getStyle().listStyle.font = theme.labelFont();
        // Both the box font and its list font get menuScale again, because the fonts were just
        // replaced.
        languageBox.getStyle().font.getData().setScale(TypeScaleTable.menuScale);
        languageBox.getStyle().listStyle.font.getData().setScale(TypeScaleTable.menuScale);
        onePlayerButton.setStyle(mainButtonStyle);
        multiplayerButton.setStyle(mainButtonStyle);
        myProfileButton.setStyle(secondaryButtonStyle);
        moreGamesButton.setStyle(secondaryButtonStyle);
        langLabel.setStyle(labelStyle);
        musicLabel.setStyle(labelStyle);
        soundLabel.setStyle(labelStyle);
        onlineButton.setStyle(mainButtonStyle);
        localButton.setStyle(mainButtonStyle);

        Gdx.app.log("xo", "AgeScene onLangChanged");
        // Each label and button gets its text again from the new language, and its font scale is
        // reapplied after the style and text change.
        langLabel.setText(LanguageManager.combineText(LanguageManager.getText("lang"), " :"));
        langLabel.setFontScale(TypeScaleTable.italicScale);
        soundLabel.setText(LanguageManager.combineText(LanguageManager.getText("sound"), " :"));
        soundLabel.setFontScale(TypeScaleTable.italicScale);
        musicLabel.setText(LanguageManager.combineText(LanguageManager.getText("music"), " :"));
        musicLabel.setFontScale(TypeScaleTable.italicScale);
        onePlayerButton.setText(LanguageManager.getText("menu_one_player"));
        onePlayerButton.getLabel().setFontScale(TypeScaleTable.displayScale);
        multiplayerButton.setText(LanguageManager.getText("menu_multiplayer"));
        multiplayerButton.getLabel().setFontScale(TypeScaleTable.superScale);
        myProfileButton.setText(LanguageManager.getText("my_profile"));
        myProfileButton.getLabel().setFontScale(TypeScaleTable.strongScale);
        moreGamesButton.setText(LanguageManager.getText("more_games"));
        moreGamesButton.getLabel().setFontScale(TypeScaleTable.emphasisScale);
        onlineButton.setText(LanguageManager.getText("online"));
        onlineButton.getLabel().setFontScale(TypeScaleTable.boldScale);
        localButton.setText(LanguageManager.getText("local"));
        localButton.getLabel().setFontScale(TypeScaleTable.boldScale);

        // When the reading direction is unchanged, the existing rows are only laid out again with
        // the new fonts and text.
        settingsTable.layout();
        settingsTable.invalidate();

        // The arguments are the bidi flags of the old and new languages. For example, going from a
        // left-to-right language to FA gives false != true, so the panel is cleared and rebuilt
        // with mirrored rows.
        if (oldLang != newLang) {
            Gdx.app.log("xo", "MAIN MENU CHANGE RTL LTR UI");
            settingsTable.clear();
            float panelWidth = BoardLayout.cardTop;

            if (LanguageManager.isBidiLanguage()) {
                settingsTable.add(languageBox).left().colspan(2).maxWidth(panelWidth / 2).padLeft(8);
                settingsTable.add(langLabel).right().maxWidth(panelWidth / 2).padRight(8).colspan(2).row();
            } else {
                settingsTable.add(langLabel).left().colspan(2).maxWidth(panelWidth / 2).padLeft(8);
                settingsTable.add(languageBox).right().colspan(2).maxWidth(panelWidth / 2).padRight(8).row();
            }

            // The switch regions are shared and were flipped in place, so they are flipped again
            // only when their mirroring differs from the new reading direction.
            toggleUp = ResourcesManager.getInstance().classicSwitchOffRegion;
            toggleChecked = ResourcesManager.getInstance().classicSwitchOnRegion;

            if (toggleUp.isFlipX() != LanguageManager.isBidiLanguage()) {
                toggleUp.flip(true, false);
                toggleChecked.flip(true, false);
            }

            // A fresh style is built around the re-flipped regions, and both switches get their
            // stored checked state again after the style swap.
            toggleStyle = new ImageButton.ImageButtonStyle();
            toggleStyle.up = new TextureRegionDrawable(toggleUp);
            toggleStyle.checked = new TextureRegionDrawable(toggleChecked);
            soundButton.setStyle(toggleStyle);
            musicButton.setStyle(toggleStyle);
            soundButton.setChecked(SoundPlayer.getInstance().isSoundEnabled());
            musicButton.setChecked(SoundPlayer.getInstance().isMusicEnabled());

            if (LanguageManager.isBidiLanguage()) {
                settingsTable.add(soundButton).padTop(BoardLayout.footerGap).width(soundButton.getWidth()).height(soundButton.getHeight()).colspan(2).center().padLeft(8).maxWidth(panelWidth / 2);
                settingsTable.add(soundLabel).padTop(BoardLayout.footerGap).right().padRight(8).maxWidth(panelWidth / 2).colspan(2).row();
            } else {
                settingsTable.add(soundLabel).padTop(BoardLayout.footerGap).left().padLeft(8).maxWidth(panelWidth / 2).colspan(2);
                settingsTable.add(soundButton).padTop(BoardLayout.footerGap).width(soundButton.getWidth()).height(soundButton.getHeight()).colspan(2).center().padRight(8).maxWidth(panelWidth / 2).row();
            }

            if (LanguageManager.isBidiLanguage()) {
                settingsTable.add(musicButton).width(musicButton.getWidth()).padTop(BoardLayout.footerGap).height(musicButton.getHeight()).colspan(2).center().padLeft(8).maxWidth(panelWidth / 2);
                settingsTable.add(musicLabel).padTop(BoardLayout.footerGap).right().padRight(8).maxWidth(panelWidth / 2).colspan(2).row();
            } else {
                settingsTable.add(musicLabel).padTop(BoardLayout.footerGap).left().padLeft(8).maxWidth(panelWidth / 2).colspan(2);
                settingsTable.add(musicButton).padTop(BoardLayout.footerGap).width(musicButton.getWidth()).height(musicButton.getHeight()).colspan(2).center().padRight(8).maxWidth(panelWidth / 2).row();
            }

            if (LanguageManager.isBidiLanguage()) {
                settingsTable.add(consentImage).center().width(consentImage.getWidth()).height(consentImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                        .padTop(BoardLayout.footerGap * 1.5f).padLeft(8);
                settingsTable.add(contactsImage).center().width(contactsImage.getWidth()).height(contactsImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                        .spaceLeft(30).spaceRight(30).padTop(BoardLayout.footerGap * 1.5f);
                settingsTable.add(shareImage).center().width(shareImage.getWidth()).height(shareImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                        .spaceLeft(30).spaceRight(30).padTop(BoardLayout.footerGap * 1.5f);
                settingsTable.add(noAdsImage).center().width(noAdsImage.getWidth()).height(noAdsImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                        .padTop(BoardLayout.footerGap * 1.5f).padRight(8).row();

            } else {
                settingsTable.add(noAdsImage).center().width(noAdsImage.getWidth()).height(noAdsImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                        .padTop(BoardLayout.footerGap * 1.5f).padLeft(8);
                settingsTable.add(shareImage).center().width(shareImage.getWidth()).height(shareImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                        .spaceLeft(30).spaceRight(30).padTop(BoardLayout.footerGap * 1.5f);
                settingsTable.add(contactsImage).center().width(contactsImage.getWidth()).height(contactsImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                        .spaceLeft(30).spaceRight(30).padTop(BoardLayout.footerGap * 1.5f);
                settingsTable.add(consentImage).center().width(consentImage.getWidth()).height(consentImage.getHeight()).maxWidth(panelWidth / 4).uniformX()
                        .padTop(BoardLayout.footerGap * 1.5f).padRight(8).row();
            }

            // Lays out the rebuilt rows at once. Then the corner icons swap corners to match the
            // new direction, as in buildTopIcons.
            settingsTable.layout();

            if (LanguageManager.isBidiLanguage()) {
                exitImage.setPosition(
                        BoardLayout.boardOffsetRight,
                        BoardLayout.boardOffsetLeft
                );
                settingsButton.setPosition(
                        BoardLayout.referenceWidth - BoardLayout.paneGap - BoardLayout.boardOffsetRight,
                        BoardLayout.boardOffsetLeft
                );
            } else {
                settingsButton.setPosition(
                        BoardLayout.boardOffsetRight,
                        BoardLayout.boardOffsetLeft
                );
                exitImage.setPosition(
                        BoardLayout.referenceWidth - BoardLayout.paneGap - BoardLayout.boardOffsetRight,
                        BoardLayout.boardOffsetLeft
                );
            }
        }
        // Always runs, whether or not the direction changed, so the feature flags are read again
        // after every language switch.
        noAdsImage.setTouchable(FeatureFlags.INSTANCE.isShowUnlock() ? Touchable.enabled : Touchable.disabled);
        updateBottomIcons();
    }

    private void startOnePlayerFlow() {
        // The network check reports asynchronously; the rest of the flow continues in
        // onOnePlayerNetworkChecked.
        ServiceManager.getInstance().serviceApi.checkNetworkAvailable((Boolean isNetworkAvailable) -> onOnePlayerNetworkChecked(isNetworkAvailable));
    }

    private void onOnePlayerNetworkChecked(Boolean isNetworkAvailable) {
        if (Logger.debugEnabled) {
            Gdx.app.log("xo", "menu clicked One Player isNetworkAvailable = " + isNetworkAvailable + ", signInServicesStartCount="+signInAttempts);
        }

        if (isNetworkAvailable) {
            if (Logger.debugEnabled) {
                Logger.logTagged("xo", "GameScene onOnePlayerClicked NET=ON, connect RemoteConfig if not connected yet." + ServiceManager.getInstance().remoteSettingsApi.getRemoteConfigState());
            }
            // When the network is available, remote config is connected and fetched before any
            // sign-in decision.
            ServiceManager.getInstance().connectRemoteConfigAndFetchData();
        }

        // Sign-in is attempted only online, when Settings asks for it, and while fewer than 3
        // attempts have been started. For example, with signInAttempts = 3, the game starts
        // offline straight away.
        if (isNetworkAvailable && Settings.getInstance().shouldStartSignIn() && signInAttempts < 3) {
            Gdx.app.log("xo", "menu clicked One Player check Google Play Services");
            ServiceManager.getInstance().serviceApi.checkGameServices(
                    false,
                    (b) -> onOnePlayerSignInChecked(b));
        } else {
            // Leaves for the game on the render thread without signing in. It sets ONE_PLAYER
            // mode, makes sure a rank exists, then loads HOW_TO or PRE_GAME.
            Gdx.app.postRunnable(MainMenuScene::startOnePlayerOffline);
        }
    }

    private static void startOnePlayerOffline() {
        Gdx.app.log("xo", "menu clicked One Player no sign in open pre game");
        Settings.getInstance().setGameMode(Settings.GameMode.ONE_PLAYER);
        AchievementManager.getInstance().defineRankIfNull();
        if (Settings.getInstance().isShowHowToPlay) {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.HOW_TO);
        } else {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.PRE_GAME);
        }
    }

    private void onOnePlayerSignInChecked(GamesResult b) {
        if (b == GamesResult.SUCCEED) {
            Gdx.app.log("xo", "menu clicked One Player start sign in");
            // Blocks further presses until sign-in reports back or the 16-second timeout posts
            // enableOnePlayerButton.
            onePlayerButton.setTouchable(Touchable.disabled);
            startSignInWait(this::postEnableOnePlayer);
            // startSignInWait has just incremented the count. The third start (2 becomes 3)
            // therefore calls resetSignIn first, and after that this flow is no longer offered
            // sign-in.
            if (signInAttempts > 2) {
                ServiceManager.getInstance().serviceApi.resetSignIn();
            }
            ServiceManager.getInstance().serviceApi.signIn((boolean isAuthenticated) -> onOnePlayerSignInResult(isAuthenticated));
        } else {
            // Game services did not report SUCCEED, so the game starts without sign-in, the same
            // way as the offline path.
            Gdx.app.postRunnable(MainMenuScene::startOnePlayerSignedOut);
        }
    }

    private static void startOnePlayerSignedOut() {
        Gdx.app.log("xo", "menu clicked One Player no sign in open pre game");
        Settings.getInstance().setGameMode(Settings.GameMode.ONE_PLAYER);
        AchievementManager.getInstance().defineRankIfNull();
        if (Settings.getInstance().isShowHowToPlay) {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.HOW_TO);
        } else {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.PRE_GAME);
        }
    }

    private void onOnePlayerSignInResult(boolean isAuthenticated) {
        // Cancels the pending timeout so it cannot re-enable the button after the scene has moved
        // on.
        resetSignInWait();
        if (!isAuthenticated) {
            // A failed sign-in still makes sure a rank exists. A successful one resets the attempt
            // count, so sign-in is offered again next time.
            AchievementManager.getInstance().defineRankIfNull();
        } else {
            signInAttempts = 0;
        }
        Gdx.app.postRunnable(() -> startOnePlayerAfterSignIn(isAuthenticated));
    }

    private void postEnableOnePlayer() {
        // The timeout runs on the scheduler thread, so re-enabling the button is posted to the
        // render thread.
        Gdx.app.postRunnable(this::enableOnePlayerButton);
    }

    private void enableOnePlayerButton() {
        onePlayerButton.setTouchable(Touchable.enabled);
    }

    /**
     * Sets ONE_PLAYER mode and loads HOW_TO or PRE_GAME, whatever the authentication result; the
     * result is only logged here.
     */
    private static void startOnePlayerAfterSignIn(boolean isAuthenticated) {
        Gdx.app.log("xo", "menu clicked One Player AFTER SIGN IN open pre game isSignedIn = " + isAuthenticated);
        Settings.getInstance().setGameMode(Settings.GameMode.ONE_PLAYER);
        if (Settings.getInstance().isShowHowToPlay) {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.HOW_TO);
        } else {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.PRE_GAME);
        }
    }

    private void openMyProfile() {
        ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.MY_PROFILE);
        ServiceManager.getInstance().serviceApi.checkNetworkAvailable((Boolean b) -> onProfileNetworkChecked(b));
    }

    private void onProfileNetworkChecked(Boolean isNetworkAvailable) {
        // Same gating as the one-player flow, except that there is no attempt limit: an online
        // session that should sign in always checks game services.
        if (isNetworkAvailable && Settings.getInstance().shouldStartSignIn()) {
            ServiceManager.getInstance().serviceApi.checkGameServices(
                    false,
                    (b) -> onProfileSignInChecked(b));
        } else {
            Gdx.app.postRunnable(MainMenuScene::openProfileFallback);
        }
    }

    private static void openProfileFallback() {
        AchievementManager.getInstance().defineRankIfNull();
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.PROFILE);
    }

    private void onProfileSignInChecked(GamesResult b) {
        if (b == GamesResult.SUCCEED) {
            Gdx.app.log("xo", "menu clicked One Player start sign in");
            myProfileButton.setTouchable(Touchable.disabled);
            // Disables the profile button and arms the 16-second timeout that re-enables it. This
            // also counts towards signInAttempts.
            startSignInWait(this::postEnableMyProfile);
            ServiceManager.getInstance().serviceApi.signIn((boolean isAuthenticated) -> onProfileSignInResult(isAuthenticated));
        } else {
            Gdx.app.postRunnable(MainMenuScene::openProfileOffline);
        }
    }

    private static void openProfileOffline() {
        AchievementManager.getInstance().defineRankIfNull();
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.PROFILE);
    }

    private void onProfileSignInResult(boolean isAuthenticated) {
        resetSignInWait();
        if (!isAuthenticated) {
            AchievementManager.getInstance().defineRankIfNull();
        } else {
            signInAttempts = 0;
        }
        // Opens the profile whether or not authentication succeeded; only the rank setup and the
        // attempt reset differ.
        Gdx.app.postRunnable(MainMenuScene::openProfileScreen);
    }

    private void postEnableMyProfile() {
        Gdx.app.postRunnable(this::enableMyProfileButton);
    }

    private void enableMyProfileButton() {
        myProfileButton.setTouchable(Touchable.enabled);
    }

    private static void openProfileScreen() {
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.PROFILE);
    }

    private void onConsentFormDismissed(Boolean result) {
        // A result has arrived, so the 15-second fallback timer is stopped and the icon is
        // re-enabled at once.
        if (consentTimer != null) {
            consentTimer.cancel();
        }
        consentImage.setTouchable(Touchable.enabled);
        // A false result sends the user to the in-app CONSENT scene.
        if (!result) {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.CONSENT);
        }
    }

    public void onExitRequested(int backPressCount) {
        // Clears the overlay type before any other check, even when an exit is already in
        // progress.
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE);
        if (exitRequested) {
            return;
        }
        // A pending recommendation is shown once, instead of exiting; checkAndConsumeRecommend
        // both tests and uses it up.
        if (Settings.getInstance().checkAndConsumeRecommend()) {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.RECOMMEND);
        } else {
            try {
                // Resources, sounds and the stage are released before the app exits. exitRequested
                // is set only after they succeed. If one of them throws, the error is logged and
                // the flag stays false, so a later request tries again.
                ResourcesManager.getInstance().disposeAll();
                SoundPlayer.getInstance().releaseAll();
                stage.dispose();
                exitRequested = true;
                Gdx.app.exit();
            } catch (Exception e) {
                Gdx.app.error("xo", "menu onExit", e);
            }
        }
    }

    public void showMultiplayerMenu() {
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.MULTIPLAYER_MENU);
        // Both cards move together over one second with an elastic ease: the main card goes out to
        // the left and the online card comes in from the right to the main card's resting x.
        mainTable.addAction(Actions.moveTo(mainLeftX, mainTable.getY(), 1, Interpolation.elasticOut));
        onlineTable.addAction(Actions.moveTo(mainRestX, onlineTable.getY(), 1, Interpolation.elasticOut));
    }

    public void hideMultiplayerMenu() {
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE);
        // The reverse of showMultiplayerMenu: the online card returns off-screen right and the
        // main card returns to centre.
        onlineTable.addAction(Actions.moveTo(onlineX, onlineTable.getY(), 1, Interpolation.elasticOut));
        mainTable.addAction(Actions.moveTo(mainRestX, mainTable.getY(), 1, Interpolation.elasticOut));
    }

    public void showSettingsMenu() {
        // Whichever card is on screen slides out to its own side: the online card to the right, or
        // the main card to the left. The overlay type is set to SETTINGS only afterwards, because
        // this check needs the previous state.
        if (ScreenManager.getInstance().getOverlayType() == ScreenManager.DialogState.MULTIPLAYER_MENU) {
            onlineTable.addAction(Actions.moveTo(onlineX, onlineTable.getY(), 1, Interpolation.elasticOut));
        } else {
            mainTable.addAction(Actions.moveTo(mainLeftX, mainTable.getY(), 1, Interpolation.elasticOut));
        }
        settingsTable.addAction(Actions.moveTo(settingsX, settingsTable.getY(), 1, Interpolation.elasticOut));
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.SETTINGS);
    }

    public void hideSettingsMenu() {
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE);
        // Always brings back the main card, even if settings was opened from the multiplayer card;
        // that card has already slid off to the right.
        settingsTable.addAction(Actions.moveTo(settingsRightX, settingsTable.getY(), 1, Interpolation.elasticOut));
        mainTable.addAction(Actions.moveTo(mainX, mainTable.getY(), 1, Interpolation.elasticOut));
    }

    @Override
    protected void onBackPressed() {
        Gdx.app.log("xo", "MainMenu onBackKeyPressed lastAction = " + Settings.getInstance().pauseReason);
        // The back key unwinds one layer at a time: settings card, then multiplayer card, then
        // exit. The exit is skipped while a fullscreen ad is showing.
        if (ScreenManager.getInstance().getOverlayType() == ScreenManager.DialogState.SETTINGS) {
            hideSettingsMenu();
            // Resets the settings button's toggle so its icon returns to the gear; setChecked does
            // not trigger the ClickListener, so the card is not toggled twice.
            settingsButton.setChecked(false);
        } else if (ScreenManager.getInstance().getOverlayType() == ScreenManager.DialogState.MULTIPLAYER_MENU) {
            hideMultiplayerMenu();
        } else if (Settings.getInstance().pauseReason != Settings.PauseReason.AD_FULLSCREEN_SHOWING) {
            onExitRequested(++backPressCount);
        }
    }

    @Override
    public void hide() {
        Gdx.app.log("xo", "MAIN MENU HIDE");
        // Returns the shared label font to scale 1, because the language box scaled it to
        // menuScale for this scene.
        theme.labelFont().getData().setScale(1);
    }

    @Override
    public void dispose() {
        Logger.logInfo("MainMenu dispose");
        super.dispose();
        // Stops any pending sign-in timeout, then kills the scheduler thread so it does not
        // outlive the scene.
        cancelTimeout();
        scheduler.shutdownNow();
    }

    @Override
    public void pause() {
        // Passes the message as a lambda to logLazy rather than as a string.
        Logger.INSTANCE.logLazy(() -> pauseLogMessage());
    }

    private static String pauseLogMessage() {
        return "MainMenu pause";
    }

    @Override
    public void resume() {
        Logger.INSTANCE.logLazy(() -> resumeLogMessage());
    }

    private static String resumeLogMessage() {
        return "MainMenu resume";
    }

    /**
     * Runs when the shop reports its unlock status. It closes the dialog and restores the SETTINGS
     * overlay when the shop was opened from the settings card.
     */
    private static void onShopClosed(ShopDialog dialog, boolean returnToSettings, boolean purchased, Set<Product> products) {
        dialog.close();
        if (returnToSettings) {
            ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.SETTINGS);
        }
    }

    private static void showShop(boolean returnToSettings) {
        ShopDialog dialog = new ShopDialog();
        // The dialog is built first. The status request's callback is the only place the dialog is
        // closed.
        dialog.buildDialog();
        dialog.requestUnlockStatus((purchased, products) -> {
            onShopClosed(dialog, returnToSettings, purchased, products);
        });
    }

    private static Unit getPlayerProfile() {
        // Returns Kotlin's Unit so the lambda passed to NetLimitDialog.show has the Unit result
        // its callback type expects.
        return Unit.INSTANCE;
    }

    private static void openMultiplayerMenu(Unit result) {
        // Called when the multiplayer dialog finishes; it sets the overlay type back to
        // MULTIPLAYER_MENU, since the dialog was opened from the online card.
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.MULTIPLAYER_MENU);
    }

    private void scheduleTimeout(Runnable runnable) {
        // The runnable runs on the scheduler thread after 16 seconds unless cancelTimeout is
        // called first.
        timeoutFuture = scheduler.schedule(runnable, 16, TimeUnit.SECONDS);
    }

    private void cancelTimeout() {
        if (timeoutFuture != null && !timeoutFuture.isCancelled()) {
            // Passing false lets a timeout action that has already started finish; only one that
            // is still waiting is stopped.
            timeoutFuture.cancel(false);
        }
    }

    private void onOnlineClicked() {
        // Installs for which isNotOldInstall returns false get a toast instead of online play, and
        // the net limits are refreshed.
        if (Settings.getInstance().isNotOldInstall()) {
            // Online play opens only while the net limits report the service available. The dialog
            // is also set as the ServiceManager listener, so service events reach it.
            if (ServiceManager.getInstance().getNetLimits().isServiceAvailable()) {
                MultiplayerDialog multiplayerDialog = new MultiplayerDialog();
                multiplayerDialog.show(getStage(), result -> openMultiplayerMenu(result));
                ServiceManager.getInstance().setListener(multiplayerDialog);
            } else {
                // The limits are refreshed before the limit dialog is shown, so a later tap can
                // see an updated state.
                ServiceManager.getInstance().getNetLimits().refresh();
                NetLimitDialog netLimitDialog = new NetLimitDialog();
                netLimitDialog.show(() -> getPlayerProfile());
            }
        } else {
            String report = LanguageManager.getText("error_online_access_for_old_os");
            // Only right-to-left languages rewrap the message: AR and FA split the already-loaded
            // text, while the other bidi languages fetch a wrapped string by key. Left-to-right
            // languages show the text unchanged.
            if (LanguageManager.isBidiLanguage()) {
                if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR) {
                    report = LanguageManager.splitLines(report, 28, false);
                } else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA) {
                    report = LanguageManager.splitLines(report, 28, false);
                } else {
                    report = LanguageManager.getWrappedString("error_online_access_for_old_os", 28, true);
                }
            }
            ResourcesManager.getInstance().showToast(getStage(), report, 3f);
            ServiceManager.getInstance().getNetLimits().refresh();
        }
    }

    private void requestShopSignIn(boolean isUnlock) {
        // True only when the parental-control test has not been passed and strong moderation is
        // configured; in that case the shop also requires the published-app check.
        boolean isNotModerate = !Settings.getSettings().isParentalControlTestPassed && ServiceManager.getInstance().getConfigStore().getConfig().isParentalControlStrongModeration();
        ServiceManager.getInstance().serviceApi.checkGameServices(
                true,
                (b) -> onShopSignInResult(isNotModerate, isUnlock, b));
    }

    private void onShopSignInResult(boolean isNotModerate, boolean isUnlock, GamesResult b) {
        Gdx.app.log("xo", "onShopClicked onSignInSucceeded isGoogleServicesConnected = " + b);
        // Any result other than SUCCEED ends the flow silently, with no shop and no message.
        if (b == GamesResult.SUCCEED) {
            if (isNotModerate) {
                ServiceManager.getInstance().serviceApi.checkAppPublished(
                        (Boolean isAppPublished) -> onShopConnectionChecked(isUnlock, isAppPublished));
            } else {
                onShopReady(isUnlock);
            }
        }
    }

    private void onShopConnectionChecked(boolean isUnlock, Boolean isAppPublished) {
        // With moderation in force, the shop opens only when the platform reports the app as
        // published.
        if (isAppPublished) {
            onShopReady(isUnlock);
        }
    }

    private void onShopReady(boolean isUnlock) {
        // The shop is prepared via the service API before the dialog is built on the render
        // thread.
        ServiceManager.getInstance().serviceApi.prepareShop();
        Gdx.app.postRunnable(() -> showShop(isUnlock));
    }

    private void resetSignInWait() {
        // Clears the pending flag and cancels the timeout; it is called when a sign-in result
        // arrives.
        signInPending = false;
        cancelTimeout();
    }

    private void startSignInWait(Runnable timeoutAction) {
        signInPending = true;
        // Each call counts as one attempt before the timeout is armed, so both the one-player and
        // the profile flows add to the limit of 3 that the one-player flow checks.
        signInAttempts++;
        scheduleTimeout(timeoutAction);
    }
}
