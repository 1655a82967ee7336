/*
 * Holds the current UI language as process-wide state and serves localized strings from a libGDX
 * I18NBundle loaded for it, with extra handling for right-to-left text. Either setLanguage (also
 * reached through loadFromSettings) or initFromSystemLocale must run first: both set code and
 * curr, load the bundle from the language's internal asset path and publish the display name
 * through SettingKey.LANGUAGE. getText, getWrappedString and combineText then branch on code,
 * leaving left-to-right text as stored, trimming or reversing Hebrew, and passing Arabic and
 * Persian through BidiText. The remaining helpers order the language picker and sort languages
 * into direction groups.
 */
package app.locale

import com.badlogic.gdx.utils.I18NBundle
import java.util.Locale
import com.badlogic.gdx.Gdx
import app.multiplayer2.ServiceManager
import app.events.SettingKey
import text.BidiText

object LanguageManager {
    /**
     * Stays null until initCountry runs, then holds whatever LocaleResolver.toCountryCode returned
     * for the system country.
     */
    var countryIso: String? = null
        private set
    /**
     * Assigned only by initFromSystemLocale, from Locale.getDefault().language.
     */
    private lateinit var currLangIso: String
    private val bidi: BidiText = BidiText()
    /**
     * Each constant carries its English display name, the asset base path of its bundle and the
     * locale parts used to load it; only EN has a region, so it loads as en_US while the others
     * load by language alone.
     */
    enum class LangCode(
        val displayName: String,
        val bundlePath: String,
        val isoCode: String,
        val region: String? = null,
    ) {
        EN("English",    "locale/strings_en_US", "en", "US"),
        PT("Portuguese", "locale/strings_pt_BR", "pt"),
        ES("Spanish",    "locale/strings_es_LT", "es"),
        UK("Ukrainian",  "locale/strings_uk",    "uk"),
        PL("Polish",     "locale/strings_pl",    "pl"),
        SL("Slovenian",  "locale/strings_sl",    "sl"),
        RU("Russian",    "locale/strings_ru",    "ru"),
        DE("German",     "locale/strings_de",    "de"),
        FR("French",     "locale/strings_fr",    "fr"),
        IT("Italian",    "locale/strings_it",    "it"),
        HE("Hebrew",     "locale/strings_he",    "iw"),
        AR("Arabic",     "locale/strings_ar",    "ar"),
        FA("Persian",    "locale/strings_fa",    "fa")
    }
    /**
     * Bundle for code; any string lookup before setLanguage or initFromSystemLocale throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var curr: I18NBundle
    lateinit var code: LangCode
        private set
    /**
     * Cached picker order that getShowLangCodesLazy builds on first use; setLanguage does not
     * refresh it, so updateShowLangCodes has to be called after a language change.
     */
    lateinit var showLangCodes: Array<LangCode>
    @JvmStatic
    fun getShowLangCodesLazy() = when(::showLangCodes.isInitialized) {
        true  -> showLangCodes
        false -> updateShowLangCodes()
    }
    val ltrCodes = setOf(
        LangCode.EN, LangCode.RU, LangCode.PL, LangCode.SL, LangCode.UK,
        LangCode.ES, LangCode.DE, LangCode.IT, LangCode.FR, LangCode.PT
    )
    /**
     * HE is in neither set, so isSameGroup treats Hebrew as a group of its own.
     */
    val rtlCodes = setOf(
        LangCode.AR, LangCode.FA,
    )
    /**
     * Reads code without throwing before initialization, falling back to EN.
     */
    @JvmStatic
    val codeOrDefault: LangCode
        get() = if (::code.isInitialized) code else LangCode.EN

    @JvmStatic
    fun loadFromSettings(code: LangCode) {
        Logger.logLazy { "LANG: LOAD LANG FROM SETTINGS code = $code" }
        setLanguage(code)
    }

