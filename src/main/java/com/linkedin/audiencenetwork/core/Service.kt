package com.linkedin.audiencenetwork.core

/**
 *  Any new services must implement this interface.
 *  A producer of service instances is called a [ServiceProvider].
 */
public interface Service {

    /**
     * Indicates if the service was initialized.
     */
    public val isInitialized: Boolean

    /**
     * Asynchronously initializes the internal [Service]
     * @param complete If you call initialize, then you must supply a callback with this parameter since initialize
     * itself makes an async call and can fail due to thread safety reasons. Any errors encountered during
     * initialization will be routed to this callback.
     */
    public fun initialize(complete: (Boolean) -> Unit)

    /**
     * shutdown handles closing and flushing any resources. The required
     * initialization must always occur before any shutdown can be done in order
     * to avoid potential memory leaks.
     */
    public fun shutdown()
}
