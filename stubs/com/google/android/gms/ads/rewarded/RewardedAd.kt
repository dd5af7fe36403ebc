// Stand-in for Google Mobile Ads' rewarded ad (pre-20 API; not the real SDK): no ad network.
// loadAd makes the ad loaded at once; show() plays it to the end at once: reward earned, then
// closed. Callbacks are posted to the Android main looper, as the real ads call back on the main
// thread.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardedAd(context: Context, adUnitId: String) {

    @Volatile
    var isLoaded: Boolean = false
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        isLoaded = true
        Handler(Looper.getMainLooper()).post { callback.onRewardedAdLoaded() }
    }

    /** Shows a loaded ad once; it must be loaded again (or a new one made) afterwards. */
    fun show(activity: Activity, callback: RewardedAdCallback) {
        if (!isLoaded) return
        isLoaded = false
        Handler(Looper.getMainLooper()).post {
            callback.onUserEarnedReward(RewardItem())
            callback.onRewardedAdClosed()
        }
    }
}
