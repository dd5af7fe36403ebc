/*
 * Looks up a game by code, then loads its player count and playlist, and later joins it.
 * findGameWithCode publishes the results and stores game and playlist, which joinGame and the
 * navigation read afterwards.
 */
package fr.dalbetia.mukizblindtest.ui.joingame

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.model.ServerError
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class JoinGameViewModel(
    private val gameUseCase: GameUseCase,
    private val playlistUseCase: PlaylistUseCase,
    private val playerUseCase: PlayerUseCase,
    private val userUseCase: UserUseCase
) : BaseViewModel() {

    /**
     * The last game found and its playlist; joinGame and the navigation read them.
     */
    lateinit var game: Game
        private set
    /**
     * Both are lateinit, so reading them before a game and its playlist have loaded throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playlist: Playlist
        private set

    val userName: String
        get() = userUseCase.getUserName()

    val gameLiveData = MutableLiveData<Game?>()
    val playlistLiveData = MutableLiveData<Playlist>()
    val playersCountLiveData = MutableLiveData<Int>()
    val gameJoinedLiveData = LiveEvent<Player>()
    val noTicketLiveData = LiveEvent<Unit>()

    fun findGameWithCode(code: String) {
        viewModelNetworkCall({ gameUseCase.findGame(code) }) { found ->
            gameLiveData.value = found
            // A null result only publishes null; game and playlist keep whatever an earlier search
            // stored.
            found?.let {
                game = it
                // The count and playlist calls start together and may finish in either order.
                viewModelNetworkCall({ playerUseCase.getPlayersCount(it.id) }) { count ->
                    playersCountLiveData.value = count
                }
                viewModelNetworkCall({ playlistUseCase.getPlaylist(it.playlistId) }) { loaded ->
                    playlist = loaded
                    playlistLiveData.value = loaded
                }
            }
        }
    }

    /**
     * Needs game set. Success emits the joined Player once, NoTickets emits noTicketLiveData, and
     * other failures emit nothing here.
     */
    fun joinGame() {
        viewModelSuspendCallResult(
            { gameUseCase.joinGame(game.id, userName, false) },
            { gameJoinedLiveData.value = it },
            { if (it is ServerError.NoTickets) noTicketLiveData.call() }
        )
    }
}
