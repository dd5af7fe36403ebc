/*
 * Keeps a directory mapping each key to the DataStorageType backend that holds it, stored as the
 * enum name in a private SharedPreferences file opened at construction. Every method runs on the
 * injected IO context; writes use commit, so they wait for the disk write and return its success.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import android.content.SharedPreferences
import com.linkedin.audiencenetwork.core.CoroutineContextType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal class DirectorySharedPreferences(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
) {
    /**
     * Centralized directory shared preferences
     */
    private var sharedPreferences: SharedPreferences

    suspend fun getFromDirectory(key: String): DataStorageType? {
        return withContext(ioCoroutineContext) {
            // Checks presence first, so a missing key yields null without parsing.
            if (containsInDirectory(key)) {
                // A stored string that is not a current constant name makes valueOf throw
                // IllegalArgumentException; for example, a saved "FILE" parses to FILE.
                sharedPreferences.getString(key, null)
                    ?.let { DataStorageType.valueOf(it) }
            } else {
                null
            }
        }
    }

    suspend fun containsInDirectory(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.contains(key)
        }
    }

    suspend fun removeFromDirectory(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.edit()
                .remove(key)
                .commit()
        }
    }

    suspend fun storeInDirectory(key: String, store: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.edit()
                .putString(key, store.toString())
                .commit()
        }
    }

    suspend fun getDirectorySharedPreferences(): SharedPreferences {
        return withContext(ioCoroutineContext) {
            sharedPreferences
        }
    }

    /**
     * Assigns the field declared without an initializer, so it is set at construction before any
     * method can read it.
     */
    init {
        sharedPreferences = appContext.getSharedPreferences(
                    "linkedinAudienceNetworkDirectorySharedPreferences",
                    Context.MODE_PRIVATE,
                )
    }
}
