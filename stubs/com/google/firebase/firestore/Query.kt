// Stand-in for Cloud Firestore's Query (in-memory document store in this folder, not the real
// SDK): filters (equal, not equal, greater than), ordering and a limit over one collection's
// documents. As in the store it imitates, a filtered or ordered field must be present, ties and
// unordered results go by document id, and get() returns an already complete Task.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore.Companion.compareValues
import com.google.firebase.firestore.FirebaseFirestore.Companion.normalize
import com.google.firebase.firestore.FirebaseFirestore.Companion.sameKind
import com.google.firebase.firestore.FirebaseFirestore.Companion.valuesEqual

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query {
        val expected = normalize(value)
        return filtered { it.containsKey(field) && valuesEqual(it[field], expected) }
    }

    fun whereNotEqualTo(field: String, value: Any?): Query {
        val expected = normalize(value)
        return filtered { it[field] != null && !valuesEqual(it[field], expected) }
    }

    fun whereGreaterThan(field: String, value: Any): Query {
        val bound = normalize(value)
        return filtered { sameKind(it[field], bound) && compareValues(it[field], bound) > 0 }
    }

    fun orderBy(field: String): Query = orderBy(field, Direction.ASCENDING)

    fun orderBy(field: String, direction: Direction): Query =
        Query(firestore, collectionPath, filters, orders + (field to direction), limit)

    fun limit(limit: Long): Query = Query(firestore, collectionPath, filters, orders, limit)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.querySnapshot(this))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(collectionPath, null, { firestore.querySnapshot(this) }, listener)

    private fun filtered(test: (Map<String, Any?>) -> Boolean) =
        Query(firestore, collectionPath, filters + test, orders, limit)

    /** The matching (id, fields) pairs of [documents] (sorted by id), in query order. */
    internal fun select(documents: Map<String, Map<String, Any?>>): List<Pair<String, Map<String, Any?>>> {
        var result = documents.entries
            .filter { (_, fields) -> filters.all { it(fields) } && orders.all { fields.containsKey(it.first) } }
            .map { it.key to it.value }
        if (orders.isNotEmpty()) {
            result = result.sortedWith { a, b ->
                orders.asSequence().map { (field, direction) ->
                    val order = compareValues(a.second[field], b.second[field])
                    if (direction == Direction.DESCENDING) -order else order
                }.firstOrNull { it != 0 } ?: 0
            }
        }
        return limit?.let { result.take(it.toInt()) } ?: result
    }
}
