/*
 * Produces a Base64-encoded JSON bidder token on the injected IO coroutine context. The private
 * builder asks Play Services for advertising info and uses nulls when that fails. The public fetch
 * serializes the resulting token and encodes its UTF-8 bytes. Nothing is cached, so each fetch
 * repeats the lookup.
 */
package com.linkedin.audiencenetwork.core.internal.data

import android.content.Context
import android.util.Base64
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlin.coroutines.CoroutineContext

class BidderTokenProvider(
    private val logger: Logger,
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) {

    /**
     * Lookup errors are logged and turned into null, so a token carrying the schema version is
     * still returned, with the ID field possibly null.
     */
    private suspend fun getBidderToken(): BidderToken = withContext(ioCoroutineContext) {
        val advertisingIdInfo: AdvertisingIdClient.Info? = try {
            AdvertisingIdClient.getAdvertisingIdInfo(appContext)
        } catch (e: GooglePlayServicesNotAvailableException) {
            logger.error("BidderTokenProvider", { "Google Play Services not available" }, e)
            null
        } catch (e: Exception) {
            logger.error("BidderTokenProvider", { "Exception thrown" }, e)
            null
        }

        // without ad info the limit-ad-tracking flag falls back to "false"
        BidderToken(
            BidderToken.SCHEMA_VERSION,
            advertisingIdInfo?.id,
            advertisingIdInfo?.isLimitAdTrackingEnabled?.toString() ?: false.toString()
        )
    }

    /**
     * Public entry point; it suspends, so callers must invoke it from a coroutine.
     */
    suspend fun fetchBase64EncodedBidderToken(): String = withContext(ioCoroutineContext) {
        val bidderToken = getBidderToken()

        // serialize the bidderToken to a string
        val bidderTokenJsonString = Json.encodeToString(BidderToken.serializer(), bidderToken)

        // Base64-encode the bidderTokenJsonString to a string
        val bidderTokenBytes = bidderTokenJsonString.toByteArray(Charsets.UTF_8)
        // NO_WRAP leaves out the line breaks the default flags would insert, so the token stays on
        // a single line.
        val bidderTokenBase64EncodedString = Base64.encodeToString(bidderTokenBytes, Base64.NO_WRAP)
        logger.info("BidderTokenProvider", {
            "Returning bidderTokenBase64EncodedString: $bidderTokenBase64EncodedString\n" +
                " which contains bidderTokenJsonString: $bidderTokenJsonString"
        })

        bidderTokenBase64EncodedString
    }
}
