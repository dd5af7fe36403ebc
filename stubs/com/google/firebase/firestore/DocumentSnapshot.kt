// Stand-in for Cloud Firestore's DocumentSnapshot (in-memory document store in this folder, not
// the real SDK): one document's fields as they were when the snapshot was taken.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Date

open class DocumentSnapshot internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
    private val fields: Map<String, Any?>?
) {
    /** A fresh copy of the fields, or null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    open val data: Map<String, Any>?
        get() = fields?.let { FirebaseFirestore.copyMap(it) as Map<String, Any> }

    val id: String get() = FirebaseFirestore.idOf(path)

    val reference: DocumentReference get() = DocumentReference(firestore, path)

    val metadata: SnapshotMetadata get() = SnapshotMetadata()

    fun getDate(field: String): Date? = (fields?.get(field) as? Timestamp)?.toDate()
}
