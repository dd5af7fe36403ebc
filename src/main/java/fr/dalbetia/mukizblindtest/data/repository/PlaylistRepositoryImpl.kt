/*
 * Serves playlist data to the domain layer, running every call on the IO dispatcher. Reads go to
 * the Firebase data source, and purchases go to the cloud function wrapper. The full playlist list
 * is kept in memory after the first non-empty fetch. Single playlists, a user's played playlists
 * and purchases go to the remote source on every call.
 */
package fr.dalbetia.mukizblindtest.data.repository

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.model.PlaylistRank
import fr.dalbetia.mukizblindtest.domain.repository.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PlaylistRepositoryImpl(
    private val firebaseNetwork: FirebaseDataSource,
    private val firebaseFunction: FirebaseFunction
) : PlaylistRepository {

    /**
     * Cache used only by getPlaylistList. It holds no entries until a fetch returns some, so an
     * empty remote result is fetched again on the next call.
     */
    private var playlists: List<Playlist> = emptyList()

    override suspend fun getPlaylistList(): List<Playlist> = withContext(Dispatchers.IO) {
        if (playlists.isEmpty()) {
            playlists = firebaseNetwork.getPlaylistList()
        }
        playlists
    }

    override suspend fun getPlaylist(playlistId: String): Playlist = withContext(Dispatchers.IO) {
        firebaseNetwork.getPlaylist(playlistId)
    }

    override suspend fun getPlaylistPlayedByUser(userId: String): List<PlaylistRank> = withContext(Dispatchers.IO){
        firebaseNetwork.getPlaylistPlayedByUser(userId)
    }

    /**
     * The function's Result is returned as is. The cached list is not touched here.
     */
    override suspend fun buyPlaylist(playlistId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        firebaseFunction.buyPlaylist(playlistId)
    }
}
