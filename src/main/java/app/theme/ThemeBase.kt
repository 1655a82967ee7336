/*
 * Declares what a concrete palette must supply: font styles and image names as abstract members,
 * and colour hex strings as lateinit fields. ThemeConfig.reloadColors calls the six init methods
 * and then reads these fields, so a field that no init method assigns throws on first read, and so
 * does any field read before the init methods have run.
 */
package app.theme

import app.locale.Settings
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont

/**
 * A palette: fonts, board and background art names and colour hex strings. The init methods
 * (re)compute the colours for the current background.
 */
abstract class ThemeBase {
    /**
     * The skin parameter is nullable, so an implementation may be asked for a divider with no
     * board skin.
     */
    abstract fun getDividerImage(boardSkin: Settings.BoardSkin?): String
    abstract val headerStyle: BitmapFont?
    abstract val subtitleStyle: BitmapFont?
    abstract val footerStyle: BitmapFont?
    abstract val titleStyle: BitmapFont?
    abstract val labelStyle: BitmapFont?
    abstract val buttonStyle: BitmapFont?
    abstract val hintStyle: BitmapFont?
    abstract val captionStyle: BitmapFont?
    abstract val tooltipStyle: BitmapFont?
    abstract val backButtonIcon: String?
    abstract val iconColor: Color?
    abstract val backgroundFiles: Array<String>
    abstract val boardImage: String?
    abstract val outlineWidth: Float
    abstract val fontScale: Float
    /**
     * ThemeConfig.overlayColor copies backgroundColor, while reloadColors reads backgroundColorHex
     * with !!, so a null hex makes every reload throw.
     */
    abstract val backgroundColor: Color?
    abstract val backgroundColorHex: String?
    abstract val overlayAlpha: Float

    /**
     * Called again on each ThemeConfig.reloadColors, so an implementation can recompute its fields
     * for whatever background is current at that moment.
     */
    abstract fun initPrimaryColors()
    abstract fun initSecondaryColors()
    abstract fun initButtonColors()
    abstract fun initPanelColors()
    abstract fun initListColors()
    abstract fun initAccentColors()

    /**
     * ThemeConfig.reloadColors copies primaryText into its label, font, body and rank text
     * colours, and primaryAccent into its title, accent and primary colours.
     */
    lateinit var primaryAccent: String; lateinit var primaryText: String; lateinit var primaryBase: String
    lateinit var primaryHighlight: String; lateinit var primarySuccess: String; lateinit var primaryLight: String
    lateinit var primaryAlt: String; lateinit var primaryDark: String

    lateinit var secondaryGray: String; lateinit var secondaryLightGray: String; lateinit var secondaryCyan: String
    lateinit var secondaryYellow: String; lateinit var secondaryBlack: String; lateinit var secondaryGreen: String
    lateinit var secondaryDarkGray: String; lateinit var secondaryOffWhite: String; lateinit var secondaryLime: String
    lateinit var secondaryAccent: String; lateinit var secondaryText: String; lateinit var secondaryFirst: String
    lateinit var secondarySecond: String; lateinit var secondaryRed: String; lateinit var secondaryTeal: String
    lateinit var secondaryBrightGreen: String; lateinit var secondaryRedOrange: String
    /**
     * These two tints are Color objects rather than hex strings, and ThemeConfig.reloadColors does
     * not read them.
     */
    lateinit var secondaryRedTint: Color; lateinit var secondaryGreenTint: Color

    lateinit var buttonText: String; lateinit var buttonHighlight: String; lateinit var buttonFill: String
    lateinit var buttonBorder: String

    lateinit var panelDark: String; lateinit var panelMid: String; lateinit var panelAccent: String
    lateinit var panelAccentAlt: String; lateinit var panelLight: String; lateinit var panelText: String
    lateinit var panelTextLight: String; lateinit var panelBorder: String; lateinit var panelGray: String
    lateinit var panelTint: String; lateinit var panelWhite: String; lateinit var panelHighlight: String
    lateinit var panelIcon: String

    lateinit var listHeader: String; lateinit var listHeaderDark: String; lateinit var listText: String
    lateinit var listAccent: String; lateinit var listLight: String; lateinit var listDivider: String
    lateinit var listBackground: String; lateinit var listMuted: String; lateinit var listBlue: String
    lateinit var listWhite: String; lateinit var listGreen: String; lateinit var listGray: String
    lateinit var listRed: String; lateinit var listItemText: String

    lateinit var accentTeal: String; lateinit var accentRed: String; lateinit var accentRedDark: String
    lateinit var accentGreen: String; lateinit var accentWhite: String; lateinit var accentYellow: String
    /**
     * ThemeConfig.reloadColors uses accentGreen for its win, positive and checked colours and
     * accentRed for loss, error and unchecked.
     */
    lateinit var accentText: String
}
