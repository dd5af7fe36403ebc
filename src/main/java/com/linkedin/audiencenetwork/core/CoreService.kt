package com.linkedin.audiencenetwork.core

import android.net.ConnectivityManager

/**
 * Internal SDK service: the Service lifecycle plus the bidder token and app-component and network
 * callback registration. Callers should check isInitialized before using it.
 */
internal interface CoreService : Service {
    /**
     * Generates a token to encapsulate user property signals
     * to be used in RTB bidding.
     *
     * @return Nullable string token that can be used in RTB bidding
     */
    suspend fun fetchBidderToken(): String?

    /**
     * Registers a listener to receive activity lifecycle callbacks for
     * every app activity.
     *
     */
    @SuppressWarnings("NoAppComponentCallback")
    fun addAppComponentCallback(callback: () -> Unit)

    /**
     * Registers a listener to receive network change callbacks.
     */
    @SuppressWarnings("NoNetworkCallback")
    fun addNetworkCallback(callback: ConnectivityManager.NetworkCallback)

    /**
     * Unregisters a previously registered network change callback
     * with the given request.
     */
    @SuppressWarnings("NoNetworkCallback")
    fun removeNetworkCallback(callback: ConnectivityManager.NetworkCallback)
}
