/*
 * Runs a modal scene2d dialog that must be passed before online multiplayer opens. It tracks four
 * access steps (network, games sign-in, latest app version, account sign-in) in stepResults and
 * shows each result as a status icon and a label colour. show builds the widgets, makes the dialog
 * the current overlay, subscribes to step results and registers a network observer. ServiceManager
 * callbacks can arrive on other threads, so companion handlers move the work to the UI thread with
 * Gdx.app.postRunnable before touching widgets. Pressing Continue chains a network check, games
 * sign-in, a version check and account sign-in, and ends in finishBravoNo or in a failure that
 * re-enables the button. closeDialog unregisters the observer, clears the overlay, fires the close
 * callback and disposes the executor, atlas and step maps.
 */
package app.bravono

import app.events.AnalyticsEvent
import app.locale.LanguageManager
import app.locale.Logger
import app.locale.Settings
import app.multiplayer2.ResourcesManager
import app.multiplayer2.ScreenManager
import app.multiplayer2.ServiceManager
import app.multiplayer2.SoundPlayer
import com.badlogic.gdx.Gdx
import gamesapi.GamesResult
import app.theme.BoardLayout
import app.theme.TypeScaleTable
import app.widgets.ButtonFactory
import com.veldenix.shared.corebridge.NetConnectionObserverInfo
import com.veldenix.shared.sam.CallbackResult
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.EventListener
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Each show call runs buildDialog again, which makes new widgets, a new executor and a zero
 * sign-in count. stepResults and lastNetworkState are not reset by buildDialog or dispose, so they
 * keep their values if the same instance is shown again.
 */
class MultiplayerDialog : PopupBase(), ServiceManager.Listener {

    /**
     * Assigned only in buildDialog, so closeDialog or dispose before show throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog
    private lateinit var txtStyleMain: Label.LabelStyle
    private lateinit var txtBtnContinue: TextButton
    private lateinit var imgBtnStyleChecked: ImageButton.ImageButtonStyle
    private lateinit var txtNote: Label
    /**
     * Set by show before anything else runs; closeDialog invokes it once each time it runs, before
     * the dialog is hidden.
     */
    private lateinit var callbackOnClose: CallbackResult<Unit>

    /**
     * Last network state seen, written by onNetworkChanged and handleNetworkResult. startAuthCheck
     * reads it to skip a network request when it is true. It starts false, so an observer report
     * of false changes nothing, and a first report of true marks the Network step passed.
     */
    private var lastNetworkState: Boolean = false

    /**
     * Single-thread scheduler for the sign-in retry timer. dispose calls shutdownNow, and a
     * shut-down executor accepts no new tasks, so buildDialog creates a fresh one for every show.
     */
    private lateinit var execServiceScheduleWaitTaskOnlineServices: ScheduledExecutorService
    /**
     * Only the most recent retry is kept here; each scheduleRetry call overwrites it.
     */
    private var scheduledTask: ScheduledFuture<*>? = null
    /**
     * Counts scheduled retries during one showing. It is reset in buildDialog and raised in
     * scheduleRetry; once it passes 4, applyGamesResult clears the sign-in cache before checking
     * sign-in again.
     */
    private var signInStartCount: Int = 0

    /**
     * A null value means the step has no result yet. allStepsPassed needs all four entries to be
     * exactly true, so a null counts as not passed.
     */
    private val stepResults: MutableMap<AccessStep, Boolean?> = mutableMapOf(
        AccessStep.Network to null,
        AccessStep.GooglePlayGames to null,
        AccessStep.LatestAppVersion to null,
        AccessStep.GoogleAccountAuth to null
    )

    /**
     * Filled in buildDialog and emptied in dispose. updateStepLabel skips a step that is missing
     * from either map, so results that arrive after dispose do not touch removed widgets.
     */
    private val stepButtons = HashMap<AccessStep, ImageButton>()
    private val stepLabels = HashMap<AccessStep, Label>()

    private val padding = BoardLayout.sidePadding * 1.5f
    private val contentWidth = BoardLayout.dialogWidth - 2 * padding
    /**
     * Simplifies to dialogWidth - padding - labelPadding - statusIconWidth - 12. For example,
     * dialogWidth 600, sidePadding 20 (padding 30), labelPadding 10 and statusIconWidth 40 give
     * contentWidth 540 and labelWidth 540 - 10 - 40 + 30 - 12 = 508.
     */
    private val labelWidth =
        contentWidth - BoardLayout.labelPadding - BoardLayout.statusIconWidth + padding - 12

    /**
     * Key type for the three step maps. The rows in buildDialog are laid out as GooglePlayGames,
     * GoogleAccountAuth, LatestAppVersion, Network, whatever order the enum and stepResults use.
     */
    enum class AccessStep {
        GooglePlayGames,
        GoogleAccountAuth,
        LatestAppVersion,
        Network
    }

