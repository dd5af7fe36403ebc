/*
 * Turns each players query snapshot into a full list of players and pushes it into a flow's
 * producer scope; a listener error closes the flow with that error.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

import fr.dalbetia.mukizblindtest.domain.model.Player

import kotlinx.coroutines.channels.ProducerScope

class PlayersSnapshotListener(
    private val scope: ProducerScope<List<Player>>,
) : EventListener<QuerySnapshot> {
    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        // A failed listener closes the flow with its error instead of emitting an empty player list.
        if (e != null) {
            scope.close(e)
            return
        }
        val players = mutableListOf<Player>()
        // Documents without data are skipped. A null snapshot sends an empty list.
        snapshot?.documents?.forEach { docSnap ->
            val data = docSnap?.data

            if (data != null)
                players += Player.fromFirebase(data)
        }
        // Each event replaces the whole list for collectors instead of sending changes.
        scope.trySend(players)
    }

}
