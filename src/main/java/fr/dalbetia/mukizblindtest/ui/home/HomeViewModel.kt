/*
 * Exposes the user and a playlist list to the home screen as LiveData. Both are filled through
 * BaseViewModel's viewModelNetworkCall, which receives the call and the setter that publishes its
 * result.
 */
package fr.dalbetia.mukizblindtest.ui.home

import androidx.lifecycle.MutableLiveData
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.model.User
import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class HomeViewModel(
    private val playlistUseCase: PlaylistUseCase,
    private val userUseCase: UserUseCase
) : BaseViewModel() {

    val playlistListLiveData = MutableLiveData<List<Playlist>>()
    val userLiveData = MutableLiveData<User>()

    init {
        // Runs once per ViewModel instance. No result handler is given, so nothing is published.
        viewModelNetworkCall({ userUseCase.sendPushToken() })
    }

    fun getPlaylist() {
        // Passes 10 and true to getPlaylistList, and the result replaces the value of
        // playlistListLiveData.
        viewModelNetworkCall({ playlistUseCase.getPlaylistList(10, true) }, playlistListLiveData::setValue)
    }

    fun getUser() {
        viewModelNetworkCall({ userUseCase.getUser() }, userLiveData::setValue)
    }

}
