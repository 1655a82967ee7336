/*
 * Holds mutable typography and spacing scale factors for the app theme as fields of one singleton,
 * and fills them from the language code held by LanguageManager. applyForLanguage picks one
 * private per-language set; French, Italian, Polish, Slovenian and English first run the extended
 * Latin/Cyrillic set. Several branches then set BoardLayout.sideBarWidth, and many sets also write
 * BoardLayout gaps and call its setTextScale. Every public entry point starts with
 * applyForLanguage, and adjustForLanguage and adjustForLanguageInit then layer extra overrides for
 * AR and FA. A set assigns only the fields it lists, so any other field keeps whatever the last
 * call or its initializer left.
 */
package app.theme

import app.locale.LanguageManager
import app.locale.Logger

object TypeScaleTable {

    val defaultScale: Float = 0.4f

    /**
     * This block through italicScale starts at 0 and gets real values only once a language set
     * runs. For a code that falls into the else branch of applyForLanguage, they stay 0.
     */
    @JvmField var titleScale: Float = 0f

    @JvmField var subtitleScale: Float = 0f

    @JvmField var labelScale: Float = 0f

    @JvmField var hintScale: Float = 0f

    @JvmField var quoteScale: Float = 0f

    @JvmField var footnoteScale: Float = 0f

    @JvmField var listScale: Float = 0f

    @JvmField var codeScale: Float = 0f

    @JvmField var tableScale: Float = 0f

    @JvmField var smallScale: Float = 0f

    @JvmField var metaScale: Float = 0f

    @JvmField var leadingScale: Float = 0f

    @JvmField var displayScale: Float = 0f

    /**
     * adjustForLanguage subtracts 0.1 from this after the language set has written it.
     */
    @JvmField var tracking: Float = 0f

    @JvmField var subScale: Float = 0f

    @JvmField var superScale: Float = 0f

    @JvmField var strongScale: Float = 0f

    @JvmField var emphasisScale: Float = 0f

    @JvmField var boldScale: Float = 0f

    @JvmField var italicScale: Float = 0f
    /**
     * From here on, fields start with non-zero values, which apply until the first language set
     * overwrites them.
     */
    @JvmField var paragraphScale: Float = 0.65f

    @JvmField var headerScale: Float = 0.65f

    @JvmField var buttonScale: Float = 0.6f

    /**
     * No language set in this object writes menuScale, so it keeps 0.41 for every language.
     */
    @JvmField var menuScale: Float = 0.41f

    @JvmField var wordSpacing: Float = 0.4f

    @JvmField var menuItemScale: Float = 0.4f

    @JvmField var tabScale: Float = 0.4f

    @JvmField var indentScale: Float = 0.4f

    @JvmField var radioScale: Float = 0.45f

    @JvmField var checkScale: Float = 0.45f

    @JvmField var toggleScale: Float = 0.45f

    @JvmField var dialogScale: Float = 0.7f

    @JvmField var inputScale: Float = 0.45f

    @JvmField var panelScale: Float = 0.55f

    @JvmField var frameScale: Float = 0.45f

    @JvmField var cardScale: Float = 0.6f

    @JvmField var iconScale: Float = 0.385f

    @JvmField var badgeScale: Float = 0.4f

    @JvmField var chipScale: Float = 0.45f

    @JvmField var sectionScale: Float = 0.6f

    @JvmField var rowScale: Float = 0.5f

    @JvmField var cellScale: Float = 0.45f

    /**
     * pillScale and bannerScale are never written by any language set and keep their initial
     * values.
     */
    @JvmField var pillScale: Float = 0.6f

    @JvmField var bannerScale: Float = 0.65f

    @JvmField var sidebarScale: Float = 0.525f

    @JvmField var toolbarScale: Float = 0.525f

    /**
     * Not written by any language set, so it stays 1.5. It is the only initial value above 1.
     */
    @JvmField var lineMultiplier: Float = 1.5f

    @JvmField var popupScale: Float = 0.55f

    @JvmField var ruleScale: Float = 0.55f

    /**
     * gutterScale, ribbonScale, drawerScale and stripScale are not touched by any language set.
     */
    @JvmField var gutterScale: Float = 0.4f

    @JvmField var ribbonScale: Float = 0.6f

    @JvmField var drawerScale: Float = 0.6f

