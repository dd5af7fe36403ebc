/*
 * Moves the game, playlist, player and cast flag into the waiting room through a Bundle, using the
 * same keys as the game screen's Args.
 */
package fr.dalbetia.mukizblindtest.ui.waitingroom

import android.os.Bundle

import androidx.navigation.NavArgs

import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist

/**
 * Arguments for the waiting room. Every field is required; fromBundle rejects a missing value.
 */
data class WaitingRoomFragmentArgs(
    val game: Game,
    val playlist: Playlist,
    val user: Player,
    val castEnable: Boolean
) : NavArgs {
    /**
     * Each key must match the one fromBundle reads; renaming only one side makes that argument
     * read as missing.
     */
    fun toBundle() = Bundle().apply {
        putParcelable("game", game)
        putParcelable("playlist", playlist)
        putParcelable("user", user)
        putBoolean("castEnable", castEnable)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WaitingRoomFragmentArgs {
            // Setting the app's class loader lets the Bundle rebuild Game, Playlist and Player.
            bundle.classLoader = WaitingRoomFragmentArgs::class.java.classLoader
            // An absent Boolean would read as false, so the key's presence is checked first,
            // before any of the Parcelables.
            if (!bundle.containsKey("castEnable")) throw IllegalArgumentException("Required argument \"castEnable\" is missing")
            return WaitingRoomFragmentArgs(
                bundle.getParcelable<Game>("game") ?: throw IllegalArgumentException("Required argument \"game\" is missing"),
                bundle.getParcelable<Playlist>("playlist") ?: throw IllegalArgumentException("Required argument \"playlist\" is missing"),
                bundle.getParcelable<Player>("user") ?: throw IllegalArgumentException("Required argument \"user\" is missing"),
                bundle.getBoolean("castEnable")
            )
        }
    }
}
