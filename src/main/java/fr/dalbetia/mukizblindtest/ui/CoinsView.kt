/*
 * Inflates a coins layout into this frame, reads its CoinsView styled attributes to set a starting
 * count and optionally hide the pop-up view, then lets callers update the count through setCoins.
 */
package fr.dalbetia.mukizblindtest.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.invisible
import fr.dalbetia.mukizblindtest.thousandSeparator

class CoinsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {


    init {
        // Inflation must come first, because setCoins and the hide step look up child views by id
        // that only exist once the layout is inflated.
        View.inflate(context, R.layout.view_coins, this)

        attrs.let {
            context.theme.obtainStyledAttributes(it, R.styleable.CoinsView, 0, 0).run {
                // Initial coins value
                getInt(R.styleable.CoinsView_coinsInitial, 0).let { coins ->
                    if (coins != 0) {
                        // An initial value of zero skips this call, so the count text stays as the
                        // layout defines it.
                        setCoins(coins)
                    }
                }

                // Whether the coins pop-up is displayed
                getBoolean(R.styleable.CoinsView_coinsShowPopup, true).let { displayPopUpCoins ->
                    if (!displayPopUpCoins) {
                        findViewById<View>(R.id.view_coins).invisible()
                    }
                }
                recycle()
            }
        }
    }

    fun setCoins(coins: Int) {
        findViewById<TextView>(R.id.tv_view_coins).text = coins.thousandSeparator()
    }
}
