/*
 * One chat message built from a stored map; the caller supplies the date.
 */
package fr.dalbetia.mukizblindtest.domain.model

import java.util.Date

/**
 * sentBy is the sender's user id; "0" marks a system message.
 */
data class ChatMessage(
    val id: String,
    val message: String,
    val userName: String,
    val sentBy: String,
    val date: Date
) {
    companion object {
        /**
         * Keys are message, user_name, and user_id as sentBy. A missing key becomes the text
         * "null" rather than an error.
         */
        fun fromFirebase(id: String, data: Map<String, Any>, date: Date): ChatMessage {
            return ChatMessage(
                id,
                data["message"].toString(),
                data["user_name"].toString(),
                data["user_id"].toString(),
                date
            )
        }
    }
}
