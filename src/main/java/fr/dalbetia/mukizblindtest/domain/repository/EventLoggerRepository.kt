/*
 * Declares one logging call per app event, such as games joined, created, started and finished,
 * purchases, shares and bug reports; none suspend or return a value.
 */
package fr.dalbetia.mukizblindtest.domain.repository

interface EventLoggerRepository {
    fun gameJoined(gameId: String)

    fun gameCreated(castEnable: Boolean)

    fun gameCreatedEvent()

    fun gameCreatedOnline(castEnable: Boolean)

    fun gameStarted(playerNumber: Int, playAgain: Boolean)

    fun gamePlayerResponse(response: String, success: Boolean)

    fun gameFinished(userScore: Int)

    fun playlistBought(playlistId: String)

    fun shareScore()

    fun eventStarted()

    fun noTicket()

    fun bugSent()

    fun openMusicOnExternal(trackId: String)
}
