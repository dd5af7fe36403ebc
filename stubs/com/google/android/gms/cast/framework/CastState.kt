// Stand-in for the Google Cast framework's cast states (not the real SDK), with the real values.
package com.google.android.gms.cast.framework

object CastState {
    const val NO_DEVICES_AVAILABLE = 1
    const val NOT_CONNECTED = 2
    const val CONNECTED = 4
}
