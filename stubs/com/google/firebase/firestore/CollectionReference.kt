// Stand-in for Cloud Firestore's CollectionReference (in-memory document store in this folder, not
// the real SDK): a query over all documents of one collection, and the way to name or add them.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) :
    Query(firestore, path) {

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, "$path/${documentPath.trim('/')}")

    /** A reference to a new document with a generated 20-character id. */
    fun document(): DocumentReference = document(FirebaseFirestore.newId())

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val reference = document()
        reference.set(data)
        return Tasks.forResult(reference)
    }
}
