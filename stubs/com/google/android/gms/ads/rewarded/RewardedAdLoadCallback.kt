// Stand-in for Google Mobile Ads' rewarded-ad load callback (pre-20 API; not the real SDK).
package com.google.android.gms.ads.rewarded

import com.google.android.gms.ads.LoadAdError

open class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}

    open fun onRewardedAdFailedToLoad(adError: LoadAdError) {}
}
