package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * KeyValueStore interface implementation
 */
internal class KeyValueStoreImpl(
    appContext: Context,
    moduleName: String,
    @ModuleType(ModuleType.CORE_MODULE)
    private val logger: Logger,
    @CoroutineContextType(CoroutineContextType.IO_COROUTINE_CONTEXT)
    private val ioCoroutineContext: CoroutineContext,
    liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val mutex: Mutex,
    gson: Gson // Consumed by SharedPreferencesStorage
) : KeyValueStore {
    internal val fileStorage: FileStorage = FileStorage(
        appContext,
        moduleName,
        logger,
        ioCoroutineContext,
        liUncaughtExceptionHandler
    )
    internal val sharedPreferencesStorage: SharedPreferencesStorage = SharedPreferencesStorage(
        appContext,
        moduleName,
        logger,
        ioCoroutineContext,
        liUncaughtExceptionHandler,
        gson
    )
    /**
     * The directory records which storage holds each key. Every read and remove consults it first,
     * so a value with no directory record cannot be found.
     */
    private val directorySharedPreferences: DirectorySharedPreferences =
        DirectorySharedPreferences(
            appContext,
            ioCoroutineContext
        )

    /**
     * This runs asynchronously, so the constructor returns before the file storage is initialized.
     * None of this class's own methods take the mutex.
     */
    init {
        // Initialize the stores in the background, guarded by the mutex
        CoroutineScope(ioCoroutineContext).launch {
            mutex.withLock {
                initializeStores()
            }
        }
    }

    companion object {
        private const val BytesInMb: Int = 1024 * 1024
    }

    /**
     * Clears all keys in the KeyValue Store
     */
    override suspend fun clear(): Boolean = withContext(ioCoroutineContext) {
        // This short-circuits, so file storage is left as is when clearing shared preferences
        // fails.
        return@withContext sharedPreferencesStorage.clearAll() && fileStorage.clearAll()
    }

    /**
     * Checks if the key exists
     */
    override suspend fun contains(key: String): Boolean = withContext(ioCoroutineContext) {
        // A null storage type means the key has no directory record, so neither storage is asked.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                sharedPreferencesStorage.contains(key)
            }
            DataStorageType.FILE -> {
                fileStorage.contains(key)
            }
            null -> false
        }
    }

    /**
     * Returns the Boolean value associated with a key
     */
    override suspend fun getBoolean(key: String): Boolean? = withContext(ioCoroutineContext) {
        // Booleans are only ever written to shared preferences, so a key recorded as FILE yields
        // null.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(key, Boolean::class)
            }
            else -> null
        }
    }

    /**
     * Returns the ByteArray value associated with a key
     */
    override suspend fun getByteArray(key: String): ByteArray? = withContext(ioCoroutineContext) {
        // Byte arrays of 2 MiB or more are written to a file, so both storages must be checked.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(key, ByteArray::class)
            }
            DataStorageType.FILE -> {
                fileStorage.get(key, ByteArray::class)
            }
            null -> null
        }
    }

    /**
     * Returns the DataModel value associated with a key
     */
    override suspend fun <T : DataModel> getDataModel(
        key: String,
        modelClass: KClass<T>
    ): DataModel? = withContext(ioCoroutineContext) {
        // Data models are only written to shared preferences.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                sharedPreferencesStorage.getDataModel(key, modelClass)
            }
            else -> null
        }
    }

    /**
     * Returns the Float value associated with a key
     */
    override suspend fun getFloat(key: String): Float? = withContext(ioCoroutineContext) {
        // Floats are only written to shared preferences, so a FILE record yields null.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(key, Float::class)
            }
            else -> null
        }
    }

    /**
     * Returns the InputStream associated with a key
     */
    override suspend fun getInputStream(key: String): InputStream? = withContext(ioCoroutineContext) {
        // Streams may have been written to either storage, depending on their size.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(key, InputStream::class)
            }
            DataStorageType.FILE -> {
                fileStorage.get(key, InputStream::class)
            }
            null -> null
        }
    }

    /**
     * Returns the Integer value associated with a key
     */
    override suspend fun getInt(key: String): Int? = withContext(ioCoroutineContext) {
        // Ints are only written to shared preferences, so a FILE record yields null.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(key, Int::class)
            }
            else -> null
        }
    }

    /**
     * Returns the JsonObject value associated with a key
     */
    override suspend fun getJSONObject(key: String): JSONObject? = withContext(ioCoroutineContext) {
        // JSON objects whose UTF-8 text is 2 MiB or more are written to a file, so both storages
        // must be checked.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(key, JSONObject::class)
            }
            DataStorageType.FILE -> {
                fileStorage.get(key, JSONObject::class)
            }
            null -> null
        }
    }

    /**
     * Returns the Long value associted with a key
     */
    override suspend fun getLong(key: String): Long? = withContext(ioCoroutineContext) {
        // Longs are only written to shared preferences, so a FILE record yields null.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(key, Long::class)
            }
            else -> null
        }
    }

    /**
     * Returns the Set value associated with a key
     */
    override suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<T>? = withContext(ioCoroutineContext) {
        // Sets are only written to shared preferences.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getSetFromSharedPreferencesStorage(key, elementClass)
            }
            else -> null
        }
    }

    /**
     * Returns the String value associated with a key
     */
    override suspend fun getString(key: String): String? = withContext(ioCoroutineContext) {
        // Strings are only written to shared preferences, so a FILE record yields null.
        val storage = getStorageInformation(key)
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(key, String::class)
            }
            else -> null
        }
    }

    /**
     * Adds a String value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, value: String): Boolean = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    /**
     * Removes a key-value pair from the store
     */
    override suspend fun remove(key: String): Boolean = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext false
        // Both checks must pass before anything is deleted. An unknown key returns false and
        // leaves both storages untouched.
        if (!directorySharedPreferences.containsInDirectory(key)) {
            return@withContext false
        }

        // The directory entry is dropped before the data. If the data removal then fails, the key
        // is already unlisted and reads return null.
        if (!directorySharedPreferences.removeFromDirectory(key)) {
            return@withContext false
        }

        remove(key, storageType)
    }

    /**
     * Removes a key-value pair from specific storage
     */
    private suspend fun remove(
        key: String,
        storage: DataStorageType
    ): Boolean = withContext(ioCoroutineContext) {
        // This deletes only the stored value, not the directory entry. Callers handle the
        // directory themselves.
        when (storage) {
            DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key)
            DataStorageType.FILE -> fileStorage.remove(key)
        }
    }

    /**
     * Adds a Boolean value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, value: Boolean): Boolean = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    /**
     * Adds an Integer value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, value: Int): Boolean = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    /**
     * Adds a Long value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, value: Long): Boolean = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    /**
     * Adds a Float value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, value: Float): Boolean = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    /**
     * Adds a Set value to the KeyValueStore with key value K
     */
    override suspend fun <T : Any> put(key: String, value: Set<T>, elementClass: KClass<T>): Boolean = withContext(ioCoroutineContext) {
        // Sets always go to shared preferences, whatever their size.
        putSetInSharedPreferencesStorage(key, value, elementClass)
    }

    /**
     * Adds a JsonObject value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, data: JSONObject): Boolean = withContext(ioCoroutineContext) {
        // The size is measured on the UTF-8 bytes of the serialized text, not on the character
        // count.
        if (!dataIsLarge(data)) {
            putInSharedPreferencesStorage(key, data)
        } else {
            putInFile(key, data)
        }
    }

    /**
     * Adds a ByteArray value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, data: ByteArray): Boolean = withContext(ioCoroutineContext) {
        if (!dataIsLarge(data)) {
            putInSharedPreferencesStorage(key, data)
        } else {
            putInFile(key, data)
        }
    }

    /**
     * Adds an InputStream value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, stream: InputStream): Boolean = withContext(ioCoroutineContext) {
        // The size check marks the stream and the storages reset to that mark, so a stream that
        // can't be marked is buffered first.
        val markableStream = if (stream.markSupported()) stream else stream.buffered()
        if (!dataIsLarge(markableStream)) {
            putInSharedPreferencesStorage(key, markableStream)
        } else {
            putInFile(key, markableStream)
        }
    }

    /**
     * Adds a DataModel value to the KeyValueStore with key value K
     */
    override suspend fun put(key: String, model: DataModel): Boolean = withContext(ioCoroutineContext) {
        // Data models always go to shared preferences, whatever their size.
        putInSharedPreferencesStorage(key, model)
    }

    /**
     * Checks if data is large
     */
    private fun <T> dataIsLarge(data: T): Boolean {
        // Any type not listed counts as 1 byte, so it is always treated as small.
        val size = when (data) {
            is ByteArray -> data.size
            is InputStream -> data.run { mark(Int.MAX_VALUE); readBytes().size }
            is JSONObject -> data.toString().toByteArray(Charsets.UTF_8).size
            else -> 1
        }

        // Integer division makes data "large" only from 2 MiB up. 2,097,152 bytes gives 2 and goes
        // to a file, while 1.9 MiB gives 1 and stays in shared preferences.
        return (size / BytesInMb) > 1
    }

    /**
     * Returns the storage type recorded for a key
     */
    private suspend fun getStorageInformation(key: String): DataStorageType? = withContext(ioCoroutineContext) {
        return@withContext directorySharedPreferences.getFromDirectory(key)
    }

    /**
     * Initializes the file storage.
     */
    private suspend fun initializeStores() = withContext(ioCoroutineContext) {
        fileStorage.initializeAll()
    }

    /**
     * Adds data to FileStorage
     */
    private suspend fun <T> putInFile(key: String, data: T): Boolean = withContext(ioCoroutineContext) {
        // The result is ignored, as in putInSharedPreferencesStorage, so a new key can still be
        // stored.
        remove(key)
        return@withContext fileStorage.put(key, data) && storeInDirectory(key, DataStorageType.FILE)
    }

    /**
     * Adds data to SharedPreferences
     */
    private suspend fun <T> putInSharedPreferencesStorage(key: String, value: T): Boolean = withContext(ioCoroutineContext) {
        // The result is ignored. Clearing an earlier entry lets a key that moves between storages
        // be found in only one of them, and an absent key does not block the write.
        remove(key)
        return@withContext sharedPreferencesStorage.put(key, value) &&
            storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
    }

    /**
     * Returns data from SharedPreferencesStorage
     */
    private suspend fun <T : Any> getFromSharedPreferencesStorage(key: String, valueType: KClass<T>): T? = withContext(ioCoroutineContext) {
        return@withContext sharedPreferencesStorage.get(key, valueType)
    }

    /**
     * Adds a Set to SharedPreferencesStorage
     */
    private suspend fun <T : Any> putSetInSharedPreferencesStorage(
        key: String,
        value: Set<T>,
        elementClass: KClass<T>
    ): Boolean = withContext(ioCoroutineContext) {
        // The result is ignored, as in putInSharedPreferencesStorage, so a new key can still be
        // stored.
        remove(key)
        return@withContext sharedPreferencesStorage.putSet(key, value, elementClass) &&
            storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
    }

    /**
     * Returns a Set from SharedPreferencesStorage
     */
    private suspend fun <T : Any> getSetFromSharedPreferencesStorage(key: String, elementClass: KClass<T>): Set<T>? =
        withContext(ioCoroutineContext) {
            return@withContext sharedPreferencesStorage.getSet(key, elementClass)
        }

    /**
     * If the directory record cannot be written, the value just stored is removed again and false
     * is returned. This keeps a storage from holding data the directory does not list.
     */
    private suspend fun storeInDirectory(
        key: String,
        dataStorageType: DataStorageType
    ) = withContext(ioCoroutineContext) {
        directorySharedPreferences.storeInDirectory(key, dataStorageType).also {
            if (!it) remove(key, dataStorageType)
        }
    }
}
