/*
 * Maps locale strings to the app's language codes and turns region strings into upper-case
 * two-letter country codes. findLanguage reads the leading language part with a regex and looks it
 * up in countryToLanguage. If no lower-case pair is found, it falls back to prefix matching over
 * both tables.
 */
package app.locale

import com.badlogic.gdx.Gdx
import app.locale.LanguageManager.LangCode as Language
import com.badlogic.gdx.utils.Json
import java.util.Locale

object LocaleResolver {

    /**
     * The key "ar" is listed twice; with mapOf the later pair wins, so "ar" gives AR, not ES.
     */
    private val countryToLanguage: Map<String, Language> = mapOf(
        "en" to Language.EN,
        "us" to Language.EN,
        "es" to Language.ES,
        "ar" to Language.ES,
        "br" to Language.PT,
        "pt" to Language.PT,
        "gb" to Language.EN,
        "ca" to Language.EN,
        "ru" to Language.RU,
        "pl" to Language.PL,
        "by" to Language.RU,
        "uk" to Language.UK,
        "ua" to Language.UK,
        "fr" to Language.FR,
        "it" to Language.IT,
        "de" to Language.DE,
        "iw" to Language.HE,
        "he" to Language.HE,
        "kz" to Language.RU,
        "ar" to Language.AR,
        "fa" to Language.FA,
        "il" to Language.HE,
        "at" to Language.DE,
        "sl" to Language.SL
    )

    private val isoCodeToLanguage: Map<String, Language> = mapOf(
        "spa" to Language.ES,
        "por" to Language.PT,
        "pol" to Language.PL,
        "rus" to Language.RU,
        "blr" to Language.RU,
        "kaz" to Language.RU,
        "per" to Language.FA,
        "isr" to Language.HE,
        "slv" to Language.SL,
    )

    @JvmStatic
    fun toCountryCode(strCountry: String): String? {
        Logger.logLazy { "convertLocaleDefCountry -> $strCountry" }
        // Regex.matches needs the whole string to match, so "usa" or "1234" fall through to null.
        return when {

            Regex("[a-zA-Z]{2}").matches(strCountry) -> {
                strCountry.uppercase(Locale.ROOT)
            }
            // numeric M49 code: look up the alpha-2 code in the bundled table
            Regex("[0-9]{3}").matches(strCountry) -> {
                try {
                    // The table is read from disk on every numeric call; a missing file or a null
                    // result from !! is caught below and gives null.
                    val codesMap = Json().fromJson(HashMap::class.java, Gdx.files.internal("data/countries_M49_numeric_3_to_ISO3166_alpha_2.json"))!!
                    codesMap.get(strCountry)?.toString()
                } catch (e: Exception) {
                    Gdx.app.log("xo", "FAILED loading json countries", e)
                    null
                }
            }
            else -> {
                null
            }
        }
    }

    @JvmStatic
    fun findLanguage(strLang: String): Language? {
        val j = try {
            // find is not anchored, so it takes the first lower-case pair anywhere; an all
            // upper-case input such as "ESP" finds none and goes to the fallback.
            Regex("([a-z]{2})(_([A-Z]{2})_*\\D*)?")
        }
        catch (e: RuntimeException) {
            e.printStackTrace()
            return findLanguageFallback(strLang)
        }

        val h = j.find(strLang)
        var lang: String? = null
        var country: String? = null
        if (h != null) {
            val groups = h.groupValues
            lang = groups[1]
            country = groups[3]
        }
        // When the regex matches, group 1 always holds two letters, so this branch only runs when
        // nothing matched.
        return if (lang == null || lang.isEmpty()) {
            findLanguageFallback(strLang)
        } else {
            // This is an exact lookup, so an unknown pair such as "zz" returns null without trying
            // the fallback.
            countryToLanguage[lang]
        }
    }

    /**
     * mapOf keeps insertion order, so the first listed prefix wins: "esp" hits "es" before any
     * longer key.
     */
    private fun matchPrefix(s: String, map: Map<String, Language>): Language? {
        map.forEach { (prefix, lang) ->
            if (s.startsWith(prefix)) {
                return lang
            }
        }
        return null
    }

    // country codes first, then three-letter codes, both matched as prefixes
    private fun findLanguageFallback(s: String): Language? =
        s.lowercase(Locale.ROOT).run { matchPrefix(this, countryToLanguage) ?: matchPrefix(this, isoCodeToLanguage) }
}
