/*
 * Provides typed navigation actions from the home screen to its destinations. Each companion
 * factory returns a NavDirections for one action id. Only the create-game action carries an
 * argument, a Playlist packed into a Bundle when the navigator asks for the arguments. The other
 * actions are ActionOnlyNavDirections with an empty argument set.
 */
package fr.dalbetia.mukizblindtest.ui.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import java.io.Serializable

class HomeFragmentDirections private constructor() {
  /**
   * As a data class, two instances are equal when their playlists are equal.
   */
  private data class ActionMainFragmentToCreateGameFragment(
    val playlist: Playlist
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_mainFragment_to_createGameFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The storage method is chosen by checking the Playlist class itself, so the same branch is
      // taken for every instance. The key "playlist" has to match the argument name that the
      // destination reads back.
      if (Parcelable::class.java.isAssignableFrom(Playlist::class.java)) {
        result.putParcelable("playlist", this.playlist)
      } else if (Serializable::class.java.isAssignableFrom(Playlist::class.java)) {
        result.putSerializable("playlist", this.playlist as Serializable)
      } else {
        // This is reached only when Playlist implements neither interface, and it fails at
        // navigation time rather than at compile time.
        throw UnsupportedOperationException(Playlist::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionMainFragmentToCreateGameFragment(playlist: Playlist): NavDirections =
        ActionMainFragmentToCreateGameFragment(playlist)

    fun actionMainFragmentToJoinGameFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_joinGameFragment)

    fun actionMainFragmentToPlaylistSearchFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_playlistSearchFragment)

    fun actionMainFragmentToAllPlaylistFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_allPlaylistFragment)

    fun actionMainFragmentToEventFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_eventFragment)

    fun actionMainFragmentToIdeaFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_ideaFragment)

    fun actionMainFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_profileFragment)
  }
}
