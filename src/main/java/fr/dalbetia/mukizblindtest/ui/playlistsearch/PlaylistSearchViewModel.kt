/*
 * Loads the playlists through PlaylistUseCase and keeps them in two places. One copy is posted to
 * playlistLiveData for display, and a private list is handed back to the use case whenever
 * searchInPlaylist runs.
 */
package fr.dalbetia.mukizblindtest.ui.playlistsearch

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class PlaylistSearchViewModel(
    private val playlistUseCase: PlaylistUseCase,
) : BaseViewModel() {
    val playlistLiveData = MutableLiveData<List<Playlist>>()
    /**
     * Stays empty until getPlaylist succeeds. setPlaylist clears it first, so each successful load
     * replaces the contents rather than appending.
     */
    private val playlists: MutableList<Playlist> = mutableListOf()

    private fun setPlaylist(value: List<Playlist>) {
        playlists.clear()
        playlists.addAll(value)
    }

    fun getPlaylist() {
        viewModelNetworkCall(block = { playlistUseCase.getPlaylistList(0, false) },
            onSuccess = {
                playlistLiveData.postValue(it)
                setPlaylist(it.toMutableList())
            })
    }

    fun searchInPlaylist(search: String): List<Playlist> {
        return playlistUseCase.searchInPlaylist(search, playlists)
    }

}
