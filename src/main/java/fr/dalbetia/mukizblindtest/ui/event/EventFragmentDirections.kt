/*
 * Navigation actions out of the event screen, to the game screen or the waiting room. Each is
 * built from the same four values wrapped in the destination's Args.
 */
package fr.dalbetia.mukizblindtest.ui.event

import androidx.navigation.NavDirections

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.ui.game.GameFragmentArgs
import fr.dalbetia.mukizblindtest.ui.waitingroom.WaitingRoomFragmentArgs

class EventFragmentDirections private constructor() {
    /**
     * getArguments builds a fresh bundle from the Args each time it is called.
     */
    private data class ActionEventFragmentToGameFragment(val args: GameFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_eventFragment_to_gameFragment
        override fun getArguments() = args.toBundle()
    }

    private data class ActionEventFragmentToWaitingRoomFragment(val args: WaitingRoomFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_eventFragment_to_waitingRoomFragment
        override fun getArguments() = args.toBundle()
    }

    companion object {
        /**
         * Game and waiting room take identical parameters; choosing the other factory lands on the
         * other screen with the same data.
         */
        fun actionEventFragmentToGameFragment(game: Game, playlist: Playlist, user: Player, castEnable: Boolean): NavDirections =
            ActionEventFragmentToGameFragment(GameFragmentArgs(game, playlist, user, castEnable))

        fun actionEventFragmentToWaitingRoomFragment(game: Game, playlist: Playlist, user: Player, castEnable: Boolean): NavDirections =
            ActionEventFragmentToWaitingRoomFragment(WaitingRoomFragmentArgs(game, playlist, user, castEnable))
    }
}
