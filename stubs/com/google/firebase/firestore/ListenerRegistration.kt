// Stand-in for Cloud Firestore's listener handle (in-memory document store in this folder, not the
// real SDK): remove() stops further snapshot callbacks.
package com.google.firebase.firestore

interface ListenerRegistration {
    fun remove()
}
