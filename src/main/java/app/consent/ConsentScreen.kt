/*
 * Builds a consent screen on a scene2d stage: a white full-screen background, a title near the
 * top, a logo under it, agree and disagree buttons near the bottom, and a scrolling block of text
 * between the buttons and the logo. show() runs the builders in a fixed sequence, and each later
 * builder positions its actor from lateinit fields filled by earlier ones. When
 * LanguageManager.isBidiLanguage() is true, text is split into lines beforehand through
 * LanguageManager and label wrapping is turned off, with extra cases for AR and FA. Otherwise
 * labels wrap on their own. Either button logs an analytics event, stores a consent status in
 * Settings and loads the main menu scene.
 */
package app.consent

import app.events.AnalyticsEvent
import app.locale.LanguageManager
import app.locale.Logger
import app.locale.Settings
import app.multiplayer2.ResourcesManager
import app.multiplayer2.ScreenManager
import app.multiplayer2.ServiceManager
import app.multiplayer2.SoundPlayer
import app.theme.BoardLayout
import app.theme.TypeScaleTable
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align

/**
 * Scene registered under SceneId.CONSENT. All views live in lateinit fields that are filled during
 * show(), so none of them can be read before show() has built them.
 */
class ConsentScreen : BaseScene(ScreenManager.SceneId.CONSENT) {
    /**
     * Read by addLogo, which uses its y to place the logo directly below the title.
     */
    private lateinit var layerMainTitle: Container<Label>

    /**
     * Its y is the upper bound of the scroll pane, which stops sideBarWidth below the logo.
     */
    private lateinit var imgLogo: Image
    /**
     * Holds the grid of explanatory labels and the privacy link. It is sized to fill the vertical
     * gap between the disagree button and the logo.
     */
    private lateinit var scrollPaneContent: ScrollPane
    /**
     * Its top edge, plus bottomPadding, is where the scroll pane starts.
     */
    private lateinit var txtBtnDisagree: TextButton
    /**
     * Sits at the bottom of the layout, and the disagree button is stacked above it.
     */
    private lateinit var txtBtnAgree: TextButton

    /**
     * Left empty, so a back press on this screen neither leaves it nor records a choice. Only the
     * two buttons move on from here.
     */
    override fun onBackPressed() {

    }

