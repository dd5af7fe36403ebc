package com.linkedin.audiencenetwork.core.exceptionhandler

/**
 * An interface to provide the functionality of handling uncaught exceptions for the SDK, reporting non-fatal issues and throwing in debug mode.
 */
interface LiUncaughtExceptionHandler {
    /**
     * Indicates if SDK should handle the uncaught exception or not.
     *
     * @param thread The thread for which the uncaught exception is fired.
     * @param exception The exception thrown.
     *
     * @return Whether SDK should handle the uncaught exception or not.
     */
    fun shouldHandle(thread: Thread, exception: Throwable): Boolean

    /**
     * Reports a non-fatal error and, if in debug mode, throws the error initially provided.
     */
    fun reportNonFatalAndThrowInDebug(
        classTag: String,
        msg: (() -> String)? = null,
        throwable: Throwable? = null
    )
}
