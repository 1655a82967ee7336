/*
 * Holds one palette and exposes it under the names the screens use: font getters forward to the
 * palette on every read, while the colour fields are copies of palette hex strings taken by
 * reloadColors. withGameType must run before any getter or apply method, because palette is
 * lateinit and throws while unset. The colour fields stay unset until the first reload, and since
 * they are copies, a palette change shows only after another apply or reload.
 */
package app.theme

import app.locale.Settings
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont

/**
 * The theme the scenes and dialogs read: withGameType picks the palette for the game type, and the
 * apply and reload methods (re)compute the named colours from it for the current background.
 */
class ThemeConfig {
    lateinit var palette: ThemeBase

    /**
     * The when is an exhaustive expression over GameType, so CLASSIC is its only constant and each
     * call builds a new ThemeColors; returning this allows
     * ThemeConfig().withGameType(type).applyMainMenu().
     */
    fun withGameType(type: Settings.GameType): ThemeConfig {
        palette = when (type) {
            Settings.GameType.CLASSIC -> ThemeColors()
        }
        return this
    }

    /**
     * Several names share one style: mainFont, font, defaultFont, labelFont and bodyFont all
     * return labelStyle, so changing that style changes them together.
     */
    val mainFont: BitmapFont? get() = palette.labelStyle
    val secondaryFont: BitmapFont? get() = palette.buttonStyle
    val font: BitmapFont? get() = palette.labelStyle
    val defaultFont: BitmapFont? get() = palette.labelStyle
    val buttonFont: BitmapFont? get() = palette.buttonStyle
    val boldFont: BitmapFont? get() = palette.headerStyle
    val boardFont: BitmapFont? get() = palette.titleStyle
    val listFont: BitmapFont? get() = palette.subtitleStyle
    val selectBoxFont: BitmapFont? get() = palette.footerStyle
    val smallFont: BitmapFont? get() = palette.captionStyle
    fun labelFont() = palette.labelStyle
    fun bodyFont() = palette.labelStyle
    fun titleFont() = palette.titleStyle

    /** Copy of the palette's dimming colour. */
    fun overlayColor() = Color(palette.backgroundColor)

    /**
     * Assigned by reloadColors; reading any of them before the first apply or reload throws
     * UninitializedPropertyAccessException.
     */
    lateinit var labelColor: String; lateinit var labelTextColor: String; lateinit var fontColor: String
    lateinit var titleColor: String; lateinit var highlightColor: String; lateinit var welcomeColor: String
    lateinit var mainTextColor: String; lateinit var secondaryTextColor: String; lateinit var pressedTextColor: String
    lateinit var buttonColor: String; lateinit var buttonBgColor: String; lateinit var buttonTextColor: String
    lateinit var createTextColor: String; lateinit var autoTextColor: String; lateinit var globalButtonColor: String
    lateinit var backgroundColor: String; lateinit var panelColor: String; lateinit var statsPanelColor: String
    lateinit var headerColor: String; lateinit var headerTextColor: String; lateinit var creatorColor: String
    lateinit var seedColor: String; lateinit var roundsColor: String; lateinit var rankTextColor: String
    lateinit var rankValueColor: String; lateinit var winsColor: String; lateinit var tiesColor: String
    lateinit var lossesColor: String; lateinit var listBackgroundColor: String; lateinit var listSelectionColor: String
    lateinit var listTextColor: String; lateinit var listSelectedTextColor: String; lateinit var tileColor: String
    lateinit var tileTextColor: String; lateinit var lockedTileColor: String; lateinit var unlockTileColor: String
    lateinit var startTileColor: String; lateinit var hintColor: String; lateinit var skipColor: String
    lateinit var buttonBackground: String; lateinit var buttonText: String; lateinit var disagreeBackground: String
    lateinit var mainTitleText: String; lateinit var secondTitleText: String; lateinit var bodyText: String
    lateinit var linkText: String; lateinit var accentColor: String; lateinit var primaryColor: String
    lateinit var secondaryColor: String; lateinit var bodyColor: String; lateinit var mutedColor: String
    lateinit var dividerColor: String; lateinit var errorColor: String; lateinit var warningColor: String
    lateinit var positiveColor: String; lateinit var loadingColor: String; lateinit var checkedColor: String
    lateinit var uncheckedColor: String; lateinit var removeAdsTextColor: String; lateinit var watchVideoTextColor: String

