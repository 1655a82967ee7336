/*
 * Builds and drives a full-screen libGDX scene2d pause dialog with a rank progress panel, switches
 * for auto-start, sound and music, social icons, and menu, no-ads and resume rows. createDialog
 * must run first: it calls initStyles to fill the lateinit styles that the row builders read, then
 * fills dialogPause, which show2 and dismiss then act on. For bidi languages the layout is
 * mirrored by swapping cell order and alignment, and the lazy spacing values choose paddings by
 * screen size and language code. Resume, menu and key presses go through hideDialog, which sets
 * the ScreenManager overlay state to NONE before hiding.
 */
package ui.pause

import app.events.AnalyticsEvent
import app.locale.LanguageManager
import app.locale.LanguageManager.LangCode
import app.locale.Logger
import app.locale.Settings
import app.multiplayer2.FeatureFlags
import app.multiplayer2.ResourcesManager
import app.multiplayer2.ScreenManager
import app.multiplayer2.ServiceManager
import app.multiplayer2.SoundPlayer
import app.bravono.RateDialog
import app.bravono.ShopDialog
import app.progress.AchievementManager
import app.progress.AchievementManager.Rank
import app.progress.LeaderboardManager
import app.theme.BoardLayout
import app.theme.TypeScaleTable
import com.veldenix.shared.sam.CallbackResult
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.EventListener
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import app.widgets.ButtonFactory
import gamesapi.GamesResult
import billing.Product
import com.badlogic.gdx.Gdx

/**
 * Holds no game state of its own; every setting it shows is read from and written back to
 * Settings, SoundPlayer and AchievementManager singletons when a row is built or a control
 * changes.
 */
class PauseDialog {

    /**
     * Assigned only in createDialog, so calling show2, dismiss or hideDialog before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialogPause: Dialog
    /**
     * These three styles are filled by initStyles and must exist before any label or switch row is
     * built.
     */
    lateinit var txtStylePref: Label.LabelStyle
    lateinit var txtStyleAward: Label.LabelStyle
    lateinit var imgBtnStyleSwitch: ImageButton.ImageButtonStyle

    /**
     * Lazy, so it is computed once on first read and later language changes are not reflected.
     * Small screen with AR or FA gives 0, otherwise 30; large screen with AR, FA or HE gives 40,
     * otherwise 50. Half of it pads below the progress panel and half above the social row.
     */
    val pauseSpacingA: Float by lazy {
        if (BoardLayout.isSmallScreen()) {
            if (setOf(LangCode.AR, LangCode.FA).contains(LanguageManager.codeOrDefault)) 0f else 30f
        } else {
            if (setOf(LangCode.AR, LangCode.FA, LangCode.HE).contains(LanguageManager.codeOrDefault)) 40f else 50f
        }
    }

    /**
     * Top padding of the menu row; on small screens it is 14 whatever the language, on large
     * screens 40 for AR, FA or HE and 60 otherwise.
     */
    val pauseSpacingB: Float by lazy {
        if (BoardLayout.isSmallScreen()) 14.0f
        else if (setOf(LangCode.AR, LangCode.FA, LangCode.HE).contains(LanguageManager.codeOrDefault)) 40f else 60f
    }

    /**
     * Top padding of the no-ads and resume rows, and bottom padding of the resume row; only AR and
     * FA reduce it, to 0 on small screens and 20 on large ones.
     */
    val pauseSpacingC: Float by lazy {
        if (BoardLayout.isSmallScreen()) {
            if (setOf(LangCode.AR, LangCode.FA).contains(LanguageManager.codeOrDefault)) 0f else 14f
        } else {
            if (setOf(LangCode.AR, LangCode.FA).contains(LanguageManager.codeOrDefault)) 20f else 30f
        }
    }

    /**
     * Top padding of each sound and music row; AR and FA get 0 on small screens and 10 on large
     * ones, all others 14 and 30.
     */
    val pauseSpacingD: Float by lazy {
        if (BoardLayout.isSmallScreen()) {
            if (setOf(LangCode.AR, LangCode.FA).contains(LanguageManager.codeOrDefault)) 0f else 14f
        } else {
            if (setOf(LangCode.AR, LangCode.FA).contains(LanguageManager.codeOrDefault)) 10f else 30f
        }
    }

