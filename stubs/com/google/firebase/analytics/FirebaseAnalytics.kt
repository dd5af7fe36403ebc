// Stand-in for Google Analytics for Firebase (not the real SDK): logged events are kept in memory,
// in order, in FirebaseAnalytics.loggedEvents (name and a copy of the parameters), for tests.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.Collections

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(name to params?.let { Bundle(it) })
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        val loggedEvents: MutableList<Pair<String, Bundle?>> = Collections.synchronizedList(ArrayList())

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
