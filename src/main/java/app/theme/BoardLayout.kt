/*
 * Holds the screen-dependent layout metrics of the game screens as one mutable singleton whose
 * public fields and getters other code reads. initScreenDims must run first: it turns pixel size
 * and density into a diagonal in inches and a width/height ratio and stores them in screenDims,
 * which every ratio, diagonal and device query reads. applyLayoutForScreen then picks one layout
 * method by exact aspect ratio, which overwrites a subset of the fields, and after it calls a
 * matching TypeScaleTable method. Fields the chosen method does not set keep their declared
 * defaults or whatever an earlier call left, so results can depend on the order of calls. Several
 * getters also consult the board size in Settings, the language in LanguageManager or the player's
 * rank.
 */
package app.theme

import app.board.BoardSize
import app.events.SettingKey
import app.locale.LanguageManager
import app.locale.Logger
import app.locale.Settings
import app.multiplayer2.ServiceManager
import app.progress.AchievementManager

object BoardLayout {

    /**
     * Set only by initScreenDims; being lateinit, any read before that call throws
     * UninitializedPropertyAccessException, and that covers every ratio, diagonal and device query
     * below.
     */
    private lateinit var screenDims: SceneManager

    @JvmField var scoreOffset = 0
    @JvmField var rowSpacing = 0
    @JvmField var timerOffset = 0
    @JvmField var labelOffset = 0
    @JvmField var topMargin = 0
    @JvmField var boardPaddingTop = 0
    @JvmField var bottomPadding = 0
    @JvmField var topPadding = 0
    @JvmField var footerGap = 0
    @JvmField var titleOffset = 0
    @JvmField var statusBarOffset = 0
    @JvmField var menuOffsetA = 0
    @JvmField var menuOffsetB = 0
    @JvmField var buttonGapLeft = 0
    @JvmField var buttonGapRight = 0
    @JvmField var buttonGapTop = 0
    @JvmField var buttonGapBottom = 0
    @JvmField var bottomMargin = 0
    @JvmField var contentOffset = 0
    @JvmField var lowerOffset = 0
    @JvmField var upperOffset = 0
    @JvmField var boardOffsetLeft = 0
    @JvmField var boardOffsetRight = 0
    @JvmField var boardOffsetBottom = 0

    /**
     * Fixed reference size; referenceWidth also feeds tileHalfSpan further down.
     */
    @JvmField val referenceWidth = 480
    @JvmField val referenceHeight = 800

    // Tall screen ratios (width / height)
    private val fourThirdsRatios = setOf(
        0.5f,
        0.5f,
        0.4864865f,
        0.47368422f,
        0.46153846f,
        0.45f,
        0.4390244f,
        0.42857143f,
        0.41860464f,
        0.4090909f,
        0.45454547f
    )

    /**
     * Holds exactly the five ratios that applyLayoutForScreen handles with their own layout
     * methods. isSpecialRatio tests membership with exact float equality, so 600x1024 (600 / 1024
     * = 0.5859375) is special while a ratio such as 0.5626 is not.
     */
    private val specialRatios = setOf(
        0.75f,       // 3 : 4
        0.6f,        // 3 : 5
        0.625f,      // 5 : 8
        0.5625f,     // 9 : 16
        0.5859375f
    )

    @JvmField var headerHeight = 152
    @JvmField var footerHeight = 138

    @JvmField var cellSizeSmall = 50
    @JvmField var cellSizeLarge = 200

    @JvmField var cellRadius = 32
    @JvmField var cellInset = 52
    @JvmField var cellStroke = 12

    @JvmField var panelWidth = 80
    @JvmField var panelHeight = 126
    @JvmField var panelInset = 30

    @JvmField var smallInset = 12
    @JvmField var mediumInset = 54

    @JvmField var boardWidth = 400
    @JvmField var boardHeight = 100
    @JvmField var boardGap = 22

    @JvmField var leftPaneWidth = 50
    @JvmField var rightPaneWidth = 80
    @JvmField var paneGap = 56

    @JvmField var paneHeight = 330

    @JvmField var defaultScaleHalf  = 0.5f
    @JvmField var defaultScale70 = 0.7f
    @JvmField var defaultScale80 = 0.8f

    @JvmField var cardPadding = 70
    @JvmField var cardSpacing = 34
    @JvmField var cardInset2 = 70

    @JvmField var cardTop = 420
    @JvmField var cardBottom = 400
    @JvmField var cardGap = 40
    @JvmField var cardRight = 420
    @JvmField var cardLeft = 22
    @JvmField var cardMargin = 40
    @JvmField var gameAreaWidth = 150
    @JvmField var gameAreaHeight = 200

