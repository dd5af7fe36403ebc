/*
 * Persists typed values for one module in a private SharedPreferences file named after the module,
 * running every read and write on the injected IO coroutine context. Scalars, JSON objects, byte
 * arrays, streams, data models and collections are all stored as strings (Base64 for bytes, Gson
 * JSON for models and collections), so a read must pass the same type the write used to turn the
 * string back into a value. Sets of strings use the platform's native string-set storage through
 * putSet and getSet instead. Writes use commit, so each returned Boolean reports whether that
 * synchronous write succeeded.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import com.google.gson.Gson

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream

import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * The class implements the storage mechanism via SharedPreferences.
 */
class SharedPreferencesStorage(
    private val appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val gson: Gson
) {
    /**
     * The file name includes the module name, so modules with different names keep separate key
     * spaces.
     */
    private val linkedinAudienceNetworkKeyValueStoreSharedPreferences =
        "linkedinAudienceNetworkKeyValueStoreSharedPreferencesFor$moduleName"

    /**
     * Lazy, so the preferences file is opened on first use, which happens inside the IO context of
     * whichever method touches it first.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getMySharedPreferences()
    }

    private fun getMySharedPreferences(): SharedPreferences =
        appContext.getSharedPreferences(linkedinAudienceNetworkKeyValueStoreSharedPreferences, Context.MODE_PRIVATE)

    /**
     * Clears only this module's file; other modules' preferences are untouched.
     */
    suspend fun clearAll(): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.edit().clear().commit()
    }

    suspend fun contains(key: String): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.contains(key)
    }

    /**
     * Every scalar is read with getString because put stores scalars as text; a missing key or an
     * unparsable string gives null, e.g. "12a" requested as Int yields null. The result type
     * follows valueType, not T.
     */
    suspend fun <T> get(key: String, valueType: KClass<*>): Any? = withContext(ioCoroutineContext) {
        when (valueType) {
            String::class -> sharedPreferences.getString(key, null)
            // Lowercasing lets "TRUE" parse, while strict parsing still turns anything other than
            // true or false, such as "yes", into null.
            Boolean::class -> sharedPreferences.getString(key, null)
                ?.lowercase()?.toBooleanStrictOrNull()
            Int::class -> sharedPreferences.getString(key, null)?.toIntOrNull()
            Long::class -> sharedPreferences.getString(key, null)?.toLongOrNull()
            Float::class -> sharedPreferences.getString(key, null)?.toFloatOrNull()
            JSONObject::class ->
                try {
                    sharedPreferences.getString(key, null)?.let { JSONObject(it) }
                } catch (e: JSONException) {
                    // The raw stored text is logged with the parse error, and the caller gets null
                    // rather than an exception.
                    logger.warn(
                        "SharedPreferencesStorage",
                        { "Error parsing JSONObject: ${sharedPreferences.getString(key, null)}" },
                        e
                    )
                    null
                }
            ByteArray::class -> sharedPreferences.getString(key, null)?.let {
                Base64.decode(it, Base64.DEFAULT)
            }
            // The stored text is turned back into bytes with Kotlin's default UTF-8, matching the
            // UTF-8 reader used when a stream is written.
            InputStream::class -> sharedPreferences.getString(key, null)?.
            let { ByteArrayInputStream(it.toByteArray()) }
            else -> {
                logger.warn(
                    "SharedPreferencesStorage",
                        { "Can't retrieve value for key: $key (with valueType: $valueType) " +
                                "as no matching type exists" }
                )
                null
            }
        }
    }

    suspend fun <T : DataModel> getDataModel(key: String, valueType: KClass<*>): DataModel? =
            withContext(ioCoroutineContext) {
                // valueType must be a DataModel type for the cast to succeed; Gson builds the
                // instance from the stored JSON, and a missing key gives null.
                sharedPreferences.getString(key, null)?.let { gson.fromJson(it, valueType.java) as DataModel? }
            }

    suspend fun <T> getSet(key: String, elementClass: KClass<*>): Set<String?>? =
        withContext(ioCoroutineContext) {
            when (elementClass) {
                // Only String elements are supported, matching putSet; other element classes log a
                // warning and return null.
                String::class -> sharedPreferences.getStringSet(key, null)
                else -> {
                    logger.warn(
                        "SharedPreferencesStorage",
                            { "Can't retrieve value for key: $key as no matching type exists" }
                    )
                    null
                }
            }
        }

    /**
     * Each branch opens its own editor and commits synchronously. Collections go in as Gson JSON
     * text, so they cannot be read back with getSet, which expects a native string set.
     */
    suspend fun <T> put(key: String, value: T): Boolean = withContext(ioCoroutineContext) {
        val committed = when (value) {
            is String -> sharedPreferences.edit().putString(key, value).commit()
            is Boolean -> sharedPreferences.edit().putString(key, value.toString()).commit()
            is Int -> sharedPreferences.edit().putString(key, value.toString()).commit()
            is Long -> sharedPreferences.edit().putString(key, value.toString()).commit()
            is Float -> sharedPreferences.edit().putString(key, value.toString()).commit()
            is JSONObject -> sharedPreferences.edit().putString(key, value.toString()).commit()
            is ByteArray -> sharedPreferences.edit()
                .putString(key, Base64.encodeToString(value, Base64.DEFAULT)).commit()
            is InputStream -> {
                // Rewinds the stream to its last mark before reading, so the whole stream from
                // that point is stored; a stream with no mark is read from where it stands. The
                // stream is then closed by use.
                withContext(ioCoroutineContext) { try { value.reset() } catch (e: IOException) { } }
                val text = value.bufferedReader(Charsets.UTF_8).use { it.readText() }
                sharedPreferences.edit().putString(key, text).commit()
            }
            is DataModel -> sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
            is Collection<*> -> sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
            else -> {
                // An unsupported value type writes nothing and returns false.
                logger.debug(
                    "SharedPreferencesStorage",
                        { "Can't store value: $value (for key: $key) as no matching type exists" }
                )
                return@withContext false
            }
        }
        return@withContext committed
    }

    suspend fun <T> putSet(key: String, value: Set<T>, elementClass: KClass<*>): Boolean =
        withContext(ioCoroutineContext) {
            when (elementClass) {
                String::class -> {
                    // Elements are converted with toString, so a set of Ints {1, 2} is stored as
                    // {"1", "2"}; elements with the same text collapse into one, and a null
                    // element becomes "null".
                    return@withContext sharedPreferences.edit().putStringSet(key, value.map { it.toString() }
                            .toSet()).commit()
                }
                else -> {
                    logger.debug(
                        "SharedPreferencesStorage",
                            { "Can't store value: $value as no matching type exists" }
                    )
                    return@withContext false
                }
            }
        }

    suspend fun remove(key: String): Boolean = withContext(ioCoroutineContext) {
        // Removing a key that is absent reports success without opening an editor.
        if (sharedPreferences.contains(key)) sharedPreferences.edit().remove(key).commit() else true
    }
}
