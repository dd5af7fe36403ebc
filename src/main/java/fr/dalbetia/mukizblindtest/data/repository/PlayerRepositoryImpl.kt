package fr.dalbetia.mukizblindtest.data.repository

import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.ResponseType
import fr.dalbetia.mukizblindtest.domain.repository.PlayerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Each call moves to Dispatchers.IO, so callers may invoke these from the main thread; results are
 * returned unchanged.
 */
class PlayerRepositoryImpl(
    private val network: FirebaseDataSource
) : PlayerRepository {

    /**
     * Reset response for a player
     * @param gameId Id of the current game
     * @param playerId Id of the concerned player
     */
    override suspend fun resetPlayerResponse(gameId: String, playerId: String) = withContext(Dispatchers.IO) {
        network.resetPlayerResponse(gameId, playerId)
    }

    /**
     * Add a player response to the game
     * @param gameId Id of the game user is playing
     * @param playerId Id of the current user
     * @param wonPoint Points won by the user for this question
     * @param responseType Type of response of the user
     */
    override suspend fun addPlayerResponse(gameId: String, playerId: String, wonPoint: Int, responseType: ResponseType?) = withContext(Dispatchers.IO) {
        network.addPlayerResponse(gameId, playerId, wonPoint.toLong(), responseType)
    }

    /**
     * Get the total number of player
     *
     * @param gameId Id of the game user is playing
     *
     * @return Number of players on the game
     */
    override suspend fun getPlayersCount(gameId: String): Int = withContext(Dispatchers.IO) {
        network.getPlayersCount(gameId)
    }

    /**
     * Listener on player collection.
     *
     * @param gameId Game ID for player collection
     *
     * @return List of Player object.
     */
    override suspend fun getPlayersListener(gameId: String): Flow<List<Player>> = withContext(Dispatchers.IO) {
        network.getPlayersListener(gameId)
    }

    /**
     * Get all players of a particular game
     * @param gameId Id of the game player is playing
     * @return List of Player corresponding to the game
     */
    override suspend fun getPlayers(gameId: String) = withContext(Dispatchers.IO) {
        network.getPlayers(gameId)
    }

    /**
     * Check if a player already exist
     * @param gameId Id of the current game
     * @param name Name of the user player
     * @param userId Current user's Id
     * @return Boolean that indicate if user already exist
     */
    override suspend fun checkPlayerAlreadyExist(gameId: String, name: String, userId: String) = withContext(Dispatchers.IO) {
        network.checkPlayerAlreadyExist(gameId, name, userId)
    }
}