    /**
     * Callback of the registered network observer. It acts only when the reported state differs
     * from lastNetworkState, so repeated reports of the same state do nothing. lastNetworkState is
     * updated afterwards in both cases.
     */
    private val onNetworkChanged: (Boolean) -> Unit = { result ->
        Logger.logLazy { "AuthDialog, callbackNetworkState. lastStateIsNetworkEnabled=$lastNetworkState" }
        if (result != lastNetworkState) {
            if (result) {
                // Regaining the network only marks the step and restores the time note; it does
                // not restart the check chain.
                stepResults[AccessStep.Network] = true
                updateStepLabel(AccessStep.Network, true)
                updateNoteTimeText()
            } else {
                stepResults[AccessStep.Network] = false
                updateStepLabel(AccessStep.Network, false)
                // Losing the network re-enables Continue, so the user can retry once the
                // connection returns.
                resetContinueButton()
                showNoNetworkNote()
            }
        }
        lastNetworkState = result
    }

    /**
     * The same instance is passed to registerNetObserver and unregisterNetObserver in show,
     * onPause, onResume and closeDialog, so it must stay a single field value for unregistering to
     * match.
     */
    private val observerInfo = NetConnectionObserverInfo<Any>(
        ScreenManager.DialogState.ONLINE_AUTH, false, 2
    ) { result ->
        onNetworkChanged(result)
    }

    /**
     * Disables Continue until results come in; the subscription callback goes through
     * onStepsUpdated, which applies the results on the UI thread.
     */
    private fun observeSteps() {
        setContinueLoading()
        ServiceManager.requireInstance().serviceApi.observeStepResults { results ->
            onStepsUpdated(this, results)
        }
    }

    /**
     * Created hidden and unchecked; updateStepLabel makes it visible and picks the icon through
     * isChecked (imageChecked for passed, imageUp for failed), so a step with no result shows no
     * icon.
     */
    private fun createStatusButton() = ImageButton(imgBtnStyleChecked).apply {
        setSize(BoardLayout.statusIconWidth.toFloat(), BoardLayout.statusIconHeight.toFloat())
        setOrigin(Align.center)
        this.isChecked = false
        this.isVisible = false
    }

    /**
     * The close image sits in the title table; touching it closes the dialog.
     */
    private fun createCloseImage() = Image(
        (ResourcesManager.getInstance().onlineCloseTexture)
    ).apply {
        setSize(BoardLayout.badgeInset.toFloat(), BoardLayout.badgeInset.toFloat())
        setOrigin(Align.center)
        addListener(object : ClickListener() {
            // Acts on touch down rather than on release, so a press closes the dialog even if the
            // finger is dragged away.
            override fun touchDown(
                event: InputEvent,
                x: Float,
                y: Float,
                pointer: Int,
                button: Int
            ): Boolean {
                SoundPlayer.getInstance().playClick()
                ButtonFactory.animateClick(this@apply)
                closeDialog()
                return true
            }
        })
    }

    /**
     * Sized to the scaled screen dimensions, and the same values are used for its cell in
     * buildDialog.
     */
    private fun createBannerImage() = Image(ResourcesManager.getInstance().onlineLogoRegion)
        .apply {
            setSize(
                BoardLayout.getScreenWidthScaled().toFloat(),
                BoardLayout.getScreenHeightScaled().toFloat()
            )
        }

    /**
     * Wrapping is turned off for bidi languages, so text in those languages relies on pre-split
     * lines or a single line.
     */
    private fun createTitleLabel() = Label(LanguageManager.getText("online_auth_using_server"), txtStyleMain)
        .apply {
            setFontScale(TypeScaleTable.labelScale)
            setColor(Color.WHITE)
            setAlignment(Align.center)
            setOrigin(Align.center)
            setWrap(!LanguageManager.isBidiLanguage())
        }

    /**
     * Bidi languages align the text right to match the mirrored row order in buildDialog.
     */
    private fun createStepLabel(text: String) = Label(text, txtStyleMain).apply {
        setFontScale(TypeScaleTable.toolbarScale)
        setColor(Color.valueOf(ResourcesManager.getInstance().config.labelColor))
        setWrap(!LanguageManager.isBidiLanguage())
        setAlignment(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)
    }

    /**
     * The background drawable and the button both use buttonHeight + 10, so the drawable fills the
     * button.
     */
    private fun createContinueButton(): TextButton {
        val drawable = ButtonFactory.createButtonDrawable(
            BoardLayout.dialogWidth.toFloat(),
            BoardLayout.buttonHeight.toFloat() + 10f,
            Color.valueOf(ResourcesManager.getInstance().config.buttonColor)
        )

        val style = TextButton.TextButtonStyle().apply {
            up = drawable
            fontColor = Color.WHITE
            font = (ResourcesManager.getInstance().mainFont)
        }

        // The first caption comes from getEng, while setContinueLoading and resetContinueButton
        // later set text through getText.
        return TextButton(LanguageManager.getEng("continue"), style).apply {
            label.setFontScale(TypeScaleTable.cornerScale)
            label.color = (Color.WHITE)
            isTransform = true
            height = BoardLayout.buttonHeight.toFloat() + 10f

            addListener(object : ClickListener() {
                override fun touchDown(
                    event: InputEvent,
                    x: Float,
                    y: Float,
                    pointer: Int,
                    button: Int
                ): Boolean {
                    SoundPlayer.getInstance().playClick()
                    SoundPlayer.getInstance().playClick()
                    ButtonFactory.animateClick(this@apply)
                    // Starts the check chain; the button becomes untouchable inside startAuthCheck
                    // until some path re-enables it.
                    startAuthCheck()
                    return true
                }
            })
        }
    }