    @JvmField var stripScale: Float = 0.525f

    @JvmField var hyphenScale: Float = 0.45f

    @JvmField var kerningScale: Float = 0.5f

    @JvmField var lineHeight: Float = 0.575f

    @JvmField var baselineScale: Float = 0.475f

    @JvmField var ascentScale: Float = 0.475f

    /**
     * Private, unlike its neighbours. Every full language set writes it, but only code inside this
     * object can read it.
     */
    private var descentScale: Float = 0.45f

    @JvmField var capHeight: Float = 0.35f

    @JvmField var spaceScale: Float = 0.5f

    @JvmField var captionSpacing: Float = 0.45f

    @JvmField var captionLeading: Float = 0.36f

    @JvmField var footerScale: Float = 0.45f

    @JvmField var overlayScale: Float = 0.5f

    @JvmField var sheetScale: Float = 0.45f

    @JvmField var cornerScale: Float = 0.5f

    @JvmField var edgeScale: Float = 0.45f

    @JvmField var shadowScale: Float = 0.5f

    @JvmField var glowScale: Float = 0.45f

    @JvmField var outlineScale: Float = 0.5f
    /**
     * Neither langSelectScale nor promptScale is assigned by any language set or adjust method, so
     * both keep 0.45.
     */
    @JvmField var langSelectScale: Float = 0.45f
    @JvmField var promptScale: Float = 0.45f



    /**
     * Persian set. It writes every field the full sets cover and shares most of its values with
     * applyArabic, including the same BoardLayout writes and the setTextScale(4.0f) call. The FA
     * branch of applyForLanguage then raises sideBarWidth from the 0 set here to 40.
     */
    private fun applyPersian() { Logger.logLazy(PersianInit)
        displayScale = 0.9f
        superScale = 0.9f
        strongScale = 0.65f
        emphasisScale = 0.5f
        boldScale = 0.75f
        italicScale = 0.55f
        // Only the Persian and Arabic sets write footerGap. adjustForLanguage lowers it to 10
        // afterwards, and no other language resets it, so it keeps its last value after a switch
        // away.
        BoardLayout.footerGap = 15
        dialogScale = 0.6f
        inputScale = 0.475f
        panelScale = 0.55f
        ruleScale = 0.6f
        labelScale = 0.525f
        hintScale = 0.45f
        popupScale = 0.55f
        sidebarScale = 0.56f
        toolbarScale = 0.55f
        hyphenScale = 0.55f
        kerningScale = 0.555f
        lineHeight = 0.555f
        baselineScale = 0.525f
        ascentScale = 0.525f
        descentScale = 0.45f
        capHeight = 0.425f
        paragraphScale = 0.6f
        headerScale = 0.6f
        quoteScale = 0.55f
        buttonScale = 0.6f
        footnoteScale = 0.525f
        tableScale = 0.475f
        smallScale = 0.475f
        // Every set that writes sideBarWidth sets it to 0. Branches in applyForLanguage that want
        // a sidebar overwrite it after this call returns.
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        BoardLayout.boardGap = 6
        wordSpacing = 0.52f
        leadingScale = 0.5f
        tracking = 0.6f
        subScale = 0.525f
        menuItemScale = 0.45f
        tabScale = 0.425f
        checkScale = 0.525f
        indentScale = 0.525f
        toggleScale = 0.45f
        radioScale = 0.475f
        titleScale = 0.525f
        subtitleScale = 0.475f
        frameScale = 0.475f
        cardScale = 0.475f
        iconScale = 0.35f
        badgeScale = 0.415f
        chipScale = 0.475f
        sectionScale = 0.51f
        rowScale = 0.45f
        cellScale = 0.475f
        listScale = 0.515f
        codeScale = 0.575f
        metaScale = 0.475f
        spaceScale = 0.5f
        captionSpacing = 0.45f
        captionLeading = 0.425f
        footerScale = 0.45f
        overlayScale = 0.5f
        sheetScale = 0.51f
        cornerScale = 0.55f
        edgeScale = 0.525f
        shadowScale = 0.55f
        glowScale = 0.52f
        outlineScale = 0.525f
        // Unlike the field writes above, which go through BoardLayout itself, this goes through
        // the object returned by getInstance. Only the Persian, Arabic and Portuguese sets call
        // setTextScale, so other languages leave whatever value was set last.
        BoardLayout.getInstance().setTextScale(4.0f)
    }

