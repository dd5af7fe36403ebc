// Stand-in for Google Mobile Ads' load error (not the real SDK). The stand-in ads always load, so
// nothing makes one; it is the type the rewarded-ad load callback names.
package com.google.android.gms.ads

class LoadAdError
