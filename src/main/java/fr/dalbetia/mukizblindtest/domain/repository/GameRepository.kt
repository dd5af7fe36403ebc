/*
 * Declares game operations: finding, creating, joining and reading a game, following its status
 * and state through Flows, writing its status, updating and reading trophies per playlist, and
 * sending bug reports. Every member suspends except playNextTrack, so it alone can be called
 * outside a coroutine.
 */
package fr.dalbetia.mukizblindtest.domain.repository

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.BugReport
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.domain.model.PlatinumTrophy
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.PlaylistTrophy
import fr.dalbetia.mukizblindtest.domain.model.UserTrophy
import kotlinx.coroutines.flow.Flow

interface GameRepository {
    /**
     * Returns a nullable Game for a code, while getGame returns a non-null Game for an id.
     */
    suspend fun findGame(code: String): Game?
    suspend fun createGame(playlistId: String, type: GameType): Result<Game>
    suspend fun getGameStatusListener(gameId: String): Flow<GameStatus>
    suspend fun joinGame(gameId: String, userId: String, name: String, isMaster: Boolean): Result<Player>
    suspend fun listenGameState(game: Game): Flow<GameState>
    suspend fun updateGoldTrophy(playlistId: String, userName: String, successRate: Int)
    suspend fun updatePlatinumTrophy(playlistId: String, userName: String, songId: String)
    suspend fun updateBronzeTrophy(playlistId: String, userName: String)
    suspend fun getPlaylistTrophy(playlistId: String): Result<PlaylistTrophy>
    suspend fun getPlatinumTrophy(playlistId: String): Result<List<PlatinumTrophy>>
    suspend fun getAllUserTrophies(userId: String): Result<UserTrophy>
    /**
     * Reports the outcome as a plain Boolean instead of a Result.
     */
    suspend fun updateGameState(gameId: String, status: GameStatus): Boolean
    fun playNextTrack()
    /**
     * Sends the title, comment, value and user id together with the list of BugReport entries
     * given as responseHistory.
     */
    suspend fun reportBug(bugTitle: String, bugComment: String, value: String, userId: String, responseHistory: List<BugReport>)
    suspend fun getGame(gameId: String): Game
}
