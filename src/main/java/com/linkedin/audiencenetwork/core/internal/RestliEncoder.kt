/*
 * Turns a JSON tree into a Rest.li-style URL parameter string, URL-encoding each key and primitive
 * value while leaving the structural characters unescaped. Objects become (key:value,...) and
 * arrays become List(...), built by recursive encode overloads; for example {"a":[1,"x y"]}
 * encodes to (a:List(1,x+y)).
 */
package com.linkedin.audiencenetwork.core.internal

import java.net.URLEncoder

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object RestliEncoder {
    private const val restliUrlObjectStart = "("

    private const val restliUrlObjectEnd = ")"

    private const val restliUrlParamSeparator = ","

    private const val restliUrlKeyValueSeparator = ":"

    private const val restliUrlListDeclaration = "List"

    private const val restliUrlEmptyString = "''"

    private fun encode(stringToEncode: String): String {
        return URLEncoder.encode(stringToEncode, "UTF-8")
    }

    fun getEncodedValue(value: JsonElement): String {
        // Any exception, or a null from an unsupported element type, yields the Rest.li empty
        // string ''.
        return try {
            encode(value)
        } catch (e: Exception) {
            null
        } ?: restliUrlEmptyString
    }

    /**
     * Null for any type other than JsonPrimitive, JsonArray or JsonObject.
     */
    private fun encode(parameter: JsonElement): String? {
        return when (parameter) {
            is JsonPrimitive -> encode(parameter.content)
            is JsonArray -> encode(parameter.toList())
            is JsonObject -> encode(parameter.toMap())
            else -> null
        }
    }

    /**
     * Keys are URL-encoded too, so a key containing ":" becomes %3A and cannot clash with the
     * separator; an empty map gives ().
     */
    private fun encode(map: Map<String, JsonElement>): String {
        val encodedMapRepresentation = map
            .map { (key, value) ->
                encode(key) + restliUrlKeyValueSeparator + encode(value)
            }
            .joinToString(restliUrlParamSeparator)
        return restliUrlObjectStart + encodedMapRepresentation + restliUrlObjectEnd
    }

    /**
     * Elements keep their order, and an empty list gives List().
     */
    private fun encode(list: List<JsonElement>): String {
        val encodedListRepresentation = list
            .map { element ->
                encode(element)
            }
            .joinToString(restliUrlParamSeparator)
        return restliUrlListDeclaration + restliUrlObjectStart + encodedListRepresentation + restliUrlObjectEnd
    }
}
