/*
 * Fills its bounds with one colour by stretching a single shared white pixel texture and tinting
 * the batch with the actor's colour, its alpha scaled by the parent's alpha.
 */
package app.overlay

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor

/** A filled rectangle in one colour (with its alpha): a dimming panel, a highlight or a divider. */
class DimOverlay(x: Float, y: Float, width: Float, height: Float, color: Color) : Actor() {

    init {
        setBounds(x, y, width, height)
        // A copy, so later changes to the caller's Color do not recolour this panel.
        this.color = Color(color)
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        val c = color
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha)
        batch.draw(pixel, getX(), getY(), getWidth(), getHeight())
        // Resets the tint so later draws in the same batch are not coloured.
        batch.setColor(Color.WHITE)
    }

    companion object {
        private val pixel: Texture by lazy {
            val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
            pixmap.setColor(Color.WHITE)
            pixmap.fill()
            Texture(pixmap).also { pixmap.dispose() }
        }
    }
}
