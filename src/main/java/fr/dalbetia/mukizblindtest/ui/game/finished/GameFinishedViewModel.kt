/*
 * Handles the two actions of the game-finished screen: starting a new solo game from the finished
 * game's playlist, and watching the current user for a ban. Results reach the screen through
 * gameCreatedLiveData and userBanLiveData.
 */
package fr.dalbetia.mukizblindtest.ui.game.finished

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class GameFinishedViewModel(
    private val gameUseCase: GameUseCase,
    private val userUseCase: UserUseCase
) : BaseViewModel() {

    /**
     * MutableLiveData keeps its last value, so an observer that subscribes later still receives
     * the created game.
     */
    val gameCreatedLiveData = MutableLiveData<Game>()
    val userBanLiveData = LiveEvent<Unit>()

    fun createGame(
        game: Game,
        user: Player,
        castEnable: Boolean
    ) {
        viewModelSuspendCallResult(
            {
                // Only the playlist id and player name come from the finished game and player;
                // true and castEnable are passed through unchanged.
                gameUseCase.createSoloGame(
                    game.playlistId,
                    user.name,
                    true,
                    castEnable
                )
            },
            {
                // Only the first component of the result is published; setting value directly
                // rather than posting it requires this callback to run on the main thread.
                gameCreatedLiveData.value = it.first
            }
        )
    }


    fun listenUser() {
        viewModelNetworkCallCollect(
            {
                userUseCase.listenUser()
            },
            {
                // Updates with liveBan false are ignored, so the event fires only for updates that
                // carry a ban, once for each such update.
                if (it.liveBan) {
                    userBanLiveData.call()
                }
            }
        )
    }

}
