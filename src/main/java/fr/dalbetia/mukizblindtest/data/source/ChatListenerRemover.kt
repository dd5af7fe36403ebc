/*
 * Removes a chat snapshot listener registration when invoked, for use as a flow close action.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.ListenerRegistration

class ChatListenerRemover(
    private val listenerRegistration: ListenerRegistration,
) : () -> Unit {
    override fun invoke() {
        listenerRegistration.remove()
    }
}