    @JvmField var infoRowHeight = 18
    @JvmField var infoColumnWidth = 50
    @JvmField var infoColumnGap = 12
    @JvmField var infoRowGap = 20
    @JvmField var infoLabelGap = 20

    @JvmField var stripHeight = 90
    @JvmField var stripOffset = 50
    @JvmField var stripGap = 50
    @JvmField var stripSpacing = 6
    @JvmField var stripInset = 20
    @JvmField var stripWidth = 100
    @JvmField var stripMargin = 20

    @JvmField var tileSpacingLarge = 36
    @JvmField var tileSpacingMedium = 20
    @JvmField var tileSpacingSmall = 30
    @JvmField var tileCornerLarge = 50
    @JvmField var tileCornerSmall = 16
    @JvmField var tileMargin = 50

    @JvmField var tileWidthLarge = 300
    @JvmField var tileHeightLarge = 22
    @JvmField var tileHeightSmall = 32
    @JvmField var tileOffset = 50
    @JvmField var tileWidthSmall = 412
    @JvmField var tileGapMedium = 85
    @JvmField var tileShadow = 68
    @JvmField var tileHighlight = 50

    @JvmField var tileLabelTop = 20
    @JvmField var tileLabelBottom = 60
    @JvmField var tileIconTop = 32
    @JvmField var tileIconBottom = 12

    @JvmField val tileSizeDefault = 64
    @JvmField var tileTextTop = 10
    @JvmField var tileTextBottom = 50

    @JvmField var tileAreaHeight = 560
    @JvmField var tileAreaGap = 60
    @JvmField var tileAreaWidth = 420

    @JvmField var tileAreaInset = 50

    @JvmField var tileGapLarge = 260
    @JvmField var tileGapSmall = 160

    @JvmField var tileBorder = 4
    @JvmField var tileRadius = 6
    @JvmField var tileStroke = 44
    @JvmField var tileInsetLarge = 40
    @JvmField var tileInsetSmall = 14

    /**
     * Read through getBoardBackgroundResId and getTileSizeForBoard; no method here reassigns them.
     */
    private var tileAreaTop = 468
    private var tileAreaBottom = 500
    private var tileAreaSide = 456

    private var ratioScaleA = 144f
    private val ratioScaleB = 114f
    private val ratioScaleC = 91.2f
    private val ratioScaleD = 76f
    private val ratioScaleE = 65.14f
    private val ratioScaleF = 57f
    private val ratioScaleG = 50.68f
    private val ratioScaleH = 45.6f

    /**
     * Read by getHintHeight; every layout method sets both, so these defaults hold only until
     * applyLayoutForScreen first runs.
     */
    private var hintHeightSmall = 60
    private var hintHeightLarge = 30

    @JvmField var boardFrameSize = 442
    @JvmField var iconSizeSmall = 20
    @JvmField var iconSizeLarge = 480
    @JvmField var iconSpacing = 80
    @JvmField var iconScale = 0.75f
    @JvmField var labelGap = 6

    @JvmField var sideMenuWidth = 76
    @JvmField var sideMenuHeight = 88

    /**
     * Object properties initialize in declaration order and contentOffset is already 0 here, so
     * this starts at 0. It does not follow later changes to contentOffset; only
     * applyLayoutForScreen and the 3:4 layout reassign it.
     */
    @JvmField var sideOffsetBase = contentOffset

    @JvmField var buttonWidth = 40
    @JvmField var buttonHeight = 56
    @JvmField var buttonGap = 10
    @JvmField var sideButtonWidth = 56
    @JvmField var globalButtonHeight = 56
    @JvmField var globalButtonPadBottom = 10
    @JvmField var statsTableHeight = 200
    @JvmField var rankTableHeight = 120
    @JvmField var rankOffsetY = 60
    @JvmField var nameOffsetY = 10
    @JvmField var avatarWidth = 150
    @JvmField var avatarHeight = 30
    @JvmField var hintOffset = 0
    @JvmField var tableBottomPadding = 20
    @JvmField var sideBarWidth = 0
    @JvmField var iconGap = 0
    @JvmField var rtlOffset = 0
    @JvmField val sidePadding = 20
    @JvmField val labelPadding = 10
    @JvmField val statusIconWidth = 40
    @JvmField val statusIconHeight = 40
    @JvmField var buttonGapSmall = 56
    @JvmField var buttonGapMedium = 56
    @JvmField var buttonGapLarge = 56

    @JvmField var strokeWidthThin = 6
    @JvmField var strokeWidthThick = 8

    @JvmField var textSizeLarge = 54
    @JvmField var textSizeSmall = 36

