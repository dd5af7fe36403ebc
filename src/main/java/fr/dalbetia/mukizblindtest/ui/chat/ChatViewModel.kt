/*
 * Exposes a game's chat messages as LiveData fed by the chat use case's listener, and forwards new
 * messages to the use case through the base class's network-call helpers.
 */
package fr.dalbetia.mukizblindtest.ui.chat

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.domain.model.ChatMessage
import fr.dalbetia.mukizblindtest.domain.usecase.ChatUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class ChatViewModel(private val chatUseCase: ChatUseCase) : BaseViewModel() {

    val chatLiveData = MutableLiveData<List<ChatMessage>>()

    /**
     * The fragment calls this every time its view is created.
     */
    fun getChatListener(gameId: String) {
        viewModelNetworkCallCollect(
            { chatUseCase.getChatListener(gameId) },
            { chatLiveData.value = it })
    }

    fun addChatMessage(gameId: String, userName: String, message: String) {
        viewModelNetworkCall { chatUseCase.addChatMessage(gameId, userName, message) }
    }
}
