package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.data.DataModelBuilder
import com.linkedin.audiencenetwork.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the [AccessToken] object.
 *
 * @param logger The [Logger] instance to log the outcome of builder.
 * @param clock The [Clock] instance to common timestamp.
 */
internal open class AccessTokenBuilder(
    @param:ModuleType("CORE_MODULE") private val logger: Logger,
    private val clock: Clock
) : DataModelBuilder {

    // Building from a JSON array is not supported.
    override fun build(response: JSONArray): DataModel? = null

    /**
     * Building without a response is not supported and always returns null.
     */
    override suspend fun build(): DataModel? = null

    override suspend fun buildWithRestLiEncoding(): DataModel? = null

    /**
     * Builds the [AccessToken] object from [JSONObject].
     *
     * @param response The [JSONObject] containing the data for building [AccessToken].
     */
    override fun build(response: JSONObject): DataModel? {
        return try {
            // The timestamp is the local clock reading taken when this response is mapped, not a
            // value read from the response.
            AccessToken(
                token = response.getString("token"),
                expiresInSeconds = response.getLong("expiresInSeconds"),
                timestampInMilliSeconds = clock.getCurrentTimestamp().timestampInMillis
            )
        } catch (exception: JSONException) {
            // A missing "token" or "expiresInSeconds" key, or an expiry that is not a number,
            // throws JSONException. The failure is logged and null is returned instead of
            // propagating.
            logger.warn(
                "AccessTokenBuilder",
                { "Failed to map JSON element for response: $response while building 'AccessToken'" },
                exception
            )
            null
        }
    }
}
