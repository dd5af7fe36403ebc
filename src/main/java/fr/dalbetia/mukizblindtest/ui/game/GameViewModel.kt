/*
 * Drives one blind-test game screen: it collects the game's state stream, scores the player's
 * typed answers against the current track and pushes results to the UI through LiveData events.
 * setDefaultGame must run before anything else, because game, user and playlist are lateinit.
 * listenGameState must deliver a state before checkUserResponse is called, since scoring reads
 * lastGameState and musicStartDate. Trophies and the final score are sent only in solo games,
 * while multiplayer games sync response resets and answer types through playerUseCase.
 */
package fr.dalbetia.mukizblindtest.ui.game

import androidx.lifecycle.MutableLiveData
import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.model.BugReport
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameResponseReturn
import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.model.ResponseType
import fr.dalbetia.mukizblindtest.domain.model.Track
import fr.dalbetia.mukizblindtest.domain.usecase.EventLoggerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel
import timber.log.Timber
import java.util.Date

class GameViewModel(
    private val gameUseCase: GameUseCase,
    private val playerUseCase: PlayerUseCase,
    private val rankUseCase: RankUseCase,
    private val eventLoggerUseCase: EventLoggerUseCase,
    private val userUseCase: UserUseCase
) : BaseViewModel() {
    val actualTrack: Track?
        get() = lastGameState?.actualTrack

    val userName
        get() = user.name

    val userPoints
        get() = user.points

    private lateinit var game: Game
    private lateinit var user: Player
    private lateinit var playlist: Playlist
    private var lastGameState: GameState? = null
    /**
     * Points won in the current round only; it is cleared on PLAY and archived into
     * userScoreHistory on END.
     */
    private var actualScore = 0

    /**
     * Epoch milliseconds at which the current round's music started; answer time is measured from
     * here.
     */
    private var musicStartDate = 0L

    /**
     * Every answer checked this game, kept so bugReport can attach the matching attempts.
     */
    private val responseHistory: MutableList<BugReport> = mutableListOf()
    private val userScoreHistory: MutableList<Int> = mutableListOf()
    val historyLiveData: MutableLiveData<List<Track>> = MutableLiveData<List<Track>>()

    val gameStateLiveData: LiveEvent<GameState> = LiveEvent()
    val playerResultLiveData = LiveEvent<GameResponseReturn>()
    val noTicketLiveData = LiveEvent<Unit>()
    val userBanLiveData = LiveEvent<Unit>()

    fun setDefaultGame(game: Game, user: Player, playlist: Playlist) {
        this.game = game
        this.user = user
        this.playlist = playlist
    }

    fun resetUserPoints() {
        user.points = 0
        user.goodResponses = 0
    }

    /**
     * Reacts to each emitted state before republishing it, so observers of gameStateLiveData see
     * the already-updated history and score.
     */
    fun listenGameState(game: Game) {
        viewModelNetworkCallCollect({ gameUseCase.listenGameState(game) }) {
            lastGameState = it

            when (it.status) {
                GameStatus.PLAY -> {
                    musicStartDate = Date().time
                    actualScore = 0

                    user.resetResponse()
                    // In solo games only the local response flags are reset; other game types also
                    // clear the stored response for the game.
                    if (game.type != GameType.SOLO) {
                        viewModelNetworkCall({
                            playerUseCase.resetUserResponse(game.id)
                        })
                    }
                }
                GameStatus.END -> {
                    userScoreHistory.add(actualScore)
                    // Newest round comes first, and scores are matched by reversed index. For
                    // example, with three rounds scoring 125, 0 and 112, the list becomes
                    // track3=112, track2=0, track1=125.
                    val history = game.selectedTracks.take(it.actualRound).reversed()
                    history.forEachIndexed { i, track ->
                        track.userScore = userScoreHistory.reversed().getOrNull(i) ?: 0

                    }
                    historyLiveData.value = history
                }
                GameStatus.FINISH -> eventLoggerUseCase.trackFinishGame(user.points)
                else -> {
                }
            }
            // A solo game's end submits the total score and then computes the gold trophy from the
            // answer count.
            if (it.status == GameStatus.FINISH && game.type == GameType.SOLO) {
                sendScore(game.playlistId)
                updateGoldTrophy()
            }
            gameStateLiveData.value = it
        }
    }

    fun checkUserResponse(response: String) {
        // Elapsed milliseconds since PLAY; this drives the time-based points below.
        val currentPlayTime = Date().time - musicStartDate
        Timber.d("Current play time is => $currentPlayTime")

        viewModelNetworkCall({
            // Non-null assertion: this throws if no game state has arrived yet.
            playerUseCase.checkUserResponse(lastGameState!!, user, response)
        }) {
            responseHistory.add(
                BugReport(
                    response, "${lastGameState?.actualTrack?.artist} - ${lastGameState?.actualTrack?.title}",
                    lastGameState?.status?.name ?: "???", it
                )
            )

            when (it) {
                ResponseType.ARTIST -> {
                    // On title-only playlists an artist match earns nothing.
                    if (!playlist.titleOnly) {
                        if (game.type == GameType.SOLO) {
                            viewModelNetworkCall({
                                gameUseCase.updateBronzeTrophy(
                                    playlist.id,
                                    user.name
                                )
                            })
                        }
                        user.goodResponses++

                        user.artist = true
                        addWinningPoints(it, currentPlayTime.toInt())
                    }
                }
                ResponseType.TITLE -> {
                    if (game.type == GameType.SOLO) {
                        viewModelNetworkCall({ gameUseCase.updateBronzeTrophy(playlist.id, user.name) })
                    }
                    user.goodResponses++

                    user.title = true
                    addWinningPoints(it, currentPlayTime.toInt())
                }
                else -> {
                }
            }

            // Platinum needs both parts of the current track found, or just the title when the
            // playlist is title-only.
            if (user.title && (user.artist || playlist.titleOnly) && game.type == GameType.SOLO) {
                viewModelNetworkCall({
                    gameUseCase.updatePlatinumTrophy(
                        playlist.id,
                        user.id,
                        lastGameState?.actualTrack?.id ?: "error"
                    )
                })
            }
            // actualScore is the round total so far, not just this answer's points.
            playerResultLiveData.value = GameResponseReturn(it, actualScore)
        }
    }

    /**
     * Adds points to both the player's total and the round score, then records them remotely.
     */
    private fun addWinningPoints(responseType: ResponseType, currentPlayTime: Int) {
        // Answers within 10 seconds earn 125 points, later answers earn fewer
        val winningPoints = if (currentPlayTime < 10000) {
            // Later answers lose points linearly from 125 at 10 s to 100 at 30 s. At 20000 ms,
            // 10000/20000*25 = 12.5 truncates to 12, giving 112.
            125
        } else {
            ((20000 - (currentPlayTime - 10000)) / 20000f * 25).toInt() + 100
        }

        user.points += winningPoints
        actualScore += winningPoints
        Timber.d("Win $winningPoints for response after $currentPlayTime")

        viewModelNetworkCall({
            playerUseCase.addPlayerResponse(
                game.id,
                user.id,
                if (game.type != GameType.SOLO) {
                    // The answer type is sent only outside solo games; solo games send null.
                    responseType
                } else {
                    null
                },
                winningPoints
            )
        })
    }

    private fun sendScore(playlistId: String) {
        viewModelNetworkCall({
            rankUseCase.sendScore(user.name, game.id, user.points, playlistId)
        }) { }
    }

    private fun updateGoldTrophy() {
        // Each round allows two good answers, artist and title. With roundMax 10 and 15 good
        // answers, the result is 15*100/20 = 75.
        val percent = (user.goodResponses * 100f / (game.roundMax * 2f))
        viewModelNetworkCall({ gameUseCase.updateGoldTrophy(playlist.id, user.name, percent.toInt()) })
    }

    fun bugReport(bugTitle: String, bugComment: String, value: String) {
        viewModelNetworkCall({
            // Only the history entries whose typed response equals value are attached to the
            // report.
            gameUseCase.reportBug(bugTitle, bugComment, value, responseHistory.filter { it.response == value })
        }) { }
    }

    fun playNextTrack() {
        // Advancing tracks is local only in solo games; otherwise this call does nothing.
        if (game.type == GameType.SOLO) {
            gameUseCase.playNextTrack()
        }
    }

    fun listenUser() = viewModelNetworkCallCollect({ userUseCase.listenUser() }) {
        // A live ban raises a one-shot event for the UI, and other user updates are ignored.
        if (it.liveBan) {
            userBanLiveData.call()
        }
    }
}
