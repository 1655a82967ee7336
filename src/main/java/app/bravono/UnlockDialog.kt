/*
 * Runs a modal offer that unlocks a board, an XO set, an undo, a hint or a temporary ad-free
 * period, either by watching a rewarded ad or by buying through a shop dialog. buildDialog must
 * run once to create the widgets. Then show stores the type and listener and starts an
 * asynchronous chain: a parental gate, an optional server gate, and finally the panel on screen.
 * The companion functions receive each service callback and pass the dialog instance back in.
 * Widget changes are posted to the render thread through Gdx.app.postRunnable, and every outcome
 * ends in one call to the stored UnlockStatusListener.
 */
package app.bravono

import app.events.AdResult
import app.events.AnalyticsEvent
import app.locale.AdType
import app.locale.LanguageManager
import app.locale.Logger
import app.locale.Settings
import app.multiplayer2.FeatureFlags
import app.multiplayer2.ResourcesManager
import app.multiplayer2.ScreenManager
import app.multiplayer2.ServiceManager
import app.multiplayer2.SoundPlayer
import gamesapi.GamesResult
import billing.Product
import app.theme.BoardLayout
import app.theme.TypeScaleTable
import com.badlogic.gdx.Gdx
import app.widgets.ButtonFactory
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.EventListener
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

/**
 * Extends PopupBase, and ScreenManager holds this object as its overlay while the panel is
 * visible.
 */
class UnlockDialog : PopupBase() {
    /**
     * Assigned only in show; reading it before show throws, because it is lateinit.
     */
    lateinit var onUnlockedStatusResult: UnlockStatusListener
    /**
     * Chooses the message, the buy button title and the analytics event; assigned in show.
     */
    lateinit var unlockType: UnlockType
    /**
     * Created in buildDialog, together with every widget field below, so buildDialog must run
     * before show.
     */
    lateinit var dialog: Dialog
    /**
     * Holds the offer text, and is overwritten by the error text after a failed or interrupted ad.
     */
    lateinit var txtMain: Label
    lateinit var txtStyle: Label.LabelStyle
    lateinit var txtBtnWatchVideo: TextButton
    /**
     * Added to the dialog only in allowed regions, but it is always created.
     */
    lateinit var txtBtnBuy: TextButton
    /**
     * The play and pay images are child actors of the two buttons; the close image sits in the
     * title table.
     */
    lateinit var icPlay: Image
    lateinit var icPay: Image
    lateinit var icClose: Image