    /**
     * Only added when BoardLayout.hasWideLayout() is true.
     */
    private fun createRequiredLabel() = Label(LanguageManager.getText("required"), txtStyleMain)
        .apply {
            setFontScale(TypeScaleTable.cellScale)
            setColor(Color.valueOf(ResourcesManager.getInstance().config.warningColor))
            setAlignment(Align.center)
            setOrigin(Align.center)
        }

    /**
     * Bidi text is pre-split to lines of at most 26 characters instead of wrapping;
     * updateNoteTimeText rebuilds the same text later.
     */
    private fun createNoteLabel(): Label {
        val text = if (LanguageManager.isBidiLanguage()) {
            LanguageManager.splitLines(txt = LanguageManager.getText("set_correct_time"), maxLineLength = 26, false)
        } else {
            LanguageManager.getText("set_correct_time")
        }
        return Label(text, txtStyleMain).apply {
            setFontScale(TypeScaleTable.cellScale)
            setColor(Color.valueOf(ResourcesManager.getInstance().config.warningColor))
            setAlignment(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)
            setOrigin(Align.center)
            setWrap(!LanguageManager.isBidiLanguage())
        }
    }

    /**
     * The result goes to onGamesResult, which continues the chain on the UI thread.
     */
    private fun checkGooglePlayGames() {
        ServiceManager.requireInstance().serviceApi.requestGamesSignIn(
            true
        ) { result -> onGamesResult(this, result) }
    }

