package com.linkedin.audiencenetwork.core.internal

import Jc.b_2
import Jc.h_2
import Jc.u_2
import Jc.x_2

import java.net.URLEncoder

internal object RestliEncoder {
    private const val restliUrlObjectStart = "("

    private const val restliUrlObjectEnd = ")"

    private const val restliUrlParamSeparator = ","

    private const val restliUrlKeyValueSeparator = ":"

    private const val restliUrlListDeclaration = "List"

    private const val restliUrlEmptyString = "''"

    /**
     * Form encoding is used, so a space becomes "+" and reserved characters such as "(" or "," are
     * percent-escaped.
     */
    private fun encode(stringToEncode: String): String {
        return URLEncoder.encode(stringToEncode, "UTF-8")
    }

    /**
     * An unsupported type or any encoding exception yields "''", the empty-string form.
     */
    fun getEncodedValue(value: h_2): String {
        return try {
            encode(value)
        } catch (e: Exception) {
            null
        } ?: restliUrlEmptyString
    }

    /**
     * Null for any type other than x_2, b_2 or u_2.
     */
    private fun encode(parameter: h_2): String? {
        return when (parameter) {
            is x_2 -> encode(parameter.a())
            is b_2 -> encode(parameter.toList())
            is u_2 -> encode(parameter.toMap())
            else -> null
        }
    }

    /**
     * Keys are URL-encoded and values encoded recursively, giving "(k1:v1,k2:v2)".
     */
    private fun encode(map: Map<String, h_2>): String {
        val encodedMapRepresentation = map
            .map { (key, value) ->
                encode(key) + restliUrlKeyValueSeparator + encode(value)
            }
            .joinToString(restliUrlParamSeparator)
        return restliUrlObjectStart + encodedMapRepresentation + restliUrlObjectEnd
    }

    /**
     * Produces "List(v1,v2)". An empty list gives "List()".
     */
    private fun encode(list: List<h_2>): String {
        val encodedListRepresentation = list
            .map { element ->
                encode(element)
            }
            .joinToString(restliUrlParamSeparator)
        return restliUrlListDeclaration + restliUrlObjectStart + encodedListRepresentation + restliUrlObjectEnd
    }
}