    /**
     * Horizontal gap between a toggle row's label and its switch, on whichever side the label
     * sits.
     */
    private val rowPadding = 30.0f

    /**
     * Set while the social row is built; imgIcRate is also removed from that row when the rate
     * dialog reports back.
     */
    lateinit var imgIcLeaderboard: Image
    lateinit var imgIcRate: Image
    lateinit var imgIcShare: Image

    /**
     * Must run before any row builder, since the labels and switch buttons read these styles.
     */
    private fun initStyles() {
        txtStylePref = Label.LabelStyle().apply { font = ResourcesManager.getInstance().config.font }
        txtStyleAward = Label.LabelStyle().apply { font = ResourcesManager.getInstance().config.font }
        val swOff = ResourcesManager.getInstance().classicSwitchOffRegion
        val swOn = ResourcesManager.getInstance().classicSwitchOnRegion
        // flip changes the shared regions held by ResourcesManager in place and toggles on each
        // call, so this should run once per loaded region set; a second call would flip them back.
        if (LanguageManager.isBidiLanguage()) {
            swOff.flip(true, false)
            swOn.flip(true, false)
        }
        // ImageButton draws up while unchecked and checked while checked, so the switch image
        // follows isChecked.
        imgBtnStyleSwitch = ImageButton.ImageButtonStyle().apply {
            up = TextureRegionDrawable(swOff)
            checked = TextureRegionDrawable(swOn)
        }
    }

    /**
     * Logs the shop tap, then asks for sign-in; the shop opens only when sign-in reports SUCCEED.
     * With ads already disabled and strong parental moderation configured, the server parental
     * gate must also unlock first.
     */
    private fun purchaseNoAds() {
        val registry = ServiceManager.requireInstance()
        registry.serviceApi.logEvent(AnalyticsEvent.GAME_PAUSE_SHOP)
        registry.serviceApi.signIn(true) { result ->
            Logger.logLazy { "onShopClicked onSignInSucceeded isGoogleServicesConnected = $result" }
            if (result == GamesResult.SUCCEED) {
                if (Settings.getInstance().isAdsDisabled() && ServiceManager.requireInstance().configStore.config.isParentalControlStrongModeration) {
                    ServiceManager.requireInstance().serviceApi.checkParentalGateServer { isParentalGateUnlocked ->
                        if (isParentalGateUnlocked) openShopDialog()
                    }
                } else openShopDialog()
            } else GamesResult.SUCCEED
        }
    }

    /**
     * Hides first so the overlay state is NONE before the game scene resumes.
     */
    private fun resumeGame() {
        hideDialog()
        ScreenManager.getInstance().gameScene.resume()
    }

