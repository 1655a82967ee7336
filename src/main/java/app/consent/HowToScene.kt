/*
 * Runs a guided one-move tutorial before a match. The scene builds a title panel, the board with
 * one highlighted cell, a rule line and a bottom panel holding one control label. Tapping row 0,
 * column 2 starts a chain of Timer tasks, each scheduling the next: the win rule after 4 s, a
 * tutorial step 4 s later, then the ready prompt 4 s after that, which leaves the scene by itself
 * after 10 s. The control label and the back key both go through onSkip. The label's text at exit
 * decides which analytics event is logged.
 */
package app.consent

import app.gomoku.ai.HowToGameLogic
import app.locale.LanguageManager
import app.locale.Logger
import app.locale.Settings
import app.multiplayer2.ScreenManager
import app.multiplayer2.ScreenManager.SceneId
import app.multiplayer2.ServiceManager
import app.multiplayer2.SoundPlayer
import app.theme.BoardLayout
import app.theme.TypeScaleTable
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Timer
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import app.overlay.DimOverlay
import app.events.AnalyticsEvent

class HowToScene : GameScene(SceneId.HOW_TO) {

    private lateinit var txtHowTo: Label
    private lateinit var txtRule: Label
    /**
     * Shows skip first and start game later. finishHowTo compares this text to tell a finished
     * tutorial from a skipped one.
     */
    private lateinit var txtControl: Label
    private lateinit var layerTopPanel: Container<Label>
    /**
     * Half-transparent highlight over the one cell the tutorial accepts. It is removed when the
     * win rule appears.
     */
    private lateinit var rectBoardColTouchGreen: DimOverlay
    /**
     * addRuleLabel positions the rule text from this panel's y and height, so it must exist before
     * that call.
     */
    private lateinit var rectBtmPanel: DimOverlay

    override fun show() {
        Settings.getSettings().setSide(Settings.Side.CROSS)
        Settings.getSettings().setFirstStep(Settings.FirstStep.XO)
        stage.addActor(background)
        addHowToPanel()
        buildBoard()
        buildLabelsAndLogic()
        // buildControls must run before addRuleLabel, which reads rectBtmPanel. addHighlightRect
        // reads cells[0][2], so it runs after the board is built.
        buildControls()
        addRuleLabel()
        addHighlightRect()
        setBoardTouchable(true)
        Logger.logInfo("HowToScene show end")
    }

    /**
     * Third link of the chain: resets the win line, runs the logic's next step, then shows the
     * ready prompt 4 s later.
     */
    private fun startTutorialStep() {
        winLine?.reset()
        (gameLogic as HowToGameLogic).startStep()
        Timer.instance().scheduleTask(object : Timer.Task() {
            override fun run() {
                showReadyPrompt()
            }
        }, 4f)
    }

    private fun addRuleLabel() {
        val style = Label.LabelStyle()
        style.font = theme.font
        txtRule = Label(LanguageManager.getText("how_to_touch_marked_cell"), style)
        txtRule.setFontScale(TypeScaleTable.glowScale)
        txtRule.setColor(Color.valueOf(theme.hintColor))
        txtRule.setAlignment(Align.center)
        // Centres the label on the reference width using its width at this point. The y value puts
        // it wideMenuBottom above the top edge of the bottom panel.
        txtRule.x = BoardLayout.referenceWidth / 2 - txtRule.width / 2
        txtRule.y = rectBtmPanel.y + rectBtmPanel.height + BoardLayout.wideMenuBottom
        stage.addActor(txtRule)
    }

