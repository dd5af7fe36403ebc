/*
 * Drives the event screen. getNextEvent stores the upcoming event game or null, and checkUserBan
 * reads the user and either reports a ban or joins that stored game. A join reports the game with
 * the joined Player, or reports a missing ticket.
 */
package fr.dalbetia.mukizblindtest.ui.event

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.ServerError
import fr.dalbetia.mukizblindtest.domain.usecase.EventLoggerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.EventUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class EventViewModel(
    private val eventUseCase: EventUseCase,
    private val gameUseCase: GameUseCase,
    private val userUseCase: UserUseCase,
    private val eventLoggerUseCase: EventLoggerUseCase
) : BaseViewModel() {

    /**
     * The next event game, or null when none is planned; the one joined by checkUserBan.
     */
    val eventExistLiveData = MutableLiveData<Game?>()
    /**
     * These three are LiveEvents, so each result reaches an observer once and is not replayed to
     * one that subscribes later.
     */
    val gameJoinedLiveData = LiveEvent<Pair<Game, Player>>()
    val noTicketLiveData = LiveEvent<Unit>()
    val userBanLiveData = LiveEvent<Unit>()

    fun getUserName() = userUseCase.getUserName()

    fun getNextEvent() {
        viewModelSuspendCallResult({ eventUseCase.getNextEventGame() }, { eventExistLiveData.value = it })
    }

    /**
     * A banned user gets userBanLiveData; any other user joins the event game.
     */
    fun checkUserBan() {
        viewModelNetworkCall({ userUseCase.getUser() }) {
            if (it.liveBan) userBanLiveData.call() else joinGame()
        }
    }

    private fun joinGame() {
        // Without a loaded event the join is skipped silently, so getNextEvent must have delivered
        // a game before checkUserBan runs.
        val game = eventExistLiveData.value ?: return
        viewModelSuspendCallResult(
            { gameUseCase.joinGame(game.id, getUserName(), false) },
            {
                // The game-created event is logged before observers hear of the join.
                eventLoggerUseCase.gameCreatedEvent()
                gameJoinedLiveData.value = Pair(game, it)
            },
            { if (it is ServerError.NoTickets) noTicketLiveData.call() }
        )
    }
}
