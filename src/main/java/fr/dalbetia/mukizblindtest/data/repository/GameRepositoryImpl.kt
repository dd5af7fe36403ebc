/*
 * Implements GameRepository by handing most calls to one of two sources: the direct data source
 * (network) or the server-side function client (function). Each such call is moved onto
 * Dispatchers.IO. Solo games are the exception: listenGameState builds a local SoloGameEngine and
 * keeps it in a field. playNextTrack drives that stored engine, so it only has an effect after a
 * solo game has been listened to.
 */
package fr.dalbetia.mukizblindtest.data.repository

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.data.source.SoloGameEngine
import fr.dalbetia.mukizblindtest.domain.model.BugReport
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.domain.model.PlatinumTrophy
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.PlaylistTrophy
import fr.dalbetia.mukizblindtest.domain.model.UserTrophy
import fr.dalbetia.mukizblindtest.domain.repository.GameRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class GameRepositoryImpl(
    private val network: FirebaseDataSource,
    private val function: FirebaseFunction
) : GameRepository {

    /**
     * Engine of the most recently listened solo game. It stays null until listenGameState sees a
     * SOLO game and is replaced on each later solo call, so playNextTrack always targets the
     * newest engine.
     */
    private var soloGameEngine: SoloGameEngine? = null

    override suspend fun findGame(code: String): Game? {
        return withContext(Dispatchers.IO) {
            network.findGame(code)
        }
    }

    override suspend fun createGame(playlistId: String, type: GameType): Result<Game> {
        return withContext(Dispatchers.IO) {
            function.createGame(playlistId, type)
        }
    }

    override suspend fun joinGame(
        gameId: String, userId: String, name: String, isMaster: Boolean
    ): Result<Player> {
        return withContext(Dispatchers.IO) {
            function.joinGame(gameId, userId, name, isMaster)
        }
    }

    override suspend fun updateGameState(gameId: String, status: GameStatus): Boolean {
        return withContext(Dispatchers.IO) {
            network.updateGameState(gameId, status)
        }
    }

    override suspend fun getGameStatusListener(gameId: String): Flow<GameStatus> {
        return withContext(Dispatchers.IO) {
            network.getGameStatusListener(gameId)
        }
    }

    /**
     * Chooses the state source by game type. A SOLO game gets a fresh local engine, and that
     * engine's flow is returned. Any other type follows the remote listener keyed by game.id.
     * flowOn then moves upstream work of whichever flow was chosen onto Dispatchers.IO.
     */
    override suspend fun listenGameState(game: Game): Flow<GameState> {
        return if (game.type == GameType.SOLO) {
            // USE SOLO ENGINE
            soloGameEngine = SoloGameEngine()
            soloGameEngine!!.startGame(game) // Returns Flow<GameState>
        } else {
            // USE FIREBASE
            network.getGameListener(game.id)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Not a suspend function, so nextMusic runs on the caller's thread. The safe call makes this a
     * no-op for non-solo games or before any solo game has started.
     */
    override fun playNextTrack() {
        // Only relevant for Solo
        soloGameEngine?.nextMusic()
    }

    override suspend fun getGame(gameId: String): Game {
        return withContext(Dispatchers.IO) {
            network.getGame(gameId)
        }
    }

    override suspend fun reportBug(
        bugTitle: String,
        bugComment: String,
        value: String,
        userId: String,
        responseHistory: List<BugReport>
    ) {
        // reportBug yields Unit, so the return only passes that back after the IO call finishes.
        return withContext(Dispatchers.IO) {
            network.reportBug(
                bugTitle, bugComment, value, userId, responseHistory
            )
        }
    }

    override suspend fun updatePlatinumTrophy(playlistId: String, userName: String, songId: String) {
        // With NonCancellable added, a started trophy update runs to completion even if the
        // calling coroutine is cancelled midway.
        withContext(Dispatchers.IO + NonCancellable) {
            function.updatePlatinumTrophy(playlistId, userName, songId)
        }
    }

    override suspend fun updateGoldTrophy(playlistId: String, userName: String, successRate: Int) {
        // Same cancellation-proof pattern as the platinum update; successRate is forwarded
        // unchecked.
        withContext(Dispatchers.IO + NonCancellable) {
            function.updateGoldTrophy(playlistId, userName, successRate)
        }
    }

    override suspend fun updateBronzeTrophy(playlistId: String, userName: String) {
        withContext(Dispatchers.IO + NonCancellable) {
            function.updateBronzeTrophy(playlistId, userName)
        }
    }

    /**
     * Read calls below stay cancellable and pass the function client's Result back to the caller
     * unchanged.
     */
    override suspend fun getPlaylistTrophy(playlistId: String): Result<PlaylistTrophy> {
        return withContext(Dispatchers.IO) {
            function.getPlaylistTrophy(playlistId)
        }
    }

    override suspend fun getAllUserTrophies(userId: String): Result<UserTrophy> {
        return withContext(Dispatchers.IO) {
            function.getAllUserTrophies(userId)
        }
    }

    override suspend fun getPlatinumTrophy(playlistId: String): Result<List<PlatinumTrophy>> {
        return withContext(Dispatchers.IO) {
            function.getPlatinumTrophy(playlistId)
        }
    }

}
