// Stand-in for Firebase Cloud Messaging's service base class (not the real SDK): a plain Android
// Service whose message and token callbacks a subclass overrides. Nothing pushes messages to it;
// a test calls onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
