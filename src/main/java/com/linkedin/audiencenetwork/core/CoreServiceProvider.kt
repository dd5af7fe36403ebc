package com.linkedin.audiencenetwork.core

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.internal.bindings.DaggerCoreComponent
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.networking.NetworkServiceProvider

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

import kotlin.jvm.Volatile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** This provider allows client apps to manage and access the [CoreService] singleton */
object CoreServiceProvider : ServiceProvider<CoreService> {
  val version: String
    get() = "0.0.6"

  val component: CoreComponent?
    get() = coreComponent
  private var defaultCoroutineContext: CoroutineContext? = null
  private var mainCoroutineContext: CoroutineContext? = null

  // Guards the creation of the core component
  private val mutex = Mutex()
  /**
   * Each initialize() attempt that finds the SDK uninitialized overwrites this value.
   */
  private var networkServiceImpl: NetworkService? = null
  // Volatile (for explicit writes), but using mutex to handle multi-thread concurrency
  @Volatile private var coreComponent: CoreComponent? = null

  /**
   * Logging depends on the component, so nothing is logged until one exists or after shutdown()
   * clears it.
   */
  private val logger: Logger?
    get() = coreComponent?.logcatLogger()

  private suspend fun initCoreAndMarkCompletion(
    appContext: Context,
    clientVersion: String,
    clientApiKey: String,
    networkServiceImpl: NetworkService,
    defaultCoroutineContext: CoroutineContext,
    mainCoroutineContext: CoroutineContext,
    ioCoroutineContext: CoroutineContext,
    logcatLoggingLevel: LogcatLoggingLevel,
    handleSdkCrashesGracefully: Boolean,
    gson: Gson,
    prefixTag: String,
    complete: (Boolean) -> Unit,
  ) {
    // Create a core-component if does not yet exist
    withContext(defaultCoroutineContext) {
      // The lock makes concurrent initialize() calls create one component at most. A caller that
      // finds one already set keeps it, even if it was built with other arguments.
      mutex.withLock {
        coreComponent ?: run {
          coreComponent =
            DaggerCoreComponent.factory()
              .create(
                appContext,
                clientVersion,
                clientApiKey,
                networkServiceImpl,
                defaultCoroutineContext,
                mainCoroutineContext,
                ioCoroutineContext,
                logcatLoggingLevel,
                handleSdkCrashesGracefully,
                gson,
                prefixTag,
              )
        }
      }

      coreComponent?.also { component ->
        NetworkServiceProvider.inject(
          networkServiceImpl,
          component.liUncaughtExceptionHandler(),
          component.logcatLogger(),
          component.telemetryService(),
          component.mutex(),
          component.clock(),
        )

        networkServiceImpl.initialize {}
        component.authenticationService().initialize {}

        // Only the core service's result reaches complete. The network and authentication services
        // above are started with empty callbacks, and their results are not awaited.
        component.coreService().initialize { isInitialized ->
          CoroutineScope(defaultCoroutineContext).launch {
            if (isInitialized) {
              logger?.info("CoreServiceProvider", { "initialize(): Success!" })
            } else {
              logger?.warn("CoreServiceProvider", { "initialize(): Failed (reason: 'CoreService` initialization failed)" })
            }

            // complete is always invoked on the main context, whichever branch is taken.
            withContext(mainCoroutineContext) { complete(isInitialized) }
          }
        }
      }
      ?: run {
        logger?.info("CoreServiceProvider", { "initialize(): Failed (reason: 'CoreComponent' creation failed)" })
        withContext(mainCoroutineContext) { complete(false) }
      }
    }
  }

  /**
   * Initializes the service and all of its dependencies once
   *
   * @param appContext The application context instance
   * @param clientVersion The client app version
   * @param clientApiKey The client's API key
   * @param complete Returns the result of the initialization attempt
   */
  override fun initialize(
    appContext: Context,
    clientVersion: String,
    clientApiKey: String,
    complete: (Boolean) -> Unit,
  ) {
    // The defaults are the platform dispatchers, logcat logging disabled, graceful crash handling,
    // and the "LanSdk" prefix tag.
    initialize(
      appContext,
      clientVersion,
      clientApiKey,
      null, // -> custom Network Service impl, null picks a default one
      Dispatchers.Default,
      Dispatchers.Main,
      Dispatchers.IO,
      LogcatLoggingLevel.DISABLED,
      true,
      "LanSdk",
      complete,
    )
  }

  override val service: CoreService?
    get() =
      if (isInitialized) coreComponent?.coreService()
      else null.also {
        // The getter logs an error and returns null until initialization has succeeded.
        logger?.error("CoreServiceProvider", { "'getService()' called before 'initialize()' success!" })
      }

  override val isInitialized: Boolean
    get() {
      // This is false while no component exists, including after shutdown() drops it. In that
      // state service returns null.
      return coreComponent?.coreService()?.isInitialized ?: false
    }

