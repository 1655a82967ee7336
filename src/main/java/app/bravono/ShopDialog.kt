/*
 * Shows an in-game shop as a libGDX scene2d Dialog. Each product gets a row with an icon, a label
 * and a price button, and the divider and full-version row come last. Clicks on a row go to
 * serviceApi.purchase. The billing callbacks then update the shared status label and mark rows as
 * bought, finding the widgets through the priceButtons and priceLabels maps. The call order
 * matters: buildDialog must run before anything else; then requestUnlockStatus checks connectivity
 * and, when online, posts showDialog onto the render thread, which also requests prices. Closing
 * by key or the close image hides the dialog and reports this session's successful purchases to
 * the stored listener.
 */
package app.bravono

import app.locale.LanguageManager
import app.locale.Logger
import app.multiplayer2.Features
import app.multiplayer2.ResourcesManager
import app.multiplayer2.ScreenManager
import app.multiplayer2.ServiceManager
import app.multiplayer2.SoundPlayer
import app.theme.BoardLayout
import app.theme.TypeScaleTable
import billing.BillingListener
import billing.FetchStatus
import billing.Product
import billing.PurchaseResult
import billing.StartResult
import billing.StartState
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.EventListener
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.math.Interpolation
import app.widgets.ButtonFactory
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.graphics.g2d.TextureRegion
import app.overlay.DimOverlay

/**
 * Implements BillingListener so its callbacks can update the widgets built here. All state lives
 * in this instance, so one instance serves one shop session from buildDialog to close.
 */
class ShopDialog : PopupBase(), BillingListener {
    /**
     * Assigned only in buildDialog. Every callback ends with dialog.layout(), so a callback that
     * arrives before buildDialog throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog
    /**
     * One status line shared by onPurchaseResult and onStartResult; each callback overwrites its
     * text, colour and alignment.
     */
    private lateinit var txtStatusTitle: Label

    private lateinit var txtStyleMain: Label.LabelStyle
    private lateinit var txtStyleItem: Label.LabelStyle
    private lateinit var headerLabelStyle: Label.LabelStyle
    /**
     * Price buttons start with this accent-coloured style; markPurchased swaps in the unlocked
     * style below.
     */
    private lateinit var txtBtnStylePrice: TextButton.TextButtonStyle
    private lateinit var txtBtnStylePriceUnlocked: TextButton.TextButtonStyle
    /**
     * Set only by requestUnlockStatus and read by finishPurchases, so closing the dialog before
     * requestUnlockStatus was called throws.
     */
    private lateinit var onUnlockedStatusResult: UnlockedStatusListener

    /**
     * Keyed by Product so the billing callbacks, which only know a product, can reach that row's
     * button and label. Filled once in buildDialog.
     */
    private val priceButtons = HashMap<Product, TextButton>()
    private val priceLabels = HashMap<Product, Label>()
    /**
     * Only products reported as SUCCEED by onPurchaseResult are added here. For a full-version
     * purchase only full_version itself is added, not the four items it marks.
     */
    private val purchasedItems = HashSet<Product>()

    private val padding = BoardLayout.getAnimationOffset()
    private val innerWidth = BoardLayout.referenceWidth.toFloat() - (padding * 2f)
    /**
     * Subtracts the icon size (getOverlayHeight, as in createRowImage), the price button width
     * (getOverlayBottom, as in createPriceButton) and two gap steps from the width between
     * paddings. For example, width 720, padding 20, icon 80, button 160 and step 10 give 720 - (40
     * + 80 + 160 + 20) = 420.
     */
    private val itemTextWidth = BoardLayout.referenceWidth.toFloat() - (padding * 2f +
            BoardLayout.getOverlayHeight() +
            BoardLayout.getOverlayBottom() +
            BoardLayout.getAnimationStep() * 2f)
    /**
     * Used only by addRow, where pos 3 (itemsPerRow - 1) selects a branch with the same top
     * padding as the other non-zero positions.
     */
    private val itemsPerRow = 4