    /**
     * Integer division: 480 / 6 = 80, then 80 / 2 = 40.
     */
    @JvmField var tileHalfSpan = referenceWidth / 6 / 2
    @JvmField var tileStepLarge = 60

    @JvmField var textScaleFactor = 0.8F

    @JvmField var dialogPadding = 30
    @JvmField var dialogHeight = 38
    @JvmField var dialogInset = 30
    @JvmField var dialogWidth = 364
    @JvmField var dialogWidthSmall = 340
    @JvmField var dialogButtonWidth = 110
    @JvmField var dialogButtonHeight = 156
    @JvmField var dialogLabelGap = 20
    @JvmField var dialogTitleGap = 14
    @JvmField var dialogSubtitleGap = 14

    private val progressBarWidth = 130f
    private val progressBarHeight = 56f
    private val progressBarTrack = 58f
    private val progressBarFill = 28f
    private val progressBarRadius = 72
    private val progressBarStroke = 14
    private var progressBarScale = 14f

    @JvmField val gridWidth = 364
    @JvmField val gridHeight = 400
    @JvmField var gridGap = 40

    @JvmField val cardWidth = 360
    @JvmField val cardHeight = 260
    @JvmField val cardCornerRadius = 70f
    @JvmField val cardShadow = 100f
    @JvmField val avatarSize = 42
    @JvmField val avatarGap = 50
    @JvmField val badgeSize = 28
    @JvmField val badgeOffset = 44
    @JvmField val badgeInset = 40

    private val toolbarHeight = 38
    private val toolbarIconSize = 30F
    private val toolbarIconGap = 24F

    /**
     * Defaults equal the values applyLayoutForScreen sets for languages that are neither RTL nor
     * Iberian.
     */
    private var screenWidthScaled = 480f
    private var screenHeightScaled = 152f
    private var helpTextTop  = 14f
    private var helpTextBottom = 24f
    private val helpIconSize = 30f
    private var scoreTextTop = 30f

    // Helper border
    private var borderWidth = 8f
    private var borderInset = 6f
    private var shadowWidth = 10f

    private val overlayHeight = 54f
    private val overlayTop = 38
    private val overlayBottom = 34
    private val overlayGap = 132
    private val overlayPadding = 34
    private val overlayInset = 26
    private val overlayMargin = 24

    private var textScale = 30f

    private val animationOffset = 20f
    private val animationStep = 14f

    @JvmField var wideLayoutWidth = 420
    @JvmField var wideLayoutHeight = 512
    @JvmField var wideLayoutGap = 20
    @JvmField var wideButtonWidth = 140
    @JvmField var wideButtonHeight = 130
    @JvmField var wideLabelWidth = 380
    @JvmField var wideLabelHeight = 430
    @JvmField var wideLabelGap = 50
    @JvmField var wideIconGap = 12
    @JvmField var wideTextTop = 30
    @JvmField var wideMenuTop = 180
    @JvmField var wideMenuBottom = 20
    @JvmField var wideMenuGap = 20
    @JvmField var wideMenuMargin = 60
    /**
     * lowerOffset is still 0 when this initializer runs, so the start value is 14; every layout
     * method recomputes it after setting lowerOffset.
     */
    @JvmField var wideMenuOffset = lowerOffset + 14
    @JvmField var wideMenuInset = 14
    @JvmField var wideTopOffset = 30

    /**
     * Layout for a width/height of exactly 0.5859375, for example 600x1024. With contentOffset and
     * sideOffsetBase at 0 and sideMenuWidth at its default 76, upperOffset = 0 + 76 + 30 = 106,
     * lowerOffset = 16 and wideMenuOffset = 16 + 14 = 30; rowSpacing is 50 * 7 = 350 with the
     * default cellSizeSmall.
     */
    private fun layoutForRatio0_5859() {
        scoreOffset = 0
        rowSpacing = cellSizeSmall * 7
        timerOffset = 30
        labelOffset = 30
        boardPaddingTop = 40
        bottomPadding = 20
        topPadding = 20
        titleOffset = 30
        statusBarOffset = 34
        menuOffsetA = 0
        menuOffsetB = 60
        buttonGapLeft = 60
        buttonGapRight = 44
        buttonGapBottom = 46

        // Only RTL languages change these two here; for others they keep their defaults (20 and
        // 12) or whatever an earlier layout call left.
        if (LanguageManager.isRtlLang()) {
            tileLabelTop = 14
            tileIconBottom = 4
        }

        hintHeightSmall = 10
        hintHeightLarge = 30

        upperOffset = contentOffset + sideMenuWidth + 30
        lowerOffset = sideOffsetBase + 16

        boardOffsetLeft = 30
        tileAreaHeight = 530
        stripHeight = 70
        infoColumnGap = 0
        infoRowHeight = 14
        gameAreaHeight = 190
        boardOffsetRight = 50
        boardOffsetBottom = 16

        // wideMenuOffset is derived from lowerOffset, so it has to be assigned after lowerOffset
        // above.
        wideMenuTop = 180
        wideMenuBottom = 26
        wideMenuGap = 20
        wideMenuMargin = 60
        wideMenuOffset = lowerOffset + 14
        wideTopOffset = 30
        wideMenuInset = 20
    }

