// Stand-in for the game server's callable functions (Firebase Functions callable), not the real
// service: call() runs the named callable at once and returns an already completed Task.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class HttpsCallableReference internal constructor(private val name: String) {

    @Suppress("UNCHECKED_CAST")
    fun call(data: Any?): Task<HttpsCallableResult> {
        if (name in FirebaseFunctions.failCalls) {
            return Tasks.forException(IllegalStateException("$name failed (test switch)"))
        }
        return try {
            Tasks.forResult(HttpsCallableResult(GameServer.call(name, data as Map<String, Any?>? ?: emptyMap())))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }
}
