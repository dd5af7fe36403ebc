/*
 * Carries the playlist into the create-game screen under the key "playlist", written by toBundle
 * and read back by fromBundle.
 */
package fr.dalbetia.mukizblindtest.ui.creategame

import android.os.Bundle

import androidx.navigation.NavArgs

import fr.dalbetia.mukizblindtest.domain.model.Playlist

data class CreateGameFragmentArgs(
    val playlist: Playlist
) : NavArgs {
    fun toBundle() = Bundle().apply { putParcelable("playlist", playlist) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreateGameFragmentArgs {
            // The bundle needs the app's class loader to rebuild the Playlist. A missing playlist
            // throws IllegalArgumentException.
            bundle.classLoader = CreateGameFragmentArgs::class.java.classLoader
            return CreateGameFragmentArgs(
                bundle.getParcelable<Playlist>("playlist") ?: throw IllegalArgumentException("Required argument \"playlist\" is missing")
            )
        }
    }
}
