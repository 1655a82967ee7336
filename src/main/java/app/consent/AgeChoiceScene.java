/*
 * Builds a libGDX stage that lets the player pick an age from a scrollable list and a display
 * language from a drop-down, then records the age and routes to the next scene. show() has
 * createAgeList build the header, title, list, arrows and continue button, adds them to the stage,
 * and builds the language box last. Pressing continue with a selection stores the age in Settings,
 * sends it as a user property and calls onConsentRequest. That method either loads a scene at once
 * or asks the service api for UMP consent and navigates from onConsentResponse. A language change
 * rebinds the shared style objects to the theme's current fonts and rewrites every text.
 */
package app.consent;

import app.events.AnalyticsEvent;
import app.events.SettingKey;

import app.locale.LanguageManager;
import app.locale.Logger;
import app.locale.Settings;

import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;

import app.theme.BoardLayout;
import app.theme.TypeScaleTable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Age and language selection screen.
 * <p>
 * Allows the player to select their age (6–99) from a scrollable list
 * and choose their preferred language. After confirmation the age is stored
 * and the consent flow is started:
 * <ul>
 *   <li>locale region check fails → main menu</li>
 *   <li>consent dialog needed and not yet requested → UMP consent request</li>
 *   <li>otherwise → consent scene</li>
 * </ul>
 * <p>
 * Features:
 * <ul>
 *   <li>Vertically scrollable age list with up/down arrow buttons</li>
 *   <li>Language selector</li>
 *   <li>Animated buttons with scale feedback</li>
 *   <li>UMP consent request handling with a 15-second fallback</li>
 * </ul>
 * <p>
 * Age is persisted to {@link Settings} and passed to the service api.
 */
public class AgeChoiceScene extends BaseScene {

    /**
     * Holds the integers 6 through 99. A selected index of -1 means no age has been chosen yet,
     * and the continue button, the arrows and onLanguageChanged all test for that state.
     */
    private List<Integer> ageList;
    /**
     * Set once the UMP request has been sent. Any later continue press in this scene instance then
     * loads the consent scene instead of sending another request.
     */
    private boolean consentRequested;

    /**
     * Wraps the list. The arrow timers move its scrollY, and its listener restores the continue
     * button once an age is selected.
     */
    private ScrollPane agePane;
    private TextButton continueButton;
    private Label titleLabel;
    private Container titleContainer;
    private Image headerImage;
    /**
     * Arrow images sit above and below agePane, and their positions are computed from it, so they
     * must be built after the pane.
     */
    private Image arrowUp;
    private Image arrowDown;
    /**
     * A java.util timer is created on each arrow press and cancelled on release. Its tasks run on
     * the timer's own thread every 300 ms.
     */
    private Timer scrollTimer;

    /**
     * The styles are kept as fields so onLanguageChanged can give them the theme's new fonts and
     * apply them again.
     */
    private List.ListStyle listStyle;
    private Label.LabelStyle titleStyle;
    private TextButton.TextButtonStyle continueStyle;
    /**
     * This is the red prompt style. The pane listener compares the button's current style with
     * this reference to decide whether to restore the regular look.
     */
    private TextButton.TextButtonStyle selectFirstStyle;

    /**
     * Added to the stage first, so it draws beneath every other actor.
     */
    private Table contentTable;
    private SelectBox<String> languageSelect;

    /**
     * Registers the scene with the base class under the AGE_CHOICE id.
     */
    public AgeChoiceScene() {
        super(ScreenManager.SceneId.AGE_CHOICE);
    }