    private fun addHowToPanel() {
        val color = theme.overlayColor()
        // The panel's alpha comes from BoardLayout.textScaleFactor, not from the theme colour.
        color.a = BoardLayout.textScaleFactor

        // 1x1 texture filled with the overlay colour, used as the top panel background
        val format = Pixmap.Format.RGBA8888
        val newInstance = Pixmap(1, 1, format)
        newInstance.setColor(color)
        newInstance.setFilter(Pixmap.Filter.NearestNeighbour)
        // With blending off, fill writes the colour and its alpha exactly, instead of blending it
        // over the pixmap's transparent starting pixels.
        newInstance.setBlending(Pixmap.Blending.None)
        newInstance.fill()
        newInstance.fillRectangle(0, 0, newInstance.width, newInstance.height)
        val texture = Texture(newInstance, format, false)
        val region = TextureRegion(texture)
        val overlayDrawable = com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(region)
        // The pixels are uploaded when the Texture is created, so the pixmap can be disposed here.
        newInstance.dispose()
        val style = Label.LabelStyle()
        style.font = theme.font
        txtHowTo = Label(LanguageManager.getText("how_to_play"), style)
        txtHowTo.setFontScale(TypeScaleTable.edgeScale)
        txtHowTo.setColor(Color.valueOf(theme.titleColor))
        txtHowTo.setAlignment(Align.center)
        txtHowTo.setOrigin(Align.center)
        layerTopPanel = Container(txtHowTo)
        layerTopPanel.setSize(
            BoardLayout.referenceWidth.toFloat(),
            BoardLayout.tileStepLarge + 60f
        )
        layerTopPanel.x = 0f
        val yPad = BoardLayout.menuOffsetA
        // The height is tileStepLarge + 60 and the bottom sits at referenceHeight - tileStepLarge
        // - menuOffsetA, so the top edge lands at referenceHeight + 60 - menuOffsetA. With a
        // menuOffsetA of 60, the panel meets the top exactly. align(bottom) keeps the title at the
        // panel's lower edge.
        layerTopPanel.y = (BoardLayout.referenceHeight - BoardLayout.tileStepLarge - yPad).toFloat()
        layerTopPanel.setOrigin(Align.center)
        layerTopPanel.align(Align.bottom)
        layerTopPanel.background = overlayDrawable
        stage.addActor(layerTopPanel)
    }

    private fun finishHowTo() {
       (gameLogic as HowToGameLogic).finishTutorial()
        // The label reads start_game only after showReadyPrompt. An exit from then on counts as
        // finished, and any earlier exit counts as skipped.
        if (txtControl.text.toString() == LanguageManager.getText("start_game")) {
            ServiceManager.getInstance().serviceApi
                .logEvent(AnalyticsEvent.HOW_TO_FINISHED)
        } else {
            ServiceManager.getInstance().serviceApi
                .logEvent(AnalyticsEvent.HOW_TO_SKIPPED)
        }

        // The next scene depends on the game mode. Any other mode loads nothing here.
        when (Settings.getInstance().gameMode) {
            Settings.GameMode.ONE_PLAYER, Settings.GameMode.MULTI_PLAYER -> ScreenManager.getInstance()
                .loadScene(SceneId.PRE_GAME)

            Settings.GameMode.ONLINE -> ScreenManager.getInstance()
                .loadScene(SceneId.ONLINE_MULTIPLAYER)

            else -> {}
        }
    }

    private fun onSkip() {
        // Timer.instance() is shared, so clear drops every pending task in the chain and no
        // delayed step fires after leaving. It also drops any other task scheduled on that timer.
        Timer.instance().clear()
        Settings.getInstance().isShowHowToPlay = false
        finishHowTo()
    }

    private fun showReadyPrompt() {
        // The board stays locked from here on. Only the control label or the back key still act.
        setBoardTouchable(false)
        txtHowTo.setText(LanguageManager.getText("ready_to_play"))
        txtControl.setText(LanguageManager.getText("start_game"))
        txtControl.setColor(Color.valueOf(theme.highlightColor))
        // leave the tutorial on its own if the player does not tap
        Timer.instance().scheduleTask(object : Timer.Task() {
            override fun run() {
                finishHowTo()
                this.cancel()
            }
        }, 10f)

        // Marked as seen here too, so it still counts if the 10 s timeout ends the tutorial.
        Settings.getInstance().isShowHowToPlay = false
        ServiceManager.getInstance().serviceApi
            .logEvent(AnalyticsEvent.HOW_TO_FINISHED)
    }

    private fun onCorrectMove() {
        // Blocks further taps during the 4 s delay, so the move cannot be repeated.
        setBoardTouchable(false)
        Timer.instance().scheduleTask(object : Timer.Task() {
            override fun run() {
                rectBoardColTouchGreen.remove()
                showWinRule()
            }
        }, 4f)
    }

