package com.linkedin.audiencenetwork.core.internal.logging

import android.content.Context
import android.util.Log

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Pushes logs to the logcat for the given [LogcatLoggingLevel].
 */
internal class LogcatLogger(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    @SdkProperty("LAN_SDK_PREFIX_TAG") private val prefixTag: String,
    private val moduleTag: String,
    override val logcatLoggingLevel: LogcatLoggingLevel
) : Logger {

    /**
     * @return TRUE if and only if the logcat logger's [logcatLoggingLevel] is not DISABLED and is
     * greater than or equal to [logLevel]. Else, FALSE.
     */
    private fun isLoggable(logLevel: LogcatLoggingLevel): Boolean {
        // Relies on enum declaration order: a call passes when its level's ordinal is at or below
        // the configured one, so reordering the enum changes what is filtered.
        return logcatLoggingLevel != LogcatLoggingLevel.DISABLED &&
                logLevel.ordinal <= logcatLoggingLevel.ordinal
    }

    /**
     * Prints logs to the logcat if and only if the current log level of the [logcatLoggingLevel]
     * is greater than or equal to the [logLevel] of the logging method called (include Error
     * stack traces if present).
     */
    private fun logMessage(
        logLevel: LogcatLoggingLevel,
        classTag: String,
        msg: (() -> String)?,
        throwable: Throwable?
    ) {
        // Filtering runs before launching, so suppressed calls neither start a coroutine nor
        // invoke msg.
        if (!isLoggable(logLevel)) return
        val logPriority = when (logLevel) {
            LogcatLoggingLevel.ERROR -> Log.ERROR
            LogcatLoggingLevel.WARN -> Log.WARN
            LogcatLoggingLevel.INFO -> Log.INFO
            LogcatLoggingLevel.DEBUG -> Log.DEBUG

            // For safety this case is added, however, this case will never be called.
            LogcatLoggingLevel.DISABLED -> return
        }
        // Fire-and-forget in a fresh scope: callers never wait, order between calls is not
        // guaranteed, and msg runs later on a worker thread, seeing state as of then.
        CoroutineScope(ioCoroutineContext).launch {
            var logMessageStr = msg?.invoke() ?: ""
            if (throwable != null) {
                // With both present the line reads "msg : <stack trace>".
                logMessageStr = if (logMessageStr.isNotEmpty()) {
                    "$logMessageStr : ${Log.getStackTraceString(throwable)}"
                } else {
                    Log.getStackTraceString(throwable)
                }
            }
            // Keeps a visible line when there is no message and no throwable, or when the trace
            // string comes back empty.
            if (logMessageStr.isEmpty()) {
                logMessageStr = "Empty/NULL log message"
            }
            // Read inside the coroutine, so this names the IO worker thread, not the caller.
            val currentThreadInfoPrefix = "[${Thread.currentThread().id}-${Thread.currentThread().name}]"
            // Tag joins both parts, e.g. prefixTag "LAN" and moduleTag "CORE" give "LAN-CORE".
            Log.println(
                logPriority,
                "$prefixTag-$moduleTag",
                "$currentThreadInfoPrefix $classTag: $logMessageStr"
            )
        }
    }

    override fun debug(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(LogcatLoggingLevel.DEBUG, classTag, msg, throwable)
    }

    override fun error(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(LogcatLoggingLevel.ERROR, classTag, msg, throwable)
    }

    override fun info(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(LogcatLoggingLevel.INFO, classTag, msg, throwable)
    }

    override fun warn(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(LogcatLoggingLevel.WARN, classTag, msg, throwable)
    }
}
