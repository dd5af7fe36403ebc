/*
 * Checks how the messaging service turns incoming messages into notifications. `deliver` builds
 * and creates the service through Robolectric and calls `onMessageReceived` directly. The tests
 * then read the posted notifications from the shadow of the NotificationManager. The first test
 * also replays the notification's tap intent to confirm it lands on the event screen.
 */
package fr.dalbetia.mukizblindtest

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /**
     * Getters, so the manager and its shadow are fetched again on each access.
     */
    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)

    private fun deliver(message: RemoteMessage) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)

    @Test
    fun aMessageWithANotificationPostsOneThatOpensTheEventScreen() {
        // The first argument is checked as the notification text and the second as its title.
        deliver(RemoteMessage("Le live commence", "Live"))
        val posted = notifications.allNotifications
        assertEquals(1, posted.size)
        assertEquals("default", posted[0].channelId)
        assertNotNull(manager.getNotificationChannel("default")) // created at app start
        assertEquals("Le live commence", posted[0].extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("Live", posted[0].extras.getString(NotificationCompat.EXTRA_TITLE))
        // A tap starts the app with the notification's intent.
        val intent = shadowOf(posted[0].contentIntent).savedIntent
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The activity is built from the tap intent and stored in the inherited `controller` field
        // instead of going through `launch()`.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle()
        assertEquals(R.id.eventFragment, currentDestination())
    }

    @Test
    fun aDataOnlyMessagePostsNone() {
        deliver(RemoteMessage())
        // A message with no notification part posts nothing.
        assertEquals(0, notifications.allNotifications.size)
    }
}
