// Stand-in for the Google Cast framework's cast state callback (not the real SDK).
package com.google.android.gms.cast.framework

fun interface CastStateListener {
    fun onCastStateChanged(newState: Int)
}
