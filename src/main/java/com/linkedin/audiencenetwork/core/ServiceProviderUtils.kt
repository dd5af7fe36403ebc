/*
 * Turns the callback-based ServiceProvider.initialize into suspend functions that return the
 * initialization result as a Boolean. Both extensions wrap the call in
 * suspendCancellableCoroutine. The completion callback launches a coroutine in the given default
 * context, and that coroutine resumes the caller. initializeForShutdown first checks
 * isInitialized: an initialized provider resumes with true at once, and otherwise it initializes
 * with fixed literal version and key strings. On both paths ServiceUtils.initializeForShutdown
 * ends with false, and the uninitialized path passes true to it before initialize runs.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext

object ServiceProviderUtils {
    /**
     * Suspendable initialization ahead of a shutdown. Initializes the provider with placeholder
     * credentials if it was not initialized yet.
     * @param appContext Global context containing information about application lifecycle
     * @param defaultCoroutineContext The coroutine context used to resume.
     */
    suspend fun <T : Service> ServiceProvider<T>.initializeForShutdown(
        appContext: Context,
        defaultCoroutineContext: CoroutineContext
    ): Boolean =
        suspendCancellableCoroutine { cancellableContinuation ->
            if (this.isInitialized) {
                // The provider is already initialized, so no initialize call is made and false is
                // passed straight away.
                ServiceUtils.initializeForShutdown(appContext, false)
                // Resumes only while the caller is still suspended: a cancelled or already resumed
                // continuation is left alone, since resuming twice throws.
                if (cancellableContinuation.isActive) {
                    cancellableContinuation.resume(true, null)
                }
            } else {
                // Passes true before initialize starts and false again in its callback, so true
                // holds for the whole initialization.
                ServiceUtils.initializeForShutdown(appContext, true)

                // The Boolean handed to this callback becomes the function's return value; for
                // example, a failed initialization resumes the caller with false.
                initialize(
                    appContext = appContext,
                    clientVersion = "fakeClientVersion",
                    clientApiKey = "fakeClientApiKey"
                ) { isSuccessfulInitialization ->

                    CoroutineScope(defaultCoroutineContext).launch {
                        // Runs after initialize has finished, whether or not it succeeded.
                        ServiceUtils.initializeForShutdown(appContext, false)
                        if (cancellableContinuation.isActive) {
                            cancellableContinuation.resume(isSuccessfulInitialization, null)
                        }
                    }
                }
            }
        }

    /**
     * Suspendable version of [ServiceProvider.initialize] that resumes with the initialization result.
     */
    suspend fun <T : Service> ServiceProvider<T>.initializeProvider(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        prefixTag: String
    ): Boolean =
        suspendCancellableCoroutine { cancellableContinuation ->
            initialize(
                appContext = appContext,
                clientVersion = clientVersion,
                clientApiKey = clientApiKey,
                customNetworkServiceImpl = customNetworkServiceImpl,
                defaultCoroutineContext = defaultCoroutineContext,
                mainCoroutineContext = mainCoroutineContext,
                ioCoroutineContext = ioCoroutineContext,
                logcatLoggingLevel = logcatLoggingLevel,
                handleSdkCrashesGracefully = handleSdkCrashesGracefully,
                prefixTag = prefixTag
            ) { isSuccessfulInitialization ->
                CoroutineScope(defaultCoroutineContext).launch {
                    // This is the same guard: if the caller's coroutine was cancelled while
                    // waiting, the result is dropped.
                    if (cancellableContinuation.isActive) {
                        cancellableContinuation.resume(isSuccessfulInitialization, null)
                    }
                }
            }
        }
}
