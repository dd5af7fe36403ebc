/*
 * Builds the playlist data shown to the current user by combining the playlist repository's
 * catalogue with the user's owned ids, and checks the coin balance before a purchase.
 * getPlaylistList flags ownership, drops unavailable playlists, then filters and caps the rest.
 * searchInPlaylist works on an already fetched list with no repository calls. buyPlaylist reads
 * the user, asks the repository to buy, and logs an event afterwards.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import fr.dalbetia.mukizblindtest.domain.repository.PlaylistRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository

class PlaylistUseCaseImpl(
    private val playlistRepository: PlaylistRepository,
    private val userRepository: UserRepository,
    private val eventLoggerRepository: EventLoggerRepository
) : PlaylistUseCase {

    override suspend fun getPlaylistList(limit: Int, onlyOwned: Boolean): List<Playlist> {
        val playlistOwnedId = userRepository.getUser().playlistOwned

        val playlistList = playlistRepository.getPlaylistList()
        playlistList.forEach {
            // Ownership is flagged before any filtering because the onlyOwned filter below reads
            // isOwned.
            it.isOwned = playlistOwnedId.contains(it.id)
        }
        val playlistAvailable = playlistList.filter { it.available }
        // With onlyOwned false every available playlist is kept; with true only owned ones remain.
        // A limit of 0 keeps them all.
        return playlistAvailable.filter { !onlyOwned || it.isOwned == onlyOwned }
            .let { if (limit > 0) it.take(limit) else it }
    }

    override suspend fun getPlaylist(playlistId: String): Playlist {
        return playlistRepository.getPlaylist(playlistId)
    }

    override fun searchInPlaylist(search: String, playlists: List<Playlist>): List<Playlist> {
        var playlistsFound = playlists
        if (search.isNotEmpty()) {
            // This is a case-insensitive substring match, so "rock" keeps "Classic Rock"; an empty
            // search returns the input list unchanged.
            playlistsFound = playlists.filter { playlist ->
                playlist.name.lowercase().contains(search.lowercase())
            }
        }
        return playlistsFound
    }

    override suspend fun buyPlaylist(playlistId: String): Result<Boolean> {
        val user = userRepository.getUser()

        // A playlist costs 200 coins
        if (user.coins < 200) {
            // With too few coins it returns Success(false) without calling the repository or
            // logging anything.
            return Result.Success(false)
        }

        val response = playlistRepository.buyPlaylist(
            playlistId = playlistId,
        )
        if (response.isSuccessful) {
            // The event is logged only on success, and the repository response is returned as is
            // either way.
            eventLoggerRepository.playlistBought(playlistId)
        }
        return response
    }
}
