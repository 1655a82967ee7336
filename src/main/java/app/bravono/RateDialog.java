/*
 * Shows a five-star rating popup and registers it as the current overlay in ScreenManager, saving
 * the previous overlay so that dismissDialog can restore it. show builds the whole dialog: a
 * caption image, a message label, a pulsing row of star images and cancel/OK labels. Touching a
 * star sets rating from that actor's name and refreshes the star images and the message. OK with
 * one to three stars closes the popup and turns the prompt off. With four or five stars it either
 * launches a review or counts down, opens the store page and logs an analytics event.
 * Right-to-left languages mirror the star order, the particle position and the button order.
 */
package app.bravono;

import app.locale.LanguageManager;
import app.locale.Settings;

import com.veldenix.shared.sam.CallbackResult;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.theme.BoardLayout;
import app.theme.TypeScaleTable;
import app.events.AnalyticsEvent;
import app.events.SettingKey;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import effects.StarParticles;

public class RateDialog extends PopupBase {
    /**
     * Zero means no star has been picked yet, and the OK handler relies on that. A star touch sets
     * it to the star's value, 1 to 5.
     */
    private int rating = 0;
    /**
     * One unselected drawable per on-screen position. For right-to-left languages they are built
     * from ratingStars in reverse, so position 0 gets ratingStars[4].
     */
    private TextureRegionDrawable[] emptyStarDrawables;
    private TextureRegionDrawable filledStarDrawable;
    /**
     * Indexed by on-screen position from left to right, not by star value, so in right-to-left
     * layouts index 4 holds star 1.
     */
    private Image[] starImages;
    private Label contentLabel;
    private Label okLabel;
    private Dialog dialog;
    /**
     * This and previousScreen are taken in show before the overlay is replaced, and dismissDialog
     * puts both back.
     */
    private ScreenManager.DialogState previousRoute;
    private PopupBase previousScreen;
    /**
     * Counts down to zero on the OK label. Each timer tick decrements it after use, so the label
     * shows 3, 2 and 1, and the tick that sees 0 opens the store.
     */
    private int countdown = 3;

    /**
     * Fills the first `rating` positions from the reading start and empties the rest. With rating
     * 2, left-to-right fills indices 0 and 1, while right-to-left fills 4 and 3. The `i < 5` bound
     * keeps a rating above 5 from reaching past the array.
     */
    private void updateStarImages() {
        if (LanguageManager.isBidiLanguage()) {
            int i;
            for (i = 0; i < rating && i < 5; i++)
                setStarImage(4 - i, true);
            for (; i < 5; i++)
                setStarImage(4 - i, false);
        } else {
            int i;
            for (i = 0; i < rating && i < 5; i++)
                setStarImage(i, true);
            for (; i < 5; i++)
                setStarImage(i, false);
        }
    }

    private void setStarImage(int index, boolean selected) {
        // Selected stars share one pressed drawable, and unselected ones go back to their own
        // per-position drawable.
        starImages[index].setDrawable(
                selected ? filledStarDrawable : emptyStarDrawables[index]
        );
    }

    private void showMarketText() {
        // Returns early if the store prompt is already shown, so touching a fourth and then a
        // fifth star does not set the same text and colour twice.
        if (contentLabel.getText().toString().equals(localizedText("dialog_rate_on_market"))) return;
        contentLabel.setText(localizedText("dialog_rate_on_market"));
        contentLabel.setColor(Color.valueOf("#eaff00"));
    }