    // Wraps the text at whitespace into lines of at most maxLineLength and returns them in reverse line order
    @JvmStatic
    fun splitLines(txt: String, maxLineLength: Int, reverse: Boolean = true): String {
        // Text that already fits is returned untouched, so no reversal or trailing newline is
        // added in that case.
        if (txt.length <= maxLineLength) return txt
        Logger.logLazy { "Lang.splitLines START txt = $txt, strBuilder.length = ${txt.length}" }
        val strBuilder = StringBuilder()
        val word = StringBuilder()
        val listLines = mutableListOf<String>()
        val line = StringBuilder()
        // Starting at -1 cancels the +1 space allowance for the first word, so a first word of
        // length 3 counts as exactly 3.
        var lineLength = -1
        txt.forEach {
            when {
                it.isWhitespace() -> {
                    // A word that does not fit starts a new line; a single word longer than
                    // maxLineLength is never broken and ends up alone on its line.
                    if (lineLength + 1 + word.length > maxLineLength) {
                        strBuilder.append('\n').append(word)
                        lineLength = word.length
                        listLines.add(line.toString())
                        line.clear().append(word)
                    } else {
                        if (strBuilder.isNotEmpty()) strBuilder.append(" ")
                        lineLength++
                        strBuilder.append(word)
                        lineLength += word.length
                        if (line.isNotEmpty()) line.append(" ")
                        line.append(word)
                    }
                    word.clear()
                }
                else -> word.append(it)
            }
        }
        // The last word has no whitespace after it, so the loop never places it and it is placed
        // here.
        if (lineLength + 1 + word.length > maxLineLength) {
            strBuilder.append('\n').append(word)
            listLines.add(line.toString())
            listLines.add(word.toString())
        } else {
            if (strBuilder.isNotEmpty()) strBuilder.append(" ")
            strBuilder.append(word)
            if (line.isNotEmpty()) line.append(" ")
            listLines.add(line.append(word).toString())
        }
        // Lines are stacked last to first, each followed by a newline.
        val strReverseLinesBuilder = StringBuilder()
        for (i in listLines.size - 1 downTo 0) {
            strReverseLinesBuilder.append(listLines[i])
            strReverseLinesBuilder.appendLine()
        }
        Logger.logLazy { "Lang.splitLines FIN strBuilder. = $strBuilder" }
        Logger.logLazy { "Lang.splitLines FIN strReverseLinesBuilder. = $strReverseLinesBuilder" }
        // With reverse the whole string is then reversed by character. Example: "aaa bbb ccc" at 7
        // wraps to "aaa bbb" and "ccc", giving "ccc\naaa bbb\n" without reverse and "\nbbb
        // aaa\nccc" with it.
        return (if (reverse) strReverseLinesBuilder.reverse() else strReverseLinesBuilder).toString()
    }

    @JvmStatic
    fun getWrappedString(
        fieldName: String,
        maxLineLength: Int,
        reverse: Boolean = false,
    ): String = when (code) {
        // Hebrew reads the raw bundle value, skipping getText's trim; only strings that already
        // fit are trimmed, and longer ones always go through splitLines with reverse forced on.
        LangCode.HE -> curr.get(fieldName)
        else -> getText(fieldName)
    }.let { str ->
        if (code == LangCode.HE && str.length <= maxLineLength) str.trim()
        else splitLines(str, maxLineLength, if (code == LangCode.HE) true else reverse)
    }

    @JvmStatic
    fun setLanguage(langCode: LangCode) {
        this.code = langCode
        Logger.logLazy { "LANG: changeTo code=$code" }
        // The region is used only when present, so EN loads as en_US and, for example, DE as plain
        // de.
        val locale = when(val r = code.region) {
            null -> Locale(code.isoCode)
            else -> Locale(code.isoCode, r)
        }
        curr = I18NBundle.createBundle(Gdx.files.internal(code.bundlePath), locale)
        // The display name, not the enum name, is stored and sent as a user property, which is
        // also what isCurrentLang compares against.
        SettingKey.LANGUAGE
            .also { key -> key.setValue(code.displayName) }
            .also { key -> ServiceManager.getInstance().serviceApi.sendUserProperty(key) }
    }

    @JvmStatic
    fun combineText(vararg words: String): String {
        val strBuild = StringBuilder()
        // Hebrew joins the words last to first with no marks; AR and FA also join them last to
        // first, but inside U+202B and U+202C directional marks, then reverse the whole string by
        // character before BidiText.process; every other language joins them in order.
        return when (code) {
            LangCode.HE -> {
                words.indices.reversed().forEach { i ->
                    strBuild.append(words[i])
                }
                Logger.logLazy { "Lang.comb strBuild res = $strBuild" }
                strBuild.toString()
            }
            else -> if (isBidiLanguage()) {
                strBuild.append("\u202B")
                (words.size - 1 downTo 0).forEach { i ->
                    strBuild.append(words[i])
                    Logger.logLazy { "Lang.comb word[$i] = ${words[i]}" }
                }
                strBuild.append("\u202C")
                Logger.logLazy { "Lang.comb strBuild res = $strBuild" }
                bidi.process(strBuild.reverse().toString())
            } else {
                words.forEach { strBuild.append(it) }
                strBuild.toString()
            }
        }
    }

    // Concatenates the words in their given order
    @JvmStatic
    fun concatWords(vararg words: String): String = StringBuilder().apply {
        words.forEach { append(it) }
    }.toString()

    @JvmStatic
    fun getText(fieldName: String): String = when (code) {
        LangCode.HE -> trimText(curr.get(fieldName))
        else -> {
            when {
                isBidiLanguage() -> bidi.process(curr.get(fieldName))
                else -> curr.get(fieldName)
            }
        }
    }