    /**
     * Layout for exactly 9:16, for example 720x1280 or 1080x1920. With contentOffset and
     * sideOffsetBase at 0, upperOffset = 0 + 76 + 34 = 110, lowerOffset = 14 and wideMenuOffset =
     * 28.
     */
    private fun layoutForRatio0_5625() {
        buttonGapLeft = 80
        titleOffset = 30
        buttonGapRight = 22
        statusBarOffset = 22
        menuOffsetA = 0
        menuOffsetB = 44
        scoreOffset = 0
        rowSpacing = cellSizeSmall * 7
        timerOffset = 30
        smallInset = 24
        mediumInset = 34
        labelOffset = 26
        boardPaddingTop = 18
        bottomPadding = 10
        topPadding = 10
        buttonGapBottom = 12
        tileTextTop = 20
        tileTextBottom = 30

        hintHeightSmall = 20
        hintHeightLarge = 40

        upperOffset = contentOffset + sideMenuWidth + 34
        labelGap = 16
        lowerOffset = sideOffsetBase + 14

        stripHeight = 80
        infoColumnGap = 0
        boardOffsetRight = 50
        boardOffsetBottom = 20

        wideMenuTop = 180
        wideMenuBottom = 36
        wideMenuGap = 20
        wideMenuMargin = 60
        wideMenuOffset = lowerOffset + 14
        wideTopOffset = 50
        wideMenuInset = 20

        shadowWidth = 16f
    }

    /**
     * Layout for exactly 3:4, for example 480x640 or 240x320. With contentOffset at 0,
     * sideOffsetBase becomes 80, lowerOffset = 80 + 16 = 96, upperOffset = 0 + 76 + 40 = 116 and
     * wideMenuOffset = 96 + 14 = 110. Its screenWidthScaled, screenHeightScaled and textScale
     * replace the language-based values applyLayoutForScreen set just before, for every language
     * alike.
     */
    private fun layoutForRatio0_75() {
        scoreOffset = 0
        // Five rows of cellSizeSmall here, 250 by default, against seven (350) in the other
        // layouts.
        rowSpacing = cellSizeSmall * 5
        timerOffset = 80
        smallInset = 20
        mediumInset = 112
        labelOffset = 120
        boardPaddingTop = 110
        footerGap = 0
        bottomPadding = 10
        topPadding = 8
        titleOffset = 20
        statusBarOffset = 34
        menuOffsetA = 60
        menuOffsetB = 60
        buttonGapLeft = 60
        buttonGapRight = 100
        cardBottom = 320
        buttonGapTop = 50
        buttonGapBottom = 110
        tileLabelTop = 6
        tileIconBottom = 4
        tileTextTop = 10
        tileTextBottom = 100
        // RTL lowers tileLabelTop from 6 to 0 and buttonGapBottom from 110 to 90; the 240x320
        // branch below may overwrite both again.
        if (LanguageManager.isRtlLang()) {
            tileLabelTop = 0
            buttonGapBottom = 90
        }

        hintHeightSmall = 10
        hintHeightLarge = 10

        boardOffsetLeft = 80
        // sideOffsetBase is assigned from contentOffset plus 80, so repeated calls of
        // applyLayoutForScreen on a 3:4 screen give the same value each time.
        sideOffsetBase = contentOffset + 80
        lowerOffset = sideOffsetBase + 16
        upperOffset = contentOffset + sideMenuWidth + 40

        dialogWidthSmall = 300
        dialogLabelGap = 0
        dialogTitleGap = 0
        dialogSubtitleGap = 6

        wideLayoutWidth = 340
        wideLayoutHeight = 414
        boardOffsetRight = 40
        boardOffsetBottom = 10

        tileAreaHeight = 384
        gameAreaWidth = 130
        gameAreaHeight = 160
        infoRowHeight = 12
        infoColumnWidth = 40
        infoColumnGap = 46
        stripHeight = 50
        stripOffset = 40
        infoRowGap = 6
        infoLabelGap = 6

        wideMenuTop = 180
        wideMenuBottom = -10
        wideMenuGap = 20
        wideMenuMargin = 60
        wideMenuOffset = lowerOffset + 14
        wideTopOffset = 30
        wideMenuInset = 20

        textScale = 22f
        screenWidthScaled = 352f
        screenHeightScaled = 112f
        helpTextTop = if (LanguageManager.isRtlLang()) 0f else 0f
        helpTextBottom = if (LanguageManager.isRtlLang()) 0f else 0f
        scoreTextTop = 0f
        borderWidth = 100f
        borderInset = 38f

        // Exact 240x320 screens get further overrides. wideMenuOffset was already derived from the
        // earlier lowerOffset (110 with contentOffset 0) and is not recomputed here, while
        // upperOffset is, using the new sideMenuWidth: 0 + 86 + 40 = 126.
        if (screenDims.width() == 240 && screenDims.height() == 320) {
            Logger.logLazy { "Ratio initDimsForRatio4to3 240/320 : 4/3" }

            menuOffsetA = 40
            buttonGapLeft = 80
            buttonGapRight = 40
            buttonGapTop = 0
            menuOffsetB = 60
            buttonGapBottom = 70
            tileLabelTop = 12
            hintHeightSmall = 10
            hintHeightLarge = 0
            boardOffsetLeft = 60
            sideOffsetBase = 0
            lowerOffset = sideOffsetBase + 16
            // Only this branch and layoutForRatio0_625 write sideMenuWidth, so the value persists
            // into every later upperOffset computation.
            sideMenuWidth = 86
            upperOffset = contentOffset + sideMenuWidth + 40
        }
    }

