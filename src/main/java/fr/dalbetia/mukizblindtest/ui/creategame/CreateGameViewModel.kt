/*
 * Creates a multiplayer or solo game for a playlist and reports the outcome to the UI through two
 * one-shot events. Multiplayer creation chains into joining the new game as the current user, so
 * gameCreatedLiveData carries the game and player only after both calls succeed. A failure at
 * either step fires creationErrorLiveData instead.
 */
package fr.dalbetia.mukizblindtest.ui.creategame

import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class CreateGameViewModel(
    private val gameUseCase: GameUseCase,
    private val userUseCase: UserUseCase
) : BaseViewModel() {

    val gameCreatedLiveData = LiveEvent<Pair<Game, Player>>()
    val creationErrorLiveData = LiveEvent<Unit>()

    /**
     * On success the created game is handed to joinGame rather than published, with the player
     * name read from userUseCase at that moment.
     */
    fun createGame(playlistId: String, gameType: GameType, castEnable: Boolean) {
        viewModelSuspendCallResult(
            {
                gameUseCase.createGame(playlistId, gameType, castEnable)
            },
            {
                joinGame(it, getUserName())
            },
            {
                creationErrorLiveData.call()
            }
        )
    }

    fun createSoloGame(playlistId: String, castEnable: Boolean) {
        viewModelSuspendCallResult(
            {
                // Solo creation returns the game and player pair in a single call, so no join step
                // follows.
                gameUseCase.createSoloGame(playlistId, getUserName(), false, castEnable)
            },
            {
                gameCreatedLiveData.value = it
            },
            {
                creationErrorLiveData.call()
            }
        )
    }

    private fun joinGame(game: Game, playerName: String) {
        viewModelSuspendCallResult(
            {
                gameUseCase.joinGame(game.id, playerName, true)
            },
            {
                gameCreatedLiveData.value = Pair(game, it)
            },
            {
                creationErrorLiveData.call()
            }
        )
    }

    fun getUserName() = userUseCase.getUserName()
}
