// Stand-in for Google Mobile Ads' rewarded-ad show callback (pre-20 API; not the real SDK).
package com.google.android.gms.ads.rewarded

abstract class RewardedAdCallback {
    open fun onRewardedAdClosed() {}

    abstract fun onUserEarnedReward(reward: RewardItem)
}