    fun getItemTextWidth(): Float {
        return itemTextWidth
    }
    fun buildDialog() {
        // Loads the atlas before the region getters below are read; close() disposes it again.
        ResourcesManager.getInstance().loadShopAtlas()

        // The label and button styles are lateinit and must exist before createStatusLabel,
        // createPriceButton and createItemLabel read them.
        createStyles()
        // An alias for the BoardLayout object, not a computed scale.
        val uiScale = BoardLayout

        val dialogSize = BoardLayout.referenceWidth

        dialog = Dialog("", ResourcesManager.getInstance().createBlackThemedSkin(), "default")
        dialog.setWidth(dialogSize.toFloat())
        dialog.setHeight(BoardLayout.referenceHeight.toFloat())
        dialog.align(Align.center)
        // With fillParent the dialog takes the stage size when shown, whatever width and height
        // were set just before.
        dialog.setFillParent(true)
        // The title label is removed so the title table only holds the close image.
        dialog.titleLabel.remove()
        dialog.titleTable
                .top()
        dialog.contentTable.center()
        dialog.buttonTable.bottom()

        Logger.logLazy { "ShopDialog init: ROW_ITEM_TXT_W = $itemTextWidth" }

        createStatusLabel()

        // Both branches add the close image the same way; they differ only in the status label's
        // bottom padding, 1x versus 1.5x the text scale.
        if (LanguageManager.isBidiLanguage()) {
            dialog.titleTable.add(createCloseImage())
                .align(Align.right)
                .padRight(uiScale.getAnimationOffset())
                .padTop(BoardLayout.menuOffsetA + uiScale.getAnimationOffset())
                .width(BoardLayout.badgeInset.toFloat()).height(BoardLayout.badgeInset.toFloat()).row()
            // A colspan of 3 makes the status label span the icon, label and price cells of the
            // product rows below.
            dialog.contentTable.add(txtStatusTitle).width(innerWidth - 20).maxWidth(innerWidth).colspan(3).center()
                .padBottom(uiScale.getTextScale()).row()
        } else {
            dialog.titleTable.add(createCloseImage())
                .align(Align.right)
                .padRight(uiScale.getAnimationOffset())
                .padTop(BoardLayout.menuOffsetA + uiScale.getAnimationOffset())
                .width(BoardLayout.badgeInset.toFloat()).height(BoardLayout.badgeInset.toFloat()).row()
            dialog.contentTable.add(txtStatusTitle).width(innerWidth - 20).maxWidth(innerWidth).colspan(3).center()
                .padBottom(uiScale.getTextScale() * 1.5f).row()

        }

        // The run block only scopes the locals. Each product's button and label go into the maps
        // before addRow, so later callbacks can find them whether or not the button was attached
        // to the table.
        run {

            val noAdsButton = createPriceButton("price") { this.onRmAdsClicked() }
            priceButtons[Product.no_ads] = noAdsButton

            val noAdsLabel = createItemLabel("remove_ads") { this.onRmAdsClicked() }
            priceLabels[Product.no_ads] = noAdsLabel
            val promptPrefsImage =
                createRowImage(ResourcesManager.getInstance().promptPrefsRegion) { this.onRmAdsClicked() }
            // A pos of 0 gives this first row no top padding. If ads are already removed, addRow
            // shows a coin image instead, but the button stays in priceButtons and still receives
            // prices and markPurchased calls.
            addRow(promptPrefsImage, noAdsLabel, noAdsButton, 0, Features.isAdsRemoved())

            val unlockBoardsButton = createPriceButton("price") { this.onUnlockBoardsClicked() }
            priceButtons[Product.unlock_all_boards] = unlockBoardsButton

            val unlockBoardsLabel = createItemLabel("shop_unlock_boards") { this.onUnlockBoardsClicked() }
            priceLabels[Product.unlock_all_boards] = unlockBoardsLabel
            val unlockBoardsImage =
                createRowImage(ResourcesManager.getInstance().shopBoardRegion) { this.onUnlockBoardsClicked() }
            addRow(
                unlockBoardsImage,
                unlockBoardsLabel,
                unlockBoardsButton,
                2,
                Features.isBoardsUnlocked()
            )

            val xoSetsButton = createPriceButton("price") { this.onUnlockXoSetsClicked() }
            priceButtons[Product.unlock_all_xo_sets] = xoSetsButton

            val xoSetsLabel = createItemLabel("shop_unlock_xo_sets") { this.onUnlockXoSetsClicked() }
            priceLabels[Product.unlock_all_xo_sets] = xoSetsLabel
            val xoSetsImage = createRowImage(ResourcesManager.getInstance().xoSetRegion) { this.onUnlockXoSetsClicked() }
            addRow(
                xoSetsImage,
                xoSetsLabel,
                xoSetsButton,
                1,
                Features.isXoSetsUnlocked()
            )

            val hitAndUndoButton = createPriceButton("price") { this.onUnlockHitAndUndoClicked() }
            priceButtons[Product.unlock_hit_and_undo] = hitAndUndoButton

            val hitAndUndoLabel = createItemLabel("shop_unlock_hint_and_undo") { this.onUnlockHitAndUndoClicked() }
            priceLabels[Product.unlock_hit_and_undo] = hitAndUndoLabel
            val hitAndUndoImage =
                createRowImage(ResourcesManager.getInstance().hintAndUndoRegion) { this.onUnlockHitAndUndoClicked() }
            addRow(
                hitAndUndoImage,
                hitAndUndoLabel,
                hitAndUndoButton,
                1,
                Features.isHitAndUndoUnlocked()
            )

            // A 6-pixel-high divider, 90% of the dialog width, spanning all three columns between
            // the single items and the full-version row.
            val dashedLine = DimOverlay(
                0f, 0f, dialogSize * 0.9f, 6f,
                Color.valueOf(ResourcesManager.getInstance().config.dividerColor)
            )
            dialog.contentTable.add(dashedLine).colspan(3).width(dialogSize * 0.9f).height(6f)
                .padTop(BoardLayout.getTextScale()).row()

            val fullVersionButton = createPriceButton("price") { this.onFullVersionClicked() }
            priceButtons[Product.full_version] = fullVersionButton

            val fullVersionLabel = createItemLabel("shop_full_version") { this.onFullVersionClicked() }
            // A tint set on the actor, so the full-version label is drawn in the muted colour on
            // top of its style's font colour.
            fullVersionLabel.color =
                Color.valueOf(ResourcesManager.getInstance().config.mutedColor)
            priceLabels[Product.full_version] = fullVersionLabel

            val fullVersionImage =
                createRowImage(ResourcesManager.getInstance().buyFullRegion) { this.onFullVersionClicked() }
            // An endless pulse: shrinks to 0.9 over one second, then returns to 1 over one second,
            // both with fade easing.
            val fullImgAnimation = Actions.forever(
                Actions.sequence(
                    Actions.scaleTo(0.9f, 0.9f, 1f, Interpolation.fade),
                    Actions.scaleTo(1f, 1f, 1f, Interpolation.fade)
                )
            )
            fullVersionImage.addAction(fullImgAnimation)
            // pos 3 equals itemsPerRow - 1. needShow comes from Features.isAllUnlocked(), so an
            // owner of everything sees a coin here.
            addRow(
                fullVersionImage,
                fullVersionLabel,
                fullVersionButton,
                3,
                Features.isAllUnlocked()
            )
        }

        val contactsLabel = createContactLabel()
        val contactsImage = createContactsImage()
        // The label takes the remaining width, so the label and the image together fill
        // innerWidth.
        val buttonWidth = innerWidth - contactsImage.width

        dialog.buttonTable.setWidth(innerWidth)
        dialog.buttonTable.center()

        // The order is mirrored for bidi languages: image first, then label.
        if (LanguageManager.isBidiLanguage()) {
            dialog.buttonTable.add(contactsImage).width(contactsImage.width).height(contactsImage.height)
            dialog.buttonTable.add(contactsLabel).width(buttonWidth).row()
        } else {
            dialog.buttonTable.add(contactsLabel).width(buttonWidth)
            dialog.buttonTable.add(contactsImage).width(contactsImage.width).height(contactsImage.height).row()
        }


        dialog.buttonTable.padBottom(BoardLayout.lowerOffset.toFloat())


        // Any key-down reaching the dialog is stopped and closes the shop through finishPurchases;
        // other events are ignored. Both paths return false.
        dialog.addListener(object : EventListener {
            override fun handle(event: Event): Boolean {
                if (event is InputEvent && event.getType() === InputEvent.Type.keyDown) {
                    SoundPlayer.getInstance().playClick()
                    event.stop()
                    SoundPlayer.getInstance().playClick()
                    finishPurchases()
                    return false
                }
                return false
            }
        })

        // Lays out once so cell sizes are ready before showDialog shows the dialog.
        dialog.layout()
    }

