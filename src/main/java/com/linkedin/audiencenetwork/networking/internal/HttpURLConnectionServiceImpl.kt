/*
 * Sends HTTP requests through HttpURLConnection on the IO coroutine context and returns each
 * outcome through a caller-supplied listener. Interceptors first get a chance to veto a request.
 * The listener is then wrapped so that matching interceptors see a successful response before the
 * caller does. Connection setup and response parsing are handed to HttpURLConnectionHelper. The
 * cache methods store nothing. inject must run before any other call, because logger and mutex are
 * lateinit; initialize sets a volatile flag under the mutex, and shutdown clears it
 * asynchronously.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * The networking implementation of [NetworkService];
 * it uses the Java standard implementation of Http.
 *
 * @param gson used to parse the network responses into the requested response class.
 * @param mainCoroutineContext the context to be used when triggering listeners.
 * @param ioCoroutineContext the context to be used when working with disk and networking.
 */
class HttpURLConnectionServiceImpl(
    val gson: Gson,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext
) : NetworkService {
    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    lateinit var logger: Logger
    private lateinit var mutex: Mutex
    /**
     * Volatile so that isInitialized, called from any thread, sees the writes made inside the
     * initialize and shutdown coroutines.
     */
    @Volatile
    var isHttpURLConnectionServiceInitialized = false

    /**
     * A null interceptor becomes an empty list, so the request goes straight to the network with
     * no interception.
     */
    override fun <T : Any> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?
    ) = execute(
        request,
        listener,
        responseClass,
        httpInterceptor?.let { listOf(it) } ?: listOf<HttpInterceptor>()
    )

    /**
     * Returns at once; all work runs in a new coroutine on the IO context, so listener callbacks
     * made here come from that coroutine rather than the caller's thread.
     */
    override fun <T : Any> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        logger.debug("HttpURLConnectionServiceImpl", { "execute(${request.url}) called" })
        CoroutineScope(ioCoroutineContext).launch {
            // Let's first validate if we can intercept the request
            httpInterceptors.forEach { httpInterceptor ->
                if (httpInterceptor.shouldIntercept(request)) {
                    // Only interceptors whose shouldIntercept is true are consulted, in list
                    // order. For example, with [A, B], if A proceeds and B refuses, the listener
                    // gets one failure and no connection is opened.
                    with(httpInterceptor.intercept(request)) {
                        if (!proceed) {
                            val reason =
                                "One of the HttpInterceptors doesn't want to proceed, returning the request"
                            logger.warn("HttpURLConnectionServiceImpl", {
                                reason
                            })
                            listener.onFailure(reason)
                            // Leaves the whole launch block, not just forEach, so later
                            // interceptors and the network call are skipped.
                            return@launch
                        }
                    }
                }
            }

            // If the validation passes, we then let the interceptors know about the response
            // before handing it to the listener
            val responseListener = object : HttpResponseListener<T> {
                // Failures pass straight to the caller; interceptors are not told about them.
                override fun onFailure(reason: String, httpStatusCode: Int) {
                    listener.onFailure(reason, httpStatusCode)
                }

                // Each matching interceptor sees the response in list order before the caller's
                // listener does.
                override fun onSuccess(response: HttpResponse<T>) {
                    httpInterceptors.forEach { httpInterceptor ->
                        if (httpInterceptor.shouldIntercept(request)) {
                            httpInterceptor.intercept(response)
                        }
                    }
                    listener.onSuccess(response)
                }
            }

            val urlConnection = URL(request.url).openConnection() as HttpURLConnection
            HttpURLConnectionHelper.addFieldsInRequest(urlConnection, request)
            // Any exception from connecting or from the helper becomes a single generic failure
            // that carries the exception message.
            try {
                urlConnection.connect()
                HttpURLConnectionHelper.handleNetworkResponse(
                    urlConnection,
                    responseClass,
                    responseListener,
                    gson,
                    logger
                )
            } catch (ex: Exception) {
                // Exceptions from connecting or handling are logged and reach the listener as a
                // failure.
                logger.error("HttpURLConnectionServiceImpl", { "Something went wrong. Reason: ${ex.message}" })
                listener.onFailure("Something went wrong. Reason: ${ex.message}")
            } finally {
                // Runs on both success and failure, so the connection is released whichever path
                // is taken.
                urlConnection.disconnect()
            }
        }
    }

    /**
     * Nothing is stored, so a later getCachedDataModel for the same key still returns null.
     */
    override fun <T : Any> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long?
    ) {
        // Caching is not supported by this implementation
    }

    override fun <T : Any> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T? {
        // Caching is not supported by this implementation
        return null
    }

    /**
     * Reports success even though there was nothing to remove.
     */
    override fun removeDataFromCache(key: String): Boolean {
        // Caching is not supported by this implementation
        return true
    }

    override fun initialize(
        complete: (initialized: Boolean) -> Unit
    ) {
        // The mutex serialises concurrent initialize calls. Both branches leave the flag true, and
        // complete is invoked on the main context while the lock is still held.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug("HttpURLConnectionServiceImpl", { "initialize() called" })
            mutex.withLock {
                if (isHttpURLConnectionServiceInitialized) {
                    logger.debug("HttpURLConnectionServiceImpl", { "Already initialized!" })
                } else {
                    isHttpURLConnectionServiceInitialized = true
                }

                withContext(mainCoroutineContext) {
                    complete(isHttpURLConnectionServiceInitialized)
                }
            }
        }
    }

    override fun shutdown() {
        // The flag is cleared only once the coroutine runs, so isInitialized may still return true
        // right after shutdown returns.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug("HttpURLConnectionServiceImpl", { "shutdown() called" })
            isHttpURLConnectionServiceInitialized = false
        }
    }

    override fun isInitialized(): Boolean = isHttpURLConnectionServiceInitialized

    /**
     * Must be called before execute, initialize or shutdown, since those read logger and mutex;
     * calling it again replaces all three.
     */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        mutex: Mutex
    ) {
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.mutex = mutex
    }
}
