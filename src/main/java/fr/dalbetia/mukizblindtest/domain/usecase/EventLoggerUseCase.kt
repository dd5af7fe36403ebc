/*
 * Declares three analytics events: game created, track opened externally, game finished.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

interface EventLoggerUseCase {
    fun gameCreatedEvent()

    fun openMusicOnExternal(trackId: String)

    fun trackFinishGame(userScore: Int)
}
