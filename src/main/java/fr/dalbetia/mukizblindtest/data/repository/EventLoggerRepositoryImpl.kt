/*
 * Sends each app event to Firebase Analytics under a fixed event name, with the method's arguments
 * packed into a bundle as parameters, and in most methods also writes the event name to Timber at
 * info level. One analytics instance is taken from the context at construction and shared by every
 * method. The methods keep no other state and need no call order.
 */
package fr.dalbetia.mukizblindtest.data.repository

import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import timber.log.Timber

class EventLoggerRepositoryImpl(context: Context): EventLoggerRepository {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun gameCreated(castEnable: Boolean) {
        firebaseAnalytics.logEvent(
            "GameCreated",
            bundleOf(
                "cast_enable" to castEnable
            )
        )
        Timber.i("GameCreated")
    }

    override fun gameCreatedOnline(castEnable: Boolean) {
        firebaseAnalytics.logEvent(
            "GameCreatedOnline",
            bundleOf(
                "cast_enable" to castEnable
            )
        )
        Timber.i("GameCreatedOnline")
    }

    override fun gameCreatedEvent() {
        // Passes an empty bundle, whereas eventStarted and the other events without arguments pass
        // null.
        firebaseAnalytics.logEvent(
            "GameCreatedEvent",
            bundleOf()
        )
        Timber.i("GameCreatedEvent")
    }

    /**
     * Keys here are capitalised, such as PlayerNumber, while the game-creation events use
     * cast_enable; analytics lists each key exactly as written.
     */
    override fun gameStarted(playerNumber: Int, playAgain: Boolean) {
        firebaseAnalytics.logEvent(
            "GameStarted",
            bundleOf(
                "PlayerNumber" to playerNumber,
                "PlayAgain" to playAgain
            )
        )
        Timber.i("GameStarted")
    }

    override fun gameJoined(gameId: String) {
        firebaseAnalytics.logEvent(
            "GameJoined",
            bundleOf("GameId" to gameId)
        )
        Timber.i("GameJoined")
    }

    override fun gameFinished(userScore: Int) {
        firebaseAnalytics.logEvent(
            "GameFinished",
            bundleOf("FinalUserScore" to userScore)
        )
        Timber.i("GameFinished")
    }

    override fun eventStarted() {
        // Null means the event carries no parameters at all.
        firebaseAnalytics.logEvent("EventStarted", null)
        Timber.i("EventStarted")
    }

    override fun gamePlayerResponse(response: String, success: Boolean) {
        // Unlike the other methods, this one writes no Timber line, so player responses, with
        // their text and success flag, appear only in analytics.
        firebaseAnalytics.logEvent(
            "GamePlayerResponse",
            bundleOf(
                "PlayerResponse" to response,
                "Success" to success
            )
        )
    }

    override fun shareScore() {
        firebaseAnalytics.logEvent("ShareScore", null)
        Timber.i("ShareScore")
    }

    override fun bugSent() {
        firebaseAnalytics.logEvent("BugSent", null)
        Timber.i("BugSent")
    }

    override fun noTicket() {
        firebaseAnalytics.logEvent("NoTicket", null)
        Timber.i("NoTicket")
    }

    /**
     * Both playlistBought and openMusicOnExternal use the key ID, so their values are told apart
     * only by event name.
     */
    override fun playlistBought(playlistId: String) {
        firebaseAnalytics.logEvent(
            "PlaylistBought",
            bundleOf(
                "ID" to playlistId,
            )
        )
        Timber.i("PlaylistBought")
    }

    override fun openMusicOnExternal(trackId: String) {
        firebaseAnalytics.logEvent(
            "OpenExternalMusic",
            bundleOf(
                "ID" to trackId,
            )
        )
        Timber.i("OpenExternalMusic")
    }
}
