/*
 * Sends HTTP requests through a Volley RequestQueue and also uses that queue's cache as a
 * key-value store for serialized data models. The constructor supplies the context, Gson and
 * coroutine contexts, but inject must supply the logger, mutex, clock, telemetry service and
 * exception handler before any other method runs, because those fields are lateinit. initialize
 * and shutdown run on the IO context and set a volatile flag that isInitialized reads. execute
 * passes each request through the caller's interceptors before queuing it, then passes each
 * successful response back through them.
 */
package com.linkedin.audiencenetwork.networking.internal

import android.content.Context

import com.android.volley.Cache
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

import com.google.gson.Gson

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

internal open class VolleyNetworkServiceImpl(
    private val appContext: Context,
    private val gson: Gson,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext
) : NetworkService {

    /**
     * Volatile because initialize and shutdown write this flag on an IO coroutine while
     * isInitialized may read it from any thread; shutdown writes it without taking the mutex.
     */
    @Volatile
    internal var isVolleyNetworkServiceInitialized = false
    /**
     * Built at construction, before inject runs, so the queue and its cache are already in place
     * when any other method is called.
     */
    private val queue: RequestQueue = Volley.newRequestQueue(appContext)

    /**
     * Reading any of these before inject has run throws UninitializedPropertyAccessException.
     */
    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    private lateinit var logger: Logger
    private lateinit var telemetryService: TelemetryService
    private lateinit var mutex: Mutex
    private lateinit var clock: Clock

    private companion object {
        const val TAG = "VolleyNetworkServiceImpl"
        /**
         * initialize reads this preferences file and key; INITIALIZE_FOR_SHUTDOWN is used only as
         * a label in the log message.
         */
        const val SHARED_PREFERENCES_NAME = "init_for_shutdown_shared_preferences"
        const val KEY_INITIALIZE_FOR_SHUTDOWN = "initialization_for_shutdown"
        const val INITIALIZE_FOR_SHUTDOWN = "for_shutdown"
    }

    /**
     * Explicit member injector for [VolleyNetworkServiceImpl].
     */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock
    ) {
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.telemetryService = telemetryService
        this.mutex = mutex
        this.clock = clock
    }

    override fun initialize(complete: (Boolean) -> Unit) {
        // Each call launches in a fresh scope and returns at once, so the caller learns the
        // outcome only through complete.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "initialize() called" })
            // Guard against concurrent initialization
            mutex.withLock {
                if (isVolleyNetworkServiceInitialized) {
                    logger.debug(TAG, { "Already initialized!" })
                } else {
                    // When the stored flag is true, queue.start() is skipped but the service is
                    // still marked initialized. A missing preference reads as false and takes the
                    // normal path.
                    val initializationScenario =
                        if (appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                            .getBoolean(KEY_INITIALIZE_FOR_SHUTDOWN, false)
                        ) {
                            INITIALIZE_FOR_SHUTDOWN
                        } else {
                            queue.start()
                            ""
                        }
                    // Set in both branches, so a second call takes the already-initialized path
                    // instead of reading the preference again.
                    isVolleyNetworkServiceInitialized = true
                    logger.debug(TAG, {
                        "initialize($initializationScenario) success? $isVolleyNetworkServiceInitialized"
                    })
                }
                // complete runs on the main context while the lock is still held, so a concurrent
                // initialize waits until this callback returns. It is also called, with true, when
                // the service was already initialized.
                withContext(mainCoroutineContext) {
                    complete(isVolleyNetworkServiceInitialized)
                }
            }
        }
    }

    override fun isInitialized(): Boolean {
        return isVolleyNetworkServiceInitialized
    }

    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "shutdown() called" })
            // Clearing the flag lets a later initialize read the preference again and possibly
            // call queue.start once more.
            isVolleyNetworkServiceInitialized = false
            queue.stop()
        }
    }

    /**
     * A null interceptor becomes an empty list, so the request takes the direct-to-queue path.
     */
    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?
    ) = execute(request, listener, responseClass, httpInterceptor?.let { listOf(it) } ?: listOf())

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        logger.debug(TAG, { "execute(${request.url}) called" })
        // On success, each interceptor is asked shouldIntercept again, and every match sees the
        // response before the caller's listener does. Failures reach the caller unchanged.
        val httpResponseListenerWrapper = object : HttpResponseListener<T> {
            override fun onSuccess(response: HttpResponse<T>) {
                httpInterceptors.forEach { interceptor ->
                    if (interceptor.shouldIntercept(request)) {
                        interceptor.intercept(response)
                    }
                }
                listener.onSuccess(response)
            }

            override fun onFailure(reason: String, httpStatusCode: Int) {
                listener.onFailure(reason, httpStatusCode)
            }
        }

        // Built before interception is decided, and it carries the wrapper rather than the
        // caller's listener, so response interception applies on every path that queues it.
        val volleyHttpRequest = VolleyHttpRequest(
            request,
            httpResponseListenerWrapper,
            responseClass,
            liUncaughtExceptionHandler,
            logger,
            gson,
            ioCoroutineContext,
            telemetryService
        )

        if (httpInterceptors.isEmpty()) {
            logger.debug(TAG, { "No HttpInterceptor for the request, adding it directly to RequestQueue" })
            logger.debug(TAG, { "Executing network request: $request" })
            queue.add(volleyHttpRequest)
        } else {
            // The first pass only checks whether any interceptor matches. For example, with two
            // interceptors that both decline, the request is queued and intercept is never called.
            var requireIntercept = false
            for (interceptor in httpInterceptors) {
                if (interceptor.shouldIntercept(request)) {
                    requireIntercept = true
                    break
                }
            }

            if (!requireIntercept) {
                logger.debug(TAG, {
                    "HttpInterceptors doesn't require interception, adding the request to RequestQueue"
                })
                logger.debug(TAG, { "Executing network request: $request" })
                queue.add(volleyHttpRequest)
            } else {
                // The second pass calls intercept in list order on each matching interceptor. The
                // first result with proceed false stops the loop, fails the caller with a reason
                // only, and returns without queuing. Interceptors earlier in the list have already
                // run by then.
                httpInterceptors.forEach { interceptor ->
                    if (interceptor.shouldIntercept(request)) {
                        if (!interceptor.intercept(request).proceed) {
                            logger.warn(TAG, { "One of the HttpInterceptors doesn't want to proceed, returning the request" })
                            listener.onFailure("One of the HttpInterceptors doesn't want to proceed, request is returned")
                            return
                        }
                    }
                }
                // Headers are logged as they stand after every matching interceptor has run.
                logger.debug(TAG, {
                    "All of the HttpInterceptors want to proceed, adding the request to RequestQueue with headers: ${request.headers}"
                })
                logger.debug(TAG, { "Executing network request: $request" })
                queue.add(volleyHttpRequest)
            }
        }
    }

    @Throws(SerializationException::class)
    override fun <T> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long?
    ) {
        val entry = Cache.Entry()
        // write the data here
        val dataStr = Json.encodeToString(serializer, value)
        entry.data = dataStr.encodeToByteArray()
        entry.lastModified = clock.currentTimestamp.timestampInMillis
        // Volley treats ttl as a point in time compared with the current time in millis, so the
        // value is stored exactly as given. A null ttl gives Long.MAX_VALUE, which that check
        // never treats as expired.
        entry.ttl = ttl ?: Long.MAX_VALUE
        queue.cache.put(key, entry)
    }

    override fun removeDataFromCache(key: String): Boolean {
        // The get is done first so the result can report whether the key existed. For example, an
        // absent key returns false and nothing is removed.
        return if (queue.cache.get(key) == null) {
            false // ain't removed
        } else {
            queue.cache.remove(key)
            true
        }
    }

    override fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T? {
        return try {
            // A missing entry or one with null data gives null without decoding. The bytes are
            // read back with decodeToString, matching the encodeToByteArray call in
            // putDataModelInCache.
            val cacheEntry = queue.cache.get(key)
            cacheEntry?.data?.let { cacheEntryData ->
                Json.decodeFromString(deserializer, cacheEntryData.decodeToString())
            }
        } catch (e: SerializationException) {
            // Only decoding failures are caught here. If the handler returns, the caller gets
            // null, just as for a missing key.
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                TAG,
                throwable = e
            )
            null
        }
    }
}
