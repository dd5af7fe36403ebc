/*
 * Removes a players snapshot listener registration when invoked, for use as a flow close action.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.ListenerRegistration

class PlayersListenerRemover(
    private val listenerRegistration: ListenerRegistration,
) : () -> Unit {
    override fun invoke() {
        listenerRegistration.remove()
    }
}
