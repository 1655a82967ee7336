package app.theme

/**
 * The screen as BoardLayout sees it: pixel size, diagonal in inches, aspect
 * ratio (width / height), density and the reference size.
 */
class SceneManager(
    private val widthPx: Int,
    private val heightPx: Int,
    private val diagonalRef: Float,
    private val ratio: Float,
    val density: Float,
    val refWidth: Float,
    val refHeight: Float
) {
    /**
     * Every accessor returns its constructor value unchanged. aspectRatio is passed in, not worked
     * out from widthPx and heightPx.
     */
    fun width() = widthPx
    fun height() = heightPx
    fun diagonal() = diagonalRef
    fun aspectRatio() = ratio
}
