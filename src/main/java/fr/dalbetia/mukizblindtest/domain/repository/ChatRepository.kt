/*
 * Declares chat access for one game: adding a message with its author's id and name, and a Flow of
 * the game's message list.
 */
package fr.dalbetia.mukizblindtest.domain.repository

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.ChatMessage
import kotlinx.coroutines.flow.Flow

interface ChatRepository {
    suspend fun addChatMessage(
        gameId: String,
        userId: String,
        userName: String,
        message: String
    ): Result<Boolean>

    suspend fun getChatListener(gameId: String): Flow<List<ChatMessage>>
}
