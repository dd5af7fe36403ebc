// Stand-in for Cloud Firestore's snapshot callback (part of the in-memory document store in this
// folder, not the real SDK). `in T` lets an EventListener<DocumentSnapshot?> be passed where an
// EventListener<DocumentSnapshot> is expected, as with the Java original.
package com.google.firebase.firestore

fun interface EventListener<in T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
