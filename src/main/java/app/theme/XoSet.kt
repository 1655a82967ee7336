package app.theme

import app.locale.Settings
import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * One cross/nought colour set. isNew marks a set not yet unlocked; temporary marks a set unlocked
 * for this session only (not saved). The regions are filled in when the xo_set atlas loads.
 */
class XoSet @JvmOverloads constructor(
    @JvmField val index: Int,
    @JvmField val cross: Settings.CrossColor,
    @JvmField val nought: Settings.NoughtColor,
    @JvmField var isNew: Boolean = true
) {
    /**
     * Only ever true for the current session; such sets are not saved.
     */
    @JvmField var temporary = false
    /**
     * Both regions are null until the xo_set atlas has loaded.
     */
    @JvmField var crossRegion: TextureRegion? = null
    @JvmField var noughtRegion: TextureRegion? = null

    /** The key the sets are stored and reported under, e.g. "X_red&O_green". */
    fun getName() = "$cross&$nought"
}