    /**
     * prepareShop is requested right away, while the dialog itself is built on the render thread
     * in a later frame.
     */
    private fun openShopDialog() {
        val registry = ServiceManager.requireInstance()
        registry.serviceApi.prepareShop()
        // Shop construction runs deferred through Gdx.app.postRunnable, after prepareShop has been
        // requested.
        Gdx.app.postRunnable {
            val shopDialog = ShopDialog()
            shopDialog.buildDialog()
            // Whatever the outcome, the overlay state is set back to PAUSE_GAME and the shop is
            // closed; the board is refreshed only when the returned products include
            // unlock_hit_and_undo or full_version, and a null list refreshes nothing.
            shopDialog.requestUnlockStatus { success, products ->
                ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.PAUSE_GAME)
                shopDialog.close()
                if (products != null) {
                    if (products.contains(Product.unlock_hit_and_undo) || products.contains(Product.full_version)) {
                        ScreenManager.getInstance().gameScene.refreshBoard()
                    }
                }
            }
        }
    }

    /**
     * GRAND_MASTER shows the reached-rank text; every other rank shows the title of rank.next().
     * Wrapping is turned off for bidi languages.
     */
    private fun createRankLabel(rank: Rank): Label {
        val rankStr = when {
            rank == Rank.GRAND_MASTER -> LanguageManager.combineText(
                LanguageManager.getText("you_got_rank"), " - ", LanguageManager.getText("rank_grand_master"), "."
            )
            LanguageManager.isBidiLanguage() -> LanguageManager.combineText(
                LanguageManager.getText("next_rank"), " - ", rank.next().title, "."
            )
            else -> LanguageManager.combineText(
                LanguageManager.getText("next_rank"), " - ", rank.next().title, "."
            )
        }
        val label = Label(rankStr, txtStyleAward)
        label.setFontScale(TypeScaleTable.capHeight)
        label.color = Color.WHITE
        label.setWrap(!LanguageManager.isBidiLanguage())
        return label
    }

    /**
     * Line width handed to splitLines for bidi text: AR 26, FA 28, any other language code 22. It
     * is used only in the bidi branch.
     */
    private fun createTodoLabel(rank: Rank): Label {
        val hintWidth = if (LanguageManager.codeOrDefault === LangCode.AR) {
            26
        } else if (LanguageManager.codeOrDefault === LangCode.FA) {
            28
        } else {
            22
        }

        val todoStr = when {
            // The top rank has no next-rank hint, so the label is empty.
            rank == Rank.GRAND_MASTER -> ""
            // Bidi labels do not wrap (see setWrap below), so the hint is split into lines here
            // before it reaches the label.
            LanguageManager.isBidiLanguage() -> LanguageManager.splitLines(rank.nextRankHint, hintWidth, false)
            else -> rank.nextRankHint
        }

        val label = Label(todoStr, txtStyleAward)
        label.setFontScale(TypeScaleTable.capHeight)
        label.color = Color.valueOf("#f8ffc1")
        label.setOrigin(Align.center)
        label.setWrap(!LanguageManager.isBidiLanguage())
        return label
    }

    /**
     * Dialog.hide plays the default fade-out and then removes the dialog from the stage; the
     * overlay state is reset before that starts.
     */
    private fun hideDialog() {
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE)
        dialogPause.hide()
    }

    /**
     * Three equally sized icons in one row: leaderboard, rate and share. The middle rate cell
     * expands and has 30 px padding on each side, which spaces the outer two.
     */
    private fun createSocialButtons(): Table {
        val table = Table()
        table.width = BoardLayout.referenceWidth.toFloat()
        table.align(Align.center)

        ResourcesManager.getInstance().leaderboardsRegion.let { region ->
            val image = Image(region)
            val layout = BoardLayout
            image.setSize(layout.getProgressBarHeight(), layout.getProgressBarHeight())
            // 1 is the value of Align.center, so click animations scale around the icon's middle.
            image.setOrigin(1)
            image.addListener(object : ClickListener() {
                // The action runs on touch down rather than on release, and returning true claims
                // the touch.
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    ButtonFactory.animateClick(image)
                    // The leaderboard shown depends on the current board and difficulty from
                    // Settings.
                    val leaderboardId =
                        LeaderboardManager.getInstance().getLeaderboardIdFor(Settings.getInstance().gameBoard, Settings.getInstance().difficulty)
                    ServiceManager.requireInstance().serviceApi.showLeaderboard(leaderboardId)
                    return true
                }
            })
            table.add(image).align(Align.center)
            imgIcLeaderboard = image
        }

        ResourcesManager.getInstance().rateRegion.let { region ->
            val image = Image(region)
            val layout = BoardLayout
            image.setSize(layout.getProgressBarHeight(), layout.getProgressBarHeight())
            image.setOrigin(1)
            image.addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    ButtonFactory.animateClick(image)
                    // Outside allowed regions, or while rateLimits reports unavailable, a tap only
                    // plays the click and animation.
                    if (FeatureFlags.isAllowedRegion()) {
                        val registry = ServiceManager.requireInstance()
                        registry.serviceApi.logEvent(AnalyticsEvent.GAME_PAUSE_IC_RATE)
                        if (registry.rateLimits.isAvailable) {
                            // The rate dialog is attached to the scene actor, not to this dialog.
                            RateDialog().show(ScreenManager.getInstance().sceneActor, object : CallbackResult<Void?> {
                                private fun handleRateDeclinedInGamePause(it: Void?) {
                                    ServiceManager.requireInstance().serviceApi.logEvent(AnalyticsEvent.RATE_APP_DECLINED_IN_GAME_PAUSE)
                                    // After a decline the rate icon is taken off this row, and
                                    // pack recomputes the row size without it.
                                    imgIcRate.remove()
                                    table.pack()
                                }

                                // Every result is handled as a decline here.
                                override fun onResult(value: Void?) {
                                    return handleRateDeclinedInGamePause(value)
                                }
                            })
                        }
                    }
                    return true
                }
            })
            table.add(image).align(Align.center).padLeft(30.0f).padRight(30.0f).expandX()
            imgIcRate = image
        }

        ResourcesManager.getInstance().shareRegion.let { region ->
            val image = Image(region)
            val layout = BoardLayout
            image.setSize(layout.getProgressBarHeight(), layout.getProgressBarHeight())
            image.setOrigin(Align.center)
            image.addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    ButtonFactory.animateClick(image)
                    val registry = ServiceManager.requireInstance()
                    registry.serviceApi.logEvent(AnalyticsEvent.GAME_PAUSE_IC_SHARE)
                    // Logs the tap, then calls shareScreenshot with a null argument.
                    registry.serviceApi.shareScreenshot(null)
                    return true
                }
            })
            table.add(image).align(Align.center)
            imgIcShare = image
        }

        // Sizes the table to its cells' preferred sizes; createDialog then overrides the width.
        table.pack()
        return table
    }

    /**
     * Panel width is referenceWidth minus twice getProgressBarScale. One column holds the rank
     * image above the cup, the other the rank and hint labels. A tap anywhere on the panel opens
     * the shop through serviceApi.openShop.
     */
    private fun createProgressTable(): Table {
        val width = BoardLayout.referenceWidth.toFloat()
        val layout = BoardLayout
        val progressWidth = width - layout.getProgressBarScale() * 2
        val progress = Table()
        progress.width = progressWidth
        progress.height = layout.getProgressBarWidth()
        progress.align(Align.top)
        progress.addListener(object : ClickListener() {
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                ServiceManager.requireInstance().serviceApi.openShop()
                return true
            }
        })

        val imageW = layout.getHeaderTileOffset().toFloat()
        val h = layout.getFixedLayoutB().toFloat()
        val cupW = layout.getProgressBarRadius().toFloat()
        val cupH = layout.getProgressBarStroke().toFloat()

        val rootPadding = Table()
        rootPadding.width = imageW
        rootPadding.align(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)

        val locationPadding = Table()
        locationPadding.width = progressWidth - imageW
        locationPadding.align(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)
        // A missing rank falls back to SPIRIT for the label texts.
        val rank = AchievementManager.getInstance().rank ?: Rank.SPIRIT

        // Must run before rankTexture is read below.
        ResourcesManager.getInstance().loadRankTexture()
        val rankImg: Actor = Image(ResourcesManager.getInstance().rankTexture).apply {
            setSize(imageW, h)
            setOrigin(1)
        }

        // The cup region is looked up by the rank's ordinal; a null rank uses index 0. Keeping
        // rankRegions in rank order is what makes this index right.
        val cup: Actor = Image(
            if (AchievementManager.getInstance().rank == null)
                ResourcesManager.getInstance().rankRegions[0]
            else
                ResourcesManager.getInstance().rankRegions[AchievementManager.getInstance().rank!!.ordinal]
        ).apply {
            setSize(cupW, cupH)
        }

        val lblRank = createRankLabel(rank)
        val lblTodo = createTodoLabel(rank)

        // Rank image in the first row and cup below it, 6 px lower, both at their own sizes.
        rootPadding.add(rankImg).width(rankImg.width).height(rankImg.height).center().row()
        rootPadding.add(cup).width(cup.width).height(cup.height).padTop(6f).center()

        // Bidi: labels align right and the text column is added before the image column, so the
        // image ends up on the right. If progressWidth is P and imageW is I, the hint cell gets P
        // - I - 20, leaving room for its 20 px right pad.
        if (LanguageManager.isBidiLanguage()) {
            lblRank.setAlignment(Align.right)
            lblTodo.setAlignment(Align.right)
            locationPadding.padTop(8f)
            locationPadding.add(lblRank).right().padRight(20f).row()
            locationPadding.add(lblTodo)
                .width(progressWidth - rootPadding.width - 20f)
                .right()
                .padRight(20f)
                .padTop(6f)
                .row()
            progress.add(locationPadding).width(progressWidth - rootPadding.width)
            progress.add(rootPadding).width(imageW).center().row()
        } else {
            // Left-to-right: both labels get width P - I - 20 with a 20 px left pad, and the image
            // column comes first.
            locationPadding.padTop(8f)
            locationPadding.add(lblRank)
                .width(progressWidth - rootPadding.width - 20f)
                .left()
                .padLeft(20f)
                .row()
            locationPadding.add(lblTodo)
                .width(progressWidth - rootPadding.width - 20f)
                .left()
                .padLeft(20f)
                .padTop(10f)
                .row()
            progress.add(rootPadding).center().width(imageW)
            progress.add(locationPadding).width(progressWidth - rootPadding.width)
        }

        return progress
    }

    /**
     * Adds one auto-start row to the receiver table: two cells followed by row().
     */
    private fun Table.addAutoStartRow() {
        val txtRoundsTitle = LanguageManager.combineText(LanguageManager.getText("dialog_pause_auto_start_round"), " :")
        val lblRoundsTitle = Label(txtRoundsTitle, txtStylePref).apply {
            setFontScale(TypeScaleTable.baselineScale)
            color = Color.valueOf(ResourcesManager.getInstance().config.labelColor)
        }

        // The listener is attached before isChecked is set. Setting a true initial value therefore
        // fires a ChangeEvent, which plays a click and writes the same value back to Settings.
        val imgBtnAutostart = ImageButton(imgBtnStyleSwitch).apply {
            val layout = BoardLayout
            setSize(layout.getProgressBarTrack(), layout.getProgressBarFill())
            setOrigin(Align.center)
            setTransform(true)
            addListener(object : ChangeListener() {
                override fun changed(event: ChangeListener.ChangeEvent, actor: Actor) {
                    SoundPlayer.getInstance().playClick()
                    Settings.getInstance().isAutoStartRound = isChecked
                }
            })
            isChecked = Settings.getInstance().isAutoStartRound
        }

        // Bidi order puts the switch first and the right-aligned label second, mirroring the other
        // branch.
        if (LanguageManager.isBidiLanguage()) {
            add(imgBtnAutostart).width(imgBtnAutostart.width).height(imgBtnAutostart.height).center()
            add(lblRoundsTitle).padLeft(rowPadding).right().row()
        } else {
            add(lblRoundsTitle).left().padRight(rowPadding)
            add(imgBtnAutostart).width(imgBtnAutostart.width).height(imgBtnAutostart.height).center().row()
        }
    }

    /**
     * Builds the music row when music is true and the sound-effects row otherwise. A music change
     * also calls updateMusic(true) so playback follows the new setting.
     */
    private fun Table.addSoundRow(music: Boolean) {
        val txtToggle = if (music) {
            LanguageManager.combineText(LanguageManager.getText("music"), " :")
        } else {
            LanguageManager.combineText(LanguageManager.getText("sound"), " :")
        }
        val lblMusicTitle = Label(txtToggle, txtStylePref).apply {
            setFontScale(TypeScaleTable.ascentScale)
            color = Color.valueOf(ResourcesManager.getInstance().config.labelColor)
        }

        val imgBtnMusic = ImageButton(imgBtnStyleSwitch).apply {
            val layout = BoardLayout
            setSize(layout.getProgressBarTrack(), layout.getProgressBarFill())
            setOrigin(Align.center)
            setTransform(true)
            addListener(object : ChangeListener() {
                override fun changed(event: ChangeListener.ChangeEvent, actor: Actor) {
                    SoundPlayer.getInstance().playClick()
                    if (music) {
                        SoundPlayer.getInstance().setMusicEnabled(isChecked)
                        SoundPlayer.getInstance().updateMusic(true)
                    } else {
                        SoundPlayer.getInstance().setSoundEnabled(isChecked)
                    }
                }
            })
            // As with the auto-start switch, a true initial value fires the listener once here,
            // calling the enable setter with the value it already has.
            isChecked = if (music) SoundPlayer.getInstance().isMusicEnabled else SoundPlayer.getInstance().isSoundEnabled
        }

        if (LanguageManager.isBidiLanguage()) {
            add(imgBtnMusic).padTop(pauseSpacingD).width(imgBtnMusic.width).height(imgBtnMusic.height).center()
            add(lblMusicTitle).padTop(pauseSpacingD).padLeft(rowPadding).right().row()
        } else {
            add(lblMusicTitle).padTop(pauseSpacingD).left().padRight(rowPadding)
            add(imgBtnMusic).padTop(pauseSpacingD).width(imgBtnMusic.width).height(imgBtnMusic.height).center().row()
        }
    }

    /**
     * Rows appear top to bottom as auto-start, sound, then music.
     */
    private fun createToggleTable(): Table {
        val toggles = Table().apply {
            width = BoardLayout.referenceWidth.toFloat()
            align(Align.center)
        }
        toggles.addAutoStartRow()
        toggles.addSoundRow(false)
        toggles.addSoundRow(true)

        toggles.pack()
        return toggles
    }

    /**
     * Group.clear drops children, actions and listeners, then the dialog leaves the stage with no
     * fade. hideDialog is not called, so the overlay state is left as it was, and the dialog is
     * empty until createDialog runs again.
     */
    fun dismiss() {
        dialogPause.clear()
        dialogPause.remove()
    }

    /**
     * Sets the overlay state to PAUSE_GAME, then Dialog.show(stage) adds the dialog with the
     * default fade-in.
     */
    fun show2(stage: Stage) {
        ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.PAUSE_GAME)
        dialogPause.show(stage)
    }

    /**
     * exit is called by both the menu label and the menu icon, after the dialog has been hidden.
     */
    fun createDialog(exit: () -> Unit) {
        initStyles()

        // This skin provides the style for the three menu labels and for the dialog itself.
        val skin = ResourcesManager.getInstance().createThemedSkin()
        val lblResume = Label(LanguageManager.getText("dialog_pause_resume"), skin.get(Label.LabelStyle::class.java)).apply {
            val typeTable = TypeScaleTable
            setFontScale(typeTable.hyphenScale)
            color = Color.YELLOW
            setAlignment(Align.center)
            setOrigin(1)
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    Logger.logLazy { "dialogPause resume clicked" }
                    // this@apply is the label, so the label itself animates.
                    ButtonFactory.animateClick(this@apply)
                    resumeGame()
                    return true
                }
            })
        }

        val lblMenu = Label(LanguageManager.getText("dialog_pause_menu"), skin.get(Label.LabelStyle::class.java)).apply {
            val typeTable = TypeScaleTable
            setFontScale(typeTable.lineHeight)
            color = Color.LIGHT_GRAY
            setAlignment(Align.center)
            setOrigin(1)
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    Logger.logLazy { "PauseMenu menu clicked" }
                    ButtonFactory.animateClick(this@apply)
                    hideDialog()
                    exit()
                    return true
                }
            })
        }

        val lblNoAds = Label(LanguageManager.getText("dialog_pause_no_ads"), skin.get(Label.LabelStyle::class.java)).apply {
            val typeTable = TypeScaleTable
            setFontScale(typeTable.kerningScale)
            color = Color.LIGHT_GRAY
            setAlignment(Align.center)
            setOrigin(1)
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    Logger.logLazy { "PauseMenu no ads clicked" }
                    ButtonFactory.animateClick(this@apply)
                    purchaseNoAds()
                    return true
                }
            })
        }

        val layout = BoardLayout
        val menuImg: Actor = Image(ResourcesManager.getInstance().gameOptionsRegion).apply {
            setSize(layout.getProgressBarHeight(), layout.getProgressBarHeight())
            setOrigin(1)
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    Logger.logLazy { "PauseMenu menu clicked" }
                    // The icon animates the menu label, not itself; the resume icon below does the
                    // same with lblResume.
                    ButtonFactory.animateClick(lblMenu)
                    hideDialog()
                    exit()
                    return true
                }
            })
        }

        // Unlike the menu and resume icons, this icon animates itself.
        val noAdsImg: Actor = Image(ResourcesManager.getInstance().prefsNoAdsRegion).apply {
            setSize(layout.getProgressBarHeight(), layout.getProgressBarHeight())
            setOrigin(1)
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    Logger.logLazy { "PauseMenu no ads clicked" }
                    ButtonFactory.animateClick(this@apply)
                    purchaseNoAds()
                    return true
                }
            })
        }

        val resumeImg: Actor = Image(ResourcesManager.getInstance().resumeRegion).apply {
            setSize(layout.getProgressBarHeight(), layout.getProgressBarHeight())
            setOrigin(1)
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    SoundPlayer.getInstance().playClick()
                    Logger.logLazy { "dialogPause resume clicked" }
                    ButtonFactory.animateClick(lblResume)
                    resumeGame()
                    return true
                }
            })
        }

        // Empty title, and it fills its parent, so the reference size is replaced once it is added
        // to a stage.
        dialogPause = Dialog("", skin).apply {
            this.width = BoardLayout.referenceWidth.toFloat()
            this.height = BoardLayout.referenceHeight.toFloat()
            setFillParent(true)
            align(Align.center)
        }
        dialogPause.contentTable.center()

        val progress = createProgressTable()
        val toggles = createToggleTable()
        val social = createSocialButtons()
        // Overrides the packed width so the social row matches the toggle table.
        social.width = toggles.width
        // The content table has two columns: the three panels span both, and each row below pairs
        // a 100 px outer-padded icon with a label 12 px away.
        dialogPause.contentTable.add(progress).top().colspan(2).padBottom(pauseSpacingA / 2f).row()
        dialogPause.contentTable.add(toggles).center().colspan(2).row()
        dialogPause.contentTable.add(social).top().colspan(2).padTop(pauseSpacingA / 2f).row()

        if (LanguageManager.isBidiLanguage()) {
            dialogPause.contentTable.add(lblMenu).padTop(pauseSpacingB).expandX().padRight(12f).padLeft(100f)

            dialogPause.contentTable.add(menuImg)
                .padTop(pauseSpacingB)
                .padRight(100f)
                .width(menuImg.width)
                .height(menuImg.height)
                .row()

            // The no-ads row is added only when isShowUnlock is true; otherwise resume comes
            // straight after menu, with pauseSpacingC as its top gap.
            if (FeatureFlags.isShowUnlock()) {
                dialogPause.contentTable.add(lblNoAds).padTop(pauseSpacingC).expandX().padRight(12f).padLeft(100f)
                // All three icons share menuImg's size, since they were given the same dimensions.
                dialogPause.contentTable.add(noAdsImg).padTop(pauseSpacingC).padRight(100f).width(menuImg.width).height(menuImg.height).row()
            }

            dialogPause.contentTable.add(lblResume).padTop(pauseSpacingC).expandX().padRight(12f).padLeft(100f).padBottom(pauseSpacingC)

            dialogPause.contentTable.add(resumeImg).padTop(pauseSpacingC).padRight(100f).padBottom(pauseSpacingC).width(menuImg.width).height(menuImg.height).row()
        } else {
            // Left-to-right order: icon in the left column, expanding label on the right.
            dialogPause.contentTable.add(menuImg).padTop(pauseSpacingB).padLeft(100f).width(menuImg.width).height(menuImg.height)

            dialogPause.contentTable.add(lblMenu).padTop(pauseSpacingB).expandX().padLeft(12f).padRight(100f).row()

            if (FeatureFlags.isShowUnlock()) {
                dialogPause.contentTable.add(noAdsImg).padTop(pauseSpacingC).padLeft(100f).width(menuImg.width).height(menuImg.height)

                dialogPause.contentTable.add(lblNoAds).padTop(pauseSpacingC).expandX().padLeft(12f).padRight(100f).row()
            }

            dialogPause.contentTable.add(resumeImg).padTop(pauseSpacingC).padLeft(100f).width(menuImg.width).height(menuImg.height).padBottom(pauseSpacingC)

            dialogPause.contentTable.add(lblResume).padTop(pauseSpacingC).expandX().padBottom(pauseSpacingC).padLeft(12f).padRight(100f).row()
        }

        // Any key press on the dialog (e.g. back) resumes the game
        dialogPause.addListener(object : EventListener {
            // Every keyDown on the dialog, not only back, resumes the game. The event is stopped
            // before resuming, and false is returned in every case.
            override fun handle(event: Event): Boolean {
                if (event is InputEvent) {
                    if (event.type === InputEvent.Type.keyDown) {
                        SoundPlayer.getInstance().playClick()
                        event.stop()
                        Logger.logLazy { "dialogPause back clicked" }
                        SoundPlayer.getInstance().playClick()
                        resumeGame()
                        return false
                    }
                }
                return false
            }
        })

        // Runs layout once after all cells are added, so the sizes are computed before the first
        // show2.
        dialogPause.layout()
    }
}
