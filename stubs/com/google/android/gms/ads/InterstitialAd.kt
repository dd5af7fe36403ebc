// Stand-in for Google Mobile Ads' interstitial ad (pre-20 API; not the real SDK): no ad network.
// loadAd makes the ad loaded at once; show() opens and closes it at once. Listener callbacks are
// posted to the Android main looper, as the real ads call back on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(private val context: Context) {

    var adUnitId: String? = null

    var adListener: AdListener? = null

    @Volatile
    var isLoaded: Boolean = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }

    /** Shows a loaded ad once: it opens and closes at once, and must be loaded again afterwards. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Handler(Looper.getMainLooper()).post {
            adListener?.onAdOpened()
            adListener?.onAdClosed()
        }
    }
}