    /**
     * Each screen's apply does the same full reload; there is no per-screen colour set.
     */
    fun applyAgeChoice() = reloadColors()
    fun applyMainMenu() = reloadColors()
    fun applyPreGame() = reloadColors()
    fun applyGame() = reloadColors()
    fun applyOnlineMultiplayer() = reloadColors()
    fun applyProfile() = reloadColors()

    /**
     * Inside with(palette), bare names resolve to the palette first, so a name that both classes
     * have needs this@ThemeConfig to reach this class's field.
     */
    fun reloadColors() = with(palette) {
        // The init methods run first, so the palette fields read below hold values for the current
        // background.
        initPrimaryColors(); initSecondaryColors(); initButtonColors()
        initPanelColors(); initListColors(); initAccentColors()
        labelColor = primaryText; labelTextColor = primaryText; fontColor = primaryText
        titleColor = primaryAccent; highlightColor = primaryHighlight; welcomeColor = primaryAccent
        mainTextColor = primaryText; secondaryTextColor = secondaryText; pressedTextColor = buttonHighlight
        buttonColor = buttonFill; buttonBgColor = buttonFill; buttonTextColor = this.buttonText
        createTextColor = this.buttonText; autoTextColor = this.buttonText; globalButtonColor = panelAccent
        // Takes the palette's hex string, not its Color backgroundColor; the !! throws
        // NullPointerException when the palette gives no hex.
        this@ThemeConfig.backgroundColor = backgroundColorHex!!; panelColor = panelMid; statsPanelColor = panelDark
        headerColor = listHeader; headerTextColor = panelTextLight; creatorColor = primaryText
        // One palette value feeds several roles, e.g. secondaryYellow becomes the rounds, ties and
        // loading colours, so those cannot differ unless this mapping changes.
        seedColor = secondaryLightGray; roundsColor = secondaryYellow; rankTextColor = primaryText
        rankValueColor = primaryAccent; winsColor = accentGreen; tiesColor = secondaryYellow
        lossesColor = accentRed; listBackgroundColor = listBackground; listSelectionColor = listAccent
        listTextColor = listText; listSelectedTextColor = listLight; tileColor = primaryBase
        tileTextColor = primaryText; lockedTileColor = secondaryGray; unlockTileColor = secondaryBrightGreen
        startTileColor = buttonFill; hintColor = secondaryAccent; skipColor = secondaryLightGray
        // Without this@ThemeConfig the left side would name the palette's own buttonText and the
        // assignment would change nothing here.
        buttonBackground = buttonFill; this@ThemeConfig.buttonText = this.buttonText; disagreeBackground = secondaryGray
        mainTitleText = primaryAccent; secondTitleText = secondaryAccent; bodyText = primaryText
        linkText = secondaryCyan; accentColor = primaryAccent; primaryColor = primaryAccent
        secondaryColor = secondaryAccent; bodyColor = primaryText; mutedColor = secondaryGray
        dividerColor = listDivider; errorColor = accentRed; warningColor = secondaryRedOrange
        positiveColor = accentGreen; loadingColor = secondaryYellow; checkedColor = accentGreen
        uncheckedColor = accentRed; removeAdsTextColor = this.buttonText; watchVideoTextColor = this.buttonText
    }

    companion object {
        /**
         * A compile-time constant outside the palette, so it does not change on reloadColors.
         */
        const val BUTTON_TEXT_COLOR = "#ffffff"
    }
}
