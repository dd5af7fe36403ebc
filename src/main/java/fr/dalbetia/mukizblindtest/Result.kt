/*
 * Wraps an outcome as either a Success value or a ServerError, with accessors that cast to one
 * case.
 */
package fr.dalbetia.mukizblindtest

import fr.dalbetia.mukizblindtest.domain.model.ServerError

sealed class Result<out T> {

    data class Success<out T>(val dataSuccess: T) : Result<T>()
    data class Error<out T>(val dataError: ServerError) : Result<T>()

    val isSuccessful get() = this is Success<T>

    /**
     * Throws ClassCastException on Error; check isSuccessful first.
     */
    val success: T get() = (this as Success).dataSuccess
    /**
     * Returns null for an Error, and also for a Success holding null.
     */
    val successOrNull get() = (this as? Success)?.dataSuccess
    val error: ServerError get() = (this as Error).dataError
    /**
     * Only valid on an Error, because it reads error, whose cast throws on Success.
     */
    val errorResult: Error<Nothing> get() = Error(error)

    fun toUnit(): Result<Unit> = when (this) {
        is Success -> Result.Success(Unit)
        is Error -> Result.Error(error)
    }

}
