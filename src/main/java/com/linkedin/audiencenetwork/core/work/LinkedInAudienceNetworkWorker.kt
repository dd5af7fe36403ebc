/*
 * Routes scheduled background work through one CoroutineWorker that reads a class name from its
 * input data and hands the run to a worker built by LiWorkerFactory. The companion's extension
 * functions on a lazily resolved WorkManager derive a unique work name from a reified worker
 * type's JVM class name and store that name in the request's input data. They then check that the
 * request targets this dispatching worker, enqueue it as unique work and return a flow of its
 * WorkInfo. Cancelling derives the same name, so scheduling and cancelling for one type address
 * the same unique work. When WorkManager resolves to null, each function logs a warning and does
 * nothing else.
 */
package com.linkedin.audiencenetwork.core.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import dagger.Lazy
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * This worker class handles creating and executing any workers required by the Audience Network application.
 * When work needs to be scheduled, it will always schedule work using this worker.  The provided
 * worker_class_name parameter will tell this worker which worker to actually construct.
 */
class LinkedInAudienceNetworkWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters
) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Fetch the worker class name that we need to create.
     */
    private val workerClassName =
        workerParams.inputData.getString(ARGUMENT_CLASS_NAME).orEmpty()

    /**
     * Creates the worker named by the input data and runs it; fails when it cannot be created.
     */
    override suspend fun doWork(): Result {
        // The delegate's doWork is called directly inside this coroutine on Dispatchers.Default,
        // so it runs as part of this worker, and its Result becomes this worker's result.
        return withContext(Dispatchers.Default) {
            // The same WorkerParameters are passed on, so the delegate sees the caller's input
            // entries as well as the class-name entry.
            val worker: CoroutineWorker? = LiWorkerFactory.createWorker(
                appContext = appContext,
                workerName = workerClassName,
                workerParameters = workerParams
            )

            return@withContext worker?.doWork() ?: Result.failure()
        }
    }

    /**
     * Static utilities for LinkedInAudienceNetworkWorker: scheduling and cancelling work and
     * building the input data that names the worker to run.
     */
    companion object {

        /**
         * This argument specifies the name of the worker class to instantiate while performing work
         */
        private const val ARGUMENT_CLASS_NAME = "ARGUMENT_CLASS_NAME"

        /**
         * Schedules [worker] as unique periodic work that is run through [LinkedInAudienceNetworkWorker].
         */
        inline fun <reified worker : CustomizedWorker<*>> Lazy<WorkManager?>.scheduleWork(
            workRequest: PeriodicWorkRequest.Builder,
            workPolicy: ExistingPeriodicWorkPolicy,
            logger: Logger,
            exceptionHandler: LiUncaughtExceptionHandler,
            dataBuilder: Data.Builder? = null
        ): Flow<WorkInfo?>? {
            // For a type com.example.SyncWorker this gives "com.example.SyncWorker", which serves
            // both as the unique work name and as the class name the dispatcher later hands to the
            // factory.
            val uniqueWorkName = getUniqueWorkName(worker::class)
            logger.debug("LinkedIn...Worker", { "schedulePeriodicWork($uniqueWorkName) called > workRequest: $workRequest, workPolicy: $workPolicy" })
            // Resolving the Lazy happens here. The let block always leaves through a return, so
            // the run block below is reached only when the WorkManager is null.
            return this.get()?.let {
                // setInputData replaces anything already set on the builder. The class-name key is
                // written after the caller's entries, so it overrides a caller entry with the same
                // key.
                val fullWorkRequest = workRequest.setInputData(
                    getInputDataFor(
                        uniqueWorkerName = uniqueWorkName,
                        dataBuilder = dataBuilder,
                    )
                ).build()

                // The class on the workSpec is the one the builder was created with. A request
                // built for any other class would be run by WorkManager directly, without going
                // through this dispatcher, so it is rejected.
                if (LinkedInAudienceNetworkWorker::class.java.name != fullWorkRequest.workSpec.workerClassName) {
                    exceptionHandler.reportNonFatalAndThrowInDebug(
                        "LinkedIn...Worker",
                        { "Cannot schedule work for '$uniqueWorkName' > '$workRequest' must be of type '${LinkedInAudienceNetworkWorker::class.simpleName}'" },
                    )
                    // Null tells the caller that nothing was enqueued.
                    return null
                }
                logger.debug("LinkedIn...Worker", { "schedulePeriodicWork($uniqueWorkName) > enqueued the work request..." })
                with(it) {
                    enqueueUniquePeriodicWork(
                        uniqueWorkName,
                        workPolicy,
                        fullWorkRequest
                    )
                    // The flow tracks this request's id. With ExistingPeriodicWorkPolicy.KEEP and
                    // work already present, this request is not enqueued and the flow emits null.
                    return getWorkInfoByIdFlow(fullWorkRequest.id)
                }
            } ?: run {
                logger.warn("LinkedIn...Worker", { "Cannot schedule work for '$uniqueWorkName' > 'WorkManager' is not available" })
                return null
            }
        }

        /**
         * Does the same as the periodic overload for one-time work, enqueued with an
         * ExistingWorkPolicy.
         */
        inline fun <reified worker : CustomizedWorker<*>> Lazy<WorkManager?>.scheduleWork(
            workRequest: OneTimeWorkRequest.Builder,
            workPolicy: ExistingWorkPolicy,
            logger: Logger,
            exceptionHandler: LiUncaughtExceptionHandler,
            dataBuilder: Data.Builder? = null
        ): Flow<WorkInfo?>? {
            val uniqueWorkName = getUniqueWorkName(worker::class)
            logger.debug("LinkedIn...Worker", { "scheduleOneTimeWork($uniqueWorkName) called > workRequest: $workRequest, workPolicy: $workPolicy" })
            return this.get()
                ?.let {
                    // The unique work name is also added as a tag, so the work can be queried by
                    // tag under the same name.
                    val fullWorkRequest = workRequest.setInputData(
                        getInputDataFor(
                            uniqueWorkerName = uniqueWorkName,
                            dataBuilder = dataBuilder,
                        )
                    ).addTag(uniqueWorkName).build()

                    if (LinkedInAudienceNetworkWorker::class.java.name != fullWorkRequest.workSpec.workerClassName) {
                        exceptionHandler.reportNonFatalAndThrowInDebug(
                            "LinkedIn...Worker",
                            { "Cannot schedule work for '$uniqueWorkName' > '$workRequest' must be of type '${LinkedInAudienceNetworkWorker::class.simpleName}'" },
                        )
                        return null
                    }
                    logger.debug("LinkedIn...Worker", { "scheduleOneTimeWork($uniqueWorkName) > enqueued the work request..." })
                    with(it) {
                        enqueueUniqueWork(
                            uniqueWorkName,
                            workPolicy,
                            fullWorkRequest
                        )
                        return getWorkInfoByIdFlow(fullWorkRequest.id)
                    }
                } ?: run {
                logger.warn("LinkedIn...Worker", { "Cannot schedule work for '$uniqueWorkName' > 'WorkManager' is not available" })
                return null
            }
        }

        /**
         * Cancels the unique work named after the reified type, whichever overload scheduled it,
         * since both use the same derived name.
         */
        inline fun <reified worker : CustomizedWorker<*>> Lazy<WorkManager?>.cancelWork(
            logger: Logger,
        ) {
            val uniqueWorkName = getUniqueWorkName(worker::class)
            logger.debug("LinkedIn...Worker", { "cancelWork($uniqueWorkName) called" })
            this.get()?.let {
                try {
                    it.cancelUniqueWork(uniqueWorkName)
                } catch (e: Exception) {
                    // A failure to cancel is logged and not rethrown, so callers continue
                    // normally.
                    logger.error("LinkedIn...Worker", throwable = e)
                }
            } ?: run {
                logger.warn("LinkedIn...Worker", { "Cannot cancel work for '$uniqueWorkName' > 'WorkManager' is not available" })
            }
        }

        /**
         * Get full input data for the worker with class name [uniqueWorkerName] to be executed in
         * [LinkedInAudienceNetworkWorker]
         */
        fun getInputDataFor(uniqueWorkerName: String, dataBuilder: Data.Builder?): Data {
            // When dataBuilder is null, a fresh builder is used. Otherwise the caller's builder is
            // modified in place, and its entries go out with the class name.
            return (dataBuilder ?: Data.Builder()).run {
                putString(ARGUMENT_CLASS_NAME, uniqueWorkerName) // this argument specifies the worker class name
                build()
            }
        }

        /**
         * Returns the JVM binary name, so a nested class Outer.Inner yields "Outer$Inner" prefixed
         * by its package.
         */
        fun getUniqueWorkName(worker: KClass<*>): String {
            return worker.java.name
        }
    }
}