    /**
     * createStyles must run before any widget is built, because the factories read the lateinit
     * styles. The atlas loaded here is released in dispose.
     */
    private fun buildDialog() {
        ResourcesManager.getInstance().loadBravoNoAtlas()
        createStyles()
        // A fresh executor each time, because dispose shuts down the previous one.
        execServiceScheduleWaitTaskOnlineServices = Executors.newScheduledThreadPool(1)
        signInStartCount = 0

        dialog = Dialog(
            "",
            ResourcesManager.getInstance().createBlackThemedSkin(),
            "default"
        ).apply {
            width = (BoardLayout.dialogWidth.toFloat())
            height = (BoardLayout.dialogHeight.toFloat())
            align(Align.center)
            setFillParent(true)

            // The default title label is removed, so the title table holds only the close image.
            titleLabel.remove()
            titleTable.top()
            contentTable.padTop(BoardLayout.getBorderInset().toFloat())
            buttonTable.bottom()
            buttonTable.padBottom(BoardLayout.getBorderWidth().toFloat())

            titleTable.add(createCloseImage())
                .align(Align.right)
                .padRight(BoardLayout.getShadowWidth().toFloat())
                .padTop((BoardLayout.menuOffsetA + BoardLayout.getShadowWidth()).toFloat())
                .width(BoardLayout.badgeInset.toFloat())
                .height(BoardLayout.badgeInset.toFloat())
                .row()

            contentTable.add(createTitleLabel())
                .width(contentWidth)
                .colspan(2)
                .center()
                .padBottom(BoardLayout.getHelpTextTop().toFloat())
                .row()

            // RTL languages use a quarter of the help-text bottom spacing below the banner; other
            // languages use half of the top spacing.
            contentTable.add(createBannerImage())
                .width(BoardLayout.getScreenWidthScaled().toFloat())
                .height(BoardLayout.getScreenHeightScaled().toFloat())
                .colspan(2)
                .center()
                .padBottom(
                    if (LanguageManager.isRtlLang()) BoardLayout.getHelpTextBottom().toFloat() / 4
                    else BoardLayout.getHelpTextTop().toFloat() / 2
                )
                .row()

            // The "required" label is only added when the layout is wide; otherwise the step rows
            // follow the banner directly.
            if (BoardLayout.hasWideLayout()) {
                contentTable.add(createRequiredLabel())
                    .maxWidth(BoardLayout.dialogWidth.toFloat())
                    .colspan(2)
                    .center()
                    .padBottom(
                        if (LanguageManager.isRtlLang()) BoardLayout.getHelpTextBottom().toFloat() / 4
                        else BoardLayout.getHelpTextBottom().toFloat() / 2
                    )
                    .row()
            }

            // Each step gets one label and one status button, stored by step so that
            // updateStepLabel can find them.
            val googleGamesLabel = createStepLabel(LanguageManager.getEng("google_play_games"))
            val googleGamesButton = createStatusButton()
            stepLabels[AccessStep.GooglePlayGames] = googleGamesLabel
            stepButtons[AccessStep.GooglePlayGames] = googleGamesButton

            val accountLabel = createStepLabel(LanguageManager.getText("google_account_sign_in"))
            val accountButton = createStatusButton()
            stepLabels[AccessStep.GoogleAccountAuth] = accountLabel
            stepButtons[AccessStep.GoogleAccountAuth] = accountButton

            val versionLabel = createStepLabel(LanguageManager.getText("latest_app_version"))
            val versionButton = createStatusButton()
            stepLabels[AccessStep.LatestAppVersion] = versionLabel
            stepButtons[AccessStep.LatestAppVersion] = versionButton

            val networkLabel = createStepLabel(LanguageManager.getText("network_connection"))
            val networkButton = createStatusButton()
            stepLabels[AccessStep.Network] = networkLabel
            stepButtons[AccessStep.Network] = networkButton

            // In bidi languages each row puts the label first and the icon second, both padded
            // from the right, which mirrors the layout used for other languages.
            if (LanguageManager.isBidiLanguage()) {
                val bottomPad = if (LanguageManager.isRtlLang()) {
                    BoardLayout.getHelpTextBottom().toFloat() / 4
                } else {
                    BoardLayout.getHelpTextBottom().toFloat()
                }

                contentTable.add(googleGamesLabel)
                    .width(labelWidth)
                    .right()
                    .padRight(BoardLayout.labelPadding.toFloat())
                    .padBottom(bottomPad)
                contentTable.add(googleGamesButton)
                    .width(googleGamesButton.width)
                    .height(googleGamesButton.height)
                    .padRight(padding)
                    .padBottom(bottomPad)
                    .center()
                    .row()

                contentTable.add(accountLabel)
                    .width(labelWidth)
                    .right()
                    .padRight(BoardLayout.labelPadding.toFloat())
                    .padBottom(bottomPad)
                contentTable.add(accountButton)
                    .width(accountButton.width)
                    .height(accountButton.height)
                    .padRight(padding)
                    .padBottom(bottomPad)
                    .center()
                    .row()

                contentTable.add(versionLabel)
                    .width(labelWidth)
                    .right()
                    .padRight(BoardLayout.labelPadding.toFloat())
                    .padBottom(bottomPad)
                contentTable.add(versionButton)
                    .width(versionButton.width)
                    .height(versionButton.height)
                    .padRight(padding)
                    .padBottom(bottomPad)
                    .center()
                    .row()

                contentTable.add(networkLabel)
                    .width(labelWidth)
                    .right()
                    .padRight(BoardLayout.labelPadding.toFloat())
                    .padBottom(bottomPad)
                contentTable.add(networkButton)
                    .width(networkButton.width)
                    .height(networkButton.height)
                    .padRight(padding)
                    .padBottom(bottomPad)
                    .center()
                    .row()
            } else {
                // Only ES and FR get half the bottom padding between rows; all other non-bidi
                // languages get the full padding.
                val langCode = LanguageManager.code
                val bottomPad =
                    if (langCode === LanguageManager.LangCode.ES || langCode === LanguageManager.LangCode.FR) {
                        BoardLayout.getHelpTextBottom().toFloat() / 2
                    } else {
                        BoardLayout.getHelpTextBottom().toFloat()
                    }

                contentTable.add(googleGamesButton)
                    .width(googleGamesButton.width)
                    .height(googleGamesButton.height)
                    .padLeft(padding)
                    .padBottom(bottomPad)
                    .align(Align.center)
                contentTable.add(googleGamesLabel)
                    .width(labelWidth)
                    .padLeft(BoardLayout.labelPadding.toFloat())
                    .padBottom(bottomPad)
                    .left()
                    .row()

                contentTable.add(accountButton)
                    .width(accountButton.width)
                    .height(accountButton.height)
                    .padLeft(padding)
                    .padBottom(bottomPad)
                    .align(Align.center)
                contentTable.add(accountLabel)
                    .width(labelWidth)
                    .padLeft(BoardLayout.labelPadding.toFloat())
                    .padBottom(bottomPad)
                    .left()
                    .row()

                contentTable.add(versionButton)
                    .width(versionButton.width)
                    .height(versionButton.height)
                    .padLeft(padding)
                    .padBottom(bottomPad)
                    .align(Align.center)
                contentTable.add(versionLabel)
                    .width(labelWidth)
                    .padLeft(BoardLayout.labelPadding.toFloat())
                    .padBottom(bottomPad)
                    .left()
                    .row()

                contentTable.add(networkButton)
                    .width(networkButton.width)
                    .height(networkButton.height)
                    .padLeft(padding)
                    .padBottom(bottomPad)
                    .align(Align.center)
                contentTable.add(networkLabel)
                    .width(labelWidth)
                    .padLeft(BoardLayout.labelPadding.toFloat())
                    .padBottom(bottomPad)
                    .left()
                    .row()
            }

            // Kept in a field because updateNoteTimeText and showNoNetworkNote swap its text and
            // colour later.
            txtNote = createNoteLabel()
            contentTable.add(txtNote)
                .width(contentWidth - 20)
                .maxHeight(50f)
                .colspan(2)
                .align(Align.center)
                .padTop(if (LanguageManager.isRtlLang()) 0f else BoardLayout.getScoreTextTop().toFloat() / 3)
                .padBottom(if (LanguageManager.isRtlLang()) 0f else BoardLayout.getScoreTextTop().toFloat())
                .row()

            // Placed in buttonTable, so it sits below the content at full dialog width.
            txtBtnContinue = createContinueButton()
            buttonTable.add(txtBtnContinue)
                .width(BoardLayout.dialogWidth.toFloat())
                .height(txtBtnContinue.height)
                .row()

            // Any key press (e.g. back) closes the dialog
            addListener(object : EventListener {
                override fun handle(event: Event): Boolean {
                    if (event is InputEvent) {
                        val inputEvent = event
                        if (inputEvent.type == InputEvent.Type.keyDown) {
                            SoundPlayer.getInstance().playClick()
                            // Stopping the event keeps it from reaching other listeners before the
                            // dialog closes.
                            event.stop()
                            Logger.logLazy { "dialogBravoNo back clicked" }
                            SoundPlayer.getInstance().playClick()
                            closeDialog()
                            return false
                        }
                    }
                    return false
                }
            })
        }
    }