    /**
     * Layout for exactly 3:5, for example 480x800. sideOffsetBase is left as it stands, so
     * lowerOffset = sideOffsetBase + 20, which is 20 when isRewardedAdEnabled is false and
     * applyLayoutForScreen zeroed it; upperOffset is then 0 + 76 + 34 = 110 with the default
     * sideMenuWidth.
     */
    private fun layoutForRatio0_6() {
        Logger.logLazy { "Ratio initDimsForRatio5to3" }

        scoreOffset = 0
        rowSpacing = cellSizeSmall * 7
        timerOffset = 30
        smallInset = 12
        mediumInset = 54
        labelOffset = 54
        boardPaddingTop = 40
        bottomPadding = 20
        topPadding = 20
        titleOffset = 30
        statusBarOffset = 34
        menuOffsetA = 8
        menuOffsetB = 60
        buttonGapLeft = 60
        buttonGapRight = 44
        buttonGapTop = -14
        buttonGapBottom = 46

        hintHeightSmall = 10
        hintHeightLarge = 30

        upperOffset = contentOffset + sideMenuWidth + 34
        sideOffsetBase += 0
        lowerOffset = sideOffsetBase + 20

        boardOffsetLeft = 0
        tileAreaHeight = 500
        stripHeight = 60
        infoColumnGap = 0
        gameAreaWidth = 136
        gameAreaHeight = 186
        infoRowHeight = 10
        tileSpacingLarge = 40
        infoLabelGap = 16
        boardOffsetRight = 44
        boardOffsetBottom = 16

        wideMenuTop = 180
        wideMenuBottom = 20
        wideMenuGap = 20
        wideMenuMargin = 60
        wideMenuOffset = lowerOffset + 14
        wideTopOffset = 30
        wideMenuInset = 14
    }

    /**
     * Layout for exactly 5:8, for example 800x1280.
     */
    private fun layoutForRatio0_625() {
        titleOffset = 34
        statusBarOffset = 34
        menuOffsetA = 10
        menuOffsetB = 60
        scoreOffset = 0
        rowSpacing = cellSizeSmall * 7
        timerOffset = 34
        labelOffset = 54
        boardPaddingTop = 40
        footerGap = 40
        bottomPadding = 20
        topPadding = 16
        buttonGapLeft = 80
        buttonGapRight = 44
        buttonGapBottom = 60
        // Both branches set tileLabelTop and tileIconBottom, so unlike the other ratios these do
        // not carry over from earlier calls.
        if (LanguageManager.isRtlLang()) {
            buttonGapBottom = 50
            tileLabelTop = 10
            tileIconBottom = 0
        } else {
            tileLabelTop = 10
            tileIconBottom = 6
        }

        hintHeightSmall = 10
        hintHeightLarge = 30

        boardOffsetLeft = 30
        // upperOffset reads sideMenuWidth before it becomes 90 two lines down, so the first run on
        // a fresh object gives 0 + 76 + 30 = 106 and any later run gives 0 + 90 + 30 = 120.
        upperOffset = contentOffset + sideMenuWidth + 30
        lowerOffset = sideOffsetBase + 36
        sideMenuWidth = 90

        stripHeight = 70
        infoColumnGap = 10
        infoRowHeight = 14
        gameAreaWidth = 142
        gameAreaHeight = 190
        boardOffsetRight = 44
        boardOffsetBottom = 14
        tileAreaHeight = 504

        wideMenuTop = 180
        wideMenuBottom = 20
        wideMenuGap = 20
        wideMenuMargin = 60
        wideMenuOffset = lowerOffset + 14
        wideTopOffset = 30
        wideMenuInset = 14

        // Only this layout and the 3:4 one set the help and score text offsets and borderWidth;
        // other ratios keep the defaults (14, 24, 30 and 8) or values from an earlier call.
        helpTextTop = if (LanguageManager.isRtlLang()) 0f else 6f
        helpTextBottom = if (LanguageManager.isRtlLang()) 8f else 16f
        scoreTextTop = 14f
        borderWidth = 30f
    }

