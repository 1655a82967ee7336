package app.widgets

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

/** Shared button pieces for the dialogs: the press animation and a rounded coloured background. */
object ButtonFactory {

    /** Shrinks the actor briefly and back, as a tap feedback. */
    @JvmStatic
    fun animateClick(actor: Actor) {
        // Takes 0.1 s in total. The scale is applied around the actor's origin.
        actor.addAction(
            Actions.sequence(
                Actions.scaleTo(0.9f, 0.9f, 0.05f, Interpolation.fade),
                Actions.scaleTo(1f, 1f, 0.05f, Interpolation.fade)
            )
        )
    }

    /** A width x height rectangle in the colour, with corners rounded by a quarter of the height. */
    @JvmStatic
    fun createButtonDrawable(width: Float, height: Float, color: Color): Drawable {
        // A Pixmap needs a size of at least 1. Widths below 1, such as 0.4, become 1.
        val w = width.toInt().coerceAtLeast(1)
        val h = height.toInt().coerceAtLeast(1)
        // For a 100 x 40 button, r = 10. The two rectangles are (10,0,80,40) and (0,10,100,20),
        // and the circles fill the corners they leave open.
        val r = h / 4
        val pixmap = Pixmap(w, h, Pixmap.Format.RGBA8888)
        pixmap.setColor(color)
        pixmap.fillRectangle(r, 0, w - 2 * r, h)
        pixmap.fillRectangle(0, r, w, h - 2 * r)
        pixmap.fillCircle(r, r, r)
        // The -1 keeps each circle inside the last pixel index, w - 1 or h - 1; for the example,
        // the centres are at x = 89 and y = 29.
        pixmap.fillCircle(w - r - 1, r, r)
        pixmap.fillCircle(r, h - r - 1, r)
        pixmap.fillCircle(w - r - 1, h - r - 1, r)
        // Every call makes a new texture, which the returned drawable holds. Only the pixmap is
        // freed here.
        val texture = Texture(pixmap)
        pixmap.dispose()
        return TextureRegionDrawable(texture)
    }
}
