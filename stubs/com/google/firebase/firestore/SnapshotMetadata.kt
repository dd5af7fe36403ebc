// Stand-in for Cloud Firestore's snapshot metadata (in-memory document store in this folder, not
// the real SDK): every snapshot comes straight from the store, so none comes from a cache.
package com.google.firebase.firestore

class SnapshotMetadata internal constructor() {
    val isFromCache: Boolean = false
}