    /**
     * Builds both buttons from solid-colour textures. The agree button sits boardPaddingTop above
     * the stage bottom, since scene2d's y axis points up, and the disagree button sits topPadding
     * above the agree button's top edge.
     */
    private fun createButtons() {
        val format = Pixmap.Format.RGBA8888
        // The pixmap's height is leftPaneWidth, which matches the height the button is given
        // below, so the texture is not stretched vertically.
        val fboA = Pixmap(BoardLayout.boardWidth, BoardLayout.leftPaneWidth, format)
        fboA.setColor(Color.valueOf(theme.buttonBackground))
        fboA.setFilter(Pixmap.Filter.NearestNeighbour)
        // With blending off, fill writes the theme colour and its alpha directly instead of mixing
        // it with the pixmap's initial transparent pixels.
        fboA.setBlending(Pixmap.Blending.None)
        fboA.fill()

        val w = fboA.width
        val h = fboA.height
        fboA.fillRectangle(0, 0, w, h)

        // Creating the texture uploads the pixels, so the pixmap can be disposed right after this
        // without affecting the button's background.
        val texA: Texture = Texture(fboA, format, false)
        val upA: Drawable = TextureRegionDrawable(TextureRegion(texA))
        fboA.dispose()

        val buttonStyle = TextButton.TextButtonStyle()
        buttonStyle.up = upA
        buttonStyle.font = theme.font
        buttonStyle.fontColor = Color.valueOf(theme.buttonText)
        txtBtnAgree = TextButton(LanguageManager.getText("consent_agree"), buttonStyle)

        txtBtnAgree.setSize(BoardLayout.boardWidth.toFloat(), BoardLayout.leftPaneWidth.toFloat())
        // Transform must be on, and the origin set to the centre, for the scaleTo press animation
        // below to shrink the button around its middle rather than its corner.
        txtBtnAgree.setTransform(true)
        txtBtnAgree.setOrigin(Align.center)
        txtBtnAgree.label.setFontScale(TypeScaleTable.wordSpacing)
        // Centres the button horizontally. For example, a referenceWidth of 480 and a width of 400
        // give x = 40.
        txtBtnAgree.setPosition(
            (BoardLayout.referenceWidth.toFloat()
                    - txtBtnAgree.width.toFloat()) / 2f,
            BoardLayout.boardPaddingTop.toFloat()
        )

        txtBtnAgree.label.setAlignment(Align.center)
        txtBtnAgree.addListener(object : InputListener() {
            // Returning true marks the touch as handled, so this listener receives the rest of the
            // touch sequence.
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                val interpolation = Interpolation.linear
                // The press feedback scales the button to 90% and back, each step taking 0.05
                // seconds, so the whole animation lasts 0.1 seconds.
                txtBtnAgree.addAction(
                    Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, interpolation),
                        Actions.scaleTo(1f, 1f, 0.05f, interpolation)
                    )
                )

                val serviceApi = ServiceManager.requireInstance().serviceApi
                // On agree, the service API is flushed before the CONSENT_AGREE event is logged.
                // The disagree path only logs its event.
                serviceApi.flush()
                serviceApi.logEvent(AnalyticsEvent.CONSENT_AGREE)

                // The consent status is stored before the scene switch, so the main menu can
                // already read the choice.
                Settings.getInstance()
                    .setConsentStatus(Settings.ConsentStatus.AGREED)
                goToMainMenu()
                return true
            }
        })
        stage.addActor(txtBtnAgree)

        // Same construction as the agree button, but with the disagree colour and a height of
        // rightPaneWidth.
        val fboB = Pixmap(BoardLayout.boardWidth, BoardLayout.rightPaneWidth, format)
        fboB.setColor(Color.valueOf(theme.disagreeBackground))
        fboB.setFilter(Pixmap.Filter.NearestNeighbour)
        fboB.setBlending(Pixmap.Blending.None)
        fboB.fill()

        fboB.fillRectangle(0, 0, fboB.width, fboB.height)

        val texB: Texture = Texture(fboB, format, false)
        val upB: Drawable = TextureRegionDrawable(TextureRegion(texB))
        fboB.dispose()


        val rejectStyle = TextButton.TextButtonStyle()
        rejectStyle.up = upB
        rejectStyle.font = theme.font
        rejectStyle.fontColor = Color.valueOf(theme.buttonText)

        // These three values are chosen per language below. They end up as the button text,
        // whether the button grows taller, and the label's font scale.
        var textoo: String
        var isTwoLineSize = false
        var textScaleZ = TypeScaleTable.wordSpacing

        if (LanguageManager.isBidiLanguage()) {
            textoo = LanguageManager.getText("consent_disagree")
            if (LanguageManager.codeOrDefault === LanguageManager.LangCode.AR) {
                textoo = LanguageManager.getText("consent_disagree")
            } else if (LanguageManager.codeOrDefault === LanguageManager.LangCode.FA) {
                val prefix = LanguageManager.getText("consent_disagree")
                // For FA the text is split with a width argument of 30. The button is then marked
                // as two-line and its scale is lowered by 0.06. For example, a wordSpacing of 1.0
                // would give 0.94.
                textoo = LanguageManager.splitLines(prefix, 30, false)
                isTwoLineSize = true
                textScaleZ -= 0.06f
            } else {
                textoo = LanguageManager.getText("consent_disagree")
            }
        } else {
            // ES, PT, DE and FR get a taller button and a scale lowered by 0.05. IT only gets the
            // lower scale and keeps the normal height. Every other non-bidi language uses
            // wordSpacing unchanged.
            if (LanguageManager.codeOrDefault === LanguageManager.LangCode.ES
                || LanguageManager.codeOrDefault === LanguageManager.LangCode.PT
                || LanguageManager.codeOrDefault === LanguageManager.LangCode.DE
                || LanguageManager.codeOrDefault === LanguageManager.LangCode.FR
                || LanguageManager.codeOrDefault === LanguageManager.LangCode.IT
            ) {
                if (LanguageManager.codeOrDefault !== LanguageManager.LangCode.IT) {
                    isTwoLineSize = true
                }
                textScaleZ -= 0.05f
            }
            textoo = LanguageManager.getText("consent_disagree")
        }
        txtBtnDisagree = TextButton(textoo, rejectStyle)
        txtBtnDisagree.setSize(BoardLayout.boardWidth.toFloat(), BoardLayout.rightPaneWidth.toFloat())
        txtBtnDisagree.setTransform(true)
        txtBtnDisagree.setOrigin(Align.center)
        txtBtnDisagree.label.setFontScale(textScaleZ)
        // Stacks this button above the agree button: y = agree.y + agree.height + topPadding. For
        // example, 40 + 60 + 20 gives 120.
        txtBtnDisagree.setPosition(
            (BoardLayout.referenceWidth.toFloat()
                    - txtBtnDisagree.width.toFloat()) / 2f,
            txtBtnAgree.y + txtBtnAgree.height + BoardLayout.topPadding.toFloat()
        )
        txtBtnDisagree.label.setAlignment(Align.center)
        // Wrapping is on only for non-bidi languages. Bidi text arrives already split into lines,
        // or as a single line.
        txtBtnDisagree.label.setWrap(!LanguageManager.isBidiLanguage())
        txtBtnDisagree.label.height = BoardLayout.rightPaneWidth.toFloat()
        txtBtnDisagree.label.width = BoardLayout.boardWidth.toFloat()

        // A two-line button grows 30 units taller. Its origin was set earlier from the smaller
        // size. The label is bottom-aligned, so the text starts from the lower edge.
        if (isTwoLineSize) {
            txtBtnDisagree.height = BoardLayout.rightPaneWidth.toFloat() + 30f
            txtBtnDisagree.label.setAlignment(Align.bottom)
        }

        txtBtnDisagree.addListener(object : InputListener() {
            // Same press feedback as the agree button. It then logs CONSENT_DISAGREE, stores
            // DISAGREED and loads the main menu.
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                val interpolation = Interpolation.linear
                txtBtnDisagree.addAction(
                    Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, interpolation),
                        Actions.scaleTo(1f, 1f, 0.05f, interpolation)
                    )
                )

                val serviceApi = ServiceManager.requireInstance().serviceApi
                serviceApi.logEvent(AnalyticsEvent.CONSENT_DISAGREE)


                Settings.getInstance()
                    .setConsentStatus(Settings.ConsentStatus.DISAGREED)
                goToMainMenu()
                return true
            }
        })
        stage.addActor(txtBtnDisagree)
    }

    /**
     * Draws the logo as a square with sides of boardHeight, centred horizontally and placed
     * boardGap below the title container. It therefore needs layerMainTitle to be set already.
     */
    private fun addLogo() {
        val consent = Image(ResourcesManager.getInstance().consentGdprRegion)
        consent.setWidth(BoardLayout.boardHeight.toFloat())
        consent.height = BoardLayout.boardHeight.toFloat()
        // referenceWidth / 2 is integer division before the float subtraction. For example, a
        // referenceWidth of 481 gives 240, not 240.5.
        consent.x = (BoardLayout.referenceWidth / 2 - consent.width / 2)
        consent.y = (layerMainTitle.y - consent.height - BoardLayout.boardGap)
        imgLogo = consent
        stage.addActor(imgLogo)
    }

    /**
     * Builds the top title inside a Container placed timerOffset below the top of the reference
     * height. The container is wider than the board: boardWidth plus half the remaining margin.
     */
    private fun addMainTitle() {
        val labelStyle = Label.LabelStyle()
        labelStyle.font = theme.font
        labelStyle.fontColor = Color.valueOf(theme.mainTitleText)
        // For example, a boardWidth of 400 and a referenceWidth of 480 give 400 + 40 = 440. The
        // integer division drops any odd remainder.
        val containerWidth: Int = BoardLayout.boardWidth + (BoardLayout.referenceWidth - BoardLayout.boardWidth) / 2
        var isTwoLine = false

        val text: String
        if (LanguageManager.isBidiLanguage()) {
            // For bidi languages the two-line flag starts from the ScreenManager counter. AR and
            // FA then force it to true, so the counter only decides it for the other bidi
            // languages.
            isTwoLine = ScreenManager.getInstance().counter >= 2
            if (LanguageManager.codeOrDefault === LanguageManager.LangCode.AR) {
                isTwoLine = true
                text = LanguageManager.getText("consent_main_title")
            } else if (LanguageManager.codeOrDefault === LanguageManager.LangCode.FA) {
                isTwoLine = true
                val prefix = LanguageManager.getText("consent_main_title")
                // The FA title is split with a width argument of 26. Other bidi languages get the
                // same width through getWrappedString, and AR keeps the text unsplit.
                text = LanguageManager.splitLines(prefix, 26, false)
            } else {
                text = LanguageManager.getWrappedString("consent_main_title", 26)
            }
        } else {
            text = LanguageManager.getText("consent_main_title")
        }

        val label = Label(text, labelStyle)
        label.setFontScale(TypeScaleTable.footnoteScale)
        label.setWrap(!LanguageManager.isBidiLanguage())
        // For non-bidi text the label fills its container and wraps to the container's width. Bidi
        // text keeps its own measured size.
        label.setFillParent(!LanguageManager.isBidiLanguage())
        label.setAlignment(Align.center)
        val container = Container(label)
        container.setWidth(containerWidth.toFloat())
        // label.height here is the height measured when the label was built, before the font scale
        // was applied. Two-line titles take half of it. For example, a measured height of 80 gives
        // a container height of 40.
        val containerHeight = if (isTwoLine) {
            label.height / 2
        } else {
            label.height
        }
        container.setHeight(containerHeight)
        container.x = (BoardLayout.referenceWidth - containerWidth) / 2f
        // Puts the container's top edge timerOffset below the top of the reference area. This
        // depends on the height computed just above.
        container.y =
            (BoardLayout.referenceHeight - BoardLayout.timerOffset - container.height).toFloat()
        // Bidi titles are centred in the container, and other titles are left-aligned.
        container.align(
            if (LanguageManager.isBidiLanguage()) {
                Align.center
            } else {
                Align.left
            }
        )
        layerMainTitle = container
        stage.addActor(layerMainTitle)
    }

    /**
     * Adds the last row of the scroll grid, padded 14 units from the row above it. Bidi text is
     * aligned to the top-right, and other text to the top-left.
     */
    private fun addNoteToUser(grid: Table) {
        val labelStyle2 = Label.LabelStyle()
        labelStyle2.font = theme.font
        labelStyle2.fontColor = Color.valueOf(theme.bodyText)

        val text: String
        if (LanguageManager.isBidiLanguage()) {
            ScreenManager.getInstance().counter
            if (LanguageManager.codeOrDefault === LanguageManager.LangCode.AR) {
                // AR and FA both split with a width argument of 32. Other bidi languages get the
                // same width through getWrappedString.
                text = LanguageManager.splitLines(LanguageManager.getText("consent_note_to_user"), 32, false)
            } else if (LanguageManager.codeOrDefault === LanguageManager.LangCode.FA) {
                text = LanguageManager.splitLines(LanguageManager.getText("consent_note_to_user"), 32, false)
            } else {
                text = LanguageManager.getWrappedString("consent_note_to_user", 32)
            }
        } else {
            text = LanguageManager.getText("consent_note_to_user")
        }
        val label2 = Label(text, labelStyle2)
        label2.setFontScale(TypeScaleTable.smallScale)
        label2.setWrap(!LanguageManager.isBidiLanguage())
        label2.setAlignment(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
        grid.add(label2)
            .align(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
            .width(BoardLayout.boardWidth.toFloat()).padTop(14f).row()
    }

    /**
     * Adds a full-stage table with a white texture of reference size as its background. show()
     * adds it first, and scene2d draws actors in the order they were added, so every later actor
     * is drawn on top of it.
     */
    private fun addWhiteBackground() {
        val root = Table()
        root.setFillParent(true)
        val backgroundFbo =
            Pixmap(BoardLayout.referenceWidth, BoardLayout.referenceHeight, Pixmap.Format.RGBA4444)
        backgroundFbo.setColor(Color.WHITE)

        backgroundFbo.setFilter(Pixmap.Filter.NearestNeighbour)
        backgroundFbo.setBlending(Pixmap.Blending.None)
        backgroundFbo.fill()
        backgroundFbo.fillRectangle(0, 0, backgroundFbo.width, backgroundFbo.height)


        val texture = Texture(backgroundFbo)
        backgroundFbo.dispose()
        val drawable: Drawable = TextureRegionDrawable(TextureRegion(texture))
        root.setBackground(drawable)
        stage.addActor(root)
    }

    /**
     * Adds a tappable link label to the grid. The text is the localized policy caption with a full
     * stop joined on through combineText.
     */
    private fun addPrivacyPolicyLink(grid: Table) {
        val labelStyle2 = Label.LabelStyle()
        labelStyle2.font = theme.font
        labelStyle2.fontColor = Color.valueOf(theme.linkText)

        val texts2 = arrayOf(LanguageManager.getText("consent_privacy_policy"), ".")
        val text = LanguageManager.combineText(*texts2)

        val label2 = Label(text, labelStyle2)
        label2.setFontScale(TypeScaleTable.smallScale)
        label2.setWrap(!LanguageManager.isBidiLanguage())
        label2.setAlignment(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
        label2.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                val interpolation = Interpolation.linear
                label2.addAction(
                    Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, interpolation),
                        Actions.scaleTo(1f, 1f, 0.05f, interpolation)
                    )
                )


                // The pause reason is set before openURI is called, so it is already in place if
                // opening the page sends the app to the background.
                Settings.getInstance().pauseReason = Settings.PauseReason.OUTSIDE_APP
                try {
                    // Two different policy pages are opened, depending on
                    // Settings.isRussianLocale().
                    if (Settings.getInstance().isRussianLocale()) {
                        Gdx.net
                            .openURI("https://policy.example/krestiki-noliki")
                    } else {
                        Gdx.net
                            .openURI("https://policy.example/tic-tac-toe-classic")
                    }
                } catch (je: Exception) {
                    Gdx.app.error("xo", "", je)

                    val text2: String
                    // Both branches join the same two strings with a space between them. The bidi
                    // branch also splits the result into lines with a width argument of 30,
                    // because wrapping is off for bidi labels.
                    if (LanguageManager.isBidiLanguage()) {
                        val texts2 =
                            arrayOf(LanguageManager.getText("error_when_openning_try_again"), " ", LanguageManager.getText("please_try_again"))
                        text2 = LanguageManager.splitLines(LanguageManager.combineText(*texts2), 30, false)
                    } else {
                        val texts2 =
                            arrayOf(LanguageManager.getText("error_when_openning_try_again"), " ", LanguageManager.getText("please_try_again"))
                        text2 = LanguageManager.combineText(*texts2)
                    }

                    // The dialog goes on the stage the label belongs to, which is this screen's
                    // stage once the grid has been added.
                    ResourcesManager.getInstance()
                        .showErrorDialog(label2.stage, text2, false)
                }
                return true
            }
        })
        grid.add(label2).align(
            if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft
        ).width(BoardLayout.boardWidth.toFloat()).padTop(6f).row()
    }

    /**
     * Adds the row below the second title, padded 6 units from it.
     */
    private fun addReadAndAccept(grid: Table) {
        val labelStyle2 = Label.LabelStyle()
        labelStyle2.font = theme.font
        labelStyle2.fontColor = Color.valueOf(theme.bodyText)

        val text: String
        var isTwoLine = false

        if (LanguageManager.isBidiLanguage()) {
            if (LanguageManager.codeOrDefault === LanguageManager.LangCode.AR) {
                text = LanguageManager.getText("consent_read_and_accept")
            } else if (LanguageManager.codeOrDefault === LanguageManager.LangCode.FA) {
                isTwoLine = true
                val prefix = LanguageManager.getText("consent_read_and_accept")
                // Only FA is split here with a width argument of 28 and marked as two-line. AR
                // keeps its text unsplit on one row.
                text = LanguageManager.splitLines(prefix, 28, false)
            } else {
                text = LanguageManager.getWrappedString("consent_read_and_accept", 28)
            }
        } else {
            text = LanguageManager.getText("consent_read_and_accept")
        }

        val label2 = Label(text, labelStyle2)
        label2.setFontScale(TypeScaleTable.smallScale)
        label2.setWrap(!LanguageManager.isBidiLanguage())
        label2.setAlignment(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
        // A two-line row is given a third of the label's measured height. For example, a label 90
        // units tall gives a row height of 30. Otherwise the row takes the label's own height.
        if (isTwoLine) {
            grid.add(label2)
                .align(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
                .width(BoardLayout.boardWidth.toFloat()).height(label2.height / 3).padTop(6f).row()
        } else {
            grid.add(label2)
                .align(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
                .width(BoardLayout.boardWidth.toFloat()).padTop(6f).row()
        }
    }

    /**
     * Adds the first row of the scroll grid in tableScale. It uses the same counter-based two-line
     * flag as the main title, and AR and FA force the flag on.
     */
    private fun addSecondTitle(grid: Table) {
        val labelStyle2 = Label.LabelStyle()
        labelStyle2.font = theme.font
        labelStyle2.fontColor = Color.valueOf(theme.secondTitleText)
        var isTwoLine = false
        val text: String
        if (LanguageManager.isBidiLanguage()) {
            isTwoLine = ScreenManager.getInstance().counter >= 2
            if (LanguageManager.codeOrDefault === LanguageManager.LangCode.AR) {
                val prefix = LanguageManager.getText("consent_second_title")
                text = LanguageManager.splitLines(prefix, 28, false)
                isTwoLine = true
            } else if (LanguageManager.codeOrDefault === LanguageManager.LangCode.FA) {
                val prefix = LanguageManager.getText("consent_second_title")
                text = LanguageManager.splitLines(prefix, 28, false)
                isTwoLine = true
            } else {
                text = LanguageManager.getWrappedString("consent_second_title", 28)
            }
        } else {
            text = LanguageManager.getText("consent_second_title")
        }

        val label2 = Label(text, labelStyle2)
        label2.setFontScale(TypeScaleTable.tableScale)
        label2.setWrap(!LanguageManager.isBidiLanguage())
        label2.setAlignment(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
        // As in addReadAndAccept, a two-line row is limited to a third of the label's measured
        // height.
        if (isTwoLine) {
            grid.add(label2).align(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
                .width(BoardLayout.boardWidth.toFloat()).height(label2.height / 3).row()
        } else {
            grid.add(label2).align(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)
                .width(BoardLayout.boardWidth.toFloat()).row()
        }
    }

    /**
     * Builds the grid rows from top to bottom: second title, read-and-accept text, privacy link
     * and note. The grid is wrapped in a ScrollPane that fills the gap between the disagree button
     * and the logo.
     */
    private fun addScrollContent() {
        val grid = Table()
        grid.setWidth(BoardLayout.boardWidth.toFloat())
        grid.setTransform(true)
        grid.align(if (LanguageManager.isBidiLanguage()) Align.topRight else Align.topLeft)

        // second title
        addSecondTitle(grid)
        addReadAndAccept(grid)
        addPrivacyPolicyLink(grid)

        // note to user
        addNoteToUser(grid)

        scrollPaneContent = ScrollPane(grid, ResourcesManager.getInstance().skin)

        scrollPaneContent.setWidth(BoardLayout.boardWidth.toFloat())
        scrollPaneContent.x = ((BoardLayout.referenceWidth - scrollPaneContent.width) / 2).toFloat()
        // The pane starts bottomPadding above the disagree button's top edge. For example, a
        // button at y 120 with height 60 and a padding of 20 gives y = 200.
        scrollPaneContent.y =
            (txtBtnDisagree.y + txtBtnDisagree.height + BoardLayout.bottomPadding.toFloat())
        // The height reaches up to sideBarWidth below the logo. For example, a logo at y 620 with
        // a sideBarWidth of 20 and a pane y of 200 gives 400. If the logo sat lower than that, the
        // height would come out negative.
        scrollPaneContent.height =
            (imgLogo.y - scrollPaneContent.y - BoardLayout.sideBarWidth.toFloat())
        scrollPaneContent.setScrollbarsVisible(true)

        // Marks the pane's layout as stale, so its next layout pass uses the width and height set
        // above.
        scrollPaneContent.invalidate()

        Logger
            .logLazy { "scrollPaneContent.y = " + scrollPaneContent.y + ", h = " + scrollPaneContent.height }
        stage.addActor(scrollPaneContent)
    }

    /**
     * Used by both consent buttons once their choice has been stored.
     */
    private fun goToMainMenu() {
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.MAIN_MENU)
    }

    /**
     * The order of these calls matters. addLogo reads layerMainTitle.y, and addScrollContent reads
     * txtBtnDisagree and imgLogo. Each of these is lateinit, so reading one before it is set
     * throws UninitializedPropertyAccessException. The title has to exist before the logo, and the
     * buttons and logo before the scroll pane.
     */
    override fun show() {
        // The background is added first so that it is drawn beneath everything else.
        addWhiteBackground()
        addMainTitle()
        addLogo()
        createButtons()
        addScrollContent()
    }

    /**
     * Left empty, so leaving the scene releases nothing here, including the button and background
     * textures.
     */
    override fun hide() {

    }

    /**
     * Left empty, as is resume below. The privacy link sets pauseReason, but this screen itself
     * does nothing on pause or resume.
     */
    override fun pause() {

    }

    override fun resume() {

    }


}
