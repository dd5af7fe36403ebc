// Stand-in for Cloud Firestore's FieldValue sentinels (in-memory document store in this folder,
// not the real SDK): written values the store resolves at write time (a numeric increment of the
// stored field, or the store's current time as a Timestamp).
package com.google.firebase.firestore

abstract class FieldValue internal constructor() {

    internal class Increment(val operand: Number) : FieldValue()

    internal object ServerTimestamp : FieldValue()

    companion object {
        @JvmStatic
        fun increment(l: Long): FieldValue = Increment(l)

        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp
    }
}
