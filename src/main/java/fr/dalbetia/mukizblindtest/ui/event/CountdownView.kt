package fr.dalbetia.mukizblindtest.ui.event

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import java.util.Date
import java.util.Locale

/**
 * Shows the time left until a date as hh:mm:ss.
 */
class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var timer: CountDownTimer? = null

    /**
     * Replaces any running countdown. onFinish runs when the countdown reaches zero; a date already
     * past shows 00:00:00 and does not call it.
     */
    fun startTimer(date: Date, onFinish: () -> Unit) {
        timer?.cancel()
        val millisLeft = date.time - Date().time
        showTime(millisLeft)
        if (millisLeft <= 0) return
        val whenDone = onFinish
        timer = object : CountDownTimer(millisLeft, 1000) {
            override fun onTick(millisUntilFinished: Long) = showTime(millisUntilFinished)

            override fun onFinish() {
                showTime(0)
                whenDone()
            }
        }.start()
    }

    private fun showTime(millis: Long) {
        val seconds = maxOf(millis, 0) / 1000
        text = String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
    }
}
