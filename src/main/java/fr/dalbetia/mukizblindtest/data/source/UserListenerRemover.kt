package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.ListenerRegistration

/**
 * Run by awaitClose in UserListenBlock to detach the user document listener.
 */
class UserListenerRemover(
    private val listenerRegistration: ListenerRegistration,
) : () -> Unit {
    override fun invoke() {
        listenerRegistration.remove()
    }
}
