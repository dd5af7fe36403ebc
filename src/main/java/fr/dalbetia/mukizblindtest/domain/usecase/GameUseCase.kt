/*
 * Declares the game operations: creating multiplayer and solo games, finding and joining games,
 * starting and restarting, observing state and status as Flows, reading and updating playlist
 * trophies, reporting bugs, and track and score actions. Every member suspends except
 * playNextTrack. Outcomes come back in different shapes: Result wrappers, a nullable Game from
 * findGame, a plain Boolean from startGame and a plain Game from getGame.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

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

interface GameUseCase {
    suspend fun createGame(playlistId: String, type: GameType, castEnable: Boolean): Result<Game>
    /**
     * Unlike createGame, solo creation returns the Game paired with a Player.
     */
    suspend fun createSoloGame(
        playlistId: String,
        playerName: String,
        playAgain: Boolean,
        castEnable: Boolean
    ): Result<Pair<Game, Player>>

    suspend fun reportBug(
        bugTitle: String,
        bugComment: String,
        value: String,
        responseHistory: List<BugReport>
    )

    /**
     * This returns a nullable Game rather than a Result, so no error detail comes back with a
     * null.
     */
    suspend fun findGame(code: String): Game?
    suspend fun startGame(gameId: String, playerNumber: Int, playAgain: Boolean): Boolean
    suspend fun restartGame(gameId: String, playerNumber: Int): Result<Boolean>
    suspend fun joinGame(gameId: String, playerName: String, isMaster: Boolean): Result<Player>
    /**
     * This takes a whole Game, whereas getGameStatus needs only the game id.
     */
    suspend fun listenGameState(game: Game): Flow<GameState>
    suspend fun getGameStatus(gameId: String): Flow<GameStatus>
    /**
     * This has no Result or null to signal failure; EventUseCaseImpl calls it directly.
     */
    suspend fun getGame(gameId: String): Game
    /**
     * This takes no id, unlike getAllPlayerTrophies, which is given a userId.
     */
    suspend fun getAllUserTrophies(): Result<UserTrophy>
    suspend fun getPlatinumTrophy(playlistId: String): Result<List<PlatinumTrophy>>
    suspend fun getAllPlayerTrophies(userId: String): Result<UserTrophy>
    /**
     * The three trophy updates differ in their extra input: platinum takes a songId, gold a
     * successRate Int, and bronze only the user name.
     */
    suspend fun updatePlatinumTrophy(playlistId: String, userName: String, songId: String)
    suspend fun getPlaylistTrophy(playlistId: String): Result<PlaylistTrophy>
    suspend fun updateGoldTrophy(playlistId: String, userName: String, successRate: Int)
    suspend fun updateBronzeTrophy(playlistId: String, userName: String)

    fun playNextTrack()
    suspend fun shareScore()
}
