// Stand-in for Google Mobile Ads' interstitial ad (pre-20 API; not the real SDK): no ad network.
// loadAd makes the ad loaded at once; show() closes it at once. The close callback is posted to
// the Android main looper, as the real ads call back on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    var adUnitId: String? = null

    var adListener: AdListener? = null

    @Volatile
    var isLoaded: Boolean = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    /** Shows a loaded ad once: it closes at once, and must be loaded again afterwards. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Handler(Looper.getMainLooper()).post { adListener?.onAdClosed() }
    }
}
