/*
 * Maps each user document snapshot to a User and sends it into a flow's producer scope.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

import fr.dalbetia.mukizblindtest.domain.model.User

import kotlinx.coroutines.channels.ProducerScope

class UserSnapshotListener(
    private val listenBlock: UserListenBlock,
    private val scope: ProducerScope<User?>,
) : EventListener<DocumentSnapshot> {
    override fun onEvent(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {

        // Emit the user only for error-free snapshots that hold data
        if (error == null) {
            // A snapshot with an error or without a document sends nothing and does not close the
            // flow, so collectors keep the last user they got.
            snapshot?.data?.let {
                val user = User.fromFirebase(listenBlock.userId, it)
                scope.trySend(user)
            }
        }
    }
}