    /**
     * Partial set of about a dozen fields. It is meant to run after applyExtendedLatinCyrillic,
     * which supplies every field not listed here. For example, French tracking becomes 0.6 instead
     * of the base set's 0.85.
     */
    private fun applyFrench() { Logger.logLazy(FrenchInit)
        boldScale = 0.75f
        italicScale = 0.525f
        dialogScale = 0.6f
        inputScale = 0.475f
        panelScale = 0.55f
        footnoteScale = 0.525f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        // Replaces the base set's boardGap of 0 with 40.
        BoardLayout.boardGap = 40
        wordSpacing = 0.52f
        tabScale = 0.425f
        subtitleScale = 0.5f
        metaScale = 0.425f
        tracking = 0.6f
    }

    /**
     * Hebrew set. It covers the same fields as the other full sets but never calls setTextScale
     * and never writes footerGap or labelGap. The HE branch adds no sidebar width, so sideBarWidth
     * stays at the 0 written here.
     */
    private fun applyHebrew() { Logger.logLazy(HebrewInit)
        displayScale = 0.7f
        superScale = 0.65f
        strongScale = 0.65f
        emphasisScale = 0.585f
        boldScale = 0.6f
        italicScale = 0.5f
        dialogScale = 0.525f
        inputScale = 0.45f
        panelScale = 0.475f
        ruleScale = 0.5f
        labelScale = 0.525f
        hintScale = 0.4f
        popupScale = 0.55f
        sidebarScale = 0.5f
        toolbarScale = 0.5f
        hyphenScale = 0.525f
        kerningScale = 0.5f
        lineHeight = 0.525f
        baselineScale = 0.5f
        ascentScale = 0.5f
        descentScale = 0.475f
        capHeight = 0.425f
        paragraphScale = 0.5f
        headerScale = 0.525f
        quoteScale = 0.45f
        buttonScale = 0.6f
        footnoteScale = 0.5f
        tableScale = 0.45f
        smallScale = 0.425f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        BoardLayout.boardGap = 0
        wordSpacing = 0.425f
        leadingScale = 0.5f
        tracking = 0.7f
        subScale = 0.5f
        menuItemScale = 0.45f
        tabScale = 0.4f
        checkScale = 0.5f
        indentScale = 0.55f
        toggleScale = 0.45f
        radioScale = 0.425f
        titleScale = 0.5f
        subtitleScale = 0.5f
        frameScale = 0.425f
        cardScale = 0.425f
        iconScale = 0.35f
        badgeScale = 0.375f
        chipScale = 0.425f
        sectionScale = 0.425f
        rowScale = 0.425f
        cellScale = 0.4f
        listScale = 0.45f
        codeScale = 0.475f
        metaScale = 0.425f
        spaceScale = 0.5f
        captionSpacing = 0.45f
        captionLeading = 0.425f
        footerScale = 0.4f
        overlayScale = 0.425f
        sheetScale = 0.45f
        cornerScale = 0.45f
        edgeScale = 0.475f
        shadowScale = 0.5f
        glowScale = 0.45f
        outlineScale = 0.475f
    }

    /**
     * German set. It is a full set used on its own, not layered on the extended Latin/Cyrillic
     * base.
     */
    private fun applyGerman() { Logger.logLazy(GermanInit)
        displayScale = 0.9f
        superScale = 0.895f
        strongScale = 0.715f
        emphasisScale = 0.67f
        boldScale = 0.8f
        italicScale = 0.525f
        dialogScale = 0.525f
        inputScale = 0.475f
        panelScale = 0.525f
        ruleScale = 0.6f
        labelScale = 0.525f
        hintScale = 0.45f
        popupScale = 0.55f
        sidebarScale = 0.55f
        toolbarScale = 0.525f
        hyphenScale = 0.6f
        kerningScale = 0.525f
        lineHeight = 0.575f
        baselineScale = 0.525f
        ascentScale = 0.525f
        descentScale = 0.5f
        capHeight = 0.425f
        paragraphScale = 0.6f
        headerScale = 0.6f
        quoteScale = 0.55f
        buttonScale = 0.6f
        footnoteScale = 0.52f
        tableScale = 0.46f
        smallScale = 0.45f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        BoardLayout.boardGap = 40
        wordSpacing = 0.5f
        leadingScale = 0.55f
        tracking = 0.7f
        subScale = 0.575f
        menuItemScale = 0.475f
        tabScale = 0.41f
        checkScale = 0.55f
        indentScale = 0.525f
        toggleScale = 0.45f
        radioScale = 0.475f
        titleScale = 0.55f
        subtitleScale = 0.525f
        frameScale = 0.45f
        cardScale = 0.425f
        iconScale = 0.35f
        badgeScale = 0.375f
        chipScale = 0.475f
        sectionScale = 0.51f
        rowScale = 0.45f
        cellScale = 0.475f
        listScale = 0.475f
        codeScale = 0.525f
        metaScale = 0.475f
        spaceScale = 0.5f
        captionSpacing = 0.45f
        captionLeading = 0.425f
        footerScale = 0.45f
        overlayScale = 0.5f
        sheetScale = 0.51f
        cornerScale = 0.55f
        edgeScale = 0.525f
        shadowScale = 0.55f
        glowScale = 0.5f
        outlineScale = 0.525f
    }