    /**
     * The entry point after buildDialog. The listener must be stored first because finishPurchases
     * needs it; the dialog is shown only if the connectivity check reports online.
     */
    fun requestUnlockStatus(onUnlockedStatusResult: UnlockedStatusListener) {
        this.onUnlockedStatusResult = onUnlockedStatusResult
        checkNetwork()
    }

    /**
     * The parameter shadows the field, so restored products are only marked on screen and never
     * added to the field that finishPurchases reports.
     */
    override fun onPurchasesRestored(purchasedItems: Set<Product>) {
        for (item in purchasedItems) {
            markPurchased(item)
        }
        dialog.layout()
    }

    /**
     * Fetch status is not acted on.
     */
    override fun onFetchStatus(fetchStatus: FetchStatus) {
    }

    /**
     * Prices change the button text widths, so the dialog is laid out again after setPrices.
     */
    override fun onPricesLoaded(itemPrices: Map<Product, String>) {
        setPrices(itemPrices)
        dialog.layout()
    }

    /**
     * Each branch sets the status label's text, colour and alignment. Bidi texts are pre-wrapped
     * at 30 because createStatusLabel turns wrapping off for bidi languages.
     */
    override fun onPurchaseResult(purchaseResult: PurchaseResult, product: Product?) {
        when (purchaseResult) {
            PurchaseResult.PENDING -> {
                val status = if (LanguageManager.isBidiLanguage())
                    LanguageManager.getWrappedString("shop_complete_purchase", 30)
                else
                    LanguageManager.getText("shop_complete_purchase")
                txtStatusTitle.setAlignment(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)
                txtStatusTitle.color = Color.valueOf(ResourcesManager.getInstance().config.mutedColor)
                txtStatusTitle.setText(status)
            }

            // Shows the same text key as PENDING.
            PurchaseResult.CANCELLED -> {
                val status = if (LanguageManager.isBidiLanguage())
                    LanguageManager.getWrappedString("shop_complete_purchase", 30)
                else
                    LanguageManager.getText("shop_complete_purchase")
                txtStatusTitle.setAlignment(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)
                txtStatusTitle.color = Color.valueOf(ResourcesManager.getInstance().config.mutedColor)
                txtStatusTitle.setText(status)
            }

            PurchaseResult.FAILED -> {
                txtStatusTitle.setAlignment(Align.center)
                txtStatusTitle.color = Color.valueOf(ResourcesManager.getInstance().config.errorColor)
                txtStatusTitle.setText(LanguageManager.getText("error_occured"))
            }

            // With a null product only the thank-you text changes; no row is marked and nothing is
            // recorded.
            PurchaseResult.SUCCEED -> {
                val status  = if (LanguageManager.isBidiLanguage())
                    LanguageManager.getWrappedString("thanks_for_purchase", 30)
                else
                    LanguageManager.getText("thanks_for_purchase")
                txtStatusTitle.setAlignment(if (LanguageManager.isBidiLanguage()) Align.right else Align.center)
                txtStatusTitle.color = Color.valueOf(ResourcesManager.getInstance().config.positiveColor)
                txtStatusTitle.setText(status)
                if (product != null) {
                    // The full version unlocks every other item as well
                    if (product == Product.full_version) {
                        // All five rows are marked, but only full_version is added to
                        // purchasedItems below, so the listener receives the set {full_version}.
                        markPurchased(Product.full_version)
                        markPurchased(Product.no_ads)

                        markPurchased(Product.unlock_all_xo_sets)
                        markPurchased(Product.unlock_hit_and_undo)
                        markPurchased(Product.unlock_all_boards)
                    } else {
                        markPurchased(product)
                    }
                    purchasedItems.add(product)
                }
            }

            PurchaseResult.UNKNOWN_ERROR -> {
                txtStatusTitle.setAlignment(Align.center)
                txtStatusTitle.color = Color.valueOf(ResourcesManager.getInstance().config.errorColor)
                txtStatusTitle.setText(LanguageManager.getText("error_occured"))
            }

            // Besides the status line, this posts a toast through showMessage.
            PurchaseResult.NETWORK_ERROR -> {
                val status = if (LanguageManager.isBidiLanguage())
                    LanguageManager.getWrappedString("error_no_network", 30)
                else
                    LanguageManager.getText("error_no_network")

                txtStatusTitle.color = Color.valueOf(ResourcesManager.getInstance().config.errorColor)
                txtStatusTitle
                    .setText(status)
                if (LanguageManager.isBidiLanguage()) {
                    txtStatusTitle.setAlignment(Align.right)
                } else txtStatusTitle.setAlignment(Align.left)

                showMessage("error_no_network")
            }
            else -> {}
        }
        // Runs for every result, including ones that fall into else, so the label and any marked
        // buttons are remeasured.
        dialog.layout()
    }

