// Stand-in for Google Mobile Ads' ad listener (pre-20 API; not the real SDK): callbacks of an
// interstitial ad, all empty by default.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdClosed() {}
}
