/*
 * Turns a game's player list, with trophies, into a LiveData list sorted for display.
 */
package fr.dalbetia.mukizblindtest.ui.waitingroom

import androidx.lifecycle.MutableLiveData
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class WaitingRoomPlayerViewModel(
    private val playerUseCase: PlayerUseCase
) : BaseViewModel() {

    val playerLiveData = MutableLiveData<List<Player>>()

    fun getPlayerListener(gameId: String) {
        viewModelNetworkCallCollect({
            playerUseCase.getPlayersListenerWithTrophy(gameId)
        }, {
            // Highest trophy count comes first and players without a trophy sort last; for
            // example, 5, null, 2 becomes 5, 2, null.
            playerLiveData.value = it.sortedByDescending { player -> player.userTrophy?.trophyCount }
        })
    }

}
