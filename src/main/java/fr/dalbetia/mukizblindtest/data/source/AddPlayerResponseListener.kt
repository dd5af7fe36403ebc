/*
 * Answers a player query by writing the given fields onto the first matching document; an empty
 * result changes nothing.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

class AddPlayerResponseListener(
    private val data: Map<String, Any>,
) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot) {
        if (!snapshot.isEmpty) {
            // Only the first matching document is updated, even when the query returns several.
            val userDoc = snapshot.documents[0]
            userDoc.reference.update(data)
        }
    }

}
