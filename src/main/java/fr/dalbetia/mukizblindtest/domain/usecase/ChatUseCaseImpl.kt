/*
 * Implements chat by handing each call to the chat repository, adding the current user's id when a
 * message is posted.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.domain.model.ChatMessage
import fr.dalbetia.mukizblindtest.domain.repository.ChatRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import kotlinx.coroutines.flow.Flow

class ChatUseCaseImpl(
    private val chatRepository: ChatRepository,
    private val userRepository: UserRepository
) : ChatUseCase {
    /**
     * The gameId is passed on unchanged.
     */
    override suspend fun getChatListener(gameId: String): Flow<List<ChatMessage>> {
        return chatRepository.getChatListener(gameId)
    }

    override suspend fun addChatMessage(gameId: String, userName: String, message: String) {
        // With no user from the user repository, or a user whose id is null, the message is
        // dropped: nothing is sent and the caller gets no error.
        userRepository.getUser()?.id?.let {
            chatRepository.addChatMessage(gameId, it, userName, message)
        }
    }
}