    /**
     * Returns the bundle value with no trimming or bidi processing.
     */
    @JvmStatic
    fun getRawString(fieldName: String): String = curr.get(fieldName)

    /**
     * Loaded on the first getEng call and kept apart from curr, so English lookups work whatever
     * language is active.
     */
    private val eng: I18NBundle by lazy {
        I18NBundle.createBundle(Gdx.files.internal(LangCode.EN.bundlePath), Locale(LangCode.EN.isoCode, LangCode.EN.region))
    }

    /** The English text of a key, whatever the current language. */
    @JvmStatic
    fun getEng(fieldName: String): String = eng.get(fieldName)
    private fun trimText(s: String): String = s.trim()

    @JvmStatic
    fun initFromSystemLocale() {
        currLangIso = Locale.getDefault().language
        Logger.logLazy { "LANG: LOAD DEF lang: Locale.getDefault().getLanguage() = $currLangIso" }
        // A null from LocaleResolver.findLanguage, meaning an unmatched system language, falls
        // back to EN.
        code = LocaleResolver.findLanguage(currLangIso) ?: LangCode.EN
        Logger.logLazy { "LANG: LOAD DEF lang res code=$code" }
        // Repeats setLanguage's bundle load and setting publish for the resolved code.
        val locale = when (val r = code.region) {
            null -> Locale(code.isoCode)
            else -> Locale(code.isoCode, r)
        }
        curr = I18NBundle.createBundle(Gdx.files.internal(code.bundlePath), locale)
        SettingKey.LANGUAGE
            .also { key -> key.setValue(code.displayName) }
            .also { key -> ServiceManager.getInstance().serviceApi.sendUserProperty(key) }
    }

    @JvmStatic
    fun initCountry() {
        countryIso = Locale.getDefault().country
            .let(LocaleResolver::toCountryCode)
            .also { Logger.logLazy { "Converted countryIso2 = $it" } }
    }

    @JvmStatic
    fun updateShowLangCodes(): Array<LangCode> {
        // EN shows every language in declaration order; otherwise EN comes first, then the current
        // language, then the rest in declaration order, leaving out RU when the current language
        // is UK or PL. For DE this gives EN, DE, PT, ES, UK, PL, SL, RU, FR, IT, HE, AR, FA; for
        // UK it gives 12 entries with no RU.
        showLangCodes = when (code) {
            LangCode.EN -> LangCode.values()
            else -> {
                val array = LangCode.values()
                mutableListOf<LangCode>().apply {
                    add(LangCode.EN)
                    add(code)
                    array.forEach {
                        if (it != LangCode.EN && it != code) {
                            if (it != LangCode.RU || (code != LangCode.UK && code != LangCode.PL)) {
                                add(it)
                            }
                        }
                    }
                }.toTypedArray()
            }
        }
        return showLangCodes
    }

    /**
     * Covers only AR and FA; isBidiLanguage also includes HE.
     */
    @JvmStatic
    fun isRtlLang(): Boolean = rtlCodes.contains(code)
    @JvmStatic
    fun isIberian(): Boolean = code == LangCode.ES || code == LangCode.PT
    /**
     * True when the old and new languages share a direction group: EN to DE stays in one group,
     * while EN to AR or AR to HE is a change.
     */
    private fun isSameGroup(newCode: LangCode): Boolean {
        return  (
                (ltrCodes.contains(code) && ltrCodes.contains(newCode)) ||
                (rtlCodes.contains(code) && rtlCodes.contains(newCode)) ||
                (code == LangCode.HE     && newCode == LangCode.HE    )
                )
    }
    @JvmStatic
    fun isGroupChange(newCode: LangCode): Boolean = !isSameGroup(newCode)

    /**
     * Selects the bidi branches in getText and combineText for AR and FA, and the stricter limit
     * in isLongText for all three.
     */
    @JvmStatic
    fun isBidiLanguage(): Boolean = setOf(LangCode.AR, LangCode.FA, LangCode.HE).contains(code)
    @JvmStatic
    fun isBidiCode(checkCode: LangCode): Boolean = setOf(LangCode.AR, LangCode.FA, LangCode.HE).contains(checkCode)

    /**
     * Compares against display names such as "English", not ISO codes.
     */
    @JvmStatic
    fun isCurrentLang(strLang: String): Boolean = code.displayName == strLang
    @JvmStatic
    fun isLongText(txt: String, maxLineLength: Int? = null): Boolean = when {
        isBidiLanguage() -> {
            val lineMaxLength = maxLineLength ?: 30
            txt.contains("\n") || txt.length > lineMaxLength
        }
        else -> {
            val lineMaxLength = maxLineLength ?: 40
            txt.length > lineMaxLength
        }
    }
}
