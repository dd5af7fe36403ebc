/*
 * Builds the navigation action from playlist search to game creation, carrying the chosen Playlist
 * in a Bundle under the key "playlist". Both the outer constructor and the action class are
 * private, so callers can only get an action through the companion factory.
 */
package fr.dalbetia.mukizblindtest.ui.playlistsearch

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Playlist

import java.io.Serializable

class PlaylistSearchFragmentDirections private constructor() {
    private data class ActionPlaylistSearchFragmentToCreateGameFragment(val playlist: Playlist) : NavDirections {
        override fun getActionId(): Int = R.id.action_playlistSearchFragment_to_createGameFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The check is made on the Playlist class, not the instance, so every call takes the
            // same branch. If Playlist is neither Parcelable nor Serializable, every navigation
            // through this action throws.
            if (Parcelable::class.java.isAssignableFrom(Playlist::class.java)) {
                result.putParcelable("playlist", this.playlist)
            } else if (Serializable::class.java.isAssignableFrom(Playlist::class.java)) {
                result.putSerializable("playlist", this.playlist as Serializable)
            } else {
                throw UnsupportedOperationException(Playlist::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        fun actionPlaylistSearchFragmentToCreateGameFragment(playlist: Playlist): NavDirections =
        ActionPlaylistSearchFragmentToCreateGameFragment(playlist)
    }
}