    /**
     * Used for ratios in fourThirdsRatios and for any ratio no other branch matches. Compared with
     * layoutForRatio0_5625 it differs in buttonGapLeft, labelOffset, tileTextTop, tileTextBottom,
     * wideMenuBottom and wideTopOffset, and leaves smallInset, mediumInset and shadowWidth
     * untouched.
     */
    private fun layoutForDefaultRatio() {
        buttonGapLeft = 60
        titleOffset = 30
        buttonGapRight = 22
        statusBarOffset = 22
        menuOffsetA = 0
        menuOffsetB = 44
        scoreOffset = 0
        rowSpacing = cellSizeSmall * 7
        timerOffset = 30
        labelOffset = 20
        boardPaddingTop = 18
        bottomPadding = 10
        topPadding = 10
        buttonGapBottom = 12
        tileTextTop = 10
        tileTextBottom = 34

        hintHeightSmall = 20
        hintHeightLarge = 40

        upperOffset = contentOffset + sideMenuWidth + 34
        labelGap = 16
        lowerOffset = sideOffsetBase + 14

        stripHeight = 80
        infoColumnGap = 0
        boardOffsetRight = 50
        boardOffsetBottom = 20

        wideMenuTop = 180
        wideMenuBottom = 30
        wideMenuGap = 20
        wideMenuMargin = 60
        wideMenuOffset = lowerOffset + 14
        wideTopOffset = 40
        wideMenuInset = 20
    }

    /**
     * Gives Java callers a static accessor to the singleton; Kotlin code can use BoardLayout
     * directly.
     */
    @JvmStatic
    fun getInstance(): BoardLayout {
        return this
    }

    /**
     * Maps the exact screen ratio to a scale: 3:4 gives 0.75, 3:5 gives 0.9, 5:8 gives 0.85, and
     * every other ratio, 9:16 and 0.5859375 included, gives 1.0.
     */
    fun getRatioScale(): Float {
        val f = screenDims.aspectRatio()
        return if (f == 0.75f ) {
            0.75f
        }
        else if (f == 0.6f ) {
            0.9f
        }
        else if (f == 0.625f ) {
            0.85f
        } else {
            1.0f
        }
    }

    /**
     * GRAND_MASTER rank gives 210 and every other rank 186; getHeaderTileOffset below makes the
     * same split with 100 and 90.
     */
    fun getHeaderTileSize(): Int {
        return if (AchievementManager.getInstance().rank == AchievementManager.Rank.GRAND_MASTER) {
            210
        } else {
            186
        }
    }

    fun getHeaderTileOffset(): Int {
        return if (AchievementManager.getInstance().rank == AchievementManager.Rank.GRAND_MASTER) {
            100
        } else {
            90
        }
    }

    fun getBorderWidth(): Float { return borderWidth }

    fun getShadowWidth(): Float { return shadowWidth }

    fun getScreenHeightScaled(): Float { return screenHeightScaled }

    fun getHelpTextTop(): Float  { return helpTextTop }

    fun getScreenWidthScaled(): Float { return screenWidthScaled }

    fun getHelpIconSize(): Float { return helpIconSize }

    fun getHelpTextBottom(): Float { return helpTextBottom }

    fun getScoreTextTop(): Float { return scoreTextTop }

    fun getBorderInset(): Float { return borderInset }

    /**
     * Looks the scale up from the board size chosen in Settings, one constant per listed size,
     * falling as the board grows; any board size not listed returns 0f.
     */
    fun getRatioScaleForSetting(): Float {
        return when (Settings.getInstance().getGameBoard()) {
                BoardSize.BOARD_3x3 ->  ratioScaleA
                BoardSize.BOARD_5x5 ->  ratioScaleC
                BoardSize.BOARD_6x6 ->  ratioScaleD
                BoardSize.BOARD_7x7 ->  ratioScaleE
                BoardSize.BOARD_8x8 ->  ratioScaleF
                BoardSize.BOARD_9x9 ->  ratioScaleG
                BoardSize.BOARD_10x10 -> ratioScaleH
                else -> 0.0f
            }
        }