    /**
     * Portuguese set. Apart from applyItalian, it is the only set that writes labelGap, and it
     * calls setTextScale with 20.0f instead of the 4.0f used by the Persian and Arabic sets.
     */
    private fun applyPortuguese() { Logger.logLazy(PortugueseInit)
        displayScale = 0.85f
        superScale = 0.7f
        strongScale = 0.715f
        emphasisScale = 0.7f
        boldScale = 0.75f
        italicScale = 0.525f
        dialogScale = 0.6f
        inputScale = 0.475f
        panelScale = 0.575f
        ruleScale = 0.6f
        labelScale = 0.525f
        hintScale = 0.45f
        popupScale = 0.55f
        sidebarScale = 0.55f
        toolbarScale = 0.525f
        hyphenScale = 0.6f
        kerningScale = 0.525f
        lineHeight = 0.575f
        baselineScale = 0.525f
        ascentScale = 0.525f
        descentScale = 0.5f
        capHeight = 0.425f
        paragraphScale = 0.6f
        headerScale = 0.6f
        quoteScale = 0.55f
        buttonScale = 0.6f
        footnoteScale = 0.52f
        tableScale = 0.5f
        smallScale = 0.45f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        BoardLayout.boardGap = 40
        wordSpacing = 0.52f
        leadingScale = 0.55f
        tracking = 0.6f
        subScale = 0.575f
        menuItemScale = 0.5f
        tabScale = 0.45f
        checkScale = 0.575f
        indentScale = 0.525f
        toggleScale = 0.45f
        radioScale = 0.475f
        // labelGap is written only here and in applyItalian. Languages whose sets don't assign it
        // keep the last value written.
        BoardLayout.labelGap = 14
        titleScale = 0.575f
        subtitleScale = 0.5f
        frameScale = 0.45f
        cardScale = 0.425f
        iconScale = 0.35f
        badgeScale = 0.375f
        chipScale = 0.475f
        sectionScale = 0.51f
        rowScale = 0.45f
        cellScale = 0.475f
        listScale = 0.475f
        codeScale = 0.525f
        metaScale = 0.475f
        spaceScale = 0.55f
        captionSpacing = 0.475f
        captionLeading = 0.435f
        footerScale = 0.435f
        overlayScale = 0.5f
        sheetScale = 0.51f
        cornerScale = 0.55f
        edgeScale = 0.525f
        shadowScale = 0.55f
        glowScale = 0.5f
        outlineScale = 0.525f
        // Calls setTextScale(20.0f), five times the 4.0f passed in applyPersian and applyArabic.
        BoardLayout.getInstance().setTextScale(20.0f)
    }

    /**
     * Partial set layered over applyExtendedLatinCyrillic. The base supplies every field this set
     * doesn't list, for example labelScale 0.525 and codeScale 0.575.
     */
    private fun applyItalian() { Logger.logLazy(ItalianInit)
        displayScale = 0.782f
        superScale = 0.785f
        strongScale = 0.65f
        emphasisScale = 0.7f
        boldScale = 0.75f
        italicScale = 0.525f
        dialogScale = 0.6f
        inputScale = 0.475f
        panelScale = 0.575f
        subtitleScale = 0.5f
        menuItemScale = 0.48f
        tabScale = 0.45f
        BoardLayout.labelGap = 14
        footnoteScale = 0.525f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        // Italian uses boardGap 34, between the base's 0 and the 40 used by the full Latin sets.
        BoardLayout.boardGap = 34
        wordSpacing = 0.52f
        tracking = 0.6f
    }