    /**
     * For UPDATE_REQUIRED or NOT_SUPPORTED, an error is shown only if the status label is already
     * in the table. Other states clear a non-empty status text. Both detached and empty cases
     * return early without a layout.
     */
    override fun onStartResult(state: StartResult) {
        Logger.logLazy { "ShopDialog: onStartResult, state=$state" }

        when (state.status) {
            StartState.UPDATE_REQUIRED, StartState.NOT_SUPPORTED -> {
                if (txtStatusTitle.hasParent()) {
                    val status = if (LanguageManager.isBidiLanguage())
                        LanguageManager.getWrappedString("error_online_access_old_google_play", 30)
                    else
                        LanguageManager.getText("error_online_access_old_google_play")

                    txtStatusTitle.color =
                        Color.valueOf(ResourcesManager.getInstance().config.errorColor)
                    txtStatusTitle
                        .setText(status)
                    txtStatusTitle.setAlignment(Align.center)
                } else {
                    return
                }
            }

            else -> {
                // The label text is a StringBuilder, so emptiness is checked by length.
                val title = txtStatusTitle.text
                if (title == null || title.length == 0) {
                    return
                }
                if (txtStatusTitle.hasParent()) {
                    txtStatusTitle.color =
                        Color.valueOf(ResourcesManager.getInstance().config.mutedColor)
                    txtStatusTitle
                        .setText("")
                    txtStatusTitle.setAlignment(Align.center)
                } else {
                    return
                }
            }
        }
        dialog.layout()
    }

    /**
     * Removes the children and the dialog, then disposes the shop atlas, so the images built from
     * its regions must not be drawn afterwards. ScreenManager's overlay fields are not touched
     * here; hideDialog resets them.
     */
    fun close() {
        dialog.clear()
        dialog.remove()
        ResourcesManager.getInstance().disposeShopAtlas()
    }

    private fun createStatusLabel() {
        val statusLabel = Label("", txtStyleMain)
        statusLabel.setFontScale(TypeScaleTable.labelScale)
        statusLabel.color =
            Color.valueOf(ResourcesManager.getInstance().config.positiveColor)
        // Wrapping is on only for left-to-right languages; bidi texts arrive already wrapped from
        // getWrappedString.
        statusLabel.setWrap(!LanguageManager.isBidiLanguage())
        txtStatusTitle = statusLabel
    }