    /**
     * Joins localized strings with spaces, in the order of the keys. For example, UNDO gives the
     * "pregame_to_unlock" text, a space, the "undo" text, a space and the "by_watch_video" text.
     * The when covers every UnlockType, so adding an enum value fails to compile until it has a
     * branch here.
     */
    private fun buildUnlockText(type: UnlockType): String {
        return when (type) {
            UnlockType.BOARD -> {
                // Bidi languages are split into lines of width 24 here, because showUnlockPanel
                // turns off label wrapping for them.
                if (LanguageManager.isBidiLanguage()) {
                    LanguageManager.splitLines(
                        LanguageManager.combineText(
                            LanguageManager.getText("unlock_board"),
                            " ",
                            LanguageManager.getText("by_watch_video")
                        ),
                        24,
                        false
                    )
                } else {
                    LanguageManager.combineText(
                        LanguageManager.getText("unlock_board"),
                        " ",
                        LanguageManager.getText("by_watch_video")
                    )
                }
            }

            UnlockType.XO_SET -> {
                if (LanguageManager.isBidiLanguage()) {
                    LanguageManager.splitLines(
                        LanguageManager.combineText(
                            LanguageManager.getText("pregame_unlock_xo_set"),
                            " ",
                            LanguageManager.getText("by_watch_video")
                        ),
                        24,
                        false
                    )
                } else {
                    LanguageManager.combineText(
                        LanguageManager.getText("pregame_unlock_xo_set"),
                        " ",
                        LanguageManager.getText("by_watch_video")
                    )
                }
            }

            UnlockType.NO_ADS -> {
                if (LanguageManager.isBidiLanguage()) {
                    LanguageManager.splitLines(
                        LanguageManager.combineText(
                            LanguageManager.getText("ad_disable_temporary"),
                            " ",
                            LanguageManager.getText("by_watch_video")
                        ),
                        24,
                        false
                    )
                } else {
                    LanguageManager.combineText(
                        LanguageManager.getText("ad_disable_temporary"),
                        " ",
                        LanguageManager.getText("by_watch_video")
                    )
                }
            }

            UnlockType.UNDO -> {
                if (LanguageManager.isBidiLanguage()) {
                    LanguageManager.splitLines(
                        LanguageManager.combineText(
                            LanguageManager.getText("pregame_to_unlock"),
                            " ",
                            LanguageManager.getText("undo"),
                            " ",
                            LanguageManager.getText("by_watch_video")
                        ),
                        24,
                        false
                    )
                } else {
                    LanguageManager.combineText(
                        LanguageManager.getText("pregame_to_unlock"),
                        " ",
                        LanguageManager.getText("undo"),
                        " ",
                        LanguageManager.getText("by_watch_video")
                    )
                }
            }

            UnlockType.HINT -> {
                if (LanguageManager.isBidiLanguage()) {
                    LanguageManager.splitLines(
                        LanguageManager.combineText(
                            LanguageManager.getText("pregame_to_unlock"),
                            " ",
                            LanguageManager.getText("hint"),
                            " ",
                            LanguageManager.getText("by_watch_video")
                        ),
                        24,
                        false
                    )
                } else {
                    LanguageManager.combineText(
                        LanguageManager.getText("pregame_to_unlock"),
                        " ",
                        LanguageManager.getText("hint"),
                        " ",
                        LanguageManager.getText("by_watch_video")
                    )
                }
            }
        }
    }

