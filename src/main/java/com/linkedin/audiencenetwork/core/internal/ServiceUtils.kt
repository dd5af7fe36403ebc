/*
 * Persists a single boolean flag in a private SharedPreferences file, recording whether the SDK is
 * initialized for shutdown.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.Context
import android.content.SharedPreferences

internal object ServiceUtils {
    private const val SHARED_PREFERENCES_NAME = "init_for_shutdown_shared_preferences"
    private const val KEY_INITIALIZE_FOR_SHUTDOWN = "initialization_for_shutdown"

    /**
     * Both public methods reopen the same preferences file by name, so reads and writes share
     * state across calls.
     */
    private fun getStorageStateSharedPreferences(appContext: Context): SharedPreferences {
        return appContext.getSharedPreferences(
            SHARED_PREFERENCES_NAME,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Saves whether SDK is initialized for shutdown.
     */
    fun initializeForShutdown(appContext: Context, shouldInitializeForShutdown: Boolean) {
        // Skips the write when the stored value already matches; apply commits to disk
        // asynchronously.
        if (isInitializedForShutdown(appContext) != shouldInitializeForShutdown) {
            getStorageStateSharedPreferences(appContext).edit()
                .putBoolean(KEY_INITIALIZE_FOR_SHUTDOWN, shouldInitializeForShutdown).apply()
        }
    }

    /**
     * Returns whether SDK is initialized for shutdown.
     */
    fun isInitializedForShutdown(
        appContext: Context,
    ): Boolean {
        val storage = getStorageStateSharedPreferences(appContext)
        // A missing key, such as before the first save, reads as false.
        return storage.getBoolean(KEY_INITIALIZE_FOR_SHUTDOWN, false)
    }
}
