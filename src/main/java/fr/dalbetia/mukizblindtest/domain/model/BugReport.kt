/*
 * Bundles two response strings, a game status and a ResponseType result into one value.
 */
package fr.dalbetia.mukizblindtest.domain.model

data class BugReport(
    val userResponse: String,
    val response: String,
    val gameStatus: String,
    val result: ResponseType
)
