/*
 * Answers a player query by setting the "artist" and "title" flags of the first matching document
 * back to false.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

object ResetPlayerResponseListener : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot) {
        if (!snapshot.isEmpty) {
            // Only the first match is reset; an empty result leaves everything unchanged.
            val userDoc = snapshot.documents[0]
            val data = mapOf("artist" to false, "title" to false)
            userDoc.reference.update(data)
        }
    }
}
