/*
 * Keeps the core SDK service state: an initialized flag, one system network callback shared by
 * many subscribers, a component callback, and bidder token fetching. initialize and shutdown each
 * launch a coroutine on the default context and run under the shared mutex. initialize registers
 * the system network callback unless the app was started for shutdown. addNetworkCallback and
 * removeNetworkCallback register the system callback when the subscriber set gains its first
 * member and unregister it when the set becomes empty. Every system event is forwarded to each
 * subscriber in insertion order.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Build.VERSION

import androidx.annotation.RequiresApi

import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.internal.data.BidderTokenProvider
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType

import java.util.Collections
import java.util.LinkedHashSet

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class CoreServiceImpl(
  private val appContext: Context,
  @ModuleType("CORE_MODULE")
  private val logger: Logger,
  @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT")
  private val defaultCoroutineContext: CoroutineContext,
  @CoroutineContextType("IO_COROUTINE_CONTEXT")
  private val ioCoroutineContext: CoroutineContext,
  @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
  private val mainCoroutineContext: CoroutineContext,
  private val mutex: Mutex,
  private val connectivityManager: ConnectivityManager,
  private val capabilitiesHelper: CapabilitiesHelper
) : CoreService {
  /**
   * Only the callback from the latest addAppComponentCallback call is kept, so shutdown
   * unregisters that one alone.
   */
  private var appComponentCallback: AppComponentCallback? = null
  /**
   * The one callback registered with ConnectivityManager; null means none is registered, which
   * lets registerNetworkCallback and unregisterNetworkCallback be called repeatedly.
   */
  private var networkCallback: NetworkCallback? = null
  /**
   * Being a set, adding the same callback twice has no effect; the insertion-ordered set fixes the
   * order of delivery, and iteration must hold the set's own lock because the synchronized wrapper
   * does not lock iterators.
   */
  private val networkCallbackUsers: MutableSet<NetworkCallback> =
    Collections.synchronizedSet(LinkedHashSet<NetworkCallback>())

  /**
   * Volatile so isInitialized on any thread sees the writes made inside the mutex by initialize
   * and shutdown.
   */
  @Volatile
  internal var isCoreServiceInitialized = false

  override fun addAppComponentCallback(callback: () -> Unit) {
    val appComponentCallback = AppComponentCallback(callback, logger, defaultCoroutineContext)
    this.appComponentCallback = appComponentCallback
    appContext.applicationContext.registerComponentCallbacks(appComponentCallback)
  }

  /**
   * Example: the first add takes the size from 0 to 1 and registers, while a second distinct add
   * makes it 2 and skips that step; re-adding the only member keeps size 1 and calls
   * registerNetworkCallback again, which returns early because the callback already exists.
   */
  override fun addNetworkCallback(callback: NetworkCallback) {
    logger.debug(TAG) { "addNetworkCallback(callback: $callback) called" }
    networkCallbackUsers.add(callback)
    if (networkCallbackUsers.size == 1) {
      registerNetworkCallback()
    }
  }

  /**
   * A new provider is built on every call, and if the fetch throws, the also block is skipped, so
   * no telemetry is sent and the exception reaches the caller.
   */
  override suspend fun fetchBidderToken(): String =
    withContext(ioCoroutineContext) {
      val bidderTokenProvider = BidderTokenProvider(logger, appContext, ioCoroutineContext)
      bidderTokenProvider.fetchBase64EncodedBidderToken().also {
        // Report telemetry event for successful bidder token generation
        CoreServiceProvider.component?.telemetryService()?.reportEvent(
          TelemetryEvent(
            type = TelemetryEventType.BIDDER_TOKEN_GENERATION_COMPLETE,
            severity = TelemetryEventSeverity.INFO,
            timestamp = System.currentTimeMillis(),
            message = "Successfully generated Base64 encoded bidder token: $it"
          ),
          forceSend = true
        )
      }
    }

  override fun initialize(complete: (Boolean) -> Unit) {
    logger.debug(TAG) { "initialize() called" }
    // Returns at once; the result arrives only through complete.
    CoroutineScope(defaultCoroutineContext).launch {
      logger.debug(TAG) { "initialize() called" }
      // Holding the mutex orders this block against shutdown, so the flag and the registration
      // always change together.
      mutex.withLock {
        if (isCoreServiceInitialized) {
          logger.debug(TAG) { "Already initialized!" }
        } else {
          var initializeScenario = ""
          // When started for shutdown, the flag is still set to true but no network callback is
          // registered; the scenario text is used only in the log.
          val isInitializedForShutdown = ServiceUtils.isInitializedForShutdown(appContext)
          if (isInitializedForShutdown) {
            initializeScenario = "for_shutdown"
          } else {
            registerNetworkCallback()
          }
          isCoreServiceInitialized = true

          logger.debug(TAG) { "initialize($initializeScenario) success? $isCoreServiceInitialized" }
        }
        // complete runs on the main context while the mutex is still held, so a pending shutdown
        // waits for it; it receives true on both paths.
        withContext(mainCoroutineContext) { complete(isCoreServiceInitialized) }
      }
    }
  }

  override fun isInitialized(): Boolean {
    return isCoreServiceInitialized
  }

  /**
   * Removing an unknown callback leaves the set unchanged, and if the set is then empty, the
   * system callback is unregistered even when initialize registered it with no subscribers.
   */
  override fun removeNetworkCallback(callback: NetworkCallback) {
    logger.debug(TAG) { "removeNetworkCallback(callback: $callback) called" }
    networkCallbackUsers.remove(callback)
    if (networkCallbackUsers.isEmpty()) {
      unregisterNetworkCallback()
    }
  }

  /**
   * Clearing the subscribers before unregistering means a later addNetworkCallback sees size 1 and
   * registers again.
   */
  override fun shutdown() {
    CoroutineScope(defaultCoroutineContext).launch {
      logger.debug(TAG) { "shutdown() called" }
      mutex.withLock {
        isCoreServiceInitialized = false
        networkCallbackUsers.clear()
        unregisterNetworkCallback()
        appComponentCallback
          ?.let { appContext.applicationContext.unregisterComponentCallbacks(it) }
      }
    }
  }

  /**
   * Both early returns leave networkCallback unchanged; a permission result of null counts as not
   * granted.
   */
  private fun registerNetworkCallback() {
    logger.debug(TAG) { "registerNetworkCallback() called" }
    // A system callback that is already registered stays the only one.
    if (networkCallback != null) return
    if (capabilitiesHelper.isPermissionGranted(ACCESS_NETWORK_STATE) != true) {
      logger.debug(TAG) { "Missing permission '$ACCESS_NETWORK_STATE', returning..." }
      return
    }

    // Each override calls super, logs, and then forwards the event to every subscriber while
    // holding the set's lock, so an add or remove waits until the loop ends.
    networkCallback = object : NetworkCallback() {
      override fun onAvailable(network: Network) {
        super.onAvailable(network)
        logger.debug(TAG) { "NetworkCallback#onAvailable(network: $network) called" }
        synchronized(networkCallbackUsers) {
          networkCallbackUsers.forEach { it.onAvailable(network) }
        }
      }

      @RequiresApi(Build.VERSION_CODES.Q)
      override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
        super.onBlockedStatusChanged(network, blocked)
        logger.debug(TAG) {
          "NetworkCallback#onBlockedStatusChanged(network: $network, blocked: $blocked) called"
        }
        // The annotation does not stop the system from calling this method, so the runtime check
        // keeps the forward off older versions.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          synchronized(networkCallbackUsers) {
            networkCallbackUsers.forEach { it.onBlockedStatusChanged(network, blocked) }
          }
        }
      }

      override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
      ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        logger.debug(TAG) {
          "NetworkCallback#onCapabilitiesChanged(" +
            "network: $network, " +
            "networkCapabilities: $networkCapabilities" +
            ") called"
        }
        synchronized(networkCallbackUsers) {
          networkCallbackUsers.forEach { it.onCapabilitiesChanged(network, networkCapabilities) }
        }
      }

      override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties)
        logger.debug(TAG) {
          "NetworkCallback#onLinkPropertiesChanged(" +
            "network: $network, " +
            "linkProperties: $linkProperties" +
            ") called"
        }
        synchronized(networkCallbackUsers) {
          networkCallbackUsers.forEach { it.onLinkPropertiesChanged(network, linkProperties) }
        }
      }

      override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
        logger.debug(TAG) {
          "NetworkCallback#onLosing(network: $network, maxMsToLive: $maxMsToLive) called"
        }
        synchronized(networkCallbackUsers) {
          networkCallbackUsers.forEach { it.onLosing(network, maxMsToLive) }
        }
      }

      override fun onLost(network: Network) {
        super.onLost(network)
        logger.debug(TAG) { "NetworkCallback#onLost(network: $network) called" }
        synchronized(networkCallbackUsers) {
          networkCallbackUsers.forEach { it.onLost(network) }
        }
      }

      @RequiresApi(Build.VERSION_CODES.O)
      override fun onUnavailable() {
        super.onUnavailable()
        logger.debug(TAG) { "NetworkCallback#onUnavailable() called" }
        // Same guard as the blocked-status handler, for API 26.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          synchronized(networkCallbackUsers) {
            networkCallbackUsers.forEach(NetworkCallback::onUnavailable)
          }
        }
      }
    }

    // Prefer tracking the default network from API 24. Below it, or if that registration throws,
    // fall back to a request that matches only Wi-Fi transport.
    val registeredForApi24Plus =
      VERSION.SDK_INT >= Build.VERSION_CODES.N && registerNetworkCallbackForApi24Plus()
    // Example: on API 23 the && short-circuits and the Wi-Fi request is used; on API 30, if
    // registerDefaultNetworkCallback throws, it returns false and the Wi-Fi request is tried
    // instead.
    if (!registeredForApi24Plus) {
      registerNetworkCallbackForApi21Plus()
    }
  }

  /**
   * Failures are logged and swallowed, and networkCallback stays non-null, so later calls to
   * registerNetworkCallback return early.
   */
  private fun registerNetworkCallbackForApi21Plus() {
    try {
      networkCallback?.let {
        connectivityManager.registerNetworkCallback(
          NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
          it
        )
      }
    } catch (e: Exception) {
      logger.warn(TAG, { "Exception when calling 'connectivityManager.registerNetworkCallback'" }, e)
    }
  }

  @RequiresApi(Build.VERSION_CODES.N)
  private fun registerNetworkCallbackForApi24Plus(): Boolean {
    var result = false
    try {
      networkCallback?.let {
        @Suppress("NewApi")
        connectivityManager.registerDefaultNetworkCallback(it)
        result = true
      }
    } catch (se: SecurityException) {
      @Suppress("StringLiteralDuplication")
      logger.warn(
        TAG,
        {
          "Android 11 Security exception bug when calling " +
            "'connectivityManager.registerDefaultNetworkCallback'"
        },
        se
      )
    } catch (e: Exception) {
      logger.warn(TAG, { "Exception when calling 'connectivityManager.registerDefaultNetworkCallback'" }, e)
    }
    return result
  }

  /**
   * networkCallback is cleared even when unregistering throws, so the next registration builds a
   * new callback object.
   */
  private fun unregisterNetworkCallback() {
    networkCallback?.let {
      try {
        connectivityManager.unregisterNetworkCallback(it)
      } catch (e: Exception) {
        logger.warn(TAG, { "Exception when calling 'connectivityManager.unregisterNetworkCallback()'" }, e)
      }
      networkCallback = null
    }
  }

  companion object {
    private const val TAG = "CoreServiceImpl"
    /**
     * The permission string that registerNetworkCallback checks through capabilitiesHelper before
     * touching ConnectivityManager.
     */
    private const val ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE"
  }
}
