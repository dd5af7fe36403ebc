/*
 * Builds the navigation action that carries a Playlist to the game-creation screen. Callers only
 * get the NavDirections interface from the companion factory. The private data class supplies the
 * action id and packs the playlist into a Bundle under the key "playlist", which the destination
 * must read with that same key.
 */
package fr.dalbetia.mukizblindtest.ui.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import java.io.Serializable

class AllPlaylistFragmentDirections private constructor() {
  private data class ActionAllPlaylistFragmentToCreateGameFragment(
    val playlist: Playlist
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_allPlaylistFragment_to_createGameFragment

    /**
     * The cast below can't be checked at compile time; the isAssignableFrom checks guard it at
     * runtime.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is tried first, so a type that implements both interfaces is stored as
        // Parcelable. If it implements neither, navigation fails with an exception instead of
        // going ahead without the argument.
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
    fun actionAllPlaylistFragmentToCreateGameFragment(playlist: Playlist): NavDirections =
        ActionAllPlaylistFragmentToCreateGameFragment(playlist)
  }
}
