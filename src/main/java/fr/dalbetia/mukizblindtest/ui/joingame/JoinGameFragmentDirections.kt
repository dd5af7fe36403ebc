/*
 * The single action out of the join screen. The found game, its playlist, the joined player and
 * the cast flag go to the waiting room through WaitingRoomFragmentArgs.
 */
package fr.dalbetia.mukizblindtest.ui.joingame

import androidx.navigation.NavDirections

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.ui.waitingroom.WaitingRoomFragmentArgs

class JoinGameFragmentDirections private constructor() {
    /**
     * getArguments rebuilds the bundle from the Args each time, and the action id fixes the
     * destination.
     */
    private data class ActionJoinGameFragmentToWaitingRoomFragment(val args: WaitingRoomFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_joinGameFragment_to_waitingRoomFragment
        override fun getArguments() = args.toBundle()
    }

    companion object {
        fun actionJoinGameFragmentToWaitingRoomFragment(game: Game, playlist: Playlist, user: Player, castEnable: Boolean): NavDirections =
            ActionJoinGameFragmentToWaitingRoomFragment(WaitingRoomFragmentArgs(game, playlist, user, castEnable))
    }
}