    private fun addHighlightRect() {
        val gameLogic = gameLogic as HowToGameLogic
        gameLogic.setupBoard()

        // The highlight copies the bounds of cell row 0, column 2, the only position onCellClicked
        // accepts.
        val boardX = cells[0][2].x
        val boardY = cells[0][2].y
        val boardWidth = cells[0][2].width
        val boardHeight = cells[0][2].height

        val rectBoardColColor = Color.valueOf(theme.highlightColor)
        rectBoardColColor.a = 0.5f
        rectBoardColTouchGreen =DimOverlay(
            x = boardX, y = boardY, width = boardWidth, height = boardHeight,
            color = rectBoardColColor)
        // Disabling touch lets taps pass through the overlay to the cell underneath.
        rectBoardColTouchGreen.touchable = Touchable.disabled
        boardGroup.addActor(rectBoardColTouchGreen)
    }

    private fun showWinRule() {
        winLine?.reset()
        (gameLogic as HowToGameLogic).showWinRuleText()
        // The rule text is built from "3", a space and the localised phrase.
        txtRule.setText(
            LanguageManager.combineText(
                "3", " ", LanguageManager.getText("game_in_a_line_wins")
            )
        )
        Timer.instance().scheduleTask(object : Timer.Task() {
            override fun run() {
                startTutorialStep()
            }
        }, 4f)
    }

    /**
     * Only row 0, column 2 reacts; taps on other cells are ignored. The let block calls
     * onCorrectMove whatever placeMove returns.
     */
    fun onCellClicked(row: Int, col: Int) {
        when {
            row == 0 && col == 2 -> {
                (gameLogic as HowToGameLogic).placeMove(row, col).let {
                    onCorrectMove()
                }
            }
        }
    }

    override fun hide() {}

    override fun pause() {
    }

    override fun resume() {
    }

    /**
     * The back key acts the same as tapping the control label.
     */
    override fun onBackPressed() {
        onSkip()
    }

    override fun buildControls() {
        val width = BoardLayout.referenceWidth
        rectBtmPanel = DimOverlay(x=0f, y =BoardLayout.sideOffsetBase.toFloat(), width=width.toFloat(),
            height =(BoardLayout.sideMenuWidth + BoardLayout.contentOffset).toFloat(),
            color=theme.overlayColor()
        )
        stage.addActor(rectBtmPanel)

        val style = Label.LabelStyle()
        style.font = theme.font
        txtControl = Label(LanguageManager.getText("skip"), style)
        txtControl.setFontScale(TypeScaleTable.shadowScale)
        txtControl.setColor(Color.valueOf(theme.skipColor))
        // Right-aligned, leaving wideMenuInset between the label's right edge and the screen edge.
        txtControl.x = width - txtControl.width - BoardLayout.wideMenuInset
        txtControl.y = BoardLayout.wideMenuOffset.toFloat()
        txtControl.setAlignment(Align.bottomRight)
        txtControl.setOrigin(Align.center)
        txtControl.addListener(object : ClickListener() {
            // Returning true claims the touch. The pulse shrinks the label to 0.9 and back over
            // 0.1 s in total, while onSkip runs at once.
            override fun touchDown(
                event: InputEvent?,
                x: Float, y: Float,
                pointer: Int, button: Int
            ): Boolean {
                SoundPlayer.getInstance().playClick()
                val interpolation = Interpolation.linear
                txtControl.addAction(
                    Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.05f, interpolation),
                        Actions.scaleTo(1f, 1f, 0.05f, interpolation)
                    )
                )

                onSkip()
                return true
            }
        })
        // Right-to-left languages move the label to the left inset. Every such language except HE
        // also lowers it by 14 units.
        if (LanguageManager.isBidiLanguage()) {
            txtControl.x = BoardLayout.wideMenuInset.toFloat()
            if (LanguageManager.code!=LanguageManager.LangCode.HE) {
                txtControl.y = txtControl.y - 14
            }
            txtControl.setAlignment(Align.bottomLeft)
        }

        stage.addActor(txtControl)
    }
}
