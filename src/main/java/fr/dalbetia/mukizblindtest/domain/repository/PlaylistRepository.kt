/*
 * Declares playlist reads, a purchase call whose outcome comes back as a Result, and the ranked
 * playlists a given user has played.
 */
package fr.dalbetia.mukizblindtest.domain.repository

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.model.PlaylistRank

interface PlaylistRepository {
    suspend fun getPlaylistList(): List<Playlist>
    suspend fun getPlaylist(playlistId: String): Playlist
    suspend fun buyPlaylist(playlistId: String): Result<Boolean>
    suspend fun getPlaylistPlayedByUser(userId: String): List<PlaylistRank>
}
