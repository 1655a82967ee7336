/*
 * Supplies one concrete theme whose look follows the current background index in Settings. Fonts
 * come from ResourcesManager, while most colors, the board image, the divider image and the
 * overlay alpha are chosen by testing that index against fixed lists. The getters recompute on
 * every read, so they follow a change of background at once. The init*Colors methods instead
 * assign color strings into inherited fields, so those values keep the dark-mode choice that held
 * when they ran.
 */
package app.theme

import app.locale.Settings
import app.multiplayer2.ResourcesManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont

class ThemeColors : ThemeBase() {
    /**
     * The white divider is used for every index in isDarkMode's list and also for 12 and 16. For
     * example, index 12 gets the white divider even though isDarkMode is false there.
     */
    override fun getDividerImage(boardSkin: Settings.BoardSkin?): String {
        val backgroundIndex = Settings.getInstance().backgroundIndex
        val items = listOf(5, 12, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26)
        return if (items.contains(backgroundIndex)) "divider_h4_white_with_shadow" else "divider_h4_dark_blue_gray"
    }

    /**
     * The header uses the secondary font through buttonStyle; the subtitle, footer, title, hint,
     * caption and tooltip getters all resolve to the main font through labelStyle.
     */
    override val headerStyle: BitmapFont?
        get() = buttonStyle

    override val subtitleStyle: BitmapFont?
        get() = labelStyle
    override val footerStyle: BitmapFont?
        get() = labelStyle
    override val titleStyle: BitmapFont?
        get() = labelStyle


    /**
     * True for index 5 and for 17 through 26. Most color choices in this class branch on it,
     * including those written by the init methods.
     */
    val isDarkMode: Boolean
        get() {
            val items = listOf(5, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26)
            return items.contains(Settings.getInstance().backgroundIndex)
        }

    override val backButtonIcon: String?
        get() = "ic_navigate_back"

    override val labelStyle: BitmapFont?
        get() = ResourcesManager.getInstance().mainFont

    override val buttonStyle: BitmapFont?
        get() = ResourcesManager.getInstance().secondaryFont

    /**
     * The color is white for the isDarkMode indices and a fixed dark hex otherwise. Both branches
     * take their alpha from BoardLayout.defaultScale80.
     */
    override val iconColor: Color?
        get() {
            // copy so the shared Color.WHITE constant is not modified
            val color = if (isDarkMode) Color(Color.WHITE) else Color.valueOf("#14323d")
            color.a = BoardLayout.defaultScale80
            return color
        }

    override val hintStyle: BitmapFont?
        get() = labelStyle
    override val captionStyle: BitmapFont?
        get() = labelStyle
    override val tooltipStyle: BitmapFont?
        get() = labelStyle

    /**
     * The array is indexed by backgroundIndex. Inserting or removing an entry shifts every index
     * used by the theme lists in this class.
     */
    override val backgroundFiles: Array<String>
        get() = arrayOf(
            "background_0.jpg", "background_1.jpg",
            "background_2.jpg", "background_3.jpg", "background_4.jpg", "background_5.jpg",
            "background_6.jpg", "background_7.jpg", "background_8.jpg", "background_9.jpg",
            "background_10.jpg", "background_11.jpg", "background_12.jpg", "background_13.png",
            "background_14.jpg", "background_15.jpg", "background_16.jpg", "background_17.jpg",
            "background_18.jpg", "background_19.jpg", "background_20.jpg", "background_21.jpg",
            "background_22.jpg", "background_23.jpg", "background_24.jpg", "background_25.jpg",
            "background_26.jpg", "background_27.jpg", "background_28.jpg", "background_29.jpg", "background_30.png",
            "background_31.png", "background_32.jpg", "background_33.jpg"
        )

    /**
     * The lists are checked in order and the first match wins. Indices in no list, such as 0 and
     * 10, fall through to board_neon_blue, the same image as the first list.
     */
    override val boardImage: String?
        get() {
            val backgroundIndex = Settings.getInstance().backgroundIndex
            if (listOf(1, 4, 9, 11, 13, 27, 28, 30).contains(backgroundIndex)) {
                return "board_neon_blue"
            } else if (listOf(20, 21, 22, 23, 24, 25, 26).contains(backgroundIndex)) {
                return "board_neon_white"
            } else if (listOf(3, 6, 31, 32, 33).contains(backgroundIndex)) {
                return "board_flat_dark_gray_blue"
            } else if (listOf(2, 7, 8, 12, 14, 15, 29).contains(backgroundIndex)) {
                return "board_flat_gray"
            } else if (listOf(5, 16, 19).contains(backgroundIndex)) {
                return "board_flat_light_gray_blue"
            } else if (listOf(17, 18).contains(backgroundIndex)) {
                return "board_flat_white"
            }
            return "board_neon_blue"
        }

    override val outlineWidth: Float
        get() = 0f
    /**
     * Text keeps scale 1 for the isDarkMode indices and uses BoardLayout.textScaleFactor
     * otherwise.
     */
    override val fontScale: Float
        get() = if (isDarkMode) 1f else BoardLayout.textScaleFactor

