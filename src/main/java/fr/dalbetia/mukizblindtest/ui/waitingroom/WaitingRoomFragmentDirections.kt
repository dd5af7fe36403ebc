/*
 * The one action out of the waiting room, into the game screen, carrying the same four values in
 * GameFragmentArgs.
 */
package fr.dalbetia.mukizblindtest.ui.waitingroom

import androidx.navigation.NavDirections

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.ui.game.GameFragmentArgs

class WaitingRoomFragmentDirections private constructor() {
    /**
     * Callers get only a NavDirections whose id targets the game screen and whose bundle is
     * rebuilt from the Args on each getArguments call.
     */
    private data class ActionWaitingRoomFragmentToGameFragment(val args: GameFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_waitingRoomFragment_to_gameFragment
        override fun getArguments() = args.toBundle()
    }

    companion object {
        fun actionWaitingRoomFragmentToGameFragment(game: Game, playlist: Playlist, user: Player, castEnable: Boolean): NavDirections =
            ActionWaitingRoomFragmentToGameFragment(GameFragmentArgs(game, playlist, user, castEnable))
    }
}