    /**
     * Drops a zero fraction (".00" or ",00"), then splits digits from currency letters when the
     * price has no space, and maps ISO codes to symbols. For example, "1.00 USD" gives "1 USD".
     */
    private fun formatPrice(s: String): String {
        var str = s

        // Matches ".00" followed by any non-digit, or at the end. So "10.00" and "1.00 USD" match,
        // but "1.005" does not.
        val pattern = Regex("(\\.00[\\D\\s])|(\\.00$)")
        val patternHb = Regex("(,00[\\D\\s])|(\\,00$)")
        // The point form is tested first, so a comma suffix is stripped only when no ".00" suffix
        // matched.
        if (pattern.containsMatchIn(str)) {
            str = stripPriceSuffix(str, true)
        } else if (patternHb.containsMatchIn(str)) {
            str = stripPriceSuffix(str, false)
        }


        Logger.logLazy { "ShopDialog.formatPrice: [" + s + "]" + " => [" + str + "]" }

        val pattern2 = Regex("\\s+")

        // Only a price without whitespace needs its currency split off.
        return if (!pattern2.containsMatchIn(str)) {
            Logger.logLazy { "ShopDialog.formatPrice.splitCurrencyFromPrice: [" + s + "]" + " => " + "_" }

            // For "$10.00" the suffix step gives "$10", and splitPrice turns it into "10 $". No
            // ISO code is present, so "10 $" is returned.
            val temp = splitPrice(str)
            replaceCurrencySymbol(temp)
        } else {
            // For "1.00 USD" the suffix step gives "1 USD", which has a space, so only the symbol
            // map runs and yields "1 $".
            replaceCurrencySymbol(str)
        }
    }

    /**
     * With one occurrence of the delimiter, the text before it and a space-prefixed remainder are
     * kept: "12,00€" with a comma gives "12 €". Two occurrences are handled below, and any other
     * count returns the price unchanged.
     */
    private fun stripPriceSuffix(price: String, isPointDelimiter: Boolean): String {
        val result = StringBuilder()

        val delimeter = if (isPointDelimiter) ".00" else ",00"

        val splitS = price.split(delimeter)
        if (splitS.size == 2) {
            result.append(splitS[0])
            val rest = splitS[1]
            if (rest.length > 0) result.append(if (!rest.startsWith(" ")) " " + rest else rest)
            return result.toString()
        }

        // For "1.000.00" the split gives ["1", "0", ""]. It has no ".00 ", but it ends with ".00",
        // so only the last three characters are dropped, giving "1.000".
        if (splitS.size == 3) {
            if (price.contains(if (isPointDelimiter) ".00 " else ",00 "))
                // Removes every ".00 " or ",00 ", not just the last one.
                return price.replace(if (isPointDelimiter) ".00 " else ",00 ", "")

            if (price.endsWith(if (isPointDelimiter) ".00" else ",00")) {
                val temp = price.substring(
                    0,
                    price.length - if (isPointDelimiter) ".00".length else ",00".length
                )
                return result.append(temp).toString()
            }

            return price
        }

        return price
    }

    /**
     * Both button styles use the same drawable size and black text; they differ only in fill
     * colour, accent for buyable and positive for owned. The main label style sets no font colour.
     */
    private fun createStyles() {
        val mainLabelStyle = Label.LabelStyle()
        mainLabelStyle.font = ResourcesManager.getInstance().config.bodyFont()
        this.txtStyleMain = mainLabelStyle

        val itemLabelStyle = Label.LabelStyle()
        itemLabelStyle.font = ResourcesManager.getInstance().config.bodyFont()
        itemLabelStyle.fontColor =
            Color.valueOf(ResourcesManager.getInstance().config.bodyColor)
        this.txtStyleItem = itemLabelStyle

        val headerLabelStyle = Label.LabelStyle()
        headerLabelStyle.font = ResourcesManager.getInstance().config.titleFont()
        headerLabelStyle.fontColor =
            Color.valueOf(ResourcesManager.getInstance().config.accentColor)
        this.headerLabelStyle = headerLabelStyle

        val uiScale = BoardLayout

        val buttonStylePrice = TextButton.TextButtonStyle()
        buttonStylePrice.up = ButtonFactory.createButtonDrawable(
            uiScale.getOverlayBottom().toFloat(),
            uiScale.getOverlayTop().toFloat(),
            Color.valueOf(ResourcesManager.getInstance().config.accentColor)
        )
        buttonStylePrice.font = ResourcesManager.getInstance().config.titleFont()
        buttonStylePrice.fontColor = Color.BLACK
        txtBtnStylePrice = buttonStylePrice

        val buttonStyleNotNeeded = TextButton.TextButtonStyle()
        buttonStyleNotNeeded.up = ButtonFactory.createButtonDrawable(
            uiScale.getOverlayBottom().toFloat(),
            uiScale.getOverlayTop().toFloat(),
            Color.valueOf(ResourcesManager.getInstance().config.positiveColor)
        )
        buttonStyleNotNeeded.font = ResourcesManager.getInstance().config.titleFont()
        buttonStyleNotNeeded.fontColor = Color.BLACK
        txtBtnStylePriceUnlocked = buttonStyleNotNeeded
    }

    /**
     * Products without a button or label in the maps are skipped. The button keeps its table, so
     * each call appends another coin image and disables touch on the button and the row label; the
     * row image keeps its listener.
     */
    private fun markPurchased(product: Product) {
        Logger.logLazy { "markPurchasedItems $product" }
        val button = priceButtons[product]
        if (button != null) {
            button.label?.setText("")
            button.setStyle(txtBtnStylePriceUnlocked)

            val coinImg = createCoinImage()

            button.align(Align.center)
            button.add(coinImg)
            button.touchable = Touchable.disabled
        }

        val label = priceLabels[product]
        if (label != null) {
            label.touchable = Touchable.disabled
        }
    }

