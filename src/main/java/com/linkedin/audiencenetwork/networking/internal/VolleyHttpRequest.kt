package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext

/**
 * VolleyHttpRequest is a custom implementation of Volley's Request
 * for handling HTTP requests using Volley.
 *
 * @param T The response type.
 * @property request The HttpRequest object representing the HTTP request.
 * @property listener The HttpResponseListener implementation for handling the response.
 * @property responseClass The Class object representing the response type.
 * @property liUncaughtExceptionHandler LiUncaughtExceptionHandler implementation for handling exceptions.
 * @property logger Logger implementation for logging debug messages.
 * @property gson The Gson instance for deserializing JSON data when required.
 * @property ioCoroutineContext The IO coroutine context.
 * @property telemetryService An instance of TelemetryService, used for outputting telemetry events
 */
class VolleyHttpRequest<T>(
    private val request: HttpRequest,
    internal val listener: HttpResponseListener<T>,
    private val responseClass: Class<T>,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler?,
    private val logger: Logger?,
    private val gson: Gson,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    telemetryService: TelemetryService
) : Request<HttpResponse<T>>(request.method.ordinal, request.url, Response.ErrorListener { }) {

    // Only requests that opt in get this policy and the connection/server error retries; any other
    // request keeps Volley's default retry policy.
    init {
        if (request.shouldRetryRequest) {
            setRetryPolicy(VolleyRetryPolicy(telemetryService = telemetryService))
            setShouldRetryConnectionErrors(true)
            setShouldRetryServerErrors(true)
        }
    }

    // The error listener given to the superclass is empty, so failures reach the listener only
    // here. A null error produces no callback at all.
    override fun deliverError(error: VolleyError?) {
        // Callbacks run on the IO context rather than Volley's delivery thread, so listeners must
        // not touch UI state directly.
        CoroutineScope(ioCoroutineContext).launch {
            error?.let { volleyError ->
                val statusCode = volleyError.networkResponse?.statusCode
                val errorMessage = volleyError.stackTraceToString()
                // With no network response (no connection, timeout) there is no status code, so
                // the one-argument overload is used.
                if (statusCode != null) {
                    listener.onFailure(errorMessage, statusCode)
                } else {
                    listener.onFailure(errorMessage)
                }
            }
        }
    }

    override fun getBody(): ByteArray {
        // Encoded with the platform default charset, not a fixed one. A missing body or a null
        // content block sends an empty body.
        return request.body?.contentBlock?.invoke()?.toByteArray(Charset.defaultCharset()) ?: ByteArray(0)
    }

    override fun getBodyContentType(): String {
        return request.body?.contentType ?: super.getBodyContentType()
    }

    override fun getHeaders(): Map<String, String> {
        return request.headers
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<HttpResponse<T>> {
        return try {
            response?.let { safeResponse ->
                logger?.debug(TAG, { "parseNetworkResponse() called; response: ${safeResponse.data}" })
                val parsedData = parseNetworkResponse(safeResponse, responseClass)
                val parsedResponse =
                    HttpResponse(safeResponse.statusCode, safeResponse.headers, parsedData)
                Response.success(parsedResponse, HttpHeaderParser.parseCacheHeaders(safeResponse))
            } ?: Response.error(ParseError(response))
        } catch (exception: Exception) {
            liUncaughtExceptionHandler?.reportNonFatalAndThrowInDebug(TAG, throwable = exception)
            Response.error(ParseError(exception))
        }
    }

    override fun deliverResponse(response: HttpResponse<T>) {
        CoroutineScope(ioCoroutineContext).launch {
            listener.onSuccess(response)
        }
    }

    /**
     * Parses the network response and converts it to the specified response class.
     *
     * @param response The response to parse.
     * @param responseClass The Class object representing the response type.
     * @return The parsed response object of type T.
     */
    private fun parseNetworkResponse(response: NetworkResponse, responseClass: Class<T>): T {
        // Order matters: instance tests also match supertypes, so Any or CharSequence receive a
        // String here. JSONObject must be tested after String.
        return if (responseClass.isInstance("")) {
            logger?.debug(TAG, { "Parsing response as String" })
            String(response.data, Charsets.UTF_8) as T
        } else if (responseClass.isInstance(JSONObject())) {
            logger?.debug(TAG, { "Parsing response as JSONObject" })
            val jsonString = String(response.data, Charsets.UTF_8)
            (if (jsonString.isNotEmpty()) JSONObject(jsonString) else null) as T
        } else if (DataModel::class.java.isAssignableFrom(responseClass)) {
            logger?.debug(TAG, { "Parsing response as ${responseClass.simpleName}} data model" })
            val jsonString = String(response.data, Charsets.UTF_8)
            gson.fromJson(jsonString, responseClass)
        } else if (ByteArray::class.java.isAssignableFrom(responseClass)) {
            logger?.debug(TAG, { "Parsing response as ByteArray" })
            response.data as T
        } else {
            logger?.debug(TAG, { "Parsing response as ByteArrayInputStream" })
            ByteArrayInputStream(response.data) as T
        }
    }

    companion object {
        private const val TAG = "VolleyHttpRequest"
    }
}