    /**
     * Builds screenDims from raw pixel size and density. dpi is rounded to a whole number first,
     * so density 0.75 gives dpi 120 and 240x320 becomes 2.0 by about 2.67 inches, a diagonal of
     * about 3.33.
     */
    fun initScreenDims(width: Int, height: Int, density: Float, refWidth: Float, refHeight: Float) {
        // Density is relative to a 160 dpi baseline
        val dpi = Math.round(160 * density)
        // The per-axis size is taken in inches from the dpi. For example, 720x1280 at 320 dpi
        // gives dx = 2.25 and dy = 4.0, so the diagonal is about 4.59 inches.
        val dx = width.toFloat() / dpi
        val dy = height.toFloat() / dpi
        // A density of 0 rounds dpi to 0, so dx, dy and the diagonal become infinite.
        val diagonal = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        // Width over height, so portrait screens give values below 1, such as 0.5625 for
        // 1080x1920; a height of 0 makes it infinite or NaN, and then only the default layout
        // branch can match.
        val ratio = width.toFloat() / height.toFloat()

        screenDims = SceneManager(width, height, diagonal, ratio, density, refWidth, refHeight)

        Logger.logLazy { "RATIO: $width x $height, " + "dpi=" + dpi + ", " + "diagonal=" + diagonal + ", " + "ratio=" + ratio }
    }

    /**
     * Sets the text scale pair by language, then picks one layout method by exact ratio and calls
     * a TypeScaleTable method after it, so that call runs with the new fields already in place;
     * ratios with no exact match use layoutForDefaultRatio.
     */
    fun applyLayoutForScreen() {
        // With rewarded ads disabled both offsets are zeroed before any layout method adds to
        // them; otherwise they keep their current values, which then flow into upperOffset and
        // lowerOffset.
        if (!Settings.getInstance().isRewardedAdEnabled()) {
            contentOffset = 0
            sideOffsetBase = 0
        }
        // This must precede the layout call: the 3:4 method overwrites these with 352 and 112 for
        // every language.
        if (!LanguageManager.isRtlLang() && !LanguageManager.isIberian()) {
            screenWidthScaled = 480f
            screenHeightScaled = 152f
        } else {
            screenWidthScaled = 416f
            screenHeightScaled = 132f
        }

        val ratio = screenDims.aspectRatio()

        // 3 : 4
        if (ratio == 0.75f) {
            layoutForRatio0_75()
            TypeScaleTable.adjustForLanguageInit()
        }
        // 3 : 5
        else if (ratio == 0.6f) {
            layoutForRatio0_6()
            TypeScaleTable.applyForLanguage()
        }
        // 5 : 8
        else if (ratio == 0.625f) {
            layoutForRatio0_625()
            TypeScaleTable.adjustForLanguage()
        }
        // 9 : 16
       else if (ratio == 0.5625f) {
            layoutForRatio0_5625()
            TypeScaleTable.refresh()
        }
        else if (ratio == 0.5859375f) {
            layoutForRatio0_5859()
           TypeScaleTable.reload()
        }
        else if (fourThirdsRatios.contains(ratio)) {
            layoutForDefaultRatio()
            TypeScaleTable.resetToLanguage()
        }
        else {
            layoutForDefaultRatio()
            TypeScaleTable.resetToLanguage()
        }
    }

    fun isSpecialRatio(): Boolean {
        return specialRatios.contains(screenDims.aspectRatio())
    }

    fun isNotNarrowRatio(): Boolean { return !(screenDims.aspectRatio() == 0.75f) } // 3 : 4

    /**
     * Any ratio other than exactly 3:4 gives true; on 3:4 only languages that are not RTL, not
     * Iberian and not French get it.
     */
    fun hasWideLayout(): Boolean {
        return if (screenDims.aspectRatio() != 0.75f) {
            true
        } else {
            (!LanguageManager.isRtlLang())
                    && (!LanguageManager.isIberian())
                    && LanguageManager.code != LanguageManager.LangCode.FR
        }
    }

    /**
     * The 3.5 threshold is compared against the diagonal in inches from initScreenDims.
     */
    fun isSmallScreen(): Boolean {
        // 3:4 screens count as small at any size; others need a diagonal under 3.5, for example
        // 240x400 at density 1.0 gives 1.5 by 2.5 inches, a diagonal of about 2.92, so it is
        // small.
        return (screenDims.aspectRatio() == 0.75f) || (screenDims.diagonal() < 3.5)
    }

