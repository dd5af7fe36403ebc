/*
 * Reads the status from each game document snapshot and sends it to a flow only when it differs
 * from the last value sent. The listener error is ignored, and cached snapshots are handled like
 * server ones.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

import fr.dalbetia.mukizblindtest.domain.model.GameStatus

import kotlinx.coroutines.channels.ProducerScope

class GameStatusSnapshotListener(
    private val scope: ProducerScope<GameStatus>,
    private var lastGameStatus: GameStatus?,
) : EventListener<DocumentSnapshot> {
    override fun onEvent(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        snapshot?.data?.let {

            // The stored value must spell an enum constant exactly, or valueOf throws inside the
            // callback.
            val status = GameStatus.valueOf("${it["status"]}")

            // Emit only when the status changed
            if (status != lastGameStatus) {
                scope.trySend(status)
                // Updated only after a send attempt, so an unchanged status keeps being filtered
                // out. With a null start value, the first status always goes through.
                lastGameStatus = status
            }
        }
    }

}
