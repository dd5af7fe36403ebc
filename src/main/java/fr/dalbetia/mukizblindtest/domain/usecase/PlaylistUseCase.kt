/*
 * Declares playlist operations: listing with a limit and an ownership filter, loading one by id,
 * searching a given list, and buying one, reported as a Result.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.Playlist

interface PlaylistUseCase {
  suspend fun getPlaylistList(limit: Int, onlyOwned: Boolean): List<Playlist>

  suspend fun getPlaylist(playlistId: String): Playlist

  fun searchInPlaylist(search: String, playlists: List<Playlist>): List<Playlist>

  suspend fun buyPlaylist(playlistId: String): Result<Boolean>
}
