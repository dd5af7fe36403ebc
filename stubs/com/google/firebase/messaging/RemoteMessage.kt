// Stand-in for Firebase Cloud Messaging's message (not the real SDK): a push message's data and,
// when a title or body is given, its notification part.
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(
    val data: Map<String, String> = emptyMap(),
    notificationTitle: String? = null,
    notificationBody: String? = null
) {
    val notification: Notification? =
        if (notificationTitle != null || notificationBody != null) Notification(notificationTitle, notificationBody)
        else null

    class Notification internal constructor(val title: String?, val body: String?)
}
