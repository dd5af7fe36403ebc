/*
 * Attaches a bearer token to each outgoing request and reacts to rejected responses. Request
 * interception reads the token from the authentication service. If a token is present, it sets the
 * Authorization header and lets the request continue. Otherwise it starts a background fetch on
 * the IO context and returns a failed result asking the caller to retry later. Response
 * interception, on status 401, revokes the token and starts a new fetch. The service is obtained
 * from the Provider on each call.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptResult
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Interceptor for authenticated network requests.
 *
 * @param logger The logger instance to log an event.
 * @param authenticationService This is [AuthenticationService]
 * @param ioCoroutineContext This is [CoroutineContext].
 */
internal class AuthHttpInterceptor(
    @param:ModuleType("CORE_MODULE") private val logger: Logger,
    private val authenticationService: Provider<AuthenticationService>,
    @param:CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) : HttpInterceptor {

    /**
     * Every request is intercepted, so every request needs a token.
     */
    override fun shouldIntercept(httpRequest: HttpRequest) = true

    override fun intercept(httpRequest: HttpRequest): HttpInterceptResult {
        val accessToken = authenticationService.get().getAccessToken()
        // Only whether a token exists is logged; its value is masked as "****".
        logger.debug("AuthHttpInterceptor", { "Intercepting network request: ${httpRequest.url} to add accessToken: ${if (accessToken != null) "****" else null}" })
        if (accessToken != null) {
            httpRequest.headers["Authorization"] = "Bearer ${accessToken.token}"
            logger.debug("AuthHttpInterceptor", { "httpRequest: $httpRequest" })
            return HttpInterceptResult(true, null)
        } else {
            // The fetch runs in a new scope and is not awaited, so this method returns at once and
            // does not resend the request.
            CoroutineScope(ioCoroutineContext).launch {
                authenticationService.get().fetchAccessToken()
            }
            // False marks the request as not ready to proceed; the message tells the caller to
            // retry.
            return HttpInterceptResult(
                false,
                "Failed to fetch 'AccessToken' from cache. Triggered the request to fetch 'AccessToken' from server, so retry this network request again after some time."
            )
        }
    }

    override fun <T> intercept(httpResponse: HttpResponse<T>) {
        // Only a 401 status triggers this; any other status leaves the token as it is.
        if (httpResponse.statusCode == 401) {
            logger.debug("AuthHttpInterceptor", { "Intercepting network response: $httpResponse to revoke accessToken" })
            // The token is revoked first, then a replacement is fetched in the background without
            // waiting.
            authenticationService.get().revokeAccessToken()
            CoroutineScope(ioCoroutineContext).launch {
                authenticationService.get().fetchAccessToken()
            }
        }
    }
}
