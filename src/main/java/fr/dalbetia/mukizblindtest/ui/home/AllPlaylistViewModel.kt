/*
 * Loads playlists and runs purchases for the catalogue screen, exposing the results as LiveData.
 * The list is held in MutableLiveData, so a recreated view receives the latest list again on
 * observe. Purchase outcomes go out through three LiveEvent fields: bought, no coins, or error.
 */
package fr.dalbetia.mukizblindtest.ui.home

import androidx.lifecycle.MutableLiveData
import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class AllPlaylistViewModel(
    private val playlistUseCase: PlaylistUseCase,
) : BaseViewModel() {
    val playlistListLiveData = MutableLiveData<List<Playlist>>()
    val playlistBoughtLiveData = LiveEvent<Playlist>()
    val buyErrorLiveData = LiveEvent<Playlist>()
    val noCoinLiveData = LiveEvent<Unit>()

    fun getPlaylist() {
        viewModelNetworkCall({
            playlistUseCase.getPlaylistList(0, false)
        }, {
            playlistListLiveData.value = it
        })
    }

    /**
     * The three lambdas are the suspend call, the handler for its Boolean result, and the failure
     * handler. A refusal for coins and a failed call therefore reach different streams.
     */
    fun buyPlaylist(playlist: Playlist) {
        viewModelSuspendCallResult({
            playlistUseCase.buyPlaylist(playlist.id)
        }, {
            // false means the purchase was refused for lack of coins
            if (it) {
                playlistBoughtLiveData.value = playlist
            } else {
                noCoinLiveData.call()
            }
        }, {
            // This runs only when the call itself fails. A refusal for lack of coins goes to
            // noCoinLiveData instead.
            buyErrorLiveData.call()
        })
    }
}
