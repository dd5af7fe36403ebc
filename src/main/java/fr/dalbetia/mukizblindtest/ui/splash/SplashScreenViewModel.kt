/*
 * Runs the user-existence check and user creation through BaseViewModel's viewModelNetworkCall and
 * publishes each outcome for the splash fragment: a Boolean for existence, a Unit when creation
 * succeeds, and an error event when creation fails.
 */
package fr.dalbetia.mukizblindtest.ui.splash

import androidx.lifecycle.MutableLiveData
import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class SplashScreenViewModel(private val userUseCase: UserUseCase) : BaseViewModel() {
    val checkUserExistLiveData = MutableLiveData<Boolean>()
    val userCreatedLiveData = MutableLiveData<Unit>()
    val errorLiveData = LiveEvent<Unit>()

    /**
     * No onError is passed here, so a failed check follows viewModelNetworkCall's default handling
     * rather than errorLiveData.
     */
    fun checkUserExist() {
        viewModelNetworkCall(
            block = {
                userUseCase.hasUser()
            },
            onSuccess = {
                checkUserExistLiveData.value = it
            }
        )
    }

    fun createUser() {
        viewModelNetworkCall(
            block = {
                userUseCase.createUser().success
            },
            onSuccess = {
                userCreatedLiveData.value = Unit
            },
            onError = {
                errorLiveData.call()
            }
        )
    }
}
