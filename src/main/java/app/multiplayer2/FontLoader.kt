/*
 * Picks fonts by the current language code and stores them as the main and secondary fonts on
 * ResourcesManager. Bitmap .fnt files are queued on the AssetManager and fetched after
 * finishLoading blocks, while TTF files are rasterised directly through FreeType with a chosen
 * glyph set. For left-to-right codes the queued .fnt serves as both fonts. For Hebrew and the
 * other right-to-left codes, a generated TTF is the main font and the .fnt is the secondary. Any
 * other code leaves mainFont as it was and copies it into secondaryFont. The public methods are
 * synchronized on the instance.
 */
package app.multiplayer2

import app.locale.LanguageManager
import app.locale.Logger
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.BitmapFontLoader
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.utils.GdxRuntimeException

class FontLoader {
    private val latinAlphabet = """ABCČĆDĐEFGHIJKLMNOPQRSŠTUVWXYZŽabcčćdđefghijklmnopqrsštuvwxyzž
            АБВГҐДЂЕЁЄЖЗЅИІЇЙКЛЉМНЊОПРСТЋУЎФХЦЧЏШЩЪЫЬЭЮЯабвгґдђеёєжзѕиіїйклљмнњопрстћуўфхцчџшщъыьэюя
            1234567890.,:;_¡!¿?/\"'+-*()[]={}x‘’“”@#%~<>&|^
            $€£₴₽₪₹
            ĂÂÄÀàáãâäăÉÈËÊéèêëÎÏìíïîÔÖƠòóôõöơÙÚÛÜƯúùûüưŸÿñÇçÆæŒœẞß"""

    /** Arabic letters and their presentation forms (U+0600-06FF, U+FB50-FDFF, U+FE70-FEFF). */
    private val arabicGlyphs = buildString {
        // Appends every code point in the three ranges, which gives 256 + 688 + 144 = 1088
        // characters.
        for (range in listOf(0x0600..0x06FF, 0xFB50..0xFDFF, 0xFE70..0xFEFF)) range.forEach { append(it.toChar()) }
    }

    private val hebrewAlphabet =
        "אבגדהוזחטיכךלמםנןסעפףצץקרשת1234567890.,:;_¡!¿?\"'+-*/()[]={}x‘’“”" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"

    /**
     * Only queues the file; it is fetched with get() after assetManager.finishLoading() in loadFonts.
     */
    @Synchronized
    private fun queueFont(assetManager: AssetManager, fileName: String) {
        // Linear filtering on both axes with no mipmaps, so the loaded font texture is smoothed
        // when it is scaled.
        val fontParams = BitmapFontLoader.BitmapFontParameter()
        fontParams.magFilter = Texture.TextureFilter.Linear
        fontParams.minFilter = Texture.TextureFilter.Linear
        fontParams.genMipMaps = false

        assetManager.load(fileName, BitmapFont::class.java, fontParams)
    }

    @Synchronized
    fun loadFonts(assetManager: AssetManager) {
        var loadMainFont = false
        var loadSecondFont = true
        var mainFontPath = ""

        val countryCode = LanguageManager.code
        // The ltrCodes test comes first, so a code in that set takes the .fnt branch even if it
        // also matches a later branch.
        val isLtrFont = countryCode in LanguageManager.ltrCodes


        if (isLtrFont) {
            // Queue Cyrillic/Latin font
            mainFontPath = "fonts/ItimCyrillic.fnt"
            queueFont(assetManager, mainFontPath)
            loadMainFont = true
            loadSecondFont = false

        } else if (countryCode == LanguageManager.LangCode.HE) {
            // Hebrew
            mainFontPath = "fonts/VarelaRound.ttf"
            // Generated synchronously at size 60 with only the Hebrew glyph set; the .fnt queued
            // next becomes the secondary font.
            ResourcesManager.getInstance().mainFont = generateFont(
                mainFontPath,
                60,
                text = hebrewAlphabet
            )
            queueFont(assetManager, "fonts/ItimCyrillic.fnt")

        } else if (countryCode in LanguageManager.rtlCodes) {
            // Arabic RTL font
            mainFontPath = "fonts/ElMessiri.ttf"
            // arabicGlyphs supplies the first glyphs; digits, punctuation and Latin letters are
            // appended after it.
            var fontAlfabet =
                arabicGlyphs + " \u0651\u0621\u02be\u0627\u25cc\u064f\ufe78\u25cc\u064b\ufe70\u06C7" +
                    "1234567890.,:;_¡!؟¿?\"'+-*/()[]={}x‘’“”"

            fontAlfabet += "،."
            fontAlfabet += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"

            // Generated at size 60 from the combined glyph string; as in the Hebrew case,
            // loadMainFont stays false, so the value set here is not overwritten below.
            ResourcesManager.getInstance().mainFont =
                generateFont(mainFontPath, 60, text = fontAlfabet)
            queueFont(assetManager, "fonts/ItimCyrillic.fnt")
        } else {
            loadSecondFont = false
        }

        // Called after every queueFont call and before the get() lookups below.
        assetManager.finishLoading()

        if (loadMainFont) {
            ResourcesManager.getInstance().mainFont = assetManager.get(mainFontPath, BitmapFont::class.java)
        }

        if (loadSecondFont) {
            ResourcesManager.getInstance().secondaryFont = assetManager.get(
                "fonts/ItimCyrillic.fnt",
                BitmapFont::class.java
            )
        } else {
            // When no second font was queued, the secondary font is the same object as the main
            // one.
            ResourcesManager.getInstance().secondaryFont =
                ResourcesManager.getInstance().mainFont
        }
    }

    /**
     * On GdxRuntimeException the error is reported and an empty default BitmapFont is returned instead of
     * throwing.
     */
    @Synchronized
    fun generateFont(
        ttfFileLocalization: String,
        size: Int,
        color: Color = Color.WHITE,
        text: String? = null
    ): BitmapFont {
        return try {
            Logger.logLazy { "loadFonts generateFont - $ttfFileLocalization" }
            val parameter = FreeTypeFontGenerator.FreeTypeFontParameter()
            val generator = FreeTypeFontGenerator(
                Gdx.files.internal(
                    ttfFileLocalization
                )
            )
            parameter.size = size
            parameter.color = color
            parameter.magFilter = Texture.TextureFilter.Linear
            parameter.minFilter = Texture.TextureFilter.Linear
            // With null text, the FreeType parameter's default character set is kept.
            if (text != null) parameter.characters = text

            val newFont = generator.generateFont(parameter)

            // The generator is only needed to build the font, so it is disposed before the font is
            // returned.
            generator.dispose()
            newFont
        } catch (e: GdxRuntimeException) {
            Logger.reportException(e)
            // Returning a default BitmapFont lets font setup continue instead of propagating the
            // exception.
            BitmapFont() // fallback
        }
    }
}