    /**
     * Stage draw order follows add order, so later actors draw on top. createAgeList must run
     * first because it creates every actor added here.
     */
    @Override
    public void show() {
        Gdx.app.debug("xo", "ageChoice show");
        contentTable = createBaseTable();
        createAgeList();
        stage.addActor(contentTable);
        stage.addActor(headerImage);
        stage.addActor(titleContainer);
        stage.addActor(agePane);
        stage.addActor(arrowUp);
        stage.addActor(arrowDown);
        stage.addActor(continueButton);
        // Built last because its listener calls onLanguageChanged, which touches the title, list and
        // continue button styles created above.
        createLanguageSelect();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * The scale is set on the font's data, not on the list, so it would outlast this scene unless
     * it is reset here.
     */
    @Override
    public void hide() {
        ageList.getStyle().font.getData().setScale(1.0f);
    }

    /**
     * Back presses do nothing, so this screen can only be left through the continue flow.
     */
    @Override
    protected void onBackPressed() {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    /**
     * Navigates to the next scene after the consent request completes.
     * true → {@link ScreenManager.SceneId#MAIN_MENU},
     * otherwise → {@link ScreenManager.SceneId#CONSENT}.
     *
     * @param consentStatus result of the consent request
     */
    private static void navigateAfterConsent(Boolean consentStatus) {
        // Clears every task on the shared libGDX timer, including the 15-second re-enable task
        // from onConsentRequest, so that task cannot fire after the scene changes.
        com.badlogic.gdx.utils.Timer.instance().clear();
        if (consentStatus) {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);
        } else {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.CONSENT);
        }
    }

    /**
     * Callback for UMP consent request response.
     * Posts the navigation as a runnable.
     *
     * @param consentStatus consent status received from UMP SDK
     */
    private static void onConsentResponse(Boolean consentStatus) {
        Logger.logDebug("AgeChoice request consent UMP got res: " + consentStatus);
        // Scene loading is posted to the render thread because the consent result may arrive on
        // another thread. The method is static, so the callback needs no scene instance.
        Gdx.app.postRunnable(() -> navigateAfterConsent(consentStatus));
    }

    /**
     * Handles language change by refreshing fonts and texts
     * of all UI elements.
     * Called when the language selector value changes.
     */
    private void onLanguageChanged() {
        Gdx.app.debug("xo", "AgeScene onLangChanged");

        BoardLayout.getInstance().refreshLayout();
        // Each style gets the font the theme returns now. After a language group change those are
        // the reloaded fonts.
        titleStyle.font = theme.getFont();
        continueStyle.font = theme.getFont();
        selectFirstStyle.font = theme.getFont();
        listStyle.font = theme.getListFont();
        // The scale lives in the font data, so it has to be applied again to each newly fetched
        // font.
        listStyle.font.getData().setScale(TypeScaleTable.listScale);

        // The closed box and its drop-down list hold separate font fields, so both are rebound and
        // rescaled.
        languageSelect.getStyle().font = theme.getSelectBoxFont();
        languageSelect.getStyle().listStyle.font = theme.getSelectBoxFont();
        languageSelect.getStyle().font.getData().setScale(TypeScaleTable.langSelectScale);
        languageSelect.getStyle().listStyle.font.getData().setScale(TypeScaleTable.langSelectScale);
        // setStyle is called again so the label picks up the changed font and recomputes its
        // preferred size.
        titleLabel.setStyle(titleStyle);
        titleLabel.setText(LanguageManager.getText("age_choice_main_title"));
        titleLabel.setFontScale(TypeScaleTable.paragraphScale);
        // With no age selected, the button keeps the red prompt, now in the new language.
        // Otherwise it returns to the regular look; for example, index 10 (age 16) shows
        // "continue" in the new language.
        if (ageList.getSelectedIndex() == -1) {
            continueButton.setStyle(selectFirstStyle);
            continueButton.getLabel().setFontScale(TypeScaleTable.promptScale);
            continueButton.getLabel().setText(LanguageManager.getText("age_choice_select_to_continue"));
        } else {
            resetContinueButton();
        }
        Gdx.app.debug("xo", "AGE: onLangChanged, lblMainTitle.getStyle().font = " + titleLabel.getStyle().font);
        // Makes the container measure the title again, since its width changes with the new text
        // and font.
        titleContainer.invalidateHierarchy();
    }

    // Puts the continue button back into its regular style
    private void resetContinueButton() {
        // Style, scale and text are set together. Setting the style alone would leave the prompt's
        // scale and text in place.
        continueButton.setStyle(continueStyle);
        continueButton.getLabel().setFontScale(TypeScaleTable.buttonScale);
        continueButton.getLabel().setText(LanguageManager.getText("continue"));
    }