    /**
     * The checked and unchecked images share one style, so every status button shows the close
     * texture when failed and the OK region when passed.
     */
    private fun createStyles() {
        txtStyleMain = Label.LabelStyle().apply {
            font = ResourcesManager.getInstance().config.defaultFont
        }
        imgBtnStyleChecked = ImageButton.ImageButtonStyle().apply {
            imageUp = TextureRegionDrawable(
                    ResourcesManager.getInstance().onlineCloseTexture)
            imageChecked = TextureRegionDrawable(
                    ResourcesManager.getInstance().onlineOkRegion)
        }
    }

    /**
     * Counts only exact true values. For example, Network true and the other three null gives 1,
     * which is not 4, so the chain goes on to the games sign-in.
     */
    private fun allStepsPassed(): Boolean {
        var passedCount = 0
        for ((step, passed) in stepResults) {
            Logger.logLazy { "BravoNo isAllAccessStepsPassed iterate steps: $step = $passed" }
            if (passed == true) passedCount++
        }
        return passedCount == stepResults.size
    }

    /**
     * Switches to online mode and loads the multiplayer scene before closeDialog tears the dialog
     * down; closeDialog sets the overlay type to NONE again.
     */
    private fun finishBravoNo() {
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE)
        Settings.getInstance().setGameMode(Settings.GameMode.ONLINE)
        ScreenManager.getInstance().loadScene(ScreenManager.SceneId.ONLINE_MULTIPLAYER)
        closeDialog()
    }

    /**
     * Unregistering first means no network callbacks reach the dialog while it is being removed.
     */
    private fun closeDialog() {
        Logger.logLazy { "BravoNo onClose" }
        ServiceManager.requireInstance().serviceApi.unregisterNetObserver(
            observerInfo
        )
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE)
        ScreenManager.getInstance().setOverlay(null)
        // The callback fires before hide and dispose, while the dialog and its widgets still
        // exist.
        callbackOnClose.onResult(Unit)
        dialog.hide()
        dispose()
    }

    /**
     * It is reached from the Continue touch handler, so the direct applyNetworkState call runs on
     * the UI thread. The checkNetwork callback may not, so it goes through onNetworkChecked.
     */
    private fun startAuthCheck() {
        setContinueLoading()
        if (lastNetworkState) {
            applyNetworkState(this, true)
        } else {
            ServiceManager.requireInstance().serviceApi.checkNetwork { result ->
                onNetworkChecked(this, result)
            }
        }
    }

    /**
     * Undoes setContinueLoading: normal caption, white text, touch enabled again.
     */
    private fun resetContinueButton() {
        txtBtnContinue.label.setText(LanguageManager.getText("continue"))
        txtBtnContinue.label.color = (Color.WHITE)
        txtBtnContinue.touchable = Touchable.enabled
    }

    /**
     * Disabling touch prevents a second tap from starting a parallel check chain.
     */
    private fun setContinueLoading() {
        txtBtnContinue.label.setText(LanguageManager.getText("loading"))
        txtBtnContinue.label.color =
            (Color.valueOf(ResourcesManager.getInstance().config.loadingColor))
        txtBtnContinue.touchable = Touchable.disabled
    }

    /**
     * Colours the label and shows the icon for one step. It does not change stepResults, so
     * callers that need the result stored set it themselves.
     */
    private fun updateStepLabel(step: AccessStep, passed: Boolean) {
        val color = if (passed) Color.valueOf(ResourcesManager.getInstance().config.checkedColor)
        else Color.valueOf(ResourcesManager.getInstance().config.uncheckedColor)

        // After dispose both maps are empty, so late results skip the widget update.
        if (!isMissingStep(stepLabels, step) && !isMissingStep(stepButtons, step)) {
            stepLabels[step]?.setColor(color)
            stepButtons[step]?.apply {
                this.isChecked = passed
                this.isVisible = true
            }
        }
    }

    /**
     * Restores the time-setting hint and the warning colour after the no-network text replaced it.
     */
    private fun updateNoteTimeText() {
        val text = if (LanguageManager.isBidiLanguage()) {
            LanguageManager.splitLines(txt = LanguageManager.getText("set_correct_time"), maxLineLength = 26, false)
        } else {
            LanguageManager.getText("set_correct_time")
        }
        txtNote.setText(text)
        txtNote.setColor(Color.valueOf(ResourcesManager.getInstance().config.warningColor))
    }

    /**
     * Uses uncheckedColor, the same colour as a failed step label.
     */
    private fun showNoNetworkNote() {
        val text = if (LanguageManager.isBidiLanguage()) {
            LanguageManager.splitLines(txt = LanguageManager.getText("error_no_network"), maxLineLength = 26, false)
        } else {
            LanguageManager.getText("error_no_network")
        }
        txtNote.setText(text)
        txtNote.setColor(Color.valueOf(ResourcesManager.getInstance().config.uncheckedColor))
    }

    /**
     * Shown as a separate error dialog on the scene actor, in addition to the inline note; bidi
     * text is split at 30 characters.
     */
    private fun showNoNetworkErrorDialog() {
        val message = if (LanguageManager.isBidiLanguage()) {
            LanguageManager.splitLines(txt = LanguageManager.getText("error_no_network"),
                maxLineLength = 30,
                false
            )
        } else {
            LanguageManager.getText("error_no_network")
        }
        ResourcesManager.getInstance().showErrorDialog(
            ScreenManager.getInstance().getSceneActor(), message, false
        )
    }

    /**
     * HE splits at 24 characters and other bidi languages at 28. The answer is handled by
     * onOldVersionDialogClosed.
     */
    private fun showOldAppVersionError() {
        val text = if (LanguageManager.isBidiLanguage()) {
            val pos = if (LanguageManager.code === LanguageManager.LangCode.HE) 24 else 28
            LanguageManager.splitLines(txt = LanguageManager.getText("error_online_access_old_app_v"),
                maxLineLength = pos,
                false
            )
        } else {
            LanguageManager.getText("error_online_access_old_app_v")
        }
        ResourcesManager.getInstance().showQuestionDialog(
            ScreenManager.getInstance().getSceneActor(), false, text
        ) { confirmed ->
            onOldVersionDialogClosed(confirmed)
        }
    }

    // Runs the action on the UI thread after 16 seconds unless cancelled first
    private fun scheduleRetry(actionInUI: () -> Unit) {
        // Once dispose has shut down the executor, no retry is scheduled and signInStartCount is
        // not raised.
        if (execServiceScheduleWaitTaskOnlineServices.isShutdown) return
        // Raised before scheduling, so on the fifth retry in one showing the count is 5 and
        // applyGamesResult resets the sign-in cache.
        signInStartCount++
        scheduledTask = execServiceScheduleWaitTaskOnlineServices.schedule(
            Runnable { runRetryInUi(actionInUI) },
            16,
            TimeUnit.SECONDS
        )
    }

    /**
     * Cancels only the task in scheduledTask. cancel(false) does not interrupt a run already in
     * progress, so a retry that has already posted to the UI thread will still run.
     */
    private fun cancelScheduledTask() {
        if (scheduledTask != null && !scheduledTask!!.isCancelled) {
            scheduledTask!!.cancel(false)
        }
    }

    /**
     * The step passes when launchCount is at least the given value; for example 12 against 10
     * passes and 9 against 10 fails. The button is re-enabled in both cases.
     */
    override fun checkLatestVersion(latestAppVersionCode: Int) {
        val isCurrVersionRelevant =
            Settings.getInstance().launchCount >= latestAppVersionCode
        stepResults[AccessStep.LatestAppVersion] = isCurrVersionRelevant
        updateStepLabel(AccessStep.LatestAppVersion, isCurrVersionRelevant)
        Logger.logLazy {
            "BravoNo onLatestAppVersionCodeResult result: isCurrVersionRelevant = $isCurrVersionRelevant"
        }
        resetContinueButton()
    }

    /**
     * Paired with onResume, so network changes are not delivered while the app is paused.
     */
    override fun onPause() {
        Logger.logLazy { "BravoNo onPause" }
        ServiceManager.requireInstance().serviceApi.unregisterNetObserver(
            observerInfo
        )
    }

    /**
     * Registers the same observerInfo again after a pause.
     */
    override fun onResume() {
        Logger.logLazy { "BravoNo onResume" }
        ServiceManager.requireInstance().serviceApi.registerNetObserver(
            observerInfo
        )
    }

    /**
     * The callback must be stored before anything can close the dialog. buildDialog must run
     * before observeSteps, because setContinueLoading needs txtBtnContinue. The dialog is
     * registered as the overlay before it is shown.
     */
    fun show(stage: Stage, callbackOnClose: CallbackResult<Unit>) {
        Logger.logLazy { "" }
        this.callbackOnClose = callbackOnClose
        buildDialog()
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.ONLINE_AUTH)
        ScreenManager.getInstance().setOverlay(this)
        observeSteps()
        dialog.show(stage)
        ServiceManager.requireInstance().serviceApi.registerNetObserver(
            observerInfo
        )
    }

    /**
     * The executor is shut down after the pending retry is cancelled, and the maps are cleared so
     * updateStepLabel ignores later results. The net observer is not unregistered here;
     * closeDialog does that before calling dispose.
     */
    fun dispose() {
        Logger.logLazy { "" }
        cancelScheduledTask()
        execServiceScheduleWaitTaskOnlineServices.shutdownNow()
        ResourcesManager.getInstance().disposeBravoNoAtlas()
        dialog.clear()
        dialog.remove()
        stepLabels.clear()
        stepButtons.clear()
        // Detaches this dialog as the ServiceManager listener, so no further checkLatestVersion
        // calls reach it.
        ServiceManager.requireInstance().setListener(null)
    }

    /**
     * The handlers are static and take the dialog explicitly; each callback-side entry point posts
     * its work to the UI thread before touching the dialog.
     */
    companion object {
        /**
         * Results arrive off the UI thread, so they are applied through Gdx.app.postRunnable.
         */
        private fun onStepsUpdated(
            dialog: MultiplayerDialog,
            results: MutableMap<AccessStep?, Boolean?>
        ) {
            Gdx.app.postRunnable {
                applyStepResults(results, dialog)
            }
        }

        /**
         * Copies each reported result into stepResults and recolours its row. When Network is not
         * false it starts the multiplayer connection and leaves Continue in its loading state;
         * checkLatestVersion or a later failure re-enables it.
         */
        private fun applyStepResults(
            results: MutableMap<AccessStep?, Boolean?>,
            dialog: MultiplayerDialog
        ) {
            for ((step, value) in results) {
                Logger.logLazy { "BravoNo checkRequiredStepsToAccess result: $step = $value" }
                // Every entry must have a non-null step and value; the !! operators throw on null.
                dialog.stepResults[step!!] = value
                dialog.updateStepLabel(
                    step,
                    value!!
                )
            }
            // A Network value of null, which happens when the results leave it unreported, takes
            // the connect branch just as true does.
            if (dialog.stepResults[AccessStep.Network] == false) {
                dialog.showNoNetworkNote()
                dialog.resetContinueButton()
            } else {
                ServiceManager.requireInstance().ensureNetListener()
                ServiceManager.requireInstance().multiPlayerApi.connectMultiplayer()
            }
        }

        private fun onNetworkChecked(
            dialog: MultiplayerDialog,
            result: Boolean
        ) {
            Logger.logLazy {
                "BravoNo onContinueBtnClick isNetworkAvailable = $result, currThread=${Thread.currentThread()}"
            }
            Gdx.app.postRunnable {
                handleNetworkResult(dialog, result)
            }
        }

        /**
         * Stores the state first, so the next Continue tap can skip the network request when it is
         * true.
         */
        private fun handleNetworkResult(dialog: MultiplayerDialog, result: Boolean) {
            dialog.lastNetworkState = result
            applyNetworkState(dialog, result)
        }

        /**
         * On success it stores and shows the Network result. It then finishes at once when all
         * four steps are already true; otherwise it refreshes the net limits and starts the games
         * sign-in. On failure it updates the label only, leaving stepResults[Network] unchanged,
         * and shows both the inline note and an error dialog.
         */
        private fun applyNetworkState(dialog: MultiplayerDialog, networkAvailable: Boolean) {
            if (networkAvailable) {
                dialog.stepResults[AccessStep.Network] = true
                dialog.updateStepLabel(
                    AccessStep.Network,
                    true
                )
                dialog.updateNoteTimeText()
                if (dialog.allStepsPassed()) {
                    dialog.finishBravoNo()
                } else {
                    ServiceManager.requireInstance().netLimits.refresh()
                    dialog.checkGooglePlayGames()
                }
            } else {
                dialog.updateStepLabel(
                    AccessStep.Network,
                    false
                )
                dialog.resetContinueButton()
                dialog.showNoNetworkNote()
                dialog.showNoNetworkErrorDialog()
            }
        }

        /**
         * The log line is built only when logging is enabled; the result itself is applied on the
         * UI thread.
         */
        private fun onGamesResult(dialog: MultiplayerDialog, result: GamesResult) {
            if (Logger.isEnabled()) {
                Logger.logLazy {
                    "BravoNo handleAccessErrorOnClick isGooglePlayServicesAvailable = $result, currThread=${Thread.currentThread()}, signInServicesStartCount=${dialog.signInStartCount}"
                }
            }
            Gdx.app.postRunnable {
                applyGamesResult(result, dialog)
            }
        }

        /**
         * Any result other than SUCCEED counts as failure: the label turns red, Continue is
         * re-enabled and an analytics event is logged. stepResults[GooglePlayGames] is left
         * unchanged in that case.
         */
        private fun applyGamesResult(
            result: GamesResult,
            dialog: MultiplayerDialog
        ) {
            if (result === GamesResult.SUCCEED) {
                dialog.stepResults[AccessStep.GooglePlayGames] = true
                dialog.updateStepLabel(
                    AccessStep.GooglePlayGames,
                    true
                )
                // The next step depends on the stored version result. Null means no version result
                // yet, so the code connects and waits for checkLatestVersion. False shows the
                // old-version prompt, and true goes on to account sign-in.
                when (dialog.stepResults[AccessStep.LatestAppVersion]) {
                    null -> {
                        ServiceManager.requireInstance().ensureNetListener()
                        ServiceManager.requireInstance().multiPlayerApi.connectMultiplayer()
                    }

                    false -> {
                        dialog.updateStepLabel(
                            AccessStep.LatestAppVersion,
                            false
                        )
                        dialog.showOldAppVersionError()
                        dialog.resetContinueButton()
                    }

                    true -> {
                        dialog.updateStepLabel(
                            AccessStep.LatestAppVersion,
                            true
                        )
                        // Starts the 16-second timer that re-enables Continue if the sign-in check
                        // has not answered; onSignInChecked cancels it when an answer comes.
                        dialog.scheduleRetry { dialog.resetContinueButton() }
                        // Because the count is raised inside scheduleRetry just above, for example
                        // the fifth pass in one showing gives 5 > 4 and clears the cached sign-in
                        // before the check.
                        if (dialog.signInStartCount > 4) {
                            ServiceManager.requireInstance().serviceApi.resetSignInCache()
                        }
                        ServiceManager.requireInstance().serviceApi.checkSignIn { result2: Boolean ->
                            onSignInChecked(
                                dialog,
                                result2
                            )
                        }
                    }
                }
            } else {
                dialog.updateStepLabel(
                    AccessStep.GooglePlayGames,
                    false
                )
                dialog.resetContinueButton()
                ServiceManager.requireInstance().serviceApi.logEvent(
                    AnalyticsEvent.ONLINE_FAILED_TO_ACCESS_GOOGLE_GAMES
                )
            }
        }

        /**
         * Cancels the retry timer on the callback's thread before posting, so a timely answer
         * stops the delayed button reset.
         */
        private fun onSignInChecked(dialog: MultiplayerDialog, result: Boolean) {
            Logger.logLazy {
                "BravoNo handleAccessErrorOnClick signIn = $result, currThread=${Thread.currentThread()}"
            }
            dialog.cancelScheduledTask()
            Gdx.app.postRunnable {
                handleSignInResult(result, dialog)
            }
        }

        /**
         * Success finishes without checking allStepsPassed. Failure marks only the account row and
         * re-enables Continue.
         */
        private fun handleSignInResult(signIn: Boolean, dialog: MultiplayerDialog) {
            if (signIn) {
                dialog.finishBravoNo()
            } else {
                dialog.updateStepLabel(
                    AccessStep.GoogleAccountAuth,
                    false
                )
                dialog.resetContinueButton()
                ServiceManager.requireInstance().serviceApi.logEvent(
                    AnalyticsEvent.ONLINE_FAILED_TO_ACCESS_GOOGLE_AUTH
                )
            }
        }

        /**
         * The shared old-version dialog is cancelled, hidden and removed whatever the answer; only
         * a confirmed answer marks the old version as handled.
         */
        private fun onOldVersionDialogClosed(confirmed: Boolean) {
            if (confirmed) {
                ServiceManager.requireInstance().serviceApi.markOldVersionHandled()
            }
            val dialog = ResourcesManager.getInstance().oldAppDialog
            dialog.cancel()
            dialog.hide()
            dialog.remove()
        }

        /**
         * Called on the executor thread by the scheduled task, so it posts the action to the UI
         * thread.
         */
        private fun runRetryInUi(actionInUI: () -> Unit) {
            Gdx.app.postRunnable {
                invokeRetryAction(actionInUI)
            }
        }

        private fun invokeRetryAction(actionInUI: () -> Unit) {
            actionInUI()
        }

        /**
         * True for a null key, an empty map or a key without an entry, which covers both a step
         * never added and any step after dispose has cleared the maps.
         */
        private fun isMissingStep(
            map: java.util.HashMap<AccessStep, *>,
            key: AccessStep?
        ): Boolean {
            return key == null || map.isEmpty() || map[key] == null
        }
    }
}