    /**
     * Spanish set. It is a full set whose values match applyPortuguese in most fields. It calls no
     * setTextScale and writes no labelGap.
     */
    private fun applySpanish() { Logger.logLazy(SpanishInit)
        displayScale = 0.85f
        superScale = 0.7f
        strongScale = 0.8f
        emphasisScale = 0.625f
        boldScale = 0.75f
        italicScale = 0.525f
        dialogScale = 0.6f
        inputScale = 0.475f
        panelScale = 0.575f
        ruleScale = 0.6f
        labelScale = 0.525f
        hintScale = 0.45f
        popupScale = 0.55f
        sidebarScale = 0.55f
        toolbarScale = 0.525f
        hyphenScale = 0.6f
        kerningScale = 0.525f
        lineHeight = 0.575f
        baselineScale = 0.525f
        ascentScale = 0.525f
        descentScale = 0.5f
        capHeight = 0.425f
        paragraphScale = 0.6f
        headerScale = 0.6f
        quoteScale = 0.55f
        buttonScale = 0.6f
        footnoteScale = 0.52f
        tableScale = 0.5f
        smallScale = 0.45f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        BoardLayout.boardGap = 40
        wordSpacing = 0.52f
        leadingScale = 0.55f
        tracking = 0.55f
        subScale = 0.575f
        menuItemScale = 0.5f
        tabScale = 0.45f
        checkScale = 0.575f
        indentScale = 0.525f
        toggleScale = 0.45f
        radioScale = 0.475f
        titleScale = 0.575f
        subtitleScale = 0.5f
        frameScale = 0.45f
        cardScale = 0.425f
        iconScale = 0.35f
        badgeScale = 0.375f
        chipScale = 0.475f
        sectionScale = 0.51f
        rowScale = 0.45f
        cellScale = 0.475f
        listScale = 0.475f
        codeScale = 0.525f
        metaScale = 0.475f
        spaceScale = 0.55f
        captionSpacing = 0.475f
        captionLeading = 0.435f
        footerScale = 0.435f
        overlayScale = 0.5f
        sheetScale = 0.51f
        cornerScale = 0.55f
        edgeScale = 0.525f
        shadowScale = 0.55f
        glowScale = 0.5f
        outlineScale = 0.525f
    }

    /**
     * Shared by the RU and UK branches. It is a full set, and the branch then sets sideBarWidth to
     * 40.
     */
    private fun applyRussian() { Logger.logLazy(RussianInit)
        displayScale = 0.85f
        superScale = 0.72f
        strongScale = 0.65f
        emphasisScale = 0.71f
        boldScale = 0.75f
        italicScale = 0.55f
        dialogScale = 0.525f
        inputScale = 0.45f
        panelScale = 0.53f
        ruleScale = 0.6f
        labelScale = 0.525f
        hintScale = 0.42f
        popupScale = 0.55f
        sidebarScale = 0.55f
        toolbarScale = 0.54f
        hyphenScale = 0.575f
        kerningScale = 0.55f
        lineHeight = 0.575f
        baselineScale = 0.525f
        ascentScale = 0.525f
        descentScale = 0.5f
        capHeight = 0.425f
        paragraphScale = 0.6f
        headerScale = 0.6f
        quoteScale = 0.55f
        buttonScale = 0.6f
        footnoteScale = 0.5f
        tableScale = 0.45f
        smallScale = 0.45f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        BoardLayout.boardGap = 40
        wordSpacing = 0.425f
        leadingScale = 0.55f
        tracking = 0.6f
        subScale = 0.575f
        menuItemScale = 0.45f
        tabScale = 0.44f
        checkScale = 0.525f
        indentScale = 0.52f
        toggleScale = 0.45f
        radioScale = 0.475f
        titleScale = 0.575f
        subtitleScale = 0.525f
        frameScale = 0.5f
        cardScale = 0.5f
        iconScale = 0.375f
        badgeScale = 0.45f
        chipScale = 0.475f
        sectionScale = 0.5f
        rowScale = 0.45f
        cellScale = 0.475f
        listScale = 0.475f
        codeScale = 0.525f
        metaScale = 0.475f
        spaceScale = 0.525f
        captionSpacing = 0.475f
        captionLeading = 0.45f
        footerScale = 0.425f
        overlayScale = 0.5f
        sheetScale = 0.48f
        cornerScale = 0.525f
        edgeScale = 0.475f
        shadowScale = 0.5f
        glowScale = 0.47f
        outlineScale = 0.52f
    }

