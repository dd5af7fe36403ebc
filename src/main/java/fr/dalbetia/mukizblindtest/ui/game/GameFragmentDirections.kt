/*
 * The one action out of the game screen, to the finished screen, carrying playlist, game, player
 * and cast flag in GameFinishedFragmentArgs.
 */
package fr.dalbetia.mukizblindtest.ui.game

import androidx.navigation.NavDirections

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.ui.game.finished.GameFinishedFragmentArgs

class GameFragmentDirections private constructor() {
    /**
     * Callers get only a NavDirections whose id targets the finished screen and whose bundle is
     * built from the Args on each call.
     */
    private data class ActionGameFragmentToGameFinishedFragment(val args: GameFinishedFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_gameFragment_to_gameFinishedFragment
        override fun getArguments() = args.toBundle()
    }

    companion object {
        /**
         * Parameters follow GameFinishedFragmentArgs: playlist first, then game.
         */
        fun actionGameFragmentToGameFinishedFragment(playlist: Playlist, game: Game, user: Player, castEnable: Boolean): NavDirections =
            ActionGameFragmentToGameFinishedFragment(GameFinishedFragmentArgs(playlist, game, user, castEnable))
    }
}
