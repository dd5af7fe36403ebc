// Stand-in for Google Mobile Ads' ad request (pre-20 API; not the real SDK): an empty request.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
