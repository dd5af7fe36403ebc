/*
 * Holds the host names, paths, header keys and values, and request keys used to build the SDK's
 * REST calls. Everything except the host is a compile-time constant. The host is mutable shared
 * state: updateLinkedInHost switches it between two hosts, so code that reads LINKEDIN_HOST before
 * that call sees the default.
 */
package com.linkedin.audiencenetwork.core.internal.networking

/**
 * A singleton object holding the SDK's REST endpoint details.
 */
object Routes {
    /**
     * Starts as the host that updateLinkedInHost selects for true, so a call with true leaves the
     * value unchanged.
     */
    var LINKEDIN_HOST = "api.service.example"

    fun updateLinkedInHost(isEiTrafficDisabled: Boolean) {
        LINKEDIN_HOST = if (isEiTrafficDisabled) {
            "api.service.example"
        } else {
            "api-ei.service.example"
        }
    }

    const val QUERY_PARAM = "q"
    const val REQUEST_CONTENT_TYPE_KEY = "Content-Type"
    const val RESPONSE_CONTENT_TYPE_KEY = "Accept"
    const val APPLICATION_JSON_CONTENT_TYPE = "application/json"
    const val APPLICATION_FORM_URL_ENCODED_CONTENT_TYPE =
        "application/x-www-form-urlencoded"
    const val APPLICATION_TEXT_PLAIN_CONTENT_TYPE = "text/plain"
    const val HTTP_SCHEME = "http"
    const val HTTP_METHOD_OVERRIDE_KEY = "X-HTTP-Method-Override"
    const val RESTLI_PROTOCOL_VERSION_KEY = "X-RestLi-Protocol-Version"
    const val RESTLI_PROTOCOL_VERSION_VALUE = "2.0.0"
    const val RESTLI_METHOD_KEY = "X-RestLi-Method"
    const val RESTLI_CREATE = "create"
    const val RESTLI_ACTION = "action"
    const val RESTLI_FETCH = "fetch"
    const val RESTLI_SUBMIT = "submit"
    /**
     * Together these form the pair grant_type=client_credentials, the OAuth 2.0 client credentials
     * grant.
     */
    const val GRANT_TYPE_KEY = "grant_type"
    const val GRANT_TYPE_VAL = "client_credentials"
    const val CLIENT_SECRET_KEY = "clientSecret"
    const val RESPONSE_ELEMENTS_KEY = "elements"
    const val RESPONSE_VALUE_KEY = "value"
    const val HTTPS_SCHEME = "https"
    const val LINKEDIN_MEASURE_AUTHORITY = "tracking.service.example"
    const val LINKEDIN_TRACKING_PATH = "/event"
    const val AUTH_TOKEN_PATH = "/lanSdkAccessTokens"
    const val LAN_SDK_CLIENT_KEY = "lanSdkClient"

    const val CONVERSION_RULES_PATH = "/lanSdkAdConversions"
    const val EVENTS_KEY = "events"

    /**
     * Header name and scheme for bearer authorization. A header value is AUTHORIZATION_BEARER
     * followed by a space and the token.
     */
    const val AUTHORIZATION = "Authorization"
    const val AUTHORIZATION_BEARER = "Bearer"

    const val ODP_PROXY_GRAPH_MODELS_PATH = "/odpProxyModels"
    const val ODP_PROXY_GRAPH_CANDIDATE_GROUPS_AND_FEATURES_PATH = "/odpCandidateGroupsAndFeatures"
    const val ODP_IP_GRAPH_CANDIDATE_GROUPS_AND_BLOOM_FILTER_PATH = "/odpCandidateCohorts"
    const val LAN_SDK_TELEMETRY_EVENTS_PATH = "/lanSdkTelemetryEvents"

    const val ODP_CLIENT_INFO_PATH = "/odpClientInfo"
}
