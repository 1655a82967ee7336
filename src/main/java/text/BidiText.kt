package text

import android.icu.text.ArabicShaping
import android.icu.text.Bidi

/**
 * Turns right-to-left text from logical into visual order, line by line, with Arabic letters in
 * their joined forms, for a renderer that only draws left to right.
 */
class BidiText {
    /**
     * Shaping joins the letters while the text is still in logical order, before Bidi reorders it.
     */
    private val shaping = ArabicShaping(ArabicShaping.LETTERS_SHAPE or ArabicShaping.TEXT_DIRECTION_LOGICAL)

    /**
     * Each line is reordered on its own. A line with no strong direction defaults to right to
     * left, and brackets are mirrored.
     */
    fun process(text: String): String = text.split('\n').joinToString("\n") { line ->
        Bidi(shaping.shape(line), Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT).writeReordered(Bidi.DO_MIRRORING.toInt())
    }
}
