/*
 * Coordinates blind-test game flows over three repositories: the game repository stores games and
 * handles playback, the user repository supplies the current user's id and ticket count, and the
 * event logger records analytics after each successful step. Solo creation chains createGame,
 * joinGame as master, then startGame, and stops at the first failed result. State listening wraps
 * the repository flow so that a finished non-event game is marked finished as states arrive.
 * Trophy methods hand their arguments to the game repository.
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
import fr.dalbetia.mukizblindtest.domain.model.ServerError
import fr.dalbetia.mukizblindtest.domain.model.UserTrophy
import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import fr.dalbetia.mukizblindtest.domain.repository.GameRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

class GameUseCaseImpl constructor(
    private val gameRepository: GameRepository,
    private val eventLoggerRepository: EventLoggerRepository,
    private val userRepository: UserRepository
) : GameUseCase {

    /**
     * Any code not exactly six characters long returns null without a repository call; for
     * example, "AB12C" (five characters) yields null.
     */
    override suspend fun findGame(code: String): Game? =
        if (code.length != 6) null else gameRepository.findGame(code)

    override suspend fun createGame(
        playlistId: String,
        type: GameType,
        castEnable: Boolean
    ): Result<Game> {
        val gameResult = gameRepository.createGame(playlistId, type)
        // Events are logged only on success: SOLO logs gameCreated, and every other type logs
        // gameCreatedOnline, both with the cast flag.
        return if (gameResult.isSuccessful) {
            when (type) {
                GameType.SOLO -> eventLoggerRepository.gameCreated(castEnable)
                else -> eventLoggerRepository.gameCreatedOnline(castEnable)
            }
            Result.Success(gameResult.success)
        } else gameResult.errorResult
    }

    override suspend fun createSoloGame(
        playlistId: String,
        playerName: String,
        playAgain: Boolean,
        castEnable: Boolean
    ): Result<Pair<Game, Player>> {
        val gameResult = createGame(
            playlistId = playlistId,
            type = GameType.SOLO,
            castEnable = castEnable
        )

        // A failed creation returns its error at once, so no join or start is attempted.
        if (!gameResult.isSuccessful) return gameResult.errorResult

        val game = gameResult.success

        val joinGameResult = joinGame(
            gameId = game.id,
            playerName = playerName,
            isMaster = true
        )

        // A join error is rewrapped in a new Error, and the already created game is left
        // unstarted.
        if (!joinGameResult.isSuccessful) return Result.Error(joinGameResult.error)

        // The player count is fixed at 1 for a solo game.
        startGame(
            gameId = game.id,
            playerNumber = 1,
            playAgain = playAgain
        )
        return Result.Success(Pair(game, joinGameResult.success))
    }

    override suspend fun joinGame(
        gameId: String,
        playerName: String,
        isMaster: Boolean
    ): Result<Player> {
        val user = userRepository.getUser()
        val joinGameResult = gameRepository.joinGame(
            gameId = gameId,
            userId = user.id,
            name = playerName,
            isMaster = isMaster
        )
        return if (joinGameResult.isSuccessful) {
            // The returned player is marked as the local user by mutating it in place, so the same
            // result object is handed back.
            joinGameResult.success.apply {
                this.isUser = true
            }
            eventLoggerRepository.gameJoined(gameId = gameId)
            joinGameResult
        } else joinGameResult.errorResult
    }

    override suspend fun startGame(
        gameId: String,
        playerNumber: Int,
        playAgain: Boolean
    ): Boolean {
        // The start event is logged before the state update, so it is recorded whatever the update
        // returns.
        eventLoggerRepository.gameStarted(playerNumber = playerNumber, playAgain = playAgain)
        // Starting sets the status to WAIT, and the Boolean is the outcome of that repository
        // update.
        return gameRepository.updateGameState(
            gameId = gameId,
            status = GameStatus.WAIT
        )
    }

    override suspend fun restartGame(
        gameId: String,
        playerNumber: Int
    ): Result<Boolean> {
        val userTickets = userRepository.getUserTickets()
        // At least one ticket is required; with zero, NoTickets is returned and nothing is logged
        // or updated. A restart always passes playAgain = true.
        return if (userTickets > 0) {
            Result.Success(startGame(gameId, playerNumber, true))
        } else Result.Error(ServerError.NoTickets)
    }

    override suspend fun getGameStatus(gameId: String): Flow<GameStatus> =
        gameRepository.getGameStatusListener(gameId = gameId)

    /**
     * For every FINISH emission of a non-EVENT game, FINISH is written back. Because this runs in
     * onEach, the write happens only while the flow is being collected.
     */
    override suspend fun listenGameState(game: Game): Flow<GameState> =
        gameRepository.listenGameState(game).onEach { state ->
            if (state.status == GameStatus.FINISH && game.type != GameType.EVENT)
                gameRepository.updateGameState(game.id, GameStatus.FINISH)
        }

    override fun playNextTrack() {
        gameRepository.playNextTrack()
    }

    override suspend fun getGame(gameId: String): Game =
        gameRepository.getGame(gameId = gameId)

    override suspend fun reportBug(
        bugTitle: String,
        bugComment: String,
        value: String,
        responseHistory: List<BugReport>
    ) {
        // The current user's id is attached to the report, and bugSent is logged only after the
        // repository call returns.
        val user = userRepository.getUser()
        gameRepository.reportBug(bugTitle, bugComment, value, user.id, responseHistory)
        eventLoggerRepository.bugSent()
    }

    override suspend fun shareScore() {
        eventLoggerRepository.shareScore()
    }

    /**
     * Platinum updates are keyed by song id, gold by an integer success rate, and bronze by
     * playlist and user name only.
     */
    override suspend fun updatePlatinumTrophy(playlistId: String, userName: String, songId: String) {
        gameRepository.updatePlatinumTrophy(playlistId, userName, songId)
    }

    override suspend fun updateGoldTrophy(playlistId: String, userName: String, successRate: Int) {
        gameRepository.updateGoldTrophy(playlistId, userName, successRate)
    }

    override suspend fun updateBronzeTrophy(playlistId: String, userName: String) {
        gameRepository.updateBronzeTrophy(playlistId, userName)
    }

    override suspend fun getPlaylistTrophy(playlistId: String): Result<PlaylistTrophy> {
        return gameRepository.getPlaylistTrophy(playlistId)
    }

    /**
     * The caller supplies any user id here, while getAllUserTrophies below first looks up the
     * current user's id; both use the same repository call.
     */
    override suspend fun getAllPlayerTrophies(userId: String): Result<UserTrophy> {
        return gameRepository.getAllUserTrophies(userId)
    }

    override suspend fun getAllUserTrophies(): Result<UserTrophy> {
        return gameRepository.getAllUserTrophies(userRepository.getUser().id)
    }

    override suspend fun getPlatinumTrophy(playlistId: String): Result<List<PlatinumTrophy>> {
        return gameRepository.getPlatinumTrophy(playlistId = playlistId)
    }

}