    /**
     * Hides first, then reports. True comes with the live purchasedItems set itself (not a copy);
     * false comes with null when nothing succeeded this session.
     */
    private fun finishPurchases() {
        hideDialog()
        if (purchasedItems.size > 0) onUnlockedStatusResult.onResult(true, purchasedItems)
        else onUnlockedStatusResult.onResult(false, null)
    }

    /**
     * Undoes the overlay registration made in showDialog.
     */
    private fun hideDialog() {
        ScreenManager.getInstance().overlayType = ScreenManager.DialogState.NONE
        ScreenManager.getInstance().overlay = null
        dialog.hide()
    }

    /**
     * When the contacts dialog invokes the callback, overlayType is set back to SHOP; the Unit
     * value is ignored.
     */
    private fun openContacts() {
        val contactsDialog = ContactsDialog()
        contactsDialog.show(ScreenManager.getInstance().sceneActor
        ) { `object`: Unit ->
            this.switchToShopStage(
                `object`
            )
        }
    }

    private fun switchToShopStage(status: Unit) {
        ScreenManager.getInstance().overlayType = ScreenManager.DialogState.SHOP
    }

    /**
     * Each click handler only starts a purchase; the outcome arrives later through
     * onPurchaseResult.
     */
    private fun onFullVersionClicked() {
        ServiceManager.getInstance().serviceApi.purchase(Product.full_version)
    }

    private fun onRmAdsClicked() {
        ServiceManager.getInstance().serviceApi.purchase(Product.no_ads)
    }

    private fun onUnlockBoardsClicked() {
        ServiceManager.getInstance().serviceApi.purchase(Product.unlock_all_boards)
    }

    private fun onUnlockHitAndUndoClicked() {
        ServiceManager.getInstance().serviceApi.purchase(Product.unlock_hit_and_undo)
    }

    private fun onUnlockXoSetsClicked() {
        ServiceManager.getInstance().serviceApi.purchase(Product.unlock_all_xo_sets)
    }

    /**
     * mapOf keeps insertion order. Each matching key replaces inside the original price, not
     * inside res, so only the last match in this order is kept. "10 USD" gives "10 $", and a price
     * with no listed code is returned unchanged.
     */
    private fun replaceCurrencySymbol(price: String): String {
        var res = ""
        val englishToSymbol = mapOf(
            "USD" to "$", //USA
            "EUR" to "\u20ac", //Europe
            "GBP" to "\u00a3",
            "RUB" to "\u20bd",
            "UAH" to "\u20b4",
            "ILS" to "\u20aa",
            "BRL" to "R$", //Brazil
            "CAD" to "$", //Canada
            "AUD" to "$",
            "INR" to "\u20b9",  //India
            "NZD" to "$", //New Zeland
            "PKR" to "\u20a8", //Pakistan
            "SGD" to "$", //Singapore
            "KZT" to "\u20b8", //Kazakhstan
            "MXN" to "MX$" //Mexico
        )

        englishToSymbol.forEach { (key, value) -> if (price.contains(key)) res = price.replace(key, value)  }

        return if (res.isNotEmpty()) res else price
    }

    /**
     * Products with no button in priceButtons are skipped by the safe calls; invalidate makes the
     * label remeasure its new text.
     */
    private fun setPrices(itemPrices: Map<Product, String>) {
        Logger.logLazy { "ShopDialog setPrices" }
        itemPrices.forEach {
            val priceText = formatPrice(it.value)
            Logger.logLazy { "ShopDialog setPrices [" + it.key + "] = [" + priceText + "]" }

            priceButtons[it.key]?.label?.setText(priceText)
            priceButtons[it.key]?.label?.invalidate()
        }
    }

    /**
     * Registers this dialog as the SHOP overlay and requests prices, which come back through
     * onPricesLoaded. It runs via postRunnable from onNetworkChecked, so the stage is touched on
     * the render thread.
     */
    private fun showDialog() {
        Logger.logLazy { "ShopDialog start show" }
        ScreenManager.getInstance().overlayType = ScreenManager.DialogState.SHOP
        ScreenManager.getInstance().overlay = this
        ServiceManager.getInstance().serviceApi.fetchPrices()
        dialog.layout()
        dialog.show(ScreenManager.getInstance().sceneActor)
    }

    /**
     * The lambda receives the connectivity result and forwards it to onNetworkChecked.
     */
    private fun checkNetwork() {
        ServiceManager.getInstance().serviceApi.checkConnectivity { isOnline: Boolean ->
            this.onNetworkChecked(
                isOnline
            )
        }
    }

    /**
     * The connectivity callback may arrive off the render thread, so both outcomes are posted
     * through Gdx.app.postRunnable before touching the stage.
     */
    private fun onNetworkChecked(isConnected: Boolean) {
        if (isConnected) {
            Gdx.app.postRunnable { this.showAfterCheck() }
        } else {
            showMessage("error_no_network")
        }
    }

    private fun showAfterCheck() {
        showDialog()
    }

