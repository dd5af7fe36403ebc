package com.linkedin.audiencenetwork.core.internal.telemetry

import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject

/**
 * Facility to report telemetry.
 */
internal class TelemetryServiceImpl(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    coreService: CoreService,
    private val networkService: NetworkService,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val lanSdkDataProvider: Provider<LanSdkDataProvider>
) : TelemetryService {
    /**
     * Storage for holding [TelemetryEvent] with [TelemetryEventSeverity.INFO] until they are sent
     * to the server; taken out when they are sent and put back when the send fails.
     */
    private val infoEventsBufferQueue: ArrayDeque<JsonObject> = ArrayDeque(15)

    /**
     * Storage for holding [TelemetryEvent] with [TelemetryEventSeverity.WARNING] until they are
     * sent to the server; taken out when they are sent and put back when the send fails.
     */
    private val warningEventsBufferQueue: ArrayDeque<JsonObject> = ArrayDeque(10)

    /**
     * Storage for holding [TelemetryEvent] with [TelemetryEventSeverity.CRITICAL] until they are
     * sent to the server; taken out when they are sent and put back when the send fails.
     */
    private val criticalEventsBufferQueue: ArrayDeque<JsonObject> = ArrayDeque(5)

    init {
        // Every callback from the core service flushes all three queues, whatever their size.
        coreService.addAppComponentCallback {
            forceSendEvents()
        }
    }

    /**
     * Logs the events that are passed for reporting.
     */
    private fun logEvent(event: TelemetryEvent, forceSend: Boolean) {
        // This is called only inside the lazy message lambdas, so the string is built only if the
        // logger evaluates it.
        fun reportEventMessage() = "reportEvent(forceSend: $forceSend) called for $event"

        // Any other severity is not logged at all.
        when (event.severity) {
            TelemetryEventSeverity.INFO -> logger.info(
                classTag = "TelemetryServiceImpl",
                msg = { reportEventMessage() }
            )

            TelemetryEventSeverity.WARNING -> logger.warn(
                classTag = "TelemetryServiceImpl",
                msg = { reportEventMessage() }
            )

            TelemetryEventSeverity.CRITICAL -> logger.error(
                classTag = "TelemetryServiceImpl",
                msg = { reportEventMessage() }
            )

            else -> {}
        }
    }

    /**
     * Sends the list of [TelemetryEvent]s to the server.
     */
    private fun sendEvents(eventsBufferQueue: ArrayDeque<JsonObject>) {
        // The queue is drained under its lock, so each event goes in one send only, and events
        // reported during the send wait for the next one.
        val events = synchronized(eventsBufferQueue) {
            eventsBufferQueue.toList().also { eventsBufferQueue.clear() }
        }
        // An empty queue makes no network call, so forced flushes of idle severities cost nothing.
        if (events.isEmpty()) {
            return
        }

        // The request runs on the IO context and this method returns at once.
        CoroutineScope(ioCoroutineContext).launch {
            // The provider is resolved at send time, so the client data reflects the state when
            // the request is built.
            val lanSdkClientInJSONFormat =
                lanSdkDataProvider.get().getLanSdkClientInJSONFormat()

            networkService.execute(
                request = HttpRequestGenerator.generate(
                    method = HttpRequest.Method.POST,
                    urlResource = "/lanSdkTelemetryEvents",
                    headerFields = mapOf(
                        "X-RestLi-Method" to "action"
                    ),
                    contentType = "application/json",
                    queryParams = mapOf(
                        "action" to "submit"
                    ),
                    requestBody = mapOf(
                        "lanSdkClient" to lanSdkClientInJSONFormat,
                        "events" to events.toString()
                    ),
                    liUncaughtExceptionHandler = liUncaughtExceptionHandler
                ),
                listener = object : HttpResponseListener<JSONObject> {
                    override fun onSuccess(response: HttpResponse<JSONObject>) {
                        logger.debug(
                            classTag = "TelemetryServiceImpl",
                            msg = { "onSuccess(response: $response)" }
                        )
                    }

                    // The events are put back at the head of the queue, so they are sent again
                    // with the next flush of this severity.
                    override fun onFailure(reason: String, httpStatusCode: Int) {
                        synchronized(eventsBufferQueue) { eventsBufferQueue.addAll(0, events) }
                        logger.warn(
                            classTag = "TelemetryServiceImpl",
                            msg = {
                                "Failed to send events to the server; reason: $reason," +
                                    " httpStatusCode: $httpStatusCode"
                            }
                        )
                    }
                },
                JSONObject::class.java
            )
        }
    }

    /**
     * Forces sending all batched events to the server.
     */
    override fun forceSendEvents() {
        logger.debug(
            classTag = "TelemetryServiceImpl",
            msg = { "forceSendEvents() called" }
        )

        logger.debug(
            classTag = "TelemetryServiceImpl",
            msg = { "Dispatching ${infoEventsBufferQueue.size} INFO events to the server" }
        )
        // Each of these three sends launches its own coroutine, so the requests have no guaranteed
        // order relative to each other.
        sendEvents(eventsBufferQueue = infoEventsBufferQueue)

        logger.debug(
            classTag = "TelemetryServiceImpl",
            msg = { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" }
        )
        sendEvents(eventsBufferQueue = warningEventsBufferQueue)

        logger.debug(
            classTag = "TelemetryServiceImpl",
            msg = { "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server" }
        )
        sendEvents(eventsBufferQueue = criticalEventsBufferQueue)
    }

    /**
     * Sends [event] to be buffered and sent to the server.
     * @param event: The event to be sent to the server.
     * @param forceSend: If this is 'true', the batched queue holding events of the same severity
     * is flushed, and the passed [TelemetryEvent] is sent immediately as a result. If this is
     * 'false', the [TelemetryEvent] will be queued up for a later time.
     */
    override fun reportEvent(event: TelemetryEvent, forceSend: Boolean) {
        logEvent(event = event, forceSend = forceSend)

        // The event is encoded before the severity check, so severities other than the three
        // handled below are encoded but never buffered.
        val telemetryEventJsonElement =
            Json.encodeToJsonElement(TelemetryEvent.serializer(), event).jsonObject

        // Only INFO, WARNING and CRITICAL are buffered; any other severity is dropped without
        // being sent.
        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.add(telemetryEventJsonElement) }
                // The queue flushes on the 15th buffered INFO event, or on any INFO event when
                // forceSend is set. After a failed send the events are back in the queue, so the
                // next INFO event starts another send of them.
                if (infoEventsBufferQueue.size >= 15 || forceSend) {
                    logger.debug(
                        classTag = "TelemetryServiceImpl",
                        msg = {
                            "Dispatching ${infoEventsBufferQueue.size} INFO events to the server"
                        }
                    )
                    sendEvents(eventsBufferQueue = infoEventsBufferQueue)
                }
            }

            TelemetryEventSeverity.WARNING -> {
                synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.add(telemetryEventJsonElement) }
                // The same rule as INFO applies, with a threshold of 10.
                if (warningEventsBufferQueue.size >= 10 || forceSend) {
                    logger.debug(
                        classTag = "TelemetryServiceImpl",
                        msg = {
                            "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server"
                        }
                    )
                    sendEvents(eventsBufferQueue = warningEventsBufferQueue)
                }
            }

            TelemetryEventSeverity.CRITICAL -> {
                synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.add(telemetryEventJsonElement) }
                // The same rule as INFO applies, with a threshold of 5.
                if (criticalEventsBufferQueue.size >= 5 || forceSend) {
                    logger.debug(
                        classTag = "TelemetryServiceImpl",
                        msg = {
                            "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server"
                        }
                    )
                    sendEvents(eventsBufferQueue = criticalEventsBufferQueue)
                }
            }

            else -> {
            }
        }
    }

    /**
     * The clearing happens asynchronously on the IO context. Buffered events are discarded rather
     * than sent, and requests already launched still run.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(
                classTag = "TelemetryServiceImpl",
                msg = { "shutdown() called" }
            )
            infoEventsBufferQueue.clear()
            warningEventsBufferQueue.clear()
            criticalEventsBufferQueue.clear()
        }
    }
}
