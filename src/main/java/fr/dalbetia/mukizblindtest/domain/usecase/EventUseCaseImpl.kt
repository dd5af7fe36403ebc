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
        // The failed result is reused through a cast. Its success payload is never read as a Game.
        if (!result.isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            return result.errorResult as Result<Game?>
        }
        // A null id gives Success(null) without calling getGame. Otherwise the id becomes a full
        // Game.
        return Result.Success(result.success?.let { gameUseCase.getGame(it) })
    }

    override suspend fun getLivePlayerNumber(): Result<Int> {
        return eventRepository.getLivePlayerNumber()
    }
}
