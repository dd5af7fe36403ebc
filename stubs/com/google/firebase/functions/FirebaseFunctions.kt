// Stand-in for the game server's callable functions (Firebase Functions client), not the real
// service: each callable runs in-process over the Firestore stand-in (see GameServer).
package com.google.firebase.functions

class FirebaseFunctions private constructor() {

    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)

    companion object {
        /** Test switch: callables named here answer an error (a failed Task). */
        val failCalls: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

        /** Test switch: multiplies every server delay (round timings and event start); 1.0 = real. */
        @Volatile
        var roundDelayScale: Double = 1.0

        private val server by lazy { FirebaseFunctions() }

        @JvmStatic
        fun getInstance(): FirebaseFunctions = server
    }
}
