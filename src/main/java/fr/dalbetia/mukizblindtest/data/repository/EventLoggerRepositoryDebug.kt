/*
 * Implements the event logger interface with methods that all do nothing, so calls made through it
 * record no analytics event and write no log line.
 */
package fr.dalbetia.mukizblindtest.data.repository

import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository

/**
 * Every method accepts its arguments and ignores them, so this class can replace the
 * analytics-backed logger without changing any caller.
 */
class EventLoggerRepositoryDebug: EventLoggerRepository {
    override fun gameCreated(castEnable: Boolean) {
        //NO-OP
    }

    override fun gameCreatedOnline(castEnable: Boolean) {
        //NO-OP
    }

    override fun gameCreatedEvent() {
        //NO-OP
    }

    override fun gameStarted(playerNumber: Int, playAgain: Boolean) {
        //NO-OP
    }

    override fun gameJoined(gameId: String) {
        //NO-OP
    }

    override fun gameFinished(userScore: Int) {
        //NO-OP
    }

    override fun eventStarted() {
        //NO-OP
    }

    override fun gamePlayerResponse(response: String, success: Boolean) {
        //NO-OP
    }

    override fun shareScore() {
        //NO-OP
    }

    override fun bugSent() {
        //NO-OP
    }

    override fun noTicket() {
        //NO-OP
    }

    override fun playlistBought(playlistId: String) {
        //NO-OP
    }

    override fun openMusicOnExternal(trackId: String) {
        //NO-OP
    }
}