    /**
     * Smallest override set: only emphasisScale, wordSpacing and tracking change on top of the
     * base set. It writes nothing in BoardLayout, so the base set's sideBarWidth and boardGap of 0
     * remain.
     */
    private fun applyPolish() { Logger.logLazy(PolishInit)
        emphasisScale = 0.75f
        wordSpacing = 0.4125f
        tracking = 0.5f
    }

    /**
     * Base set for the EN, FR, IT, PL and SL branches; the partial sets rely on it having written
     * every field first. Its displayScale of 1.025 is the only value above 1 written by any set.
     */
    private fun applyExtendedLatinCyrillic() { Logger.logLazy(ExtendedLatinCyrillicInit)
        displayScale = 1.025f
        superScale = 0.9f
        strongScale = 0.8f
        emphasisScale = 0.67f
        boldScale = 0.8f
        italicScale = 0.5f
        dialogScale = 0.525f
        inputScale = 0.45f
        panelScale = 0.525f
        ruleScale = 0.6f
        labelScale = 0.525f
        hintScale = 0.45f
        popupScale = 0.55f
        sidebarScale = 0.55f
        toolbarScale = 0.525f
        hyphenScale = 0.6f
        kerningScale = 0.525f
        lineHeight = 0.575f
        baselineScale = 0.525f
        ascentScale = 0.525f
        descentScale = 0.5f
        capHeight = 0.425f
        paragraphScale = 0.6f
        headerScale = 0.6f
        quoteScale = 0.55f
        buttonScale = 0.6f
        footnoteScale = 0.55f
        tableScale = 0.5f
        smallScale = 0.45f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        // Zero here. French, German, Italian and Slovenian replace it with their own gap.
        BoardLayout.boardGap = 0
        wordSpacing = 0.425f
        leadingScale = 0.55f
        tracking = 0.85f
        subScale = 0.575f
        menuItemScale = 0.5f
        tabScale = 0.5f
        checkScale = 0.575f
        indentScale = 0.525f
        toggleScale = 0.45f
        radioScale = 0.475f
        titleScale = 0.575f
        subtitleScale = 0.575f
        frameScale = 0.45f
        cardScale = 0.425f
        iconScale = 0.35f
        badgeScale = 0.375f
        chipScale = 0.475f
        sectionScale = 0.51f
        rowScale = 0.45f
        cellScale = 0.475f
        listScale = 0.475f
        codeScale = 0.575f
        metaScale = 0.475f
        spaceScale = 0.5f
        captionSpacing = 0.45f
        captionLeading = 0.425f
        footerScale = 0.45f
        overlayScale = 0.5f
        sheetScale = 0.51f
        cornerScale = 0.55f
        edgeScale = 0.525f
        shadowScale = 0.55f
        glowScale = 0.5f
        outlineScale = 0.525f
    }

    /**
     * Slovenian override over the base set. The base's boardGap of 0 becomes 30, and the SL branch
     * then sets sideBarWidth to 40.
     */
    private fun applySlovenian() { Logger.logLazy(SlovenianInit)
        emphasisScale = 0.85f
        tracking = 0.55f
        BoardLayout.boardGap = 30
    }

