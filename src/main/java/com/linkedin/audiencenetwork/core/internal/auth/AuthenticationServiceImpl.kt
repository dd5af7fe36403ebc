/*
 * Keeps an SDK access token and a client session UUID for the network layer. initialize runs on
 * the IO context under the shared mutex and handles one of two cases. If the app is initialized
 * for shutdown, it marks itself initialized with no network call. Otherwise it restores or creates
 * the session UUID, fetches a token, and reports the outcome on the main context. fetchAccessToken
 * turns a callback-based network listener into a suspend call and stores a successful token in
 * memory and in the network cache. getAccessToken reads memory first, then the cache, while
 * revokeAccessToken and shutdown drop the token and rotate the UUID.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.content.Context

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import java.util.UUID

import javax.inject.Provider

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Implementation of the [AuthenticationService] interface.
 */
internal class AuthenticationServiceImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    @ModuleType("CORE_MODULE") private val keyValueStore: KeyValueStore,
    @SdkProperty("CLIENT_API_KEY") private val clientApiKey: String,
    private val networkService: NetworkService,
    private val accessTokenBuilder: AccessTokenBuilder,
    private val lanSdkDataProvider: Provider<LanSdkDataProvider>,
    private val telemetryService: TelemetryService,
    private val clock: Clock,
) : AuthenticationService {

    /**
     * Stays an empty string until initialize restores it from the key-value store or
     * refreshClientSessionUUID assigns a new one.
     */
    private var clientSessionUUID: String = ""
    /**
     * Set only by a successful fetch and cleared by revokeAccessToken; getAccessToken consults it
     * before the network cache.
     */
    private var accessTokenInMemory: AccessToken? = null
    /**
     * Volatile so that shutdown's write, made outside the mutex, is seen by initialize's check
     * under the lock.
     */
    @Volatile
    private var isAuthenticationServiceInitialized = false

    /**
     * Builds the request on the IO context and suspends until the listener answers. Resolves to
     * the token on success, or null on an HTTP failure, a null body or an unusable "value" object;
     * the token's expiry is not checked here.
     */
    override suspend fun fetchAccessToken(): AccessToken? {
        return withContext(ioCoroutineContext) {
            val httpRequest =
                HttpRequestGenerator.generate(
                    method = HttpRequest.Method.POST,
                    route = "/lanSdkAccessTokens",
                    headers = mapOf(
                        HEADER_KEY_RESOURCE_METHOD to HEADER_RESOURCE_METHOD_ACTION,
                    ),
                    contentType = "text/plain",
                    accept = "application/json",
                    queryParams = mapOf(
                        HEADER_RESOURCE_METHOD_ACTION to "create",
                    ),
                    requestBody =
                    mapOf(
                        "lanSdkClient" to lanSdkDataProvider.get().getLanSdkClientInJSONFormat(),
                        "clientSecret" to clientApiKey,
                    ),
                    liUncaughtExceptionHandler = liUncaughtExceptionHandler,
                    isCancellable = true,
                )

            // If the awaiting coroutine is cancelled, the continuation stops being active, so each
            // callback's isActive check skips resuming; passing null gives resume no cancellation
            // handler.
            suspendCancellableCoroutine<AccessToken?> { continuation ->
                networkService.execute(
                    httpRequest,
                    object : HttpResponseListener<JSONObject> {
                        override fun onFailure(
                            reason: String,
                            httpStatusCode: Int,
                        ) {
                            // The reason and status code from the network layer go into a critical
                            // telemetry event before the fetch resolves to null.
                            telemetryService.reportEvent(
                                TelemetryEvent(
                                    type = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                    severity = TelemetryEventSeverity.CRITICAL,
                                    timestamp = clock.getCurrentTimestamp().timestampInMillis,
                                    message = "Failed to fetch 'AccessToken' from server; reason: $reason, " +
                                        "httpStatusCode: $httpStatusCode",
                                ),
                            )
                            // Resume only while the continuation is still active.
                            if (continuation.isActive) continuation.resume(null, null)
                        }

                        override fun onSuccess(response: HttpResponse<JSONObject>) {
                            logger.debug(TAG) { "onSuccess() called" }
                            val body = response.body
                            if (body == null) {
                                telemetryService.reportEvent(
                                    TelemetryEvent(
                                        type = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                        severity = TelemetryEventSeverity.CRITICAL,
                                        timestamp = clock.getCurrentTimestamp().timestampInMillis,
                                        message = "Failed to fetch 'AccessToken' from server; " +
                                            "reason: Response body is null",
                                    ),
                                )
                                // Resume only while the continuation is still active.
                                if (continuation.isActive) continuation.resume(null, null)
                            } else {
                                // The response body must hold a "value" object that the builder
                                // maps to an AccessToken; without one the fetch resumes with null.
                                val accessToken =
                                    body.optJSONObject("value")?.let { accessTokenBuilder.build(it) } as? AccessToken
                                // Unlike the null-body path, a missing or non-AccessToken value
                                // resumes with null without reporting telemetry.
                                if (accessToken == null) {
                                    if (continuation.isActive) continuation.resume(null, null)
                                    return
                                }
                                // Keep the access token in memory and in the network cache.
                                accessTokenInMemory = accessToken
                                // Caching under ACCESS_TOKEN_CACHE_KEY lets getAccessToken fall
                                // back to the cached copy once the in-memory token has expired.
                                networkService.putDataModelInCache(
                                    key = ACCESS_TOKEN_CACHE_KEY,
                                    serializer = AccessToken.serializer(),
                                    value = accessToken,
                                    ttl = accessToken.expirationTimeInMillis(),
                                )
                                // Resume only while the continuation is still active.
                                if (continuation.isActive) continuation.resume(accessToken, null)
                            }
                        }
                    },
                    responseClass = JSONObject::class.java,
                )
            }
        }
    }

    override fun getAccessToken(): AccessToken? {
        // The in-memory token is tried first while it has not expired, and the network cache is the
        // fallback when memory is empty or expired.
        val accessToken = accessTokenInMemory?.takeIf {
            // The comparison is strict, so a token expiring exactly now is skipped: with expiry
            // 1000 and now 1000 the cache is read instead. The cached value is returned without an
            // expiry check here; isInitialized does that check.
            it.expirationTimeInMillis() > clock.getCurrentTimestamp().timestampInMillis
        } ?: networkService.getCachedDataModel(ACCESS_TOKEN_CACHE_KEY, AccessToken.serializer())
        // A warning is reported whenever neither memory nor cache yields a token, including every
        // call made before the first successful fetch.
        if (accessToken == null) {
            telemetryService.reportEvent(
                TelemetryEvent(
                    type = TelemetryEventType.ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
                    severity = TelemetryEventSeverity.WARNING,
                    timestamp = clock.getCurrentTimestamp().timestampInMillis,
                    message = "Couldn't read 'AccessToken' from network cache",
                ),
            )
        }
        return accessToken
    }

    /**
     * Returns an empty string if called before initialize or revokeAccessToken has set a value.
     */
    override fun getClientSessionUUID(): String {
        return clientSessionUUID
    }

    /**
     * Each call launches its own coroutine, and the mutex lets only one run the setup at a time.
     * complete is invoked in every case, even when already initialized, with the current flag.
     * After a failed fetch the flag stays false, so a later call retries the whole path.
     */
    override fun initialize(complete: (success: Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG) { "initialize() called" }
            mutex.withLock {
                if (isAuthenticationServiceInitialized) {
                    logger.debug(TAG) { "Already initialized!" }
                } else {
                    // Set only in the shutdown branch, so the normal path logs "initialize()" with
                    // an empty scenario.
                    var initializeScenario = ""
                    // Check if we are in initialized for shutdown state, no-op if that's the case.
                    if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        // In the shutdown-prepared state the service counts as initialized without
                        // loading a UUID or fetching a token.
                        isAuthenticationServiceInitialized = true
                        initializeScenario = "for_shutdown"
                    } else {
                        // Try to get from cache
                        val cachedClientSessionUUID = keyValueStore.getString(CLIENT_SESSION_UUID_CACHE_KEY)
                        // A null or empty stored value is treated as absent, and a fresh UUID is
                        // generated and persisted.
                        if (!cachedClientSessionUUID.isNullOrEmpty()) {
                            clientSessionUUID = cachedClientSessionUUID
                        } else {
                            refreshClientSessionUUID()
                        }
                        // The token is fetched even when the UUID was restored, and success
                        // depends only on whether the fetch returned a token.
                        val fetchedAccessToken = fetchAccessToken()
                        isAuthenticationServiceInitialized = fetchedAccessToken != null
                    }
                    logger.debug(TAG) { "initialize($initializeScenario) success? $isAuthenticationServiceInitialized" }
                }
                // complete is dispatched while the lock is still held, so a queued initialize call
                // waits until this callback has been handed to the main context.
                withContext(mainCoroutineContext) {
                    complete(isAuthenticationServiceInitialized)
                }
            }
        }
    }

    /**
     * Does not read the initialization flag. The answer comes from whether a token can be read and
     * whether hasExpired is false at the current time.
     */
    override fun isInitialized(): Boolean {
        val accessToken = getAccessToken()
        return accessToken != null && !accessToken.hasExpired(clock.getCurrentTimestamp().timestampInMillis)
    }

    /**
     * Rotates the session UUID and forgets the in-memory token. The returned value is the cache
     * removal's result, so an in-memory-only token still counts on the cache outcome.
     */
    override fun revokeAccessToken(): Boolean {
        refreshClientSessionUUID()
        accessTokenInMemory = null
        return networkService.removeDataFromCache(ACCESS_TOKEN_CACHE_KEY)
    }

    /**
     * Returns before the work runs. The flag is reset outside the mutex, so the next initialize
     * goes through the full path again.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.info(TAG) { "shutdown() called" }
            isAuthenticationServiceInitialized = false
            revokeAccessToken()
        }
    }

    private fun refreshClientSessionUUID() {
        // Assigned synchronously so getClientSessionUUID sees the new value at once; the write to
        // the key-value store is launched separately and not awaited.
        clientSessionUUID = UUID.randomUUID().toString()
        CoroutineScope(ioCoroutineContext).launch {
            keyValueStore.put(CLIENT_SESSION_UUID_CACHE_KEY, clientSessionUUID)
        }
    }

    internal companion object {
        /**
         * Internal rather than private, so other code in the module can refer to the same cache
         * entry.
         */
        const val ACCESS_TOKEN_CACHE_KEY = "x-li-access-token"

        private const val CLIENT_SESSION_UUID_CACHE_KEY = "CLIENT_SESSION_UUID"
        /**
         * The header carries the value "action", and the query string uses "action" as its key
         * with the value "create".
         */
        private const val HEADER_KEY_RESOURCE_METHOD = "X-RestLi-Method"
        private const val HEADER_RESOURCE_METHOD_ACTION = "action"
        private const val TAG = "AuthenticationServiceImpl"
    }
}
