/*
 * Opens a live listener on one user document and keeps the producing flow open until it is closed.
 */
package fr.dalbetia.mukizblindtest.data.source

import fr.dalbetia.mukizblindtest.domain.model.User

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class UserListenBlock(
    val source: FirebaseDataSource,
    val userId: String,
) {
    suspend fun ProducerScope<User?>.listen() {
        // The listener gets this block for the user id and the producer scope to send into.
        val registration = source.db.collection("users")
            .document(userId)
            .addSnapshotListener(UserSnapshotListener(this@UserListenBlock, this))

        // Remove the snapshot listener once the flow is closed
        awaitClose(UserListenerRemover(registration))
    }
}