    /**
     * Arabic set. It is a full set close to applyPersian, with lower display, super, strong and
     * bold scales and a higher dialogScale (0.7 against 0.6). It also calls setTextScale(4.0f).
     */
    private fun applyArabic() { Logger.logLazy(ArabicInit)
        displayScale = 0.7f
        superScale = 0.8f
        strongScale = 0.6f
        emphasisScale = 0.55f
        boldScale = 0.65f
        italicScale = 0.55f
        BoardLayout.footerGap = 15
        dialogScale = 0.7f
        inputScale = 0.475f
        panelScale = 0.55f
        ruleScale = 0.6f
        labelScale = 0.525f
        hintScale = 0.45f
        popupScale = 0.55f
        sidebarScale = 0.55f
        toolbarScale = 0.525f
        hyphenScale = 0.55f
        kerningScale = 0.55f
        lineHeight = 0.55f
        baselineScale = 0.525f
        ascentScale = 0.525f
        descentScale = 0.45f
        capHeight = 0.425f
        paragraphScale = 0.6f
        headerScale = 0.6f
        quoteScale = 0.55f
        buttonScale = 0.6f
        footnoteScale = 0.525f
        tableScale = 0.475f
        smallScale = 0.475f
        BoardLayout.sideBarWidth = 0
        BoardLayout.iconGap = 0
        BoardLayout.boardGap = 6
        wordSpacing = 0.52f
        leadingScale = 0.5f
        tracking = 0.6f
        subScale = 0.525f
        menuItemScale = 0.45f
        tabScale = 0.425f
        checkScale = 0.525f
        indentScale = 0.525f
        toggleScale = 0.45f
        radioScale = 0.475f
        titleScale = 0.525f
        subtitleScale = 0.475f
        frameScale = 0.475f
        cardScale = 0.475f
        iconScale = 0.35f
        badgeScale = 0.415f
        chipScale = 0.475f
        sectionScale = 0.51f
        rowScale = 0.45f
        cellScale = 0.475f
        listScale = 0.52f
        codeScale = 0.575f
        metaScale = 0.475f
        spaceScale = 0.5f
        captionSpacing = 0.45f
        captionLeading = 0.425f
        footerScale = 0.45f
        overlayScale = 0.5f
        sheetScale = 0.51f
        cornerScale = 0.55f
        edgeScale = 0.525f
        shadowScale = 0.6f
        glowScale = 0.52f
        outlineScale = 0.525f
        BoardLayout.getInstance().setTextScale(4.0f)
    }

    /**
     * Same effect as refresh and resetToLanguage: each simply re-runs applyForLanguage.
     */
    fun reload() {
        applyForLanguage()
    }

    fun refresh() {
        applyForLanguage()
    }

    /**
     * Applies the language set, then for AR and FA shrinks input, panel, menu, tab, check, indent,
     * radio and caption values. Finally it lowers tracking for every language.
     */
    fun adjustForLanguage() {
        // This must come first; the overrides below would otherwise be overwritten by the set it
        // applies.
        applyForLanguage()
        when (LanguageManager.code) {
            // Arabic example: inputScale goes from the set's 0.475 to 0.415, and panelScale from
            // 0.55 to 0.475.
            LanguageManager.LangCode.AR -> {
                BoardLayout.footerGap = 10
                inputScale = 0.415f
                panelScale = 0.475f
                menuItemScale = 0.425f
                tabScale = 0.4f
                checkScale = 0.5f
                indentScale = 0.5f
                radioScale = 0.42f
                captionSpacing = 0.42f
                captionLeading = 0.4f
                // Only the AR and FA branches here write rtlOffset, and no path resets it, so it
                // keeps -10 after a switch to another language.
                BoardLayout.rtlOffset = -10
            }
            LanguageManager.LangCode.FA -> {
                BoardLayout.footerGap = 10
                // FA alone also lowers the emphasis-style scales. For example, displayScale goes
                // from Persian's 0.9 to 0.8 and boldScale from 0.75 to 0.65.
                displayScale = 0.8f
                superScale = 0.8f
                strongScale = 0.55f
                emphasisScale = 0.45f
                boldScale = 0.65f
                italicScale = 0.55f
                inputScale = 0.415f
                panelScale = 0.475f
                menuItemScale = 0.425f
                tabScale = 0.4f
                checkScale = 0.5f
                indentScale = 0.5f
                radioScale = 0.42f
                captionSpacing = 0.42f
                captionLeading = 0.4f
                BoardLayout.rtlOffset = -10
            }
            else -> { }
        }
        // Runs for every code. With Arabic, tracking goes from 0.6 to about 0.5 in float
        // arithmetic; with English, from 0.85 to about 0.75. Known codes re-set tracking in
        // applyForLanguage first, so repeated calls don't accumulate. A code in the else branch
        // gets no reset, so each call lowers it by another 0.1.
        tracking -= 0.1f
    }