  override fun initialize(
    appContext: Context,
    clientVersion: String,
    clientApiKey: String,
    customNetworkServiceImpl: NetworkService?,
    defaultCoroutineContext: CoroutineContext,
    mainCoroutineContext: CoroutineContext,
    ioCoroutineContext: CoroutineContext,
    logcatLoggingLevel: LogcatLoggingLevel,
    handleSdkCrashesGracefully: Boolean,
    prefixTag: String,
    complete: (Boolean) -> Unit,
  ) {
    // Using main for completions, passed default context for the rest
    this.mainCoroutineContext = mainCoroutineContext
    // Both contexts are stored so that shutdown() reuses them. If initialize() was never called,
    // shutdown() falls back to Dispatchers.Default and Dispatchers.Main.
    this.defaultCoroutineContext = defaultCoroutineContext

    // The call returns at once, and the result is delivered only through complete. A second call
    // after success reports true without rebuilding anything.
    CoroutineScope(defaultCoroutineContext).launch {
      if (isInitialized) {
        logger?.info("CoreServiceProvider", { "initialize(): Already initialized!" })
        withContext(mainCoroutineContext) { complete(true) }
      } else {
        val gson = GsonBuilder().create()

        // 1. Collect Network Service
        networkServiceImpl =
          if (customNetworkServiceImpl != null) customNetworkServiceImpl
          else
            NetworkServiceProvider.createNetworkService(
              appContext,
              gson,
              defaultCoroutineContext,
              mainCoroutineContext,
              ioCoroutineContext,
            )

        // 2. Check network client availability
        networkServiceImpl ?: run {
          // Consuming Module has to make sure one Network Client Library is added, or inject one
          // at runtime if needed
          logger?.warn("CoreServiceProvider", { "initialize(): Failed (reason: no implementation found for the 'NetworkService')" })
          withContext(mainCoroutineContext) { complete(false) }
          // This exits only the launched coroutine. complete(false) has already been delivered.
          return@launch // early exiting our init function
        }

        // 3. On success proceed with initialization
        initCoreAndMarkCompletion(
          appContext,
          clientVersion,
          clientApiKey,
          networkServiceImpl!!,
          defaultCoroutineContext,
          mainCoroutineContext,
          ioCoroutineContext,
          logcatLoggingLevel,
          handleSdkCrashesGracefully,
          gson,
          prefixTag,
          complete,
        )
      }
    }
  }

  override fun shutdown(appContext: Context, complete: (Boolean) -> Unit) {
    // Default coroutine context to run shutdown until request returns, defaults to Dispatchers
    defaultCoroutineContext = defaultCoroutineContext ?: Dispatchers.Default
    // Main coroutine context to return on top-thread after successful shutdown, defaults to Main
    mainCoroutineContext = mainCoroutineContext ?: Dispatchers.Main

    // Each call launches in a fresh scope that nothing holds, so shutdown runs to completion on
    // its own and reports only through complete.
    CoroutineScope(defaultCoroutineContext!!).launch {
      var isInitializedForShutdown = false
      logger?.info("CoreServiceProvider", { "shutdown() called" })

      // 1. First check if "isInitialized" or not, and init all services for "shutdown"
      // Otherwise, we should only shutdown if isInitializedForShutdown flag is raised
      if (isInitialized) {
        // => When this SDK was already initialized, no need re-initialize any services
        ServiceUtils.initializeForShutdown(appContext, false)
        // If the SDK is already initialized, the live services are shut down directly.
        isInitializedForShutdown = true
      } else {
        // Activate the flag
        ServiceUtils.initializeForShutdown(appContext, true)
        // => Need to init services before executing any shutdown actions
        isInitializedForShutdown =
          suspendCancellableCoroutine { continuation ->
            // Placeholder clientVersion and clientApiKey, only used internally
            initialize(
              appContext,
              "fakeClientVersion",
              "fakeClientApiKey",
            ) { isInitializedFinished ->
              // Deactivate the flag right away
              ServiceUtils.initializeForShutdown(appContext, false)
              // The continuation may already be cancelled or resumed. Resuming it a second time
              // would throw, so the callback resumes it only while it is active.
              if (continuation.isActive) {
                continuation.resume(isInitializedFinished)
              }
            }
          }
      }
      logger?.info("CoreServiceProvider", { "shutdown() > isInitializedForShutdown? $isInitializedForShutdown" })

      // 2. If services are proper state, initialized, shutdown them
      if (isInitializedForShutdown) {
        // Shutdown order is core, then authentication, then network, then the key-value store is
        // cleared, and telemetry goes last.
        coreComponent?.apply {
          coreService().shutdown()
          authenticationService().shutdown()
          networkService().shutdown()
          keyValueStore().clear()
          telemetryService().shutdown()
        }

        // Drop the component so that a later initialize() creates a new one
        coreComponent = null
      }
      // 3. Report the result on the main context
      withContext(mainCoroutineContext!!) { complete(isInitializedForShutdown) }
    }
  }
}
