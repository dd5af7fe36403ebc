/*
 * Resolves the next event game in two steps: the event repository yields a game id, then
 * GameUseCase loads the full Game for it.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.repository.EventRepository

class EventUseCaseImpl(
    private val eventRepository: EventRepository,
    private val gameUseCase: GameUseCase
) : EventUseCase {
    override suspend fun getNextEventGame(): Result<Game?> {
        val result = eventRepository.getNextEventGame()
        // A failure passes the same ServerError on.
        if (!result.isSuccessful) {
            return result.errorResult
        }
        // A successful null id gives Success(null). getGame returns a plain Game, not a Result, so
        // anything it throws reaches the caller instead of becoming an error Result.
        return Result.Success(result.success?.let { gameUseCase.getGame(it) })
    }

    override suspend fun getLivePlayerNumber(): Result<Int> {
        return eventRepository.getLivePlayerNumber()
    }
}
