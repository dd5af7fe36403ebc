/*
 * Builds the navigation actions that leave the game-finished screen: one to the event screen with
 * no arguments, and one to the game screen carrying a game, playlist, player and cast flag.
 * Callers go through the companion factories, which return NavDirections. The argument-carrying
 * action keeps its fields as they are and turns them into a Bundle only when getArguments is
 * called. Its keys are the same four strings that GameFinishedFragmentArgs uses.
 */
package fr.dalbetia.mukizblindtest.ui.game.finished

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist

import java.io.Serializable

/**
 * The private constructor leaves the companion functions as the only way in; the class itself
 * holds no state.
 */
class GameFinishedFragmentDirections private constructor() {
    /**
     * Private, so other code only ever sees this type as the NavDirections returned by
     * actionGameFinishedFragmentToGameFragment.
     */
    private data class ActionGameFinishedFragmentToGameFragment(
        val game: Game,
        val playlist: Playlist,
        val user: Player,
        val castEnable: Boolean
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_gameFinishedFragment_to_gameFragment

        /**
         * A new Bundle is built on every call, so edits to one returned bundle do not carry over
         * to the next. A class that is neither Parcelable nor Serializable throws here, when the
         * arguments are read, not when the action is created.
         */
        override fun getArguments() = Bundle().apply {
            if (Parcelable::class.java.isAssignableFrom(Game::class.java)) {
                putParcelable("game", this@ActionGameFinishedFragmentToGameFragment.game)
            } else if (Serializable::class.java.isAssignableFrom(Game::class.java)) {
                putSerializable("game", this@ActionGameFinishedFragmentToGameFragment.game as
                        Serializable)
            } else {
                throw UnsupportedOperationException(Game::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(Playlist::class.java)) {
                putParcelable("playlist", this@ActionGameFinishedFragmentToGameFragment.playlist)
            } else if (Serializable::class.java.isAssignableFrom(Playlist::class.java)) {
                putSerializable("playlist", this@ActionGameFinishedFragmentToGameFragment.playlist
                        as Serializable)
            } else {
                throw UnsupportedOperationException(Playlist::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(Player::class.java)) {
                putParcelable("user", this@ActionGameFinishedFragmentToGameFragment.user)
            } else if (Serializable::class.java.isAssignableFrom(Player::class.java)) {
                putSerializable("user", this@ActionGameFinishedFragmentToGameFragment.user as
                        Serializable)
            } else {
                throw UnsupportedOperationException(Player::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // castEnable is written even when false, so the receiving side always finds the key
            // present.
            putBoolean("castEnable", this@ActionGameFinishedFragmentToGameFragment.castEnable)
        }
    }

    companion object {
        /**
         * No arguments are attached, so the destination receives only the action id.
         */
        fun actionGameFinishedFragmentToEventFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_gameFinishedFragment_to_eventFragment)

        fun actionGameFinishedFragmentToGameFragment(
            game: Game,
            playlist: Playlist,
            user: Player,
            castEnable: Boolean
        ): NavDirections = ActionGameFinishedFragmentToGameFragment(game, playlist, user,
                castEnable)
    }
}
