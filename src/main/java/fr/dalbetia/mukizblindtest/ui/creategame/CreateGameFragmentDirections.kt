/*
 * Navigation actions out of the create-game screen. Each public factory wraps its values in the
 * destination's Args, and the private action class returns the matching action id and that Args'
 * bundle, so callers see only NavDirections.
 */
package fr.dalbetia.mukizblindtest.ui.creategame

import androidx.navigation.NavDirections

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.ui.creategame.trophy.TrophyFragmentArgs
import fr.dalbetia.mukizblindtest.ui.game.GameFragmentArgs
import fr.dalbetia.mukizblindtest.ui.rank.RankFragmentArgs
import fr.dalbetia.mukizblindtest.ui.waitingroom.WaitingRoomFragmentArgs

/**
 * Each action carries the destination's own Args, so both sides use the same bundle keys.
 */
class CreateGameFragmentDirections private constructor() {
    /**
     * The trophy and rank actions pass only the playlist id.
     */
    private data class ActionCreateGameFragmentToTrophyFragment(val args: TrophyFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_createGameFragment_to_trophyFragment
        /**
         * The bundle is built afresh from the stored Args on each getArguments call.
         */
        override fun getArguments() = args.toBundle()
    }

    private data class ActionCreateGameFragmentToRankFragment(val args: RankFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_createGameFragment_to_rankFragment
        override fun getArguments() = args.toBundle()
    }

    /**
     * Game and waiting room take the same four values in the same order; only the action id, and
     * so the destination, differs.
     */
    private data class ActionCreateGameFragmentToGameFragment(val args: GameFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_createGameFragment_to_gameFragment
        override fun getArguments() = args.toBundle()
    }

    /**
     * Being data classes, two actions holding equal Args compare equal.
     */
    private data class ActionCreateGameFragmentToWaitingRoomFragment(val args: WaitingRoomFragmentArgs) : NavDirections {
        override fun getActionId(): Int = R.id.action_createGameFragment_to_waitingRoomFragment
        override fun getArguments() = args.toBundle()
    }

    companion object {
        /**
         * Each call builds a new action; nothing is cached.
         */
        fun actionCreateGameFragmentToTrophyFragment(playlistId: String): NavDirections =
            ActionCreateGameFragmentToTrophyFragment(TrophyFragmentArgs(playlistId))

        fun actionCreateGameFragmentToRankFragment(playlistId: String): NavDirections =
            ActionCreateGameFragmentToRankFragment(RankFragmentArgs(playlistId))

        /**
         * castEnable goes into the bundle as a Boolean under "castEnable", and the Args'
         * fromBundle throws if that key is absent.
         */
        fun actionCreateGameFragmentToGameFragment(game: Game, playlist: Playlist, user: Player, castEnable: Boolean): NavDirections =
            ActionCreateGameFragmentToGameFragment(GameFragmentArgs(game, playlist, user, castEnable))

        fun actionCreateGameFragmentToWaitingRoomFragment(game: Game, playlist: Playlist, user: Player, castEnable: Boolean): NavDirections =
            ActionCreateGameFragmentToWaitingRoomFragment(WaitingRoomFragmentArgs(game, playlist, user, castEnable))
    }
}
