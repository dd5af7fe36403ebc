/*
 * Turns each chat query snapshot into a list of messages and pushes it into a flow's producer
 * scope. A listener error closes that flow, and each later snapshot sends the whole current
 * message list again, not only the changes.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

import fr.dalbetia.mukizblindtest.domain.model.ChatMessage

import kotlinx.coroutines.channels.ProducerScope

class ChatSnapshotListener(
    private val scope: ProducerScope<List<ChatMessage>>,
) : EventListener<QuerySnapshot> {
    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        // A failed listener closes the flow with its error instead of emitting an empty chat.
        if (e != null) {
            scope.close(e)
            return
        }
        val chat = mutableListOf<ChatMessage>()
        // A null snapshot skips the loop, so an empty list is still sent.
        snapshot?.documents?.forEach { docSnap ->
            val data = docSnap?.data
            if (data != null) {
                val id = docSnap.id
                // Every document that has data must hold a "date" field; the non-null assertion
                // throws when it is absent.
                val date = docSnap.getDate("date")!!
                chat += ChatMessage.fromFirebase(id, data, date)
            }
        }
        // trySend does not suspend, which matters because this callback is not a coroutine; it
        // returns a failed result instead of throwing once the channel is closed.
        scope.trySend(chat)
    }

}
