/*
 * Backs the waiting room screen. getPlayers, getGameStatus and listenUser each pass a use-case
 * call and a result handler to viewModelNetworkCallCollect, and push the results into LiveData.
 * getPlayers also records the master player and the player count. startGame sends that stored
 * count, so it reflects the list getPlayers last delivered and is zero before any list arrives.
 */
package fr.dalbetia.mukizblindtest.ui.waitingroom

import androidx.lifecycle.MutableLiveData
import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class WaitingRoomViewModel(private val gameUseCase: GameUseCase, private val playerUseCase: PlayerUseCase, private val userUseCase: UserUseCase) :
    BaseViewModel() {

    /**
     * Keeps its previous value when a later list has no master; if several players are master, the
     * last one in the list wins.
     */
    var masterPlayer: Player? = null
        private set
    private var playerNumber: Int = 0

    val playersLiveData = MutableLiveData<List<Player>>()
    val gameStatusLiveData = MutableLiveData<GameStatus>()
    val userBanLiveData = LiveEvent<Unit>()

    fun getPlayers(gameId: String) {
        viewModelNetworkCallCollect({
            playerUseCase.getPlayersListener(gameId)
        }, { players ->
            playerNumber = players.size
            players.forEach {
                if (it.isMaster) {
                    masterPlayer = it
                }
            }
            playersLiveData.value = players
        })
    }

    fun getGameStatus(gameId: String) {
        viewModelNetworkCallCollect({
            gameUseCase.getGameStatus(gameId)
        }, {
            gameStatusLiveData.postValue(it)
        })
    }

    fun startGame(gameId: String) {
        viewModelNetworkCall({ gameUseCase.startGame(gameId, playerNumber, false) }, {})
    }

    fun listenUser() {
        viewModelNetworkCallCollect({
            userUseCase.listenUser()
        }, {
            if (it.liveBan) {
                // Fires only when liveBan is true; a false value emits nothing.
                userBanLiveData.call()
            }
        })
    }

}
