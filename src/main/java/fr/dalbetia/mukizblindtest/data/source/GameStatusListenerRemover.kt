/*
 * Removes a game status listener registration when invoked, for use as a flow close action.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.ListenerRegistration

class GameStatusListenerRemover(
    private val listenerRegistration: ListenerRegistration,
) : () -> Unit {
    override fun invoke() {
        listenerRegistration.remove()
    }
}
