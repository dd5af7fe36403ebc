package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus

import kotlinx.coroutines.channels.ProducerScope

/**
 * Emits a full GameState only when a server-confirmed status differs from the previous one.
 * lastGameStatus persists across events; null lets the first status through.
 */
class GameSnapshotListener(
    private val scope: ProducerScope<GameState>,
    private var lastGameStatus: GameStatus?,
) : EventListener<DocumentSnapshot> {

    override fun onEvent(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        snapshot?.data?.let {

            val metadata = snapshot.metadata

            // Check only state in network response (no state in local response)
            if (!metadata.isFromCache) {
                // The status field must hold a GameStatus constant name exactly, or valueOf
                // throws.
                val status = GameStatus.valueOf("${it["status"]}")

                // Emit only when the status changed
                if (status != lastGameStatus) {
                    val state = GameState.fromFirebase(it)
                    scope.trySend(state)
                    lastGameStatus = status
                }
            }
        }
    }
}
