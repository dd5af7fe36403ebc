/*
 * Fetches all of the user's trophies through GameUseCase and publishes the result in
 * trophiesLiveData for the fragment to observe.
 */
package fr.dalbetia.mukizblindtest.ui.profile.trophy

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.domain.model.UserTrophy
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class ProfileTrophyViewModel(private val gameUseCase: GameUseCase) : BaseViewModel() {
    val trophiesLiveData = MutableLiveData<UserTrophy>()

    fun getAllUserTrophies() {
        viewModelSuspendCallResult({ gameUseCase.getAllUserTrophies() }, {
            // Assigning value rather than calling postValue requires this callback to run on the
            // main thread.
            trophiesLiveData.value = it
        })
    }
}