    /**
     * Returns opaque white for the isDarkMode indices and black at half alpha otherwise, building
     * a new Color on each read.
     */
    override val backgroundColor: Color?
        get() {
            if (isDarkMode) {
                return Color(1.0f, 1.0f, 1.0f, 1.0f)
            } else {
                val backgroundIndex = Settings.getInstance().backgroundIndex
                return Color(0.0f, 0.0f, 0.0f, 0.5f)
            }

        }
    /**
     * This stays fixed regardless of the background, unlike backgroundColor.
     */
    override val backgroundColorHex: String?
        get() = "#ffffff"

    /**
     * Listed indices map to fixed alphas, for example 12 gives 0.4f and 8 or 11 give 0.8f. Every
     * other index, such as 13 or 20, gives 1f.
     */
    override val overlayAlpha: Float
        get() {
            val backgroundIndex = Settings.getInstance().backgroundIndex
            var value = 0.6f
            when (backgroundIndex) {
                0 -> value = 0.6f
                1 -> value = 0.7f
                5 -> value = 0.5f
                12 -> value = 0.4f
                7 -> value = 0.6f
                4, 6, 9, 10 -> value = 0.7f
                8,11 -> value = 0.8f
                15 -> value = 0.6f
                16 -> value = 0.8f
                19 -> value = 0.7f
                else -> value = 1f
            }
            return value
        }

    /**
     * Only primaryDark depends on isDarkMode: it is black for those indices and white otherwise.
     */
    override fun initPrimaryColors() {
        primaryAccent = "#eaff00"
        primaryText = "#ffffff"
        primaryBase = "#1cacc6"
        primaryHighlight = "#eaff00"
        primarySuccess = "#15b00a"
        primaryLight = "ffffff"
        primaryAlt = "#00849C"
        primaryDark = if (isDarkMode) "#000000" else "#ffffff"
    }

    /**
     * secondaryFirst and secondarySecond copy the hex of the selected color set's cross and nought
     * at call time. The two tint colors are parsed from the bright green and red-orange strings
     * with alpha 0.4, so those strings must be assigned before the tints.
     */
    override fun initSecondaryColors() {

        secondaryGray = "#b4afaf"
        secondaryLightGray = "#bfbfbf"
        secondaryCyan = "#00f6ff"
        secondaryYellow = "#ffd634"
        secondaryBlack = "#000000"        // black
        secondaryGreen = if (isDarkMode) "#F7F300" else "#30ee26"
        secondaryDarkGray = "#363535"
        secondaryOffWhite = "#f9f5f5"
        secondaryLime = "#6afa57"
        secondaryAccent = "#eaff00"
        secondaryText = if (isDarkMode) "#000000" else "#ffffff"
        secondaryFirst = Settings.getInstance().selectedColorSet.cross.hex
        secondarySecond = Settings.getInstance().selectedColorSet.nought.hex
        secondaryRed = "#9C280E"
        secondaryTeal = "#1cacc6"
        secondaryBrightGreen = "#57F64C"
        secondaryRedOrange = "#EB5837"
        secondaryRedTint = Color.valueOf(secondaryRedOrange).apply { a = 0.4f }
        secondaryGreenTint = Color.valueOf(secondaryBrightGreen).apply { a = 0.4f }
    }

    /**
     * Both branches share the highlight; text, fill and border switch with isDarkMode.
     */
    override fun initButtonColors() {
        if (isDarkMode) {
            buttonText = "#000000"
            buttonHighlight = "#F4FF0E"
            buttonFill = "#0c7401"
            buttonBorder = "#000000"
        } else {
            buttonText = "#FFFFFF"
            buttonHighlight = "#F4FF0E"
            buttonFill = "#3ADC28"
            buttonBorder = "#0E8277"
        }
    }

    /**
     * Only panelIcon varies with isDarkMode here.
     */
    override fun initPanelColors() {
        panelDark = "#1a232e"
        panelMid = "#344955"
        panelAccent = "#3ca6b9"
        panelAccentAlt = "#3ca6b9"
        panelLight = "#ffffff"
        panelText = "#000000"
        panelTextLight = "#ffffff"
        panelBorder = "#000000"
        panelGray = "#a3a3a3"
        panelTint = "#d3fcfd"
        panelWhite = "#ffffff"
        panelHighlight = "#eeef83"
        panelIcon = if (isDarkMode) "#000000" else "#ffffff"
    }

    /**
     * Only listItemText varies with isDarkMode here.
     */
    override fun initListColors() {
        listHeader = "#344955"
        listHeaderDark = "#1a232e"
        listText = "#000000"
        listAccent = "#3ca6b9"
        listLight = "#ffffff"
        listDivider = "#d2cfcf"
        listBackground = "#ffffff"
        listMuted = "#adabab"
        listBlue = "#9db6ce"
        listWhite = "#ffffff"
        listGreen = "#a1d298"
        listGray = "#b0adad"
        listRed = "#e0a2a2"
        listItemText = if (isDarkMode) "#000000" else "#ffffff"
    }

    /**
     * Only accentText varies with isDarkMode here.
     */
    override fun initAccentColors() {
        accentTeal = "#1cacc6"
        accentRed = "#ea2c00"
        accentRedDark = "#ea2c00"
        accentGreen = "#15b00a"
        accentWhite = "#ffffff"
        accentYellow = "#eaff00"
        accentText = if (isDarkMode) "#000000" else "#ffffff"
    }
}
