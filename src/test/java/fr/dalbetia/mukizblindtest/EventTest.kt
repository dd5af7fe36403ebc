/*
 * Drives the event screen through the app's views and the Firestore document `game/event-live-1`.
 * Each test launches the app and may give the current user a display name. It then opens the event
 * screen and taps the join button, checking the destination, the button state and the user's
 * player document under the event. Tests that move the start time write `date_start` before
 * calling `openEvent`. `joinOpensThenABanSendsBack` holds the shared join-then-ban sequence. The
 * ban is a plain `live_ban` write on the user's document, made while the user is already inside
 * the joined screen.
 */
package fr.dalbetia.mukizblindtest

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import fr.dalbetia.mukizblindtest.ui.event.CountdownView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.Date

class EventTest : AppTest() {

    /**
     * A getter, not a stored value, so the Firestore instance and document reference are resolved
     * again on every access.
     */
    private val eventGame get() = FirebaseFirestore.getInstance().collection("game").document("event-live-1")


    /** Home -> event screen, with a player name already set unless [named] is false. */
    private fun openEvent(named: Boolean = true) {
        launch()
        settle()
        // Runs after `settle()` so that a signed-in user exists to rename. The name set here is
        // the one `joinedPlayer()` is later expected to carry.
        if (named) FirebaseAuth.getInstance().currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Zoe").build())
        click(R.id.bt_main_event)
    }

    private fun joinButton() = view<Button>(R.id.bt_event_start)

    /**
     * The ban is only a field update on the user's document; nothing else is written.
     */
    private fun ban() = FirebaseFirestore.getInstance().collection("users").document(uid()).update("live_ban", true)

    /**
     * Reads only the most recent dialog, so it must be called right after the step that should
     * have shown the notice.
     */
    private fun banNoticeShown() = texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Live désactivé")

    /**
     * Null when the user has no player document under the event; tests use this to show that no
     * join happened.
     */
    private fun joinedPlayer() = eventGame.collection("player").document(uid()).get().result.data

    /** Taps join: [destination] opens with the user joined, then a ban sends the user back with the notice. */
    private fun joinOpensThenABanSendsBack(destination: Int) {
        joinButton().performClick()
        settle()
        assertEquals(destination, currentDestination())
        // The stored player name is the display name. In the unnamed case, typing "zoe" in the
        // name sheet also ends up as "Zoe", so this check covers both callers.
        assertEquals("Zoe", joinedPlayer()!!["name"])
        ban()
        settle()
        assertTrue(banNoticeShown())
        // After the ban, the user is back on the event screen from either the waiting room or the
        // game.
        assertEquals(R.id.eventFragment, currentDestination())
    }

    @Test
    fun eventScreenShowsNextEventCountdownAndInfo() {
        openEvent()
        assertEquals(R.id.eventFragment, currentDestination())
        // The seed's event starts in 30 minutes: within the hour, so joining is open.
        assertTrue(view<CountdownView>(R.id.tv_event_countdown).text.toString().matches(Regex("00:(2\\d:[0-5]\\d|30:00)")))
        assertEquals(View.VISIBLE, joinButton().visibility)
        assertTrue(joinButton().isEnabled)
        assertEquals(activity.getString(R.string.event_join_waiting_room), joinButton().text)
        view<Toolbar>(R.id.toolbar_event).menu.performIdentifierAction(R.id.nav_event_info, 0)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).contains(activity.getString(R.string.event_help_message)))
    }

    @Test
    fun joiningIsOpenOnlyWithinTheHourBeforeTheStart() {
        // 2 * 3600_000L is 7,200,000 ms, two hours ahead and so outside the one-hour join window.
        eventGame.update("date_start", Timestamp(Date(System.currentTimeMillis() + 2 * 3600_000L)))
        openEvent()
        assertFalse(joinButton().isEnabled)
    }

    @Test
    fun joiningBeforeTheStartOpensTheWaitingRoom() {
        openEvent(named = false)
        joinButton().performClick() // no name yet: the name sheet comes first
        settle()
        enterName("zoe")
        // Entering the name alone creates no player document; the join itself happens in the
        // helper's tap.
        assertNull(joinedPlayer())
        joinOpensThenABanSendsBack(R.id.waitingRoomFragment)
    }

    @Test
    fun joiningARunningEventOpensTheGame() {
        // A start one second in the past makes the event already running when the screen opens.
        eventGame.update("date_start", Timestamp(Date(System.currentTimeMillis() - 1000)))
        openEvent() // the server has started the game by now
        assertEquals(activity.getString(R.string.event_join_game), joinButton().text)
        joinOpensThenABanSendsBack(R.id.gameFragment)
    }

    @Test
    fun aBannedUserGetsTheNoticeAndDoesNotJoin() {
        openEvent()
        ban()
        joinButton().performClick()
        settle()
        assertEquals(R.id.eventFragment, currentDestination())
        assertTrue(banNoticeShown())
        // A refused join leaves the button enabled and writes no player document.
        assertTrue(joinButton().isEnabled)
        assertNull(joinedPlayer())
    }
}