    /**
     * Posting lets callers on any thread, such as the connectivity callback or a billing result,
     * raise a toast safely.
     */
    private fun showMessage(fieldName: String) {
        Gdx.app.postRunnable { this.displayMessage(fieldName) }
    }
    /**
     * Arabic and Farsi split the resolved text into 28-character lines; other bidi languages wrap
     * by key at 28; left-to-right text is shown as is. The toast gets 3f as its last argument.
     */
    private fun displayMessage(fieldName: String) {
        val message = if (LanguageManager.isBidiLanguage()) {
            if (LanguageManager.codeOrDefault === LanguageManager.LangCode.AR) {
                LanguageManager.splitLines(LanguageManager.getText(fieldName), 28, false)
            } else if (LanguageManager.codeOrDefault === LanguageManager.LangCode.FA) {
                LanguageManager.splitLines(LanguageManager.getText(fieldName), 28, false)
            } else {
                LanguageManager.getWrappedString(fieldName, 28)
            }
        } else {
            LanguageManager.getText(fieldName)
        }
        ResourcesManager.getInstance().showToast(ScreenManager.getInstance().sceneActor, message, 3f)
    }

    // Separates the numeric part of a price from its currency part with a space
    private fun splitPrice(s: String): String {
        val pricePart = StringBuilder()
        val currencyPart = StringBuilder()

        // Digits plus '.', ',' and space count as price characters; anything else counts as
        // currency.
        val splitSymbols = arrayOf('.', ',', ' ')
        var moneyIndex = 0
        var currencyIndex = 0

        var digitCounter = 0
        var currencyCounter = 0

        // Records the last index and the total count of each kind. The substrings below assume
        // each kind forms one contiguous run.
        run {
            var i = 0
            while (i < s.length) {
                val c = s.get(i)
                if (c.isDigit() || splitSymbols.contains(c)) {
                    moneyIndex = i
                    digitCounter++
                } else {
                    currencyIndex = i
                    currencyCounter++
                }
                i++
            }
        }

        // For "$10" the currency is at index 0 (count 1) and digits end at index 2 (count 2),
        // giving substrings [1,3) "10" and [0,1) "$", so the result is "10 $". Text with no
        // digits, such as "Free", gives an empty price part and " Free".
        if (currencyCounter > 0) {
            pricePart.append(s.substring(moneyIndex - digitCounter + 1, moneyIndex + 1))
            currencyPart.append(s.substring(currencyIndex - currencyCounter + 1, currencyIndex + 1))


            return pricePart.toString() + " " + currencyPart.toString()
        }
        // A string made only of price characters is returned unchanged.
        return s
    }

    private fun createCoinImage(): Image {
        val coinImg: Image = Image(ResourcesManager.getInstance().shopOkRegion)
        val uiScale = BoardLayout

        // Width and height come from two different layout values, getOverlayInset and
        // getOverlayMargin.
        coinImg.setSize(uiScale.getOverlayInset().toFloat(), uiScale.getOverlayMargin().toFloat())
        coinImg.setOrigin(Align.center)
        return coinImg
    }

