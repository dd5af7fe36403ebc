package com.linkedin.audiencenetwork.core.internal

import android.content.ComponentCallbacks2
import android.content.res.Configuration

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Class which handles the callback when the app moves to the background.
 *
 * @param callback The callback that will be executed when the app moves to the background.
 * @param logger The logger instance for logging messages.
 * @param defaultCoroutineContext The coroutine context to execute the callback.
 */
class AppComponentCallback(
    private val callback: () -> Unit,
    private val logger: Logger,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT")
    private val defaultCoroutineContext: CoroutineContext
) : ComponentCallbacks2 {
    /**
     * SupervisorJob keeps the scope alive if one callback run fails, so later background
     * transitions still launch the callback.
     */
    private val defaultContextScope = CoroutineScope(SupervisorJob() + defaultCoroutineContext)

    override fun onTrimMemory(level: Int) {
        // Only the UI-hidden level marks the app moving to background; other trim levels are
        // ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            logger.debug(LOGGER_TAG, { "Application went to background." })
            // The callback runs on the default context, not on the thread delivering onTrimMemory.
            defaultContextScope.launch {
                callback.invoke()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Required but can be left empty if not used
    }

    override fun onLowMemory() {
        // Required but can be left empty if not used
    }

    private companion object {
        private const val LOGGER_TAG = "AppComponentCallback"
    }
}
