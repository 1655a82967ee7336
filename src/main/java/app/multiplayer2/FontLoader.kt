package app.multiplayer2

import app.locale.LanguageManager
import app.locale.Logger
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.utils.GdxRuntimeException
import e2.i_2
import f2.d_2
import g2.c_2
import i3.h_2
import m2.l_2
import n2.b_2

/**
 * Picks the main and secondary fonts from the language code: ItimCyrillic.fnt is queued on the
 * asset manager, TTF fonts are generated directly.
 */
class FontLoader {
    private val latinAlphabet = """ABCČĆDĐEFGHIJKLMNOPQRSŠTUVWXYZŽabcčćdđefghijklmnopqrsštuvwxyzž
            АБВГҐДЂЕЁЄЖЗЅИІЇЙКЛЉМНЊОПРСТЋУЎФХЦЧЏШЩЪЫЬЭЮЯабвгґдђеёєжзѕиіїйклљмнњопрстћуўфхцчџшщъыьэюя
            1234567890.,:;_¡!¿?/\"'+-*()[]={}x‘’“”@#%~<>&|^
            $€£₴₽₪₹
            ĂÂÄÀàáãâäăÉÈËÊéèêëÎÏìíïîÔÖƠòóôõöơÙÚÛÜƯúùûüưŸÿñÇçÆæŒœẞß"""

    private val hebrewAlphabet =
        "אבגדהוזחטיכךלמםנןסעפףצץקרשת1234567890.,:;_¡!¿?\"'+-*/()[]={}x‘’“”" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"

    /**
     * Only queues the file; it is fetched with r() after assetManager.n() in loadFonts.
     */
    @Synchronized
    private fun queueFont(assetManager: d_2, fileName: String) {
        val fontParams = c_2.a_2()
        fontParams.e = l_2.b_2.Linear
        fontParams.d = l_2.b_2.Linear
        fontParams.c = false

        assetManager.T(fileName, b_2::class.java, fontParams)
    }

    @Synchronized
    fun loadFonts(assetManager: d_2) {
        // These defaults serve the Hebrew and RTL branches: the main font is generated and the
        // secondary font is read from the queued bitmap font.
        var loadMainFont = false
        var loadSecondFont = true
        var mainFontPath = ""

        val countryCode = LanguageManager.getCode()
        val isLtrFont = countryCode in LanguageManager.getLtrCodes()


        // The LTR check runs first, so a code that is also Hebrew or RTL takes this branch.
        if (isLtrFont) {
            // Queue Cyrillic/Latin font
            mainFontPath = "fonts/ItimCyrillic.fnt"
            queueFont(assetManager, mainFontPath)
            loadMainFont = true
            // The secondary font reuses the main one, so ItimCyrillic is queued only once.
            loadSecondFont = false

        } else if (countryCode == LanguageManager.LangCode.HE) {
            // Hebrew
            mainFontPath = "fonts/VarelaRound.ttf"
            // Only the glyphs in hebrewAlphabet are generated; other characters are not in this
            // font.
            ResourcesManager.getInstance().mainFont = generateFont(
                mainFontPath,
                60,
                text = hebrewAlphabet
            )
            queueFont(assetManager, "fonts/ItimCyrillic.fnt")

        } else if (countryCode in LanguageManager.getRtlCodes()) {
            // Arabic RTL font
            mainFontPath = "fonts/ElMessiri.ttf"
            // h_2.a() supplies the first glyphs; digits, punctuation and Latin letters are
            // appended after it.
            var fontAlfabet =
                h_2.a().toString() + " \u0651\u0621\u02be\u0627\u25cc\u064f\ufe78\u25cc\u064b\ufe70\\u06C7" +
                    "1234567890.,:;_¡!؟¿?\"'+-*/()[]={}x‘’“”"

            fontAlfabet += "،."
            fontAlfabet += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"

            ResourcesManager.getInstance().mainFont =
                generateFont(mainFontPath, 60, text = fontAlfabet)
            queueFont(assetManager, "fonts/ItimCyrillic.fnt")
        } else {
            // Other codes load nothing: mainFont keeps its current value and secondaryFont is set
            // to it.
            loadSecondFont = false
        }

        // Called after every queueFont call and before the r() lookups below.
        assetManager.n()

        if (loadMainFont) {
            ResourcesManager.getInstance().mainFont = assetManager.r(mainFontPath, b_2::class.java)
        }

        if (loadSecondFont) {
            ResourcesManager.getInstance().secondaryFont = assetManager.r(
                "fonts/ItimCyrillic.fnt",
                b_2::class.java
            )
        } else {
            ResourcesManager.getInstance().secondaryFont =
                ResourcesManager.getInstance().mainFont
        }
    }

    /**
     * On GdxRuntimeException the error is reported and an empty default b_2 is returned instead of
     * throwing.
     */
    @Synchronized
    fun generateFont(
        ttfFileLocalization: String,
        size: Int,
        color: Color = Color.WHITE,
        text: String? = null
    ): b_2 {
        return try {
            Logger.logLazy { "loadFonts generateFont - $ttfFileLocalization" }
            val parameter = FreeTypeFontGenerator.FreeTypeFontParameter()
            val generator = FreeTypeFontGenerator(
                i_2.e.a(
                    ttfFileLocalization
                )
            )
            parameter.size = size
            parameter.color = color
            parameter.magFilter = l_2.b_2.Linear
            parameter.minFilter = l_2.b_2.Linear
            // With null, the generator's default character set is used.
            if (text != null) parameter.characters = text

            val newFont = generator.generateFont(parameter)

            // The generated font keeps its own textures, so the generator can be disposed at once.
            generator.dispose()
            newFont
        } catch (e: GdxRuntimeException) {
            Logger.reportException(e)
            b_2() // fallback
        }
    }
}
