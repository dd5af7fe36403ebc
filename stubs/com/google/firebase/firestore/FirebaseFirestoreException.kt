// Stand-in for Cloud Firestore's error type (in-memory document store in this folder, not the
// real SDK): the failure a store task carries, e.g. updating a document that does not exist.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String) : Exception(message)