    // Counts down once per second on the OK label, then opens the store page
    private void startCountdown() {
        // Switches the OK label to the smaller meta scale so the longer "opening.. N" text fits.
        okLabel.setFontScale(TypeScaleTable.metaScale);
        // Delay 0 and interval 1 make the first tick run at once and then one tick per second. The
        // store page opens on the fourth tick, about three seconds after OK.
        Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (countdown == 0) {
                    // Clears the shared Timer's scheduled tasks so this repeating task does not
                    // run again after the store page opens.
                    Timer.instance().clear();
                    trackRatePageOpened();
                } else {
                    okLabel.setText(LanguageManager.combineText(
                            LanguageManager.getText("dialog_rate_opening"),
                            ".. ",
                            countdown + ""));
                }
                countdown--;
            }
        }, 0, 1);
    }

    /**
     * The dialog is taken off the stage, the rating atlas loaded in show is released, and the
     * overlay saved in show is restored. Any path that closes the popup goes through here so this
     * clean-up and restore always happen.
     */
    private void dismissDialog() {
        dialog.cancel();
        dialog.hide();
        dialog.remove();
        ResourcesManager.getInstance().disposeRatingAtlas();
        ScreenManager.getInstance().setOverlayType(previousRoute);
        ScreenManager.getInstance().setOverlay(previousScreen);
    }

    private void trackRatePageOpened() {
        // The store page is opened before the dialog is dismissed. After that, one analytics event
        // is picked from the current scene: ONLINE_GAME reuses the GAME event, and any other scene
        // logs nothing.
        ServiceManager.getInstance().serviceApi.openStorePage();
        dismissDialog();
        switch (ScreenManager.getInstance().getSceneType()) {
            case MAIN_MENU:
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_PAGE_OPENED_IN_MENU);
                break;
            case PRE_GAME:
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_PAGE_OPENED_IN_PRE_GAME);
                break;
            case GAME:
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_PAGE_OPENED_IN_GAME);
                break;
            case ONLINE_GAME:
                ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_PAGE_OPENED_IN_GAME);
                break;
            default:
        }
    }

    private void disableTouch() {
        // Blocks input on the dialog and its children, so further OK taps cannot rerun the handler
        // while the countdown or review launch is under way.
        dialog.setTouchable(Touchable.disabled);
    }

    // Right-to-left languages get their text wrapped up front
    private String localizedText(String key) {
        if (LanguageManager.isBidiLanguage()) {
            if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.AR)
                return LanguageManager.splitLines(LanguageManager.getText(key), 24, false);
            else if (LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.FA)
                return LanguageManager.splitLines(LanguageManager.getText(key), 28, false);
            else
                return LanguageManager.getWrappedString(key, 26, true);
        } else
            return LanguageManager.getText(key);
    }

    /**
     * Builds the five unselected star drawables in on-screen order and reads five entries of
     * ResourcesManager.ratingStars. In right-to-left layouts the order is reversed, so the
     * leftmost position shows the region used for star 5.
     */
    private TextureRegionDrawable[] createStarDrawables() {
        TextureRegionDrawable[] drawables = new TextureRegionDrawable[5];

        for (int i = 0; i < 5; i++) {
            if (LanguageManager.isBidiLanguage())
                drawables[i] = new TextureRegionDrawable(ResourcesManager.getInstance().ratingStars[4 - i]);
            else
                drawables[i] = new TextureRegionDrawable(ResourcesManager.getInstance().ratingStars[i]);
        }

        return drawables;
    }

    /**
     * cb is called only when the user cancels or confirms one to three stars. The four- and
     * five-star paths close the dialog without calling it.
     */
    public void show(Stage stage, final CallbackResult<Void> cb) {
        // The current overlay is saved before this dialog replaces it, so it can be restored on
        // dismissal.
        previousRoute = ScreenManager.getInstance().getOverlayType();
        previousScreen = ScreenManager.getInstance().getOverlay();

        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.RATE);
        ScreenManager.getInstance().setOverlay(this);

        Gdx.app.debug("xo", "StartGame init & show rate dialog");

        Skin skin = ResourcesManager.getInstance().createBaseSkin();
        // The rating atlas is loaded here and released in dismissDialog, so each show is paired
        // with one dismissal.
        ResourcesManager.getInstance().loadRatingAtlas();

        dialog = new Dialog("", skin, "default");
        dialog.setWidth(BoardLayout.getInstance().wideLabelWidth);
        dialog.setHeight(BoardLayout.getInstance().wideLabelHeight);
        // Setting the background's minimum size keeps the dialog from being laid out smaller than
        // the wide-label box.
        dialog.getBackground().setMinWidth(BoardLayout.getInstance().wideLabelWidth);
        dialog.getBackground().setMinHeight(BoardLayout.getInstance().wideLabelHeight);
        dialog.getContentTable().align(Align.top);

        Image imageCaption = new Image(ResourcesManager.getInstance().starLoveRatingRegion);
        imageCaption.setSize(
                BoardLayout.getInstance().wideButtonHeight,
                BoardLayout.getInstance().wideButtonWidth
        );
        dialog.getContentTable().add(imageCaption)
                .width(imageCaption.getWidth())
                .height(imageCaption.getHeight())
                .colspan(2).center().padTop(10).row();

        contentLabel = new Label(localizedText("dialog_rate_content"), skin);
        // Wrapping is turned on only for left-to-right text. Right-to-left text already arrives
        // line-split from localizedText.
        contentLabel.setWrap(!LanguageManager.isBidiLanguage());
        contentLabel.setFontScale(TypeScaleTable.listScale);
        contentLabel.setColor(Color.WHITE);
        contentLabel.setAlignment(LanguageManager.isBidiLanguage() ? Align.right : Align.left);

        // The 24-unit reduction keeps the text inside the dialog edges.
        dialog.getContentTable().add(contentLabel).padTop(20).padBottom(20)
                .width(BoardLayout.getInstance().wideLabelWidth - 24)
                .colspan(2).center().row();

        // Five star cells of wideLabelGap plus four gaps of wideIconGap. For example, 60 and 10
        // give 5 * 60 + 4 * 10 = 340.
        int starGroupWidth = BoardLayout.getInstance().wideLabelGap * 5 + BoardLayout.getInstance().wideIconGap * 4;
        com.badlogic.gdx.scenes.scene2d.Group starGroup = new com.badlogic.gdx.scenes.scene2d.Group();
        starGroup.setSize(starGroupWidth, BoardLayout.getInstance().wideLabelGap);
        // A centred origin makes the forever scale pulse below grow around the middle of the row.
        starGroup.setOrigin(Align.center);

        emptyStarDrawables = createStarDrawables();
        filledStarDrawable = new TextureRegionDrawable(ResourcesManager.getInstance().starPressedRegion);
        starImages = new Image[5];

        float offsetX = 0;
        for (int i = 0; i < 5; i++) {
            final Image imgStar = new Image(emptyStarDrawables[i]);
            starImages[i] = imgStar;
            imgStar.setSize(
                    BoardLayout.getInstance().wideLabelGap,
                    BoardLayout.getInstance().wideLabelGap
            );
            // Star i sits at i * (wideIconGap + wideLabelGap), so with 60 and 10 the fifth star
            // starts at 280 and ends at 340, matching the group width.
            imgStar.setPosition(offsetX, 0);
            // The name stores the star value that the touch handler reads back. Right-to-left
            // layouts reverse it, so position 0 is named "5" and position 4 is named "1".
            imgStar.setName(LanguageManager.isBidiLanguage() ? "" + (5 - i) : "" + (i + 1));
            imgStar.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    try {
                        rating = Integer.valueOf(imgStar.getName());
                    } catch (NumberFormatException e) {
                        rating = 10;
                    }
                    Gdx.app.debug("xo", "RateDialog imgStar selected val = " + rating);
                    // Four or five stars switch the message to the store prompt, and lower values
                    // restore the default white text.
                    if (rating >= 4) {
                        showMarketText();
                    } else {
                        contentLabel.setText(localizedText("dialog_rate_content"));
                        contentLabel.setColor(Color.WHITE);
                    }
                    updateStarImages();
                    return true;
                }
            });
            starGroup.addActor(imgStar);
            offsetX += BoardLayout.getInstance().wideIconGap + BoardLayout.getInstance().wideLabelGap;
        }

        dialog.getContentTable().add(starGroup)
                .width(starGroupWidth)
                .height(BoardLayout.getInstance().wideLabelGap)
                .colspan(2)
                .center().padBottom(20).row();

        StarParticles myParticle = new StarParticles();
        myParticle.setY(0);
        if (LanguageManager.isBidiLanguage()) {
            // In right-to-left layouts the particles start half a star into starImages[4], the
            // rightmost star, and run mirrored.
            myParticle.setX(starImages[4].getX() + (BoardLayout.wideLabelGap / 2f));
            myParticle.setMirrored(true);
        } else {
            myParticle.setX(0);
            myParticle.setMirrored(false);
        }
        starGroup.addActor(myParticle);

        // The whole star row, particles included, scales to 110% over one second and back over one
        // second, without end.
        starGroup.addAction(
                Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 1),
                        Actions.scaleTo(1, 1, 1)))
        );

        final Label cancelLabel = new Label(LanguageManager.getText("dialog_rate_cancel"), skin);
        cancelLabel.setSize(BoardLayout.getInstance().wideLabelWidth / 2, 70);
        cancelLabel.setOrigin(Align.center);
        cancelLabel.setAlignment(Align.center);
        cancelLabel.setFontScale(TypeScaleTable.metaScale);
        cancelLabel.setColor(Color.valueOf(ResourcesManager.getInstance().config.secondaryColor));
        cancelLabel.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Cancel restores the previous overlay before telling the caller, and stores no
                // rating.
                dismissDialog();
                cb.onResult(null);
                return true;
            }
        });

        okLabel = new Label(LanguageManager.getText("dialog_rate_ok"), skin);
        okLabel.setSize(BoardLayout.getInstance().wideLabelWidth / 2, 70);
        okLabel.setOrigin(Align.center);
        okLabel.setAlignment(Align.center);
        okLabel.setFontScale(TypeScaleTable.codeScale);
        okLabel.setColor(Color.valueOf(ResourcesManager.getInstance().config.primaryColor));
        okLabel.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (rating > 0) {
                    // One to three stars close the popup right away, turn the prompt off and hide
                    // the menu icon, then call cb.
                    if (rating <= 3) {
                        Settings.getInstance().disableRateMeDialog();
                        ServiceManager.getInstance().getRateLimits().hideMenuIcon();
                        dismissDialog();
                        cb.onResult(null);
                    } else {
                        // From here the dialog stays on screen, either until the review launch
                        // below or until the countdown opens the store, so input is blocked first.
                        disableTouch();
                        // Once the recommendation has been shown, the review flow is launched at
                        // once. Otherwise the three-second countdown runs and opens the store
                        // page.
                        if (Settings.getInstance().isRecommendShown()) {
                            okLabel.setText(LanguageManager.getText("dialog_rate_opening"));
                            ServiceManager.getInstance().serviceApi.launchReview();
                            dismissDialog();
                        } else {
                            startCountdown();
                        }
                    }
                    // This runs for every non-zero rating, after either branch above. The chosen
                    // value is stored in the RATING_VAL key as a string and logged.
                    Settings.getInstance().disableRateMeDialog();
                    SettingKey key = SettingKey.RATING_VAL;
                    key.setValue("" + rating);
                    ServiceManager.getInstance().serviceApi.logSetting(key);
                } else {
                    // With no star chosen, OK does nothing except ask for a selection in centred
                    // green text.
                    contentLabel.setText(LanguageManager.getText("dialog_rate_select_stars"));
                    contentLabel.setAlignment(Align.center);
                    contentLabel.setColor(Color.valueOf("#15b00a"));
                }
                return true;
            }
        });

        // 1x1 solid texture used as the button bar background
        Pixmap.Format format = Pixmap.Format.RGBA8888;
        // The pixmap is only needed to build the texture, which is why it is disposed right
        // after the texture is created.
        Pixmap frameBuffer = new Pixmap(1, 1, format);
        frameBuffer.setColor(Color.valueOf("#121212"));
        frameBuffer.setFilter(Pixmap.Filter.NearestNeighbour);

        frameBuffer.fill();
        frameBuffer.fillRectangle(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        // The texture has no mipmaps. The drawable made from it is stretched to fill the whole
        // button bar.
        Texture texture = new Texture(frameBuffer, format, false);
        TextureRegionDrawable textureDrawable = new TextureRegionDrawable(new TextureRegion(texture));
        frameBuffer.dispose();

        dialog.getButtonTable().setBackground(textureDrawable);
        dialog.getButtonTable().padBottom(8);
        // Right-to-left layouts swap the cells so OK is on the left. uniform() gives both cells
        // the same size.
        dialog.getButtonTable().add(LanguageManager.isBidiLanguage() ? okLabel : cancelLabel)
                .width(BoardLayout.getInstance().wideLabelWidth / 2)
                .height(70).padLeft(8).uniform();
        dialog.getButtonTable().add(LanguageManager.isBidiLanguage() ? cancelLabel : okLabel)
                .width(BoardLayout.getInstance().wideLabelWidth / 2)
                .height(70).padRight(8).uniform().row();

        // The layout is invalidated and computed before showing, so the first frame uses the sizes
        // set above.
        dialog.invalidateHierarchy();
        dialog.invalidate();
        dialog.layout();
        dialog.show(stage);
    }
}
