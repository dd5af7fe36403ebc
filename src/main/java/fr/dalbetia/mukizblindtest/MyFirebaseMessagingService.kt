package fr.dalbetia.mukizblindtest

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavDeepLinkBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Tapping the notification opens eventFragment in nav_graph.
        val pendingIntent = NavDeepLinkBuilder(this).setGraph(R.navigation.nav_graph)
            .setDestination(R.id.eventFragment).createPendingIntent()
        // Data-only messages have no notification part, so nothing is shown for them.
        message.notification?.let {
            // On Android 8.0 and later the "default" channel must already exist or the
            // notification is dropped.
            val builder = NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.ic_stat_ic_launcher).setContentTitle(it.title)
                .setContentText(it.body).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
            with(NotificationManagerCompat.from(this)) {
                // Fixed ID 0: each message replaces the previous notification.
                notify(0, builder.build())
            }
        }
    }

    /**
     * Called when the registration token is updated.
     *
     * @param token Token to use.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
