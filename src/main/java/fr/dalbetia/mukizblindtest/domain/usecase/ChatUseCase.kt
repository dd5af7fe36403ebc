/*
 * Declares chat access keyed by game id: observing a Flow of message lists, and posting one
 * message.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.domain.model.ChatMessage
import kotlinx.coroutines.flow.Flow

interface ChatUseCase {
    suspend fun getChatListener(gameId: String): Flow<List<ChatMessage>>
    suspend fun addChatMessage(gameId: String, userName: String, message: String)
}
