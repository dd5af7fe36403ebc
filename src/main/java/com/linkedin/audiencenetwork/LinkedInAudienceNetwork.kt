package com.linkedin.audiencenetwork

import android.content.Context
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The main interface for the LinkedIn Audience Network SDK (i.e., LANSDK).
 * ```
 * // 1. Start the SDK
 * LinkedInAudienceNetwork.initialize(appContext = applicationContext, clientVersion = ..., clientApiKey = ...) { success ->
 *   // Ensure success == true before proceeding to the next steps!
 * }
 *
 * // 2. Read the bidder token fetched during initialization.
 * val bidderToken = LinkedInAudienceNetwork.bidderToken
 * ```
 */
object LinkedInAudienceNetwork {

    /**
     * Returns the version of the SDK.
     */
    val version: String
        get() {
            return CoreServiceProvider.version
        }

    /**
     * Indicates if the SDK is initialized or not.
     */
    val isInitialized: Boolean
        get() {
            return CoreServiceProvider.isInitialized
        }

    /**
     * Tries to return the bidder token.
     * Returns null if the token has not been fetched yet.
     */
    @Volatile
    var bidderToken: String? = null
        internal set

    /**
     * Convenience [CoroutineContext]s which will be used in the SDK.
     */
    internal lateinit var defaultCoroutineContext: CoroutineContext
    private lateinit var ioCoroutineContext: CoroutineContext
    internal lateinit var mainCoroutineContext: CoroutineContext
    /**
     * Null until the core component exists, so log calls made before that are skipped.
     */
    internal val logger: Logger?
        get() = CoreServiceProvider.component?.logcatLogger()

