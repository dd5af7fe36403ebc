/*
 * Loads a playlist's trophies through GameUseCase and publishes them to the fragment.
 * getUserTrophy runs the use-case call through the BaseViewModel helper and stores the result in
 * trophyLiveData.
 */
package fr.dalbetia.mukizblindtest.ui.creategame.trophy

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.domain.model.PlaylistTrophy
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class TrophyViewModel(private val gameUseCase: GameUseCase) : BaseViewModel() {

    val trophyLiveData = MutableLiveData<PlaylistTrophy>()

    fun getUserTrophy(playlistId: String) {
        viewModelSuspendCallResult({
            gameUseCase.getPlaylistTrophy(playlistId)
        }, {
            trophyLiveData.value = it
        })
    }
}
