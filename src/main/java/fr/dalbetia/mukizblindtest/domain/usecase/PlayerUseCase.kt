/*
 * Declares player access per game, both one-shot and as Flows, plus answer handling.
 * checkUserResponse maps a GameState, Player and answer text to a ResponseType. addPlayerResponse
 * stores a response type with points won. resetUserResponse acts on a whole game by id.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.ResponseType
import kotlinx.coroutines.flow.Flow

interface PlayerUseCase {
    suspend fun getPlayers(gameId: String): List<Player>
    suspend fun getPlayersListener(gameId: String): Flow<List<Player>>
    /**
     * Has the same signature as getPlayersListener, so the two can be swapped without other
     * changes at the call site.
     */
    suspend fun getPlayersListenerWithTrophy(gameId: String): Flow<List<Player>>
    suspend fun getPlayersCount(gameId: String): Int
    suspend fun addPlayerResponse(
        gameId: String,
        playerId: String,
        responseType: ResponseType?,
        wonPoint: Int
    )

    suspend fun checkUserResponse(
        gameState: GameState,
        player: Player,
        response: String
    ): ResponseType

    suspend fun resetUserResponse(gameId: String)
}