    /**
     * Starts to load the SDK asynchronously.
     * Steps:
     * - Start the SDK asynchronously.
     * - Fetch a bidder token.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (success: Boolean) -> Unit
    ) {
        // Same values as the other overload's defaults, plus the fixed "LanSdk" prefixTag.
        initialize(
            appContext = appContext,
            clientVersion = clientVersion,
            clientApiKey = clientApiKey,
            customNetworkServiceImpl = null,
            defaultCoroutineContext = Dispatchers.Default,
            mainCoroutineContext = Dispatchers.Main,
            ioCoroutineContext = Dispatchers.IO,
            logcatLoggingLevel = LogcatLoggingLevel.DISABLED,
            handleSdkCrashesGracefully = true,
            prefixTag = "LanSdk",
            complete = complete
        )
    }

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
        complete: (success: Boolean) -> Unit
    ) {
        // Stored before launching because fetchBidderToken and shutdown read these fields. Every
        // initialize call overwrites them.
        this.defaultCoroutineContext = defaultCoroutineContext
        this.ioCoroutineContext = ioCoroutineContext
        this.mainCoroutineContext = mainCoroutineContext

        // the entire initialization code needs to be executed within defaultCoroutineContext, which
        // is why we launch a coroutine for the scope defaultCoroutineContext.
        CoroutineScope(defaultCoroutineContext).launch {
            // A repeat call reports success without fetching a new bidder token. The contexts
            // passed in have still replaced the stored ones.
            if (isInitialized) {
                logger?.info(TAG, {"initialize(): Already initialized!"})
                withContext(mainCoroutineContext) {
                    complete(true)
                }
                return@launch
            }

            // Suspends this coroutine until CoreServiceProvider reports the result through its
            // callback.
            val isLANSDKInitialized = suspendCancellableCoroutine<Boolean> { continuation ->
                CoreServiceProvider.initialize(
                    appContext = appContext,
                    clientVersion = clientVersion,
                    clientApiKey = clientApiKey,
                    customNetworkServiceImpl = customNetworkServiceImpl,
                    defaultCoroutineContext = defaultCoroutineContext,
                    mainCoroutineContext = mainCoroutineContext,
                    ioCoroutineContext = ioCoroutineContext,
                    logcatLoggingLevel = logcatLoggingLevel,
                    handleSdkCrashesGracefully = handleSdkCrashesGracefully,
                    prefixTag = prefixTag,
                    complete = { success ->
                        CoroutineScope(defaultCoroutineContext).launch {
                            // The callback may run on any thread, so resuming is moved onto
                            // defaultCoroutineContext. The isActive check keeps a cancelled or
                            // already-resumed continuation from being resumed again, which would
                            // throw.
                            if (continuation.isActive) { continuation.resume(success, null) }
                        }
                    }
                )
            }

            // On failure bidderToken keeps whatever value it already had.
            if (!isLANSDKInitialized) {
                logger?.warn(TAG, {"initialize(): Failed (reason: 'isLANSDKInitialized' is false)"})
            } else {
                // fetch bidder token
                bidderToken = fetchBidderToken()
                logger?.info(TAG, {"initialize(): Success!"})
            }

            // complete is always invoked on mainCoroutineContext, with true or false.
            withContext(mainCoroutineContext) {
                complete(isLANSDKInitialized)
            }
        }
    }

    /**
     * Shuts down the SDK.
     *
     * @param appContext
     * @param complete to invoke with the result of the shutdown
     */
    fun shutdown(appContext: Context, complete: (success: Boolean) -> Unit) {
        // shutdown may run before initialize ever did. Reading an unset lateinit property throws,
        // so Dispatchers defaults are filled in. ioCoroutineContext is not needed on this path.
        if (!this::defaultCoroutineContext.isInitialized) {
            this.defaultCoroutineContext = Dispatchers.Default
        }
        if (!this::mainCoroutineContext.isInitialized) {
            this.mainCoroutineContext = Dispatchers.Main
        }

        // the entire shutdown code needs to be within defaultCoroutineContext, so we
        // launch a coroutine for the scope defaultCoroutineContext
        CoroutineScope(defaultCoroutineContext).launch {
            logger?.info(TAG, {"shutdown() called"})
            val isInitializedForShutdown = initializeForShutdown(appContext)
            logger?.info(TAG, {"shutdown() > isInitializedForShutdown? $isInitializedForShutdown"})
            if (!isInitializedForShutdown) {
                withContext(mainCoroutineContext) {
                    complete(false)
                }
                return@launch
            }
            // complete is handed straight to CoreServiceProvider. Only the early-failure path
            // above switches to mainCoroutineContext itself.
            CoreServiceProvider.shutdown(
                appContext = appContext,
                complete = complete
            )
        }
    }

    internal suspend fun initializeForShutdown(appContext: Context): Boolean =
        suspendCancellableCoroutine { continuation ->
            if (isInitialized) {
                ServiceUtils.initializeForShutdown(appContext, false)
                if (continuation.isActive) {continuation.resume(true, null)}
            } else {
                // Runs with the flag true before this temporary initialize and with it false once
                // it completes. The result passed to shutdown is the success of this
                // initialize.
                ServiceUtils.initializeForShutdown(appContext, true)
                // we call initialize so we can access core services to shutdown the SDK
                LinkedInAudienceNetwork.initialize(
                    appContext = appContext,
                    clientVersion = "fakeClientVersion",
                    clientApiKey = "fakeClientApiKey"
                ) {success ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        ServiceUtils.initializeForShutdown(appContext, false)
                        if (continuation.isActive) {continuation.resume(success, null)}
                    }
                }
            }
        }

    /**
     * Fetches a new bidder token from the core service.
     * Returns null if the core service is not available.
     */
    internal suspend fun fetchBidderToken(): String? = withContext(defaultCoroutineContext) {
        val coreService = CoreServiceProvider.service
        // With no core service the caller stores null as bidderToken, even after a successful
        // initialize.
        if (coreService == null) {
            logger?.warn(TAG, {"getBidderToken(): CoreService is not available!"})
            return@withContext null
        }
        coreService.fetchBidderToken()
    }

    private const val TAG = "LinkedInAudienceNetwork"
}
