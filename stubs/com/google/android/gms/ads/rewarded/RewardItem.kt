// Stand-in for Google Mobile Ads' reward (not the real SDK): what a watched rewarded ad grants;
// the app grants its own coins and reads nothing from it.
package com.google.android.gms.ads.rewarded

class RewardItem internal constructor()
