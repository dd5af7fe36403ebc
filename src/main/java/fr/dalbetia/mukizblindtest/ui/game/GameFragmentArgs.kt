/*
 * Moves the game, playlist, player and cast flag into the game screen through a Bundle. toBundle
 * writes four keys and fromBundle reads them back.
 */
package fr.dalbetia.mukizblindtest.ui.game

import android.os.Bundle

import androidx.navigation.NavArgs

import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist

/**
 * Arguments for the game screen. Every field is required; fromBundle rejects a missing value.
 */
data class GameFragmentArgs(
    val game: Game,
    val playlist: Playlist,
    val user: Player,
    val castEnable: Boolean
) : NavArgs {
    /**
     * Each key must match the one fromBundle reads.
     */
    fun toBundle() = Bundle().apply {
        putParcelable("game", game)
        putParcelable("playlist", playlist)
        putParcelable("user", user)
        putBoolean("castEnable", castEnable)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GameFragmentArgs {
            // The app's class loader lets the Bundle rebuild the three Parcelables.
            bundle.classLoader = GameFragmentArgs::class.java.classLoader
            // getBoolean returns false for an absent key, so presence is checked first. This check
            // runs before the others, so a bundle missing everything reports castEnable.
            if (!bundle.containsKey("castEnable")) throw IllegalArgumentException("Required argument \"castEnable\" is missing")
            return GameFragmentArgs(
                bundle.getParcelable<Game>("game") ?: throw IllegalArgumentException("Required argument \"game\" is missing"),
                bundle.getParcelable<Playlist>("playlist") ?: throw IllegalArgumentException("Required argument \"playlist\" is missing"),
                bundle.getParcelable<Player>("user") ?: throw IllegalArgumentException("Required argument \"user\" is missing"),
                bundle.getBoolean("castEnable")
            )
        }
    }
}