    /**
     * The 6.8 threshold is likewise measured in inches.
     */
    fun isLargeDiagonal(): Boolean { return screenDims.diagonal() >= 6.8f }

    /**
     * False for every ratio not in the set, even those that also fall through to
     * layoutForDefaultRatio.
     */
    fun isFourThirdsRatio(): Boolean {
        return fourThirdsRatios.contains(screenDims.aspectRatio())
    }

    /**
     * On a 3x3 board the result depends on the style's gameBoardFilename: a name containing the
     * case-sensitive substring "neon" gives tileAreaBottom (500), any other tileAreaTop (468);
     * every other board size gives tileAreaSide (456).
     */
    fun getBoardBackgroundResId(style: BoardStyle): Int {

        var res: Int
        if (Settings.getInstance().getGameBoard() == BoardSize.BOARD_3x3) {
            val name = style.gameBoardFilename
            res = if (name.contains("neon")) tileAreaBottom
                  else tileAreaTop
        }
        else {
            res = tileAreaSide
        }
        return res
    }

    /**
     * Reports the current ratio, diagonal and pixel size as text, for example 0.5625 and "720 x
     * 1280" for a 720x1280 screen, by setting three SettingKey values and sending them in one list
     * through the service API.
     */
    fun reportDeviceInfo() {
        val keyRatio = SettingKey.DEVICE_ASPECT_RATIO
        keyRatio.setValue(screenDims.aspectRatio().toString())

        val keyDiag = SettingKey.DEVICE_DIAGONAL
        keyDiag.setValue(screenDims.diagonal().toString())

        val keySize = SettingKey.DEVICE_WIDTH_HEIGHT
        keySize.setValue(screenDims.width().toString() + " x " + screenDims.height())

        val settingList = listOf(keyRatio, keyDiag, keySize)

        ServiceManager.getInstance().serviceApi.sendSettings(settingList)
    }

    /**
     * The 3x3 board reads hintHeightLarge; on a 3:4 screen both are 10, and on exactly 240x320 the
     * 3x3 value is 0.
     */
    fun getHintHeight(): Int {
        return if (Settings.getInstance().getGameBoard() == BoardSize.BOARD_3x3) hintHeightLarge
        else hintHeightSmall
    }

    /**
     * Refreshing reruns the whole layout.
     */
    fun refreshLayout() {
        // No fields are reset first, so only the fields the chosen layout method writes change;
        // the rest keep their present values.
        applyLayoutForScreen()
    }

    /**
     * Same split as getBoardBackgroundResId without the style check: 3x3 gives 468, any other
     * board 456.
     */
    fun getTileSizeForBoard(): Int {
        return if (Settings.getInstance().getGameBoard() == BoardSize.BOARD_3x3) tileAreaTop
        else tileAreaSide
    }

    /**
     * The value holds until applyLayoutForScreen next runs on a 3:4 screen, where
     * layoutForRatio0_75 sets it back to 22; other ratios leave it alone.
     */
    fun setTextScale(value: Float) {
        textScale = value
    }

    fun getCardShadow(): Float { return toolbarIconGap }

    fun getCardCornerRadius(): Float { return toolbarIconSize }

    fun getAvatarSize(): Int { return toolbarHeight }

    fun getBadgeSize(): Int { return overlayBottom }

    fun getBadgeOffset(): Int { return overlayTop }

    fun getOverlayHeight(): Float { return overlayHeight }

    fun getOverlayMargin(): Int { return overlayMargin }

    fun getOverlayInset(): Int { return overlayInset }

    fun getAnimationStep(): Float { return animationStep }

    fun getTextScale(): Float { return textScale }

    fun getOverlayTop(): Int { return overlayPadding }

    fun getOverlayBottom(): Int { return overlayGap }

    fun getAnimationOffset(): Float { return animationOffset }

    fun getProgressBarHeight(): Float { return progressBarHeight }

    fun getProgressBarFill(): Float { return progressBarFill }

    fun getProgressBarTrack(): Float { return progressBarTrack }

    fun getProgressBarWidth(): Float { return progressBarWidth }

    fun getProgressBarScale(): Float { return progressBarScale }

    fun getProgressBarStroke(): Int { return progressBarStroke }

    fun getProgressBarRadius(): Int { return progressBarRadius }

    /**
     * A constant equal to the non-GRAND_MASTER result of getHeaderTileSize, and getFixedLayoutB to
     * that of getHeaderTileOffset, whatever the rank.
     */
    fun getFixedLayoutA(): Int { return 186 }

    fun getFixedLayoutB(): Int { return 90 }
}
