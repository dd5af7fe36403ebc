package fr.dalbetia.mukizblindtest.data.repository

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.model.ChatMessage
import fr.dalbetia.mukizblindtest.domain.repository.ChatRepository
import kotlinx.coroutines.flow.Flow

/**
 * Reads come from the data source's live listener, while new messages go through the function
 * client instead.
 */
class ChatRepositoryImpl(
    private val network: FirebaseDataSource,
    private val function: FirebaseFunction
): ChatRepository {

    /**
     * Listener on chat collection.
     *
     * @param gameId Game ID for chat collection
     *
     * @return List of Chat object.
     */
    override suspend fun getChatListener(gameId: String): Flow<List<ChatMessage>> {
        return network.getChatListener(gameId)
    }

    /**
     * Function to add message to a chatroom.
     *
     * @param gameId Game ID representing chat identifier
     * @param userId Owner of the message
     * @param userName Name of the player
     * @param message Message to send
     *
     * @return Boolean according to chat id validity
     */
    override suspend fun addChatMessage(
        gameId: String,
        userId: String,
        userName: String,
        message: String
    ) :Result<Boolean> {
        return function.addChatMessage(
            gameId = gameId,
            userId = userId,
            userName = userName,
            message = message
        )
    }
}
