// Stand-in for Google Mobile Ads' reward (not the real SDK): what a watched rewarded ad grants.
package com.google.android.gms.ads.rewarded

class RewardItem(val type: String, val amount: Int)
