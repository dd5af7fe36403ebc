/*
 * Failures a server call reports; the join view models react specifically to NoTickets.
 */
package fr.dalbetia.mukizblindtest.domain.model

sealed class ServerError {
    object InternalError : ServerError()
    object NoTickets : ServerError()
}
