/*
 * Declares per-game player access: a duplicate check by name and user id, a count, a one-shot
 * list, a Flow of the list, and recording or resetting a player's response.
 */
package fr.dalbetia.mukizblindtest.domain.repository

import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.ResponseType
import kotlinx.coroutines.flow.Flow

interface PlayerRepository {
    suspend fun checkPlayerAlreadyExist(
        gameId: String,
        name: String,
        userId: String
    ): Boolean

    suspend fun getPlayersCount(gameId: String): Int

    suspend fun getPlayers(gameId: String): List<Player>

    suspend fun resetPlayerResponse(
        gameId: String,
        playerId: String
    )

    suspend fun getPlayersListener(gameId: String): Flow<List<Player>>

    /**
     * responseType is nullable, so points can be recorded without a response type.
     */
    suspend fun addPlayerResponse(
        gameId: String,
        playerId: String,
        wonPoint: Int,
        responseType: ResponseType?
    )
}
