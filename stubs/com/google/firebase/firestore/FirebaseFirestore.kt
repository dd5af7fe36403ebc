// Stand-in for Cloud Firestore: an in-memory document store with collections, documents,
// sub-collections, simple queries and snapshot listeners. Not the real SDK. One store per process;
// its starting data is the class-path resource /firestore-seed.json (stubs/firestore-seed.json).
// Snapshot callbacks are posted to the Android main looper, never run inside a write.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.firebase.Timestamp
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.security.SecureRandom
import java.time.Instant
import java.util.Date
import java.util.TreeMap

/**
 * An in-memory store, unlike Cloud Firestore, which syncs with a backend and keeps a local cache.
 * Nothing outlives the process, and every read, write and query finishes before its Task is
 * returned. A server timestamp is the device clock at write time. After each write, listeners get
 * a copy taken under the lock; it is delivered later on the main Looper and skipped once the
 * listener is removed.
 */
class FirebaseFirestore private constructor() {

    private val lock = Any()

    // collection path ("game", "game/<id>/player") -> document id -> fields
    private val collections = HashMap<String, TreeMap<String, HashMap<String, Any?>>>()

    private val registrations = ArrayList<Registration<*>>()

    init {
        loadSeed()
    }

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPath.trim('/'))

    // ---- reads ----

    internal fun documentSnapshot(path: String): DocumentSnapshot = synchronized(lock) {
        DocumentSnapshot(this, path, collections[parentOf(path)]?.get(idOf(path))?.let(::copyMap))
    }

    internal fun querySnapshot(query: Query): QuerySnapshot = synchronized(lock) {
        val docs = collections[query.collectionPath] ?: TreeMap()
        QuerySnapshot(query.select(docs).map { (id, fields) ->
            QueryDocumentSnapshot(this, query.collectionPath + "/" + id, copyMap(fields))
        })
    }

    // ---- writes ----

    /** Replaces the whole document (creates it when absent). */
    internal fun setDocument(path: String, data: Map<String, Any?>) {
        write(path) { old -> applyFields(HashMap(), old, data) }
    }

    /** Changes the given fields; false when the document does not exist. */
    internal fun updateDocument(path: String, fields: Map<String, Any?>): Boolean =
        write(path) { old -> old?.let { applyFields(HashMap(it), it, fields) } }

    private fun write(
        path: String,
        change: (HashMap<String, Any?>?) -> HashMap<String, Any?>?
    ): Boolean {
        val deliveries = ArrayList<Runnable>()
        synchronized(lock) {
            val docs = collections.getOrPut(parentOf(path)) { TreeMap() }
            val updated = change(docs[idOf(path)]) ?: return false
            docs[idOf(path)] = updated
            registrations.filter { it.concerns(path) }.mapTo(deliveries) { it.prepare() }
        }
        deliveries.forEach(::post)
        return true
    }

    private fun applyFields(
        target: HashMap<String, Any?>,
        old: Map<String, Any?>?,
        changes: Map<String, Any?>
    ): HashMap<String, Any?> {
        for ((field, value) in changes) {
            target[field] = resolve(value, old?.get(field))
        }
        return target
    }

    // ---- listeners ----

    internal fun <T : Any> listen(
        collectionPath: String,
        documentPath: String?,
        snapshot: () -> T,
        listener: EventListener<T>
    ): ListenerRegistration {
        val registration = Registration(collectionPath, documentPath, snapshot, listener)
        val first = synchronized(lock) {
            registrations.add(registration)
            registration.prepare()
        }
        post(first)
        return registration
    }

    private inner class Registration<T : Any>(
        val collectionPath: String,
        val documentPath: String?,
        val snapshot: () -> T,
        val listener: EventListener<T>
    ) : ListenerRegistration {
        @Volatile
        var active = true

        fun concerns(changedPath: String): Boolean =
            if (documentPath != null) documentPath == changedPath
            else collectionPath == parentOf(changedPath)

        // Takes the snapshot now (under the store lock) and delivers it later.
        fun prepare(): Runnable {
            val value = snapshot()
            return Runnable { if (active) listener.onEvent(value, null) }
        }

        override fun remove() {
            active = false
            synchronized(lock) { registrations.remove(this) }
        }
    }

    private fun post(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    // ---- seed data ----

    private fun loadSeed() {
        // Cloud Firestore has no seed. Here a missing resource leaves the store empty, and the
        // JSON maps collection names to documents, whose __collections field holds their
        // sub-collections.
        val stream = FirebaseFirestore::class.java.getResourceAsStream("/firestore-seed.json") ?: return
        val root = InputStreamReader(stream, Charsets.UTF_8).use { JsonParser.parseReader(it) }
        loadCollections("", root.asJsonObject.entrySet())
    }

    private fun loadCollections(basePath: String, entries: Set<Map.Entry<String, JsonElement>>) {
        for ((name, docs) in entries) {
            val collectionPath = basePath + name
            for ((id, fields) in docs.asJsonObject.entrySet()) {
                val docPath = "$collectionPath/$id"
                val data = HashMap<String, Any?>()
                for ((field, value) in fields.asJsonObject.entrySet()) {
                    if (field == SUB_COLLECTIONS) loadCollections("$docPath/", value.asJsonObject.entrySet())
                    else data[field] = fromJson(value)
                }
                collections.getOrPut(collectionPath) { TreeMap() }[id] = data
            }
        }
    }

    private fun fromJson(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonArray -> element.asJsonArray.mapTo(ArrayList()) { fromJson(it) }
        element.isJsonObject -> {
            val obj = element.asJsonObject
            when {
                // This is seed-only markup with no Cloud Firestore counterpart: $timestamp is
                // parsed as an ISO-8601 instant, and $timestampFromNow as seconds, fractions
                // allowed, added to the load time.
                obj.has("\$timestamp") -> Instant.parse(obj["\$timestamp"].asString)
                    .let { Timestamp(it.epochSecond, it.nano) }
                obj.has("\$timestampFromNow") -> Timestamp(
                    Date(System.currentTimeMillis() + (obj["\$timestampFromNow"].asDouble * 1000).toLong())
                )
                else -> obj.entrySet().associateTo(HashMap()) { it.key to fromJson(it.value) }
            }
        }
        element.asJsonPrimitive.isBoolean -> element.asBoolean
        element.asJsonPrimitive.isNumber -> element.asString.let { text ->
            if (text.any { it == '.' || it == 'e' || it == 'E' }) text.toDouble() else text.toLong()
        }
        else -> element.asString
    }

    companion object {
        private const val SUB_COLLECTIONS = "__collections"
        private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val random = SecureRandom()

        @Volatile
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        fun getInstance(): FirebaseFirestore =
            instance ?: synchronized(this) { instance ?: FirebaseFirestore().also { instance = it } }

        /**
         * Starts the store over: drops every document and listener, then loads the seed data again.
         * The same instance stays in use, so references held from earlier keep working.
         */
        @JvmStatic
        fun resetForTests() {
            // This has no Cloud Firestore counterpart. Callbacks already posted are dropped
            // through their active flag, and references held from earlier now read the reloaded
            // seed data.
            val store = getInstance()
            synchronized(store.lock) {
                store.registrations.forEach { it.active = false }
                store.registrations.clear()
                store.collections.clear()
                store.loadSeed()
            }
        }

        internal fun newId(): String =
            (1..20).map { ID_CHARS[random.nextInt(ID_CHARS.length)] }.joinToString("")

        internal fun parentOf(path: String) = path.substringBeforeLast('/')

        internal fun idOf(path: String) = path.substringAfterLast('/')

        // Values are kept as the store keeps them: whole numbers as Long, fractions as Double,
        // dates as Timestamp, maps and lists copied; sentinels resolved against the old value.
        internal fun resolve(value: Any?, previous: Any?): Any? = when (value) {
            is FieldValue.ServerTimestamp -> Timestamp.now()
            is FieldValue.Increment -> {
                val operand = value.operand
                when {
                    previous !is Number -> normalize(operand)
                    isWhole(previous) && isWhole(operand) -> previous.toLong() + operand.toLong()
                    else -> previous.toDouble() + operand.toDouble()
                }
            }
            else -> normalize(value)
        }

        internal fun normalize(value: Any?): Any? = when (value) {
            null -> null
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            is Date -> Timestamp(value)
            is Enum<*> -> value.name
            is FieldValue -> resolve(value, null)
            is Map<*, *> -> value.entries.associateTo(HashMap<String, Any?>()) { it.key.toString() to normalize(it.value) }
            is Collection<*> -> value.mapTo(ArrayList()) { normalize(it) }
            is Array<*> -> value.mapTo(ArrayList()) { normalize(it) }
            else -> value
        }

        internal fun copyMap(map: Map<String, Any?>): HashMap<String, Any?> =
            map.entries.associateTo(HashMap()) { it.key to copyValue(it.value) }

        private fun copyValue(value: Any?): Any? = when (value) {
            is Map<*, *> -> value.entries.associateTo(HashMap<String, Any?>()) { it.key.toString() to copyValue(it.value) }
            is List<*> -> value.mapTo(ArrayList()) { copyValue(it) }
            else -> value
        }

        internal fun isWhole(n: Number) = n is Long || n is Int || n is Short || n is Byte

        // Store order of kinds: null, booleans, numbers, times, strings, then the rest.
        private fun kind(value: Any?): Int = when (value) {
            null -> 0
            is Boolean -> 1
            is Number -> 2
            is Timestamp -> 3
            is String -> 4
            is List<*> -> 6
            is Map<*, *> -> 7
            else -> 5
        }

        /** Orders two stored values; values of different kinds order by kind. */
        internal fun compareValues(a: Any?, b: Any?): Int {
            val kindA = kind(a)
            val kindB = kind(b)
            if (kindA != kindB) return kindA.compareTo(kindB)
            return when {
                a is Boolean && b is Boolean -> a.compareTo(b)
                a is Number && b is Number ->
                    if (isWhole(a) && isWhole(b)) a.toLong().compareTo(b.toLong())
                    else a.toDouble().compareTo(b.toDouble())
                a is Timestamp && b is Timestamp -> a.compareTo(b)
                a is String && b is String -> a.compareTo(b)
                else -> if (a == b) 0 else a.toString().compareTo(b.toString())
            }
        }

        internal fun sameKind(a: Any?, b: Any?) = kind(a) == kind(b)

        internal fun valuesEqual(a: Any?, b: Any?): Boolean =
            if (sameKind(a, b) && kind(a) in 1..4) compareValues(a, b) == 0 else normalize(a) == normalize(b)
    }
}
