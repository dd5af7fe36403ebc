/*
 * Saves a user name through the use case and then emits that same name once through
 * userNameValidatedLiveData.
 */
package fr.dalbetia.mukizblindtest.ui.createuser

import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class CreateUserViewModel(private val userUseCase: UserUseCase) : BaseViewModel() {
    val userNameValidatedLiveData = LiveEvent<String>()

    fun setUserName(name: String) {
        viewModelNetworkCall({
            // The event is set only from the second block given to viewModelNetworkCall, after the
            // first block's call.
            userUseCase.setUserName(name)
        }, { userNameValidatedLiveData.value = name })
    }
}
