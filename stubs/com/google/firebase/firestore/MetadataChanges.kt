// Stand-in for Cloud Firestore's MetadataChanges option (in-memory document store in this folder,
// not the real SDK). The store has no cache or pending writes, so metadata never changes alone and
// both values give the same callbacks.
package com.google.firebase.firestore

enum class MetadataChanges { INCLUDE, EXCLUDE }
