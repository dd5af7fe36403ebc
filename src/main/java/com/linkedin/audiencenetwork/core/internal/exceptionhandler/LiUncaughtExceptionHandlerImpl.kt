/*
 * Sets up, when the graceful-crash property is true, a process-wide default uncaught exception
 * handler that wraps whichever default handler was set before. The wrapper asks shouldHandle
 * whether the crash came from SDK code. If it did not, the exception goes to the previous handler.
 * If it did, the exception goes to reportNonFatalAndThrowInDebug, which wraps it in an
 * AssertionError and passes that to the core logger.
 */
package com.linkedin.audiencenetwork.core.internal.exceptionhandler

import android.content.Context

import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger

internal class LiUncaughtExceptionHandlerImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY") private val handleSdkCrashesGracefully: Boolean
) : LiUncaughtExceptionHandler {
    class UncaughtExceptionHandler(
        private val encapsulatedUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?,
        private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, exception: Throwable) {
            if (!liUncaughtExceptionHandler.shouldHandle(thread, exception)) {
                encapsulatedUncaughtExceptionHandler?.uncaughtException(thread, exception)
            } else {
                // NOTE: if the exception will cause a crash for the host app,
                // this method does not rethrow it and allow a crash to happen
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    classTag = "LiUncaughtExceptionHandlerImpl",
                    throwable = exception
                )
            }
        }
    }

    init {
        if (handleSdkCrashesGracefully) {
            // The current default is read as a constructor argument before the setter runs, so the
            // wrapper can delegate to it. Each further instance built with the flag on wraps the
            // wrapper set before it.
            Thread.setDefaultUncaughtExceptionHandler(
                UncaughtExceptionHandler(
                    Thread.getDefaultUncaughtExceptionHandler(),
                    this
                )
            )
        }
    }

    override fun reportNonFatalAndThrowInDebug(
        classTag: String,
        msg: (() -> String)?,
        throwable: Throwable?
    ) {
        val message = msg?.invoke()
        // The AssertionError constructor is picked by which inputs are present. For example, msg
        // returning "timeout" with an IOException gives AssertionError("timeout", ioException),
        // which keeps the original as its cause.
        val cause = when {
            message != null && throwable != null -> AssertionError(message, throwable)
            message != null -> AssertionError(message)
            throwable != null -> AssertionError(throwable)
            else -> AssertionError()
        }
        // The error is only logged; nothing is reported or thrown.
        logger.error(
            classTag = classTag,
            throwable = cause,
            msg = { "Throwing non fatal exception" }
        )
    }

    /**
     * The thread argument is not used. The match is a case-sensitive substring test on each
     * frame's class name, so any class whose name contains that text counts.
     */
    override fun shouldHandle(thread: Thread, exception: Throwable): Boolean {
        // Handled only if a frame of the stack trace belongs to the SDK's package
        return exception.stackTrace.any { it.className.contains("com.linkedin.audiencenetwork", ignoreCase = false) }
    }
}
