// Stand-in for Firebase Cloud Messaging's message (not the real SDK): a push message and, when a
// body is given, its notification part.
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(notificationBody: String? = null) {

    val notification: Notification? = notificationBody?.let { Notification(it) }

    class Notification internal constructor(val body: String?)
}
