// Stand-in for Cloud Firestore's QueryDocumentSnapshot (in-memory document store in this folder,
// not the real SDK): a document found by a query, so it always exists and has data.
package com.google.firebase.firestore

class QueryDocumentSnapshot internal constructor(
    firestore: FirebaseFirestore,
    path: String,
    fields: Map<String, Any?>
) : DocumentSnapshot(firestore, path, fields) {
    override val data: Map<String, Any>
        get() = super.data!!
}
