// Stand-in for Firebase Cloud Messaging's message (not the real SDK): a push message and, when a
// body is given, its notification part with its title.
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(notificationBody: String? = null, notificationTitle: String? = null) {

    val notification: Notification? = notificationBody?.let { Notification(notificationTitle, it) }

    class Notification internal constructor(val title: String?, val body: String?)
}
