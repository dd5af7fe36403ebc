/*
 * Fetches rewards through the rank use case and publishes them in a LiveData for observing views.
 */
package fr.dalbetia.mukizblindtest.ui.profile

import androidx.lifecycle.MutableLiveData
import fr.dalbetia.mukizblindtest.domain.model.Reward
import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class ProfileViewModel(private val rankUseCase: RankUseCase) : BaseViewModel() {
    val rewardsTopLiveData: MutableLiveData<List<Reward>> = MutableLiveData()

    fun getRewards() {
        viewModelNetworkCall({ rankUseCase.getRewards() }, {
            // Assigning value directly requires this callback to run on the main thread.
            rewardsTopLiveData.value = it
        })
    }
}