    /** Applies the scale set of the current language; some languages layer a set over the extended Latin/Cyrillic one. */
    fun applyForLanguage() { Logger.logLazy(FontScaleInit)
        // The sideBarWidth writes in these branches must follow the set call, because every set
        // that touches sideBarWidth writes 0. For FR, the base and French sets both write 0, then
        // the branch writes 50. EN, HE and PL keep 0, and any other code changes nothing at all.
        when (LanguageManager.code) {
            LanguageManager.LangCode.EN -> {
                applyExtendedLatinCyrillic()
            }
            LanguageManager.LangCode.ES -> {
                applySpanish()
                BoardLayout.sideBarWidth = 50
            }
            LanguageManager.LangCode.PT -> {
                applyPortuguese()
                BoardLayout.sideBarWidth = 50
            }
            LanguageManager.LangCode.DE -> {
                applyGerman()
                BoardLayout.sideBarWidth = 50
            }
            LanguageManager.LangCode.FR -> {
                applyExtendedLatinCyrillic()
                applyFrench()
                BoardLayout.sideBarWidth = 50
            }
            LanguageManager.LangCode.IT -> {
                applyExtendedLatinCyrillic()
                applyItalian()
                BoardLayout.sideBarWidth = 50
            }
            LanguageManager.LangCode.HE -> {
                applyHebrew()
            }
            LanguageManager.LangCode.AR -> {
                applyArabic()
                BoardLayout.sideBarWidth = 40
            }
            LanguageManager.LangCode.PL -> {
                applyExtendedLatinCyrillic()
                applyPolish()
            }
            LanguageManager.LangCode.FA -> {
                applyPersian()
                BoardLayout.sideBarWidth = 40
            }
            LanguageManager.LangCode.RU, LanguageManager.LangCode.UK -> {
                applyRussian()
                BoardLayout.sideBarWidth = 40
            }
            LanguageManager.LangCode.SL -> {
                applyExtendedLatinCyrillic()
                applySlovenian()
                BoardLayout.sideBarWidth = 40
            }
            else -> {

            }
        }
    }

    /**
     * Lighter variant of adjustForLanguage. For AR and FA it overrides only inputScale and
     * panelScale and leaves tracking as the set wrote it.
     */
    fun adjustForLanguageInit() {
        applyForLanguage()
        when (LanguageManager.code) {
            LanguageManager.LangCode.AR, LanguageManager.LangCode.FA -> {
                // These values sit between the set's and adjustForLanguage's values. For Arabic,
                // inputScale is 0.45, against 0.475 in the set and 0.415 after adjustForLanguage.
                inputScale = 0.45f
                panelScale = 0.525f
            }
            else -> { }
        }
    }

    /**
     * Same as reload: it re-applies the current language's set without any AR/FA extras.
     */
    fun resetToLanguage() {
        applyForLanguage()
    }

    /**
     * Each of these objects is a function returning a fixed label. One is passed to Logger.logLazy
     * at the start of the matching apply method, and being an object it is a single shared
     * instance, so no new lambda is created per call.
     */
    object FrenchInit : () -> String { override fun invoke(): String = "initFrenchFor5to3" }
    object GermanInit : () -> String { override fun invoke(): String = "initGermanFor5to3" }
    object HebrewInit : () -> String { override fun invoke(): String = "initHebrewFor5to3" }
    object ItalianInit : () -> String { override fun invoke(): String = "initItalianFor5to3" }
    object PolishInit : () -> String { override fun invoke(): String = "initPolishFor5to3" }
    object PersianInit : () -> String { override fun invoke(): String = "initPersianFor5to3" }
    object PortugueseInit : () -> String { override fun invoke(): String = "initPortuFor5to3" }
    object RussianInit : () -> String { override fun invoke(): String = "initRussianFor5to3" }
    object SlovenianInit : () -> String { override fun invoke(): String = "initSlovenianFor5to3" }
    object ArabicInit : () -> String { override fun invoke(): String = "initArabicFor5to3" }
    object SpanishInit : () -> String { override fun invoke(): String = "initSpanishFor5to3" }
    object ExtendedLatinCyrillicInit : () -> String { override fun invoke(): String = "initExtendedLatinCyrillicFor5to3" }
    object FontScaleInit : () -> String { override fun invoke(): String = "initFontScaleForRatio5to3" }
}
