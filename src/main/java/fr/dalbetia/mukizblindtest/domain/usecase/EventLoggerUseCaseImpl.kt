/*
 * Forwards each event call straight to the event logger repository, with no checks or changes.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository

class EventLoggerUseCaseImpl(
    private val eventLoggerRepository: EventLoggerRepository
) : EventLoggerUseCase {
    override fun gameCreatedEvent() {
        eventLoggerRepository.gameCreatedEvent()
    }

    override fun openMusicOnExternal(trackId: String) {
        eventLoggerRepository.openMusicOnExternal(trackId)
    }

    override fun trackFinishGame(userScore: Int) {
        // trackFinishGame maps onto the repository's gameFinished; the score passes through as
        // given.
        eventLoggerRepository.gameFinished(userScore)
    }
}
