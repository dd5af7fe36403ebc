// Stand-in for Cloud Firestore's DocumentReference (in-memory document store in this folder, not
// the real SDK): reads, writes and listens to one document; its tasks are already complete.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    val path: String
) {
    val id: String get() = FirebaseFirestore.idOf(path)

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, "$path/${collectionPath.trim('/')}")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.documentSnapshot(path))

    /** Replaces the document's fields with [data], creating the document when needed. */
    fun set(data: Map<String, Any?>): Task<Void> {
        firestore.setDocument(path, data)
        return done()
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        val fields = linkedMapOf(field to value)
        for (i in moreFieldsAndValues.indices step 2) {
            fields[moreFieldsAndValues[i] as String] = moreFieldsAndValues[i + 1]
        }
        return update(fields)
    }

    fun update(data: Map<String, Any?>): Task<Void> =
        if (firestore.updateDocument(path, data)) done()
        else Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        addSnapshotListener(MetadataChanges.EXCLUDE, listener)

    fun addSnapshotListener(
        metadataChanges: MetadataChanges,
        listener: EventListener<DocumentSnapshot>
    ): ListenerRegistration =
        firestore.listen(FirebaseFirestore.parentOf(path), path, { firestore.documentSnapshot(path) }, listener)

    private fun done(): Task<Void> = Tasks.forResult(null)
}