    /**
     * Initiates the consent flow after age selection.
     * <p>
     * If the locale region check passes and the consent dialog should be shown
     * and has not been requested yet:
     * <ol>
     *   <li>Sends UMP consent request via the service api</li>
     *   <li>After 15 seconds the button is re-enabled</li>
     * </ol>
     * If the region check passes otherwise, navigates to the consent scene;
     * if it fails, navigates to the main menu.
     */
    private void onConsentRequest() {
        // When checkLocaleRegion returns false, consent is skipped entirely and the main menu
        // loads.
        if (Settings.getInstance().checkLocaleRegion()) {
            if (!consentRequested && Settings.getInstance().shouldShowConsentDialogUMP()) {
                Logger.logDebug("AgeChoice request consent UMP");
                // Set before the request goes out. When the fallback task re-enables the button,
                // the next press takes the else branch and loads the consent scene instead of
                // asking again.
                consentRequested = true;
                ServiceManager.getInstance().serviceApi.requestConsentUmp(AgeChoiceScene::onConsentResponse);
                // re-enable the button after 15 sec in case the UMP callback does not arrive
                com.badlogic.gdx.utils.Timer.instance().scheduleTask(new com.badlogic.gdx.utils.Timer.Task() {
                    @Override
                    public void run() {
                        // Any exception while updating the button is swallowed, so it does not
                        // propagate out of the timer task.
                        try {
                            // Restores touch and the "continue" text that replaced "loading" on
                            // press. The style is left unchanged.
                            continueButton.setTouchable(Touchable.enabled);
                            continueButton.getLabel().setText(LanguageManager.getText("continue"));
                        } catch (Exception ignore) {
                        }
                    }
                }, 15f);

            } else {
                // Reached when consent was already requested or the UMP dialog is not needed.
                ScreenManager.getInstance().loadScene(ScreenManager.SceneId.CONSENT);
            }
        } else {
            ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU);
        }
    }

    /**
     * Creates clickable up/down arrow buttons for scrolling the age list.
     * Arrows scroll the list content while the button is pressed,
     * using a repeating timer.
     */
    private void createScrollArrows() {
        // Both arrows use one region, rotated -90 and +90 degrees so they point up and down.
        arrowUp = new Image(ResourcesManager.getInstance().consentArrowRegion);
        arrowUp.setSize(BoardLayout.getInstance().cellRadius, BoardLayout.getInstance().cellInset);
        arrowUp.setRotation(-90f);
        // Rotation turns an image about its origin, which defaults to the bottom-left corner.
        // These opposite half-cellInset offsets therefore place the rotated images, not their
        // unrotated boxes.
        arrowUp.setX((BoardLayout.referenceWidth / 2) - (BoardLayout.getInstance().cellInset / 2));
        // Placed one cellRadius plus cellStroke above the pane's top edge; arrowDown mirrors this
        // below the pane.
        arrowUp.setY(agePane.getY() + agePane.getHeight() + BoardLayout.getInstance().cellRadius + BoardLayout.getInstance().cellStroke);

        arrowUp.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                arrowDown.addAction(Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1.0f, 1.0f, 0.05f, Interpolation.linear)
                ));
                // A fresh timer is created on every press. The previous one is reachable only
                // through this field, which touchUp cancels.
                scrollTimer = new Timer();
                // Scheduling waits until the next frame on the render thread, so a quick release
                // may cancel the timer first. Scheduling on a cancelled java.util.Timer throws
                // IllegalStateException, which is caught below.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        // The task first runs after 1 ms and then repeats every 300 ms until it is
                        // cancelled.
                        scrollTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                // Nothing scrolls until an age has been selected.
                                if(ageList.getSelectedIndex() < 0) return;
                                // ScrollPane's scrollY grows downward, so subtracting scrolls
                                // toward lower ages, and setScrollY clamps at the top. Each tick
                                // moves 1.71 cells; with cellSizeSmall at 40 that is 68.4 units.
                                agePane.setScrollY(agePane.getScrollY() - (BoardLayout.getInstance().cellSizeSmall * 1.71f));
                            }
                        }, 1, 300);
                        } catch (IllegalStateException ignore) {
                            // touchUp already cancelled this timer
                        }
                    }
                });
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The field is null before the first press. Cancel stops future ticks and leaves
                // the timer unusable, which is why touchDown always makes a new one.
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                }
            }
        });

        arrowDown = new Image(ResourcesManager.getInstance().consentArrowRegion);
        arrowDown.setSize(BoardLayout.getInstance().cellRadius, BoardLayout.getInstance().cellInset);
        arrowDown.setRotation(90f);
        arrowDown.setX((BoardLayout.referenceWidth / 2) + (BoardLayout.getInstance().cellInset / 2));
        arrowDown.setY(agePane.getY() - BoardLayout.getInstance().cellRadius - BoardLayout.getInstance().cellStroke);
        arrowDown.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                arrowUp.addAction(Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1.0f, 1.0f, 0.05f, Interpolation.linear)
                ));
                scrollTimer = new Timer();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        scrollTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                // Adds the same step each tick, moving toward higher ages.
                                agePane.setScrollY(agePane.getScrollY() + (BoardLayout.getInstance().cellSizeSmall * 1.71f));

                                // When the last item, 99, is selected, the pane jumps back to the
                                // top of the list.
                                if(ageList.getSelectedIndex() == ageList.getItems().size - 1) {
                                    agePane.setScrollY(0f);
                                } else if(ageList.getSelectedIndex() == 0){
                                }
                            }
                        }, 1, 300);
                        } catch (IllegalStateException ignore) {
                            // touchUp already cancelled this timer
                        }
                    }
                });
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                }
            }
        });
    }

    /**
     * Creates the "Continue" button with two visual states:
     * <ul>
     *   <li>Default state — the regular continue button</li>
     *   <li>Red state — a prompt to select an age, shown when the button
     *       is pressed with no age selected</li>
     * </ul>
     * Clicking the button (when an age is selected) stores the age
     * and initiates the consent flow.
     */
    private void createContinueButton() {

        // Paints a one-colour texture the size of the button from a pixmap. The pixmap is disposed
        // once the texture holds its pixels, while the texture stays in use by the drawable.
        Pixmap bufferContinue  = new Pixmap(BoardLayout.getInstance().tileWidthSmall, BoardLayout.getInstance().tileOffset, Pixmap.Format.RGBA8888);
        bufferContinue.setColor(Color.valueOf(theme.buttonColor));
        bufferContinue.setFilter(Pixmap.Filter.NearestNeighbour);
        // With blending off, the colour is written as it is, alpha included, instead of being
        // mixed with the pixmap's empty pixels.
        bufferContinue.setBlending(Pixmap.Blending.None);
        bufferContinue.fill();
        bufferContinue.fillRectangle(0, 0, bufferContinue.getWidth(), bufferContinue.getHeight());
        Texture texture = new Texture(bufferContinue, Pixmap.Format.RGBA8888, false);
        TextureRegion spriteButton = new TextureRegion(texture);
        TextureRegionDrawable buttonDrawable = new TextureRegionDrawable(spriteButton);
        bufferContinue.dispose();

        continueStyle = new TextButton.TextButtonStyle();
        continueStyle.up = buttonDrawable;
        continueStyle.font = theme.getFont();
        continueStyle.fontColor = Color.valueOf(theme.buttonTextColor);

        Pixmap bufferContinueSelect  = new Pixmap(BoardLayout.getInstance().tileWidthSmall, BoardLayout.getInstance().tileOffset, Pixmap.Format.RGBA8888);
        // A second texture in a fixed prompt colour, shown when continue is pressed with no age
        // selected.
        bufferContinueSelect.setColor(Color.valueOf("#ea2c00"));
        bufferContinueSelect.setFilter(Pixmap.Filter.NearestNeighbour);
        bufferContinueSelect.setBlending(Pixmap.Blending.None);
        bufferContinueSelect.fill();
        bufferContinueSelect.fillRectangle(0, 0, bufferContinueSelect.getWidth(), bufferContinueSelect.getHeight());
        Texture textureContinue = new Texture(bufferContinueSelect, Pixmap.Format.RGBA8888, false);
        TextureRegion spriteContinue = new TextureRegion(textureContinue);
        TextureRegionDrawable buttonDrawableSelect = new TextureRegionDrawable(spriteContinue);
        bufferContinueSelect.dispose();

        selectFirstStyle = new TextButton.TextButtonStyle();
        selectFirstStyle.up = buttonDrawableSelect;
        selectFirstStyle.font = theme.getFont();
        selectFirstStyle.fontColor = Color.valueOf(theme.buttonTextColor);

        continueButton = new TextButton(LanguageManager.getText("continue"), continueStyle);

        continueButton.setSize(BoardLayout.getInstance().tileWidthSmall, BoardLayout.getInstance().tileOffset);
        // Transform must be on for the scale actions in the listener to affect a Table-based
        // button. The centre origin keeps the press pulse in place.
        continueButton.setTransform(true);
        continueButton.setOrigin(Align.center);
        continueButton.getLabel().setColor(Color.valueOf(theme.buttonTextColor));
        continueButton.getLabel().setFontScale(TypeScaleTable.buttonScale);
        // Centred horizontally, at the status bar offset above the bottom edge.
        continueButton.setPosition((BoardLayout.referenceWidth - continueButton.getWidth()) / 2f, BoardLayout.getInstance().statusBarOffset);
        continueButton.getLabel().setAlignment(Align.center);
        continueButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundPlayer.getInstance().playClick();
                continueButton.addAction(Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, Interpolation.linear),
                        Actions.scaleTo(1.0f, 1.0f, 0.05f, Interpolation.linear)
                ));
                // Index -1 is the initial state set in createAgeList, so the first tap without a
                // choice turns the button into the red prompt.
                if (ageList.getSelectedIndex() == -1) {
                    continueButton.setStyle(selectFirstStyle);
                    continueButton.getLabel().setFontScale(TypeScaleTable.promptScale);
                    continueButton.getLabel().setText(LanguageManager.getText("age_choice_select_to_continue"));
                } else {
                    // Touch is disabled so further taps are ignored during the consent flow. Only
                    // the 15-second fallback task turns touch back on.
                    continueButton.setTouchable(Touchable.disabled);
                    continueButton.getLabel().setText(LanguageManager.getText("loading"));
                    // A null selection would store 1.
                    Settings.getInstance().setAge(ageList.getSelected() == null ?  1 : ageList.getSelected());
                    // The key receives the age as text, for example "25", before it is sent as a
                    // user property.
                    SettingKey.AGE.setValue(Settings.getInstance().getAge() + "");
                    ServiceManager.getInstance().serviceApi.sendUserProperty(SettingKey.AGE);
                    onConsentRequest();
                }

                return true;
            }
        });
    }

    /**
     * Creates the scrollable age list with ages 6-99.
     * <p>
     * Elements:
     * <ol>
     *   <li>Header image with the title label</li>
     *   <li>Scrollable {@link List} with background and selection colors</li>
     *   <li>Up/down scroll arrow buttons</li>
     *   <li>"Continue" button</li>
     * </ol>
     */
    private void createAgeList() {

        // The header is centred and then moved 10 units left, with its top labelOffset below the
        // top of the reference height.
        headerImage = new Image(ResourcesManager.getInstance().owlMeasureRegion);
        headerImage.setSize(BoardLayout.getInstance().headerHeight, BoardLayout.getInstance().footerHeight);
        headerImage.setX(BoardLayout.referenceWidth / 2 - headerImage.getWidth() / 2 - 10);
        headerImage.setY(BoardLayout.referenceHeight - BoardLayout.getInstance().labelOffset  - headerImage.getHeight());
        titleStyle = new Label.LabelStyle();
        titleStyle.font = theme.getFont();
        titleStyle.fontColor = Color.valueOf(theme.titleColor);

        titleLabel = new Label(LanguageManager.getText("age_choice_main_title"), titleStyle);
        titleLabel.setFontScale(TypeScaleTable.paragraphScale);

        titleLabel.setOrigin(Align.center);

        titleContainer = new Container<Label>();
        titleContainer.align(Align.center);
        titleContainer.setActor(titleLabel);

        titleContainer.setX((BoardLayout.referenceWidth - titleContainer.getWidth()) / 2);
        // The title sits scoreOffset below the header, lowered by half of the label's height.
        titleContainer.setY(headerImage.getY() - BoardLayout.getInstance().scoreOffset - titleLabel.getHeight() / 2);

        // bufferOdd paints the list background colour and bufferEven paints the selection colour,
        // each cellSizeLarge wide and cellSizeSmall tall.
        Pixmap bufferOdd = new Pixmap(BoardLayout.getInstance().cellSizeLarge, BoardLayout.getInstance().cellSizeSmall, Pixmap.Format.RGBA8888);
        bufferOdd.setColor(Color.valueOf(theme.listBackgroundColor));
        bufferOdd.setFilter(Pixmap.Filter.NearestNeighbour);
        bufferOdd.setBlending(Pixmap.Blending.None);
        bufferOdd.fill();
        bufferOdd.fillRectangle(0, 0, bufferOdd.getWidth(), bufferOdd.getHeight());
        Texture textureOdd = new Texture(bufferOdd, Pixmap.Format.RGBA8888, false);
        TextureRegion spriteListOdd = new TextureRegion(textureOdd);
        TextureRegionDrawable background = new TextureRegionDrawable(spriteListOdd);
        bufferOdd.dispose();

        Pixmap bufferEven = new Pixmap(BoardLayout.getInstance().cellSizeLarge, BoardLayout.getInstance().cellSizeSmall, Pixmap.Format.RGBA8888);
        bufferEven.setColor(Color.valueOf(theme.listSelectionColor));
        bufferEven.setFilter(Pixmap.Filter.NearestNeighbour);
        bufferEven.setBlending(Pixmap.Blending.None);
        bufferEven.fill();
        bufferEven.fillRectangle(0, 0, bufferEven.getWidth(), bufferEven.getHeight());
        Texture textureEven = new Texture(bufferEven, Pixmap.Format.RGBA8888, false);
        TextureRegion spriteListEven = new TextureRegion(textureEven);
        TextureRegionDrawable selection = new TextureRegionDrawable(spriteListEven);
        bufferEven.dispose();

        listStyle = new List.ListStyle();
        listStyle.font = theme.getListFont();
        listStyle.fontColorUnselected = Color.valueOf(theme.listTextColor);
        listStyle.fontColorSelected = Color.valueOf(theme.listSelectedTextColor);
        listStyle.background = background;
        listStyle.selection = selection;
        // The pressed look reuses the selection drawable.
        listStyle.down = selection;
        ageList = new List<>(listStyle);
        // ages 6 to 99
        Integer[] ages = new Integer[94];
        // Fills 94 entries, where index i holds age i + 6: index 0 is 6 and index 93 is 99.
        for (int i = 0; i < 94; i++) {
            ages[i] = i + 6;
        }
        ageList.setItems(ages);
        // No age is preselected; the continue button and the arrows test for this -1 state.
        ageList.setSelectedIndex(-1);
        ageList.setAlignment(Align.center);


        // The font data is scaled before pack so that pack measures rows at the scaled size.
        ageList.getStyle().font.getData().setScale(TypeScaleTable.listScale);
        ageList.pack();


        Container<List<Integer>> containerList = new Container<List<Integer>>(ageList);
        containerList.setSize(BoardLayout.getInstance().cellSizeLarge, BoardLayout.getInstance().rowSpacing);
        containerList.pack();

        agePane = new ScrollPane(containerList, ResourcesManager.getInstance().skin);
        agePane.setSize(BoardLayout.getInstance().cellSizeLarge, BoardLayout.getInstance().rowSpacing);
        agePane.setX((BoardLayout.referenceWidth - agePane.getWidth()) / 2);
        agePane.setY(titleContainer.getY() - agePane.getHeight() - BoardLayout.getInstance().panelWidth);
        agePane.setBounds(agePane.getX(), agePane.getY(), agePane.getWidth(), agePane.getHeight());
        // With smooth scrolling off, each arrow step jumps at once instead of animating.
        agePane.setSmoothScrolling(false);
        agePane.setScrollbarsVisible(true);
        // Only vertical scrolling is allowed.
        agePane.setScrollingDisabled(true, false);
        // Sees every event that reaches the pane, including taps on list items. Once an age is
        // selected, the next such event returns a red prompt button to normal. Returning false
        // leaves the event free for other listeners.
        agePane.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (ageList.getSelectedIndex() != -1 && continueButton.getStyle() == selectFirstStyle) {
                    resetContinueButton();
                }
                return false;
            }
        });
        // Built after the pane because the arrows are positioned from it and the pane listener
        // refers to the button.
        createContinueButton();
        createScrollArrows();
    }

    /**
     * Creates the language selection dropdown.
     * The language list comes from {@link LanguageManager};
     * changing the language reloads fonts when needed and refreshes the texts.
     */
    private void createLanguageSelect() {
        // The fonts and scales set below are written into the style object this select box gets
        // from the skin.
        languageSelect = new SelectBox<String>(ResourcesManager.getInstance().skin, "default");
        languageSelect.setAlignment(Align.bottomLeft);
        languageSelect.setSize(BoardLayout.panelHeight, BoardLayout.panelInset);
        languageSelect.setX(BoardLayout.referenceWidth - languageSelect.getWidth() - BoardLayout.smallInset);
        languageSelect.setY(BoardLayout.referenceHeight - BoardLayout.getInstance().panelInset - BoardLayout.mediumInset);
        languageSelect.getStyle().font = theme.getSelectBoxFont();
        languageSelect.getStyle().font.getData().setScale(TypeScaleTable.langSelectScale);
        languageSelect.getStyle().listStyle.font.getData().setScale(TypeScaleTable.langSelectScale);

        // Refreshes the list of shown languages before it is read.
        LanguageManager.updateShowLangCodes();

        LanguageManager.LangCode[] langCodes = LanguageManager.getShowLangCodesLazy();
        // Display names are stored at the same indices as langCodes, which lets the listener map
        // the selected index back to a code.
        String[] items = new String[langCodes.length];
        for (int i = 0; i < langCodes.length; i++) {
            items[i] = langCodes[i].getDisplayName();
        }
        languageSelect.setItems(items);
        // The current language is preselected, so touching the box does not switch away from it.
        languageSelect.setSelected(LanguageManager.getCodeOrDefault().getDisplayName());
        languageSelect.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                Gdx.app.debug("xo", "AgeScene changed event = " + event.toString());
                // Accepts a touch-down, recognised because an InputEvent's text is its type name,
                // and also any change event.
                if (event.toString().toLowerCase().equalsIgnoreCase(InputEvent.Type.touchDown.toString())
                        || event instanceof ChangeListener.ChangeEvent) {
                    Gdx.app.debug("xo", "AgeScene changed handle touchDown");
                    // Analytics are logged on every matching event, even when the language does
                    // not change.
                    ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.AGE_CHOICE_LANG);
                    String keySelected = languageSelect.getSelected();
                    // Skips a missing selection and a reselection of the current language.
                    if (keySelected != null && !LanguageManager.isCurrentLang(keySelected)) {
                        LanguageManager.LangCode selectedCode = LanguageManager.getShowLangCodesLazy()[languageSelect.getSelectedIndex()];
                        // Computed before setLanguage changes the current language.
                        final boolean isGroupChange = LanguageManager.isGroupChange(selectedCode);
                        LanguageManager.LangCode currCode = LanguageManager.getCodeOrDefault();
                        Gdx.app.debug("xo", "AgeScene RELOAD FONTS = " + isGroupChange + ", selectedCode = " + selectedCode + ", currCode = " + currCode);
                        LanguageManager.setLanguage(selectedCode);
                        if (isGroupChange) {
                            // Fonts are reloaded only when the language group changes;
                            // onLanguageChanged then rebinds styles to the theme's fonts.
                            ResourcesManager.getInstance().reloadFontsOnLangChange();
                        }
                        onLanguageChanged();
                    }
                    // Returning true marks the event as handled.
                    return true;
                }
                return false;
            }
        });
        // Added after every other actor, so the box and its drop-down draw on top.
        stage.addActor(languageSelect);
    }
}