    /**
     * Clears the overlay state that showUnlockPanel set, then hides the dialog; it is shared by
     * every path that ends with the panel visible.
     */
    private fun closeDialog() {
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE)
        ScreenManager.getInstance().overlay = null
        dialog.hide()
    }

    /**
     * Reached from the close icon and from any key press; it reports failure with no products.
     */
    private fun notifyCancelled() {
        closeDialog()
        onUnlockedStatusResult.onResult(false, null)
    }

    /**
     * Used only after a shop purchase, so success comes with the non-empty set the shop returned.
     */
    private fun notifyUnlocked(unlocked: Set<Product>) {
        closeDialog()
        onUnlockedStatusResult.onResult(true, unlocked)
    }

    /**
     * Runs on the render thread through handleAdResult, only for AdResult.SUCCESS.
     */
    private fun onRewardedAdCompleted() {
        Logger.logLazy { "UnlockDialog: onRewardedAdCompleted $unlockType" }

        // Each type maps to its own analytics event; NO_ADS also has a side effect before yielding
        // its event.
        val event = when (unlockType) {
            UnlockType.BOARD -> AnalyticsEvent.UNLOCKED_BOARD
            UnlockType.XO_SET -> AnalyticsEvent.UNLOCKED_SET
            UnlockType.NO_ADS -> {
                // Records the moment the ad-free period started, in epoch milliseconds.
                Settings.getInstance().adsDisabledTimeMillisec = System.currentTimeMillis()
                Logger.logLazy { "UnlockDialog onRewardedAdCompleted savedMillisec = ${Settings.getInstance().adsDisabledTimeMillisec}" }
                AnalyticsEvent.UNLOCKED_NO_ADS
            }

            UnlockType.UNDO -> AnalyticsEvent.UNLOCKED_UNDO
            UnlockType.HINT -> AnalyticsEvent.UNLOCKED_HINT
        }

        ServiceManager.getInstance().serviceApi.logEvent(event)
        closeDialog()
        // A rewarded unlock reports success with a null set, which separates it from a purchase
        // that reports the bought products.
        onUnlockedStatusResult.onResult(true, null)
    }

    /**
     * Covers every ad result other than SUCCESS and INTERRUPTED, including null. The dialog stays
     * open, so the user can press a button again.
     */
    private fun showUnlockError() {
        val message = if (LanguageManager.isBidiLanguage()) {
            LanguageManager.splitLines(LanguageManager.combineText(
                LanguageManager.getText("error_during_online_game"),
                " ",
                LanguageManager.getText("please_try_again")
            ),
                24, false)
        } else {
            LanguageManager.combineText(
                LanguageManager.getText("error_during_online_game"),
                " ",
                LanguageManager.getText("please_try_again")
            )
        }
        // The error color set here is not restored by showUnlockPanel.
        txtMain.setText(message)
        txtMain.color = Color.valueOf(ResourcesManager.getInstance().config.errorColor)
        ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.UNLOCK_INTERRUPTED)
    }

    /**
     * Signs in to the games service first; only a SUCCEED result leads on to the shop dialog.
     */
    private fun startBuyFlow() {
        ServiceManager.getInstance().serviceApi.signIn(true) { res ->
            onGoogleServicesResult(this, res)
        }
    }

    /**
     * Called on the render thread once the gates pass. It fills the texts for the current
     * unlockType, marks the overlay as UNLOCK and shows the dialog on the scene actor.
     */
    private fun showUnlockPanel() {
        txtMain.setText(buildUnlockText(unlockType))
        // Matches createMainText: wrapping is on for left-to-right text, and off for bidi text
        // because that text is already split.
        txtMain.wrap = !LanguageManager.isBidiLanguage()
        txtMain.invalidate()

        // The buy button gets a shorter title than the main text, without the "by_watch_video"
        // part, and it replaces the "remove_ads" label set in createBuyButton.
        val unlockTitle = when (unlockType) {
            UnlockType.BOARD -> LanguageManager.getText("unlock_board")
            UnlockType.XO_SET -> LanguageManager.getText("pregame_unlock_xo_set")
            UnlockType.NO_ADS -> LanguageManager.getText("remove_ads")
            UnlockType.UNDO -> LanguageManager.combineText(
                LanguageManager.getText("pregame_to_unlock"),
                " ",
                LanguageManager.getText("undo")
            )

            UnlockType.HINT -> LanguageManager.combineText(
                LanguageManager.getText("pregame_to_unlock"),
                " ",
                LanguageManager.getText("hint")
            )
        }

        var buttonText = unlockTitle
        if (!LanguageManager.isBidiLanguage()) {
            txtBtnBuy.label.setWrap(true)
        } else {
            // Bidi text is split into lines manually instead of wrapping
            txtBtnBuy.label.setWrap(false)
            // Bidi titles longer than 20 are split at width 20; shorter ones stay on one line.
            if (LanguageManager.isLongText(buttonText, 20)) {
                buttonText = LanguageManager.splitLines(buttonText, 20)
            }
        }
        txtBtnBuy.label.setText(buttonText)

        // Lays out the button again so its label is measured with the new text before the dialog
        // lays out and shows.
        txtBtnBuy.layout()
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.UNLOCK)
        // Marks this dialog as the active overlay before it is shown; closeDialog undoes both
        // settings.
        ScreenManager.getInstance().overlay = this
        dialog.layout()
        dialog.show(ScreenManager.getInstance().getSceneActor())
    }

    /**
     * The gate result arrives in onParentalGateResult, which decides whether a server check is
     * also needed.
     */
    private fun checkParentalGate() {
        ServiceManager.getInstance().serviceApi.checkParentalGate { res1 ->
            onParentalGateResult(this, res1)
        }
    }

    /**
     * The result, which may be null, arrives in onRewardedAdResult and is handled on the render
     * thread.
     */
    private fun requestRewardedAd() {
        ServiceManager.getInstance().serviceApi.showRewardedAd { res3 ->
            onRewardedAdResult(this, res3)
        }
    }

    /**
     * Shown when the ad was not watched to the end. It reuses the open dialog instead of closing
     * it and logs the same event as showUnlockError.
     */
    fun showInterruptedError() {
        val message = if (LanguageManager.isBidiLanguage()) {
            // Hebrew uses a narrower line width of 22, against 24 for the other bidi languages.
            val maxLineWidth = if (LanguageManager.codeOrDefault ==
                LanguageManager.LangCode.HE) {
                22
            } else {
                24
            }

            // The bidi branch joins the two texts with " ." while the other branch uses ". ".
            LanguageManager.splitLines(
                LanguageManager.combineText(
                    LanguageManager.getText("interrupted"),
                    " .",
                    LanguageManager.getText("watch_full_video")
                ),
                maxLineWidth,
                false
            )
        } else {
            LanguageManager.combineText(
                LanguageManager.getText("interrupted"),
                ". ",
                LanguageManager.getText("watch_full_video")
            )
        }
        txtMain.setText(message)
        txtMain.color = Color.valueOf(ResourcesManager.getInstance().config.errorColor)
        ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.UNLOCK_INTERRUPTED)
    }

    /**
     * Creates the skin, the dialog and every widget, and lays them out once. The order matters:
     * txtStyle is needed by createMainText, and the dialog field must be set before the button
     * builders read dialog.width.
     */
    fun buildDialog() {
        val labelStyle = Label.LabelStyle()
        labelStyle.font = ResourcesManager.getInstance().config.font
        this.txtStyle = labelStyle
        val skin = ResourcesManager.getInstance().createBaseSkin()
        val dialog = Dialog("", skin)
        val dialogWidth = BoardLayout.cardWidth.toFloat()
        dialog.width = dialogWidth
        dialog.height = BoardLayout.cardHeight.toFloat()
        dialog.align(Align.center)
        dialog.contentTable.center()
        this.dialog = dialog
        createCloseIcon()
        createMainText()
        createWatchVideoButton()
        createBuyButton()

        // The close icon goes on the right for bidi languages and on the left otherwise, mirroring
        // the text alignment.
        if (LanguageManager.isBidiLanguage()) {
            dialog.titleTable.add(icClose).right().row()
        } else {
            dialog.titleTable.add(icClose).left().row()
        }

        // The main text spans the full dialog width, with 40 above, 30 below and 10 on each side.
        dialog.contentTable.add(txtMain)
            .width(dialogWidth)
            .align(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)
            .padTop(40f)
            .padBottom(30f)
            .padLeft(10f)
            .padRight(10f)

        val bottomPadding = BoardLayout.cardCornerRadius.toFloat()
        val fullWidth = BoardLayout.cardWidth.toFloat()
        // The watch-video button always appears, with bottomPadding used as its height, which is
        // the same cardCornerRadius height used in createWatchVideoButton.
        dialog.buttonTable.add(txtBtnWatchVideo).width(fullWidth).fillX().height(bottomPadding)
            .bottom().row()

        // Region-gated: outside allowed regions only the rewarded-ad path is offered, although
        // txtBtnBuy still exists.
        if (FeatureFlags.isAllowedRegion()) {
            val buttonHeight = BoardLayout.cardShadow.toFloat()
            dialog.buttonTable.add(txtBtnBuy).padTop(14f).width(fullWidth).fillX().height(buttonHeight).bottom()
        }

        // Any key press closes the dialog the same way as the close icon
        dialog.addListener(object : EventListener {
            // Any keyDown, not only a back key, stops the event and cancels through
            // onCloseClicked; other events are ignored.
            override fun handle(event: Event?): Boolean {
                if (event is InputEvent && event.type == InputEvent.Type.keyDown) {
                    SoundPlayer.getInstance().playClick()
                    event.stop()
                    Logger.logLazy { "DialogUnlock back clicked" }
                    SoundPlayer.getInstance().playClick()
                    onCloseClicked(this@UnlockDialog)
                    return false
                }
                return false
            }
        })
        // Lays out once at build time; showUnlockPanel lays out again after the texts change.
        dialog.layout()
    }

    /**
     * Builds a square close icon whose side is badgeInset. A touch cancels at once on touchDown,
     * without waiting for touchUp.
     */
    private fun createCloseIcon() {
        val closeIcon = Image(ResourcesManager.getInstance().closeRegion)
        val halfSize = BoardLayout.badgeInset.toFloat()
        closeIcon.setSize(halfSize, halfSize)
        closeIcon.setOrigin(Align.center)
        closeIcon.addListener(object : ClickListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                Logger.logLazy { "DialogUnlock close clicked" }
                ButtonFactory.animateClick(closeIcon)
                onCloseClicked(this@UnlockDialog)
                // Returning true claims the touch, so the icon keeps receiving this pointer's
                // later events.
                return true
            }
        })
        this.icClose = closeIcon
    }

    /**
     * The size is badgeOffset wide by badgeSize high; createBuyButton positions the icon after
     * calling this.
     */
    private fun createPayIcon() {
        val payIcon = Image(ResourcesManager.getInstance().payCardRegion)
        val halfSize = BoardLayout.badgeOffset.toFloat()
        payIcon.setSize(halfSize, BoardLayout.badgeSize.toFloat())
        payIcon.setOrigin(Align.center)
        this.icPay = payIcon
    }

    /**
     * The size is avatarSize wide by avatarGap high; createWatchVideoButton positions the icon
     * after calling this.
     */
    private fun createPlayIcon() {
        val playIcon = Image(ResourcesManager.getInstance().playRegion)
        playIcon.setSize(BoardLayout.avatarSize.toFloat(), BoardLayout.avatarGap.toFloat())
        playIcon.setOrigin(Align.center)
        this.icPlay = playIcon
    }

    /**
     * Builds the buy button with a solid drawable as wide as the dialog and cardShadow high. Its
     * label is replaced per type in showUnlockPanel.
     */
    private fun createBuyButton() {
        val width = dialog.width
        val height = BoardLayout.cardShadow.toFloat()
        val buttonColor = Color.valueOf(ResourcesManager.getInstance().config.buttonColor)
        val upDrawable = ButtonFactory.createButtonDrawable(width, height, buttonColor)
        val buyButtonStyle = TextButton.TextButtonStyle()
        buyButtonStyle.up = upDrawable
        buyButtonStyle.font = ResourcesManager.getInstance().config.font

        val label = LanguageManager.getText("remove_ads")
        val buyButton = TextButton(label, buyButtonStyle)
        buyButton.width = BoardLayout.cardWidth.toFloat()
        buyButton.height = height
        buyButton.isTransform = true
        buyButton.setOrigin(Align.center)
        buyButton.label.setFontScale(TypeScaleTable.toolbarScale)
        buyButton.label.setColor(
            Color.valueOf(ResourcesManager.getInstance().config.removeAdsTextColor)
        )
        // Acts on touchDown, like the other buttons, and hands off to the companion, which starts
        // sign-in.
        buyButton.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                onBuyClicked(this@UnlockDialog)
                return true
            }
        })

        this.txtBtnBuy = buyButton

        createPayIcon()
        if (LanguageManager.isBidiLanguage()) {
            // In bidi the icon sits near the right edge: x is the button width minus the icon
            // height minus 20, so a 300-wide button with a 40-high icon gives x = 240. Otherwise
            // it sits 20 from the left.
            icPay.x = buyButton.width - icPay.height - 20f
        } else {
            icPay.x = 20f
        }
        // Centers the icon vertically: a button 80 high with an icon 40 high gives y = 20.
        icPay.y = (buyButton.height - icPay.height) / 2
        buyButton.addActor(icPay)
    }

    /**
     * Mirrors createBuyButton, but uses cardCornerRadius for the height, the play icon and a
     * different text color.
     */
    private fun createWatchVideoButton() {
        val width = dialog.width
        val height = BoardLayout.cardCornerRadius.toFloat()
        val buttonColor = Color.valueOf(ResourcesManager.getInstance().config.buttonColor)
        val upDrawable = ButtonFactory.createButtonDrawable(width, height, buttonColor)
        val buyButtonStyle = TextButton.TextButtonStyle()
        buyButtonStyle.up = upDrawable
        buyButtonStyle.font = ResourcesManager.getInstance().config.font

        val label = LanguageManager.getText("ad_rew_video_watch")
        val watchVideoButton = TextButton(label, buyButtonStyle)
        watchVideoButton.width = BoardLayout.cardWidth.toFloat()
        watchVideoButton.height = height
        watchVideoButton.isTransform = true
        watchVideoButton.setOrigin(Align.center)
        watchVideoButton.label.setFontScale(TypeScaleTable.toolbarScale)
        watchVideoButton.label.setColor(
            Color.valueOf(ResourcesManager.getInstance().config.watchVideoTextColor)
        )

        watchVideoButton.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                onWatchVideoClicked(this@UnlockDialog)
                return true
            }
        })

        this.txtBtnWatchVideo = watchVideoButton

        // Places the play icon with the same rule as the pay icon, using the play icon's height in
        // the bidi offset.
        createPlayIcon()
        if (LanguageManager.isBidiLanguage()) {
            icPlay.x = watchVideoButton.width - icPlay.height - 20f
        } else {
            icPlay.x = 20f
        }
        icPlay.y = (watchVideoButton.height - icPlay.height) / 2
        watchVideoButton.addActor(icPlay)
    }

    /**
     * The label starts empty; showUnlockPanel or an error method supplies the text.
     */
    private fun createMainText() {
        val mainText = Label("", txtStyle)
        mainText.setFontScale(TypeScaleTable.labelScale)
        mainText.color = Color.valueOf(ResourcesManager.getInstance().config.mainTextColor)
        // Alignment and wrapping follow the language direction fixed when the dialog is built.
        mainText.wrap = !LanguageManager.isBidiLanguage()
        mainText.setAlignment(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)
        mainText.setOrigin(Align.center)
        this.txtMain = mainText
    }

    /**
     * Starts the unlock flow; nothing is shown until the parental gate answers. buildDialog must
     * already have run, or the panel's lateinit widgets throw.
     */
    fun show(unlockType: UnlockType, onUnlockedStatusResult: UnlockStatusListener) {
        this.unlockType = unlockType
        this.onUnlockedStatusResult = onUnlockedStatusResult
        // Sets the ad type before any gate runs, so a later showRewardedAd call shows a rewarded
        // ad.
        ServiceManager.getInstance().serviceApi.setAdType(AdType.REWARDED)
        checkParentalGate()
    }

    /**
     * Each value needs matching branches in buildUnlockText, showUnlockPanel and
     * onRewardedAdCompleted.
     */
    enum class UnlockType {
        BOARD,
        XO_SET,
        NO_ADS,
        HINT,
        UNDO,
    }

    /**
     * success false always comes with null; success true comes with null after an ad and with the
     * purchased set after a shop purchase.
     */
    fun interface UnlockStatusListener {
        fun onResult(success: Boolean, unlockedProducts: Set<Product>?)
    }

    /**
     * Static handlers that take the dialog as an argument, so service callbacks and listeners can
     * route back into that instance's private methods.
     */
    companion object {
        fun onCloseClicked(dialog: UnlockDialog) {
            dialog.notifyCancelled()
        }

        fun onBuyClicked(dialog: UnlockDialog) {
            dialog.startBuyFlow()
        }

        fun onWatchVideoClicked(dialog: UnlockDialog) {
            dialog.requestRewardedAd()
        }

        /**
         * Runs in the sign-in callback. On success it refreshes the player state and posts the
         * shop dialog to the render thread.
         */
        private fun onGoogleServicesResult(
            dialog: UnlockDialog,
            googleServicesRes: GamesResult
        ) {
            Logger.logLazy {
                "onShopClicked onSignInSucceeded isGoogleServicesConnected = ${googleServicesRes}"
            }

            if (googleServicesRes == GamesResult.SUCCEED) {
                ServiceManager.getInstance().serviceApi.refreshPlayerState()
                Gdx.app.postRunnable { showShopDialog(dialog)  }
            } else if (googleServicesRes == GamesResult.SUCCEED) {
            }
        }

        /**
         * Opens the shop on top of the unlock panel, which stays visible underneath.
         */
        private fun showShopDialog(dialog: UnlockDialog) {
            val shopDialog = ShopDialog()
            shopDialog.buildDialog()
            shopDialog.requestUnlockStatus { success, unlockedProducts ->
                onShopResult(shopDialog, dialog, success, unlockedProducts)
            }
        }

        /**
         * If the shop reports success with products, the unlock dialog closes and forwards them.
         * After that, the overlay state is set to UNLOCK and the shop closes whether or not
         * anything was bought.
         */
        private fun onShopResult(
            shopDialog: ShopDialog,
            dialog: UnlockDialog,
            success: Boolean,
            unlockedProducts: Set<Product>?
        ) {
            if (success && unlockedProducts != null) {
                dialog.notifyUnlocked(unlockedProducts)
            }

            ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.UNLOCK)
            shopDialog.close()
        }

        /**
         * A false gate result shows a no-network toast and reports failure; the panel was never
         * shown, so nothing needs closing.
         */
        private fun onParentalGateResult(dialog: UnlockDialog, b: Boolean) {
            // The server check is also skipped once the gate has been shown before.
            if (b) {
                // A server-side parental check is only needed under strong moderation
                if (Settings.getSettings().isParentalGateShown() ||
                    !ServiceManager.getInstance().getConfigStore().config.isParentalControlStrongModeration
                ) {
                    // UI work is posted to the render thread rather than done inside the service callback.
                    Gdx.app.postRunnable { showUnlockPanelAfterGate(dialog) }
                } else {
                    // The server answer comes back through onParentalGateServerResult, which moves
                    // it onto the render thread.
                    ServiceManager.getInstance().serviceApi.checkParentalGateServer {
                            res2 ->
                        onParentalGateServerResult(dialog, res2)
                    }
                }
            } else {
                Gdx.app.postRunnable { showNoNetworkMessage() }
                // This callback runs at once, not posted, so the listener hears of the failure
                // before the toast is drawn.
                dialog.onUnlockedStatusResult.onResult(false, null)
            }
        }

        private fun onParentalGateServerResult(
            dialog: UnlockDialog,
            b: Boolean
        ) {
            // The server callback may not run on the render thread, so the handling is posted.
            Gdx.app.postRunnable {
                handleParentalGateServerResult(b, dialog)
            }
        }

        /**
         * A passed server gate shows the panel; a failed one reports failure without any message
         * on screen.
         */
        private fun handleParentalGateServerResult(b: Boolean, dialog: UnlockDialog) {
            if (Logger.debugEnabled) {
                Logger.logLazy { "UnlockDialog parentalGate res: $b" }
            }

            if (b) {
                dialog.showUnlockPanel()
            } else {
                dialog.onUnlockedStatusResult.onResult(false, null)
            }
        }

        private fun showUnlockPanelAfterGate(dialog: UnlockDialog) {
            dialog.showUnlockPanel()
        }

        /**
         * Arabic and Persian are split at width 28; other bidi languages use getWrappedString with
         * the same width, and left-to-right text is used whole.
         */
        private fun showNoNetworkMessage() {
            val message = if (LanguageManager.isBidiLanguage()) {
                if (LanguageManager.codeOrDefault == LanguageManager.LangCode.AR) {
                    LanguageManager.splitLines(LanguageManager.getText("error_no_network"),
                        28, false)
                } else if (LanguageManager.codeOrDefault == LanguageManager.LangCode.FA) {
                    LanguageManager.splitLines(LanguageManager.getText("error_no_network"),
                        28, false)
                } else {
                    LanguageManager.getWrappedString("error_no_network",
                        28)
                }
            } else {
                LanguageManager.getText("error_no_network")
            }
            // The toast is attached to the scene actor, because the unlock dialog is not on screen
            // at this point.
            ResourcesManager.getInstance().showToast(ScreenManager.getInstance().getSceneActor(), message, 3f)
        }

        /**
         * The result may be null. It is posted like the gate results, so handleAdResult touches
         * the labels through Gdx.app.postRunnable.
         */
        private fun onRewardedAdResult(dialog: UnlockDialog, result: AdResult?) {
            Logger.logLazy { "UnlockDialog: onResult $result" }

            Gdx.app.postRunnable {
                handleAdResult(result, dialog)
            }
        }

        /**
         * Only SUCCESS unlocks. INTERRUPTED asks the user to watch the whole video, and any other
         * value, null included, shows the generic retry message.
         */
        private fun handleAdResult(result: AdResult?, dialog: UnlockDialog) {
            when (result) {
                AdResult.SUCCESS -> dialog.onRewardedAdCompleted()
                AdResult.INTERRUPTED -> dialog.showInterruptedError()
                else -> dialog.showUnlockError()
            }
        }
    }
}