    private fun createCloseImage(): Image {
        val closeImage: Image = Image(ResourcesManager.getInstance().shopCloseTexture)

        closeImage.setSize(BoardLayout.badgeInset.toFloat(), BoardLayout.badgeInset.toFloat())
        closeImage.setOrigin(Align.center)
        // Closing happens on touch-down, not on release; returning true claims the touch.
        closeImage.addListener(object : ClickListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                ButtonFactory.animateClick(closeImage)
                finishPurchases()
                return true
            }
        })
        return closeImage
    }


    private fun createContactsImage(): Image {
        val contactsImage: Image = Image(ResourcesManager.getInstance().shopEmailRegion)
        val uiScale = BoardLayout

        // Width uses badgeOffset and height uses badgeSize.
        contactsImage.setSize(uiScale.badgeOffset.toFloat(), uiScale.badgeSize.toFloat())
        contactsImage.setOrigin(Align.center)
        contactsImage.addListener(object : ClickListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                ButtonFactory.animateClick(contactsImage)

                openContacts()
                return true
            }
        })
        return contactsImage
    }

    private fun createRowImage(region: TextureRegion, action: () -> Unit): Image {
        val rowImage: Image = Image(region)
        val uiScale = BoardLayout
        // A square of getOverlayHeight, the same icon size that itemTextWidth subtracts.
        rowImage.setSize(
            uiScale.getOverlayHeight(),
            uiScale.getOverlayHeight()
        )
        rowImage.setOrigin(Align.center)
        rowImage.addListener(object : ClickListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                ButtonFactory.animateClick(rowImage)
                action()
                return true
            }
        })
        return rowImage
    }

    /**
     * Adds one three-cell row: icon, label, then price or coin, mirrored for bidi languages. pos
     * only sets top padding, 0 for the first row and the text scale otherwise. needShow means
     * already owned and puts a coin image in place of the price button.
     */
    private fun addRow(icImg: Image, rowLabel: Label, priceBtn: TextButton, pos: Int, needShow: Boolean) {
        val rowSpacing: Float
        if (pos == 0) {
            rowSpacing = 0f
        } else if (pos == itemsPerRow - 1) {
            rowSpacing = BoardLayout.getTextScale()
        } else rowSpacing =
            BoardLayout.getTextScale()

        Logger.logLazy { "ShopDialog createRow: icImg w=" + icImg.width + ", h=" + icImg.height }

        if (LanguageManager.isBidiLanguage()) {
            if (needShow) {
                val coinImg = createCoinImage()
                dialog.contentTable.add(coinImg).padTop(rowSpacing).padLeft(padding).padRight(
                    BoardLayout.getAnimationStep()
                ).width(coinImg.width).height(coinImg.height)
            } else {
                dialog.contentTable.add(priceBtn).padTop(rowSpacing).padLeft(padding)
                    .padRight(
                        BoardLayout.getAnimationStep()
                    ).width(priceBtn.width).height(priceBtn.height)
            }

            val labelText: String = rowLabel.text.toString()

            // Long bidi labels get a cell 1.5 times the icon height so the pre-wrapped lines fit.
            if (LanguageManager.isLongText(labelText)) {
                dialog.contentTable.add(rowLabel).padTop(rowSpacing).padRight(
                    BoardLayout.getAnimationStep()
                ).width(itemTextWidth).height(icImg.height * 1.5f)
            } else {
                dialog.contentTable.add(rowLabel).padTop(rowSpacing).padRight(
                    BoardLayout.getAnimationStep()
                ).width(itemTextWidth)
            }

            dialog.contentTable.add(icImg).padTop(rowSpacing).padRight(padding).width(icImg.width)
                .height(icImg.height).row()
        } else {
            dialog.contentTable.add(icImg).padTop(rowSpacing).padLeft(padding).width(icImg.width)
                .height(icImg.height)
            dialog.contentTable.add(rowLabel).padTop(rowSpacing).padLeft(
                BoardLayout.getAnimationStep()
            )
                .width(itemTextWidth)
            if (needShow) {
                val coinImg = createCoinImage()
                dialog.contentTable.add(coinImg).padTop(rowSpacing).padLeft(
                    BoardLayout.getAnimationStep()
                ).padRight(padding)
                    .width(coinImg.width).height(coinImg.height).row()
                // In the left-to-right layout an owned row's label stops starting purchases; the
                // bidi branch above does not disable it.
                rowLabel.touchable = Touchable.disabled
            } else {
                dialog.contentTable.add(priceBtn).padTop(rowSpacing).padLeft(
                    BoardLayout.getAnimationStep()
                ).padRight(padding)
                    .width(priceBtn.width).height(priceBtn.height).row()
            }
        }
    }

    private fun createPriceButton(price: String, action: () -> Unit): TextButton {
        // The initial "price" text shows until setPrices replaces it.
        val priceBtn = TextButton(price, txtBtnStylePrice)
        val uiScale = BoardLayout
        priceBtn.setWidth(uiScale.getOverlayBottom().toFloat())
        priceBtn.setHeight(uiScale.getOverlayTop().toFloat())
        // Transform must be on for the Table-based button to draw the scaling done by
        // animateClick; origin 1 is Align.center.
        priceBtn.setTransform(true)
        priceBtn.setOrigin(1)
        priceBtn.label.setFontScale(TypeScaleTable.defaultScale)
        // An InputListener rather than a ClickListener; the purchase starts on touch-down.
        priceBtn.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                ButtonFactory.animateClick(priceBtn)
                action()
                return true
            }
        })

        return priceBtn
    }

    private fun createContactLabel(): Label {
        val text = LanguageManager.getText("for_questions_contact_us")
        val contactsLabel = Label(text, txtStyleMain)
        contactsLabel.setFontScale(TypeScaleTable.cellScale)
        // Wrapping is on only for left-to-right languages, as with the other labels here.
        contactsLabel.setWrap(!LanguageManager.isBidiLanguage())
        contactsLabel.setAlignment(Align.center)
        contactsLabel.setOrigin(1)
        contactsLabel.addListener(object : ClickListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                ButtonFactory.animateClick(contactsLabel)
                openContacts()
                return true
            }
        })
        return contactsLabel
    }

    private fun createItemLabel(key: String, action: () -> Unit): Label {
        val isBidiLanguage = LanguageManager.isBidiLanguage()
        val labelText: String?
        if (isBidiLanguage) {
            // Bidi text is pre-wrapped at 15 characters because wrapping is turned off for these
            // labels below.
            labelText = LanguageManager.getWrappedString(key, 15)
        } else {
            labelText = LanguageManager.getText(key)
        }
        val itemLabel = Label(labelText, txtStyleItem)
        itemLabel.setFontScale(TypeScaleTable.toolbarScale)
        itemLabel.setWrap(!LanguageManager.isBidiLanguage())
        itemLabel.setAlignment(if (LanguageManager.isBidiLanguage()) Align.right else Align.left)
        itemLabel.addListener(object : ClickListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                SoundPlayer.getInstance().playClick()
                ButtonFactory.animateClick(itemLabel)
                action()
                return true
            }
        })
        return itemLabel
    }

    /**
     * The listener receives true with a non-empty set only when at least one purchase succeeded in
     * this session, and false with null otherwise.
     */
    fun interface UnlockedStatusListener {
        fun onResult(boolean: Boolean, set: @JvmSuppressWildcards Set<Product>?)
    }
}
