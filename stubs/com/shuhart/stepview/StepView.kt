// Stand-in for the StepView library (a step progress bar; not the real library): a view that keeps
// its number of steps and its current step (0-based) and draws the steps done as a filled bar.
package com.shuhart.stepview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class StepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val donePaint = Paint().apply { color = Color.rgb(0x3F, 0x51, 0xB5) }
    private val todoPaint = Paint().apply { color = Color.LTGRAY }

    /** Setting the number of steps starts again at the first step. */
    var stepsNumber: Int = 0
        set(value) {
            field = value
            currentStep = 0
            invalidate()
        }

    var currentStep: Int = 0
        private set

    /** Moves to [step] when it is one of the steps; the stand-in does not animate. */
    fun go(step: Int, animate: Boolean) {
        if (step in 0 until stepsNumber) {
            currentStep = step
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (stepsNumber <= 0) return
        val doneWidth = width * (currentStep + 1f) / stepsNumber
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), todoPaint)
        canvas.drawRect(0f, 0f, doneWidth, height.toFloat(), donePaint)
    }
}
