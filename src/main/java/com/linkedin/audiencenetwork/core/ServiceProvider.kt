package com.linkedin.audiencenetwork.core

import android.content.Context
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Provides a service implementing the [Service] interface.
 * A [ServiceProvider] must be initialized with [initialize].
 * In order to shut down and clean up resources used by the service,
 * Call [shutdown].
 *
 */
interface ServiceProvider<out T : Service> {
    /**
     * Indicates if the service was initialized.
     */
    val isInitialized: Boolean

    /**
     * Gets the interface implemented by the provided service instance.
     * @see [ServiceProvider]
     */
    @Throws(IllegalStateException::class)
    fun getService(): T

    /**
     * Sets up any dependencies and client required configurations for this class
     * @param appContext Global context containing information about application lifecycle
     * @param clientVersion The client version.
     * @param clientApiKey The client's API key.
     * @param customNetworkServiceImpl The client can override the networking
     * service implementation for custom purposes
     * @param defaultCoroutineContext The coroutine context that will be used as the default dispatcher
     * for this SDK and any other manually launched coroutines scopes within the SDK. Defaults to [Dispatchers.Default]
     * @param mainCoroutineContext The coroutine context that will be used as the default Main dispatcher for
     * this SDK Defaults to [Dispatchers.Main]
     * @param ioCoroutineContext The coroutine context that will be used as the default IO dispatcher
     * for this SDK. Defaults to [Dispatchers.IO]
     * @param logcatLoggingLevel Logging level to determine whether or not logging should be enabled
     * @param handleSdkCrashesGracefully Whether to gracefully shut down SDK if crashes are detected. Defaults to true
     * @param prefixTag Optional prefix tag to be included in [LogcatLogger] log messages
     * @param complete If you call initialize, then you must supply a callback with this parameter since initialize
     * itself makes an async call and can fail due to thread safety reasons. Any errors encountered during
     * initialization will be routed to this callback.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService? = null,
        defaultCoroutineContext: CoroutineContext = Dispatchers.Default,
        mainCoroutineContext: CoroutineContext = Dispatchers.Main,
        ioCoroutineContext: CoroutineContext = Dispatchers.IO,
        logcatLoggingLevel: LogcatLoggingLevel = LogcatLoggingLevel.DISABLED,
        handleSdkCrashesGracefully: Boolean = true,
        prefixTag: String,
        complete: (Boolean) -> Unit
    )

    /**
     * Leave out custom NetworkService and use default implementation by passing null along
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (Boolean) -> Unit
    )

    /**
     * Shuts down and closes the [Service] provided by calling [getService].
     * Any attempts to call [getService] after shutting down will throw an illegal state exception.
     *
     * @param appContext Global context containing information about application lifecycle
     */
    fun shutdown(appContext: Context, complete: (Boolean) -> Unit)
}
