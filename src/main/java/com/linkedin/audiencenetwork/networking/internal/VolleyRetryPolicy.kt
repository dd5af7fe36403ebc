package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

/**
 * An implementation of DefaultRetryPolicy for specifying a retry policy
 *
 * @property initialTimeoutMs The amount of time to wait for a response before the first retry
 * attempt is made. Subsequent attempts will increase the timeout to account for backoffs.
 * @property maxNumRetries The maximum number of retry attempts; 0 indicates no automatic retries.
 * @property backoffMultiplier During a timeout, the [backoffMultiplier] is used to increase the
 * timeout by progressively smaller, stepped amounts.
 * @property telemetryService An instance of TelemetryService, used for outputting telemetry events
 */
class VolleyRetryPolicy(
    private var initialTimeoutMs: Int = 2500,
    private val maxNumRetries: Int = 4,
    private val backoffMultiplier: Float = 2.0f,
    private val telemetryService: TelemetryService
) : DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier) {

    /**
     * An error without a network response, such as a timeout, never qualifies for a retry.
     */
    private fun shouldRetry(error: VolleyError): Boolean {
        var retry = false

        error.networkResponse?.let {
            val status = it.statusCode

            // Success, 304 and the listed client errors and 509 are final. Every other status,
            // e.g. 500 or 503, is retried.
            if (!((status in 200..299 || status == HttpResponseCodes.RESPONSE_304_NOT_MODIFIED) ||
                status == HttpResponseCodes.RESPONSE_400_BAD_REQUEST ||
                status == HttpResponseCodes.RESPONSE_401_UNAUTHORIZED ||
                status == HttpResponseCodes.RESPONSE_403_FORBIDDEN ||
                status == HttpResponseCodes.RESPONSE_404_NOT_FOUND ||
                status == HttpResponseCodes.RESPONSE_413_PAYLOAD_TOO_LARGE ||
                status == HttpResponseCodes.RESPONSE_509_DAILY_LIMIT_EXCEEDED)
            ) {
                retry = true
            }
        }
        return retry
    }

    /**
     * With the defaults, the timeout grows by itself times the multiplier: 2500, 7500, 22500,
     * 67500, 202500 ms over one attempt plus four retries.
     */
    override fun retry(error: VolleyError) {
        if (shouldRetry(error)) {
            try {
                super.retry(error)
            } catch (error: VolleyError) {
                val event = TelemetryEvent(
                    type = TelemetryEventType.NETWORK_REQUEST_RETRY_LIMIT_REACHED,
                    severity = TelemetryEventSeverity.WARNING,
                    timestamp = System.currentTimeMillis(),
                    message = "Network request retry limit reached."
                )
                telemetryService.reportEvent(event)
                throw error
            }
        } else {
            throw error
        }
    }
}
