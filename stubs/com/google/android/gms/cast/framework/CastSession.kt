// Stand-in for the Google Cast framework's session (not the real SDK). No cast device exists, so
// no session is ever made; it is the type SessionManager.getCurrentCastSession() names.
package com.google.android.gms.cast.framework

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CastSession internal constructor() {
    fun sendMessage(namespace: String, message: String): Task<Void> = Tasks.forResult(null)
}
