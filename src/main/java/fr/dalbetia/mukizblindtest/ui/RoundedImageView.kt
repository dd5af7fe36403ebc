/*
 * Clips the image to a rectangle with 8 dp corners, rebuilt from the current size on every draw.
 */
package fr.dalbetia.mukizblindtest.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import fr.dalbetia.mukizblindtest.dpToPx

/**
 * An ImageView whose drawing is clipped to rounded corners.
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Path and rect are reused across draws so onDraw allocates nothing.
     */
    private val path = Path()
    private val rect = RectF()
    private val radius = dpToPx(8).toFloat()

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // Clipping before super.onDraw makes the image itself fall inside the rounded shape.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
