package fr.dalbetia.mukizblindtest

import fr.dalbetia.mukizblindtest.domain.model.ServerError

sealed class Result<out T> {

    data class Success<out T>(val dataSuccess: T) : Result<T>()
    data class Error<out T>(val dataError: ServerError) : Result<T>()

    fun isSuccessful() = this is Success<T>

    /**
     * Throws ClassCastException on Error; check isSuccessful() first.
     */
    fun getSuccess(): T = (this as Success).dataSuccess
    fun getSuccessOrNull() = (this as? Success)?.dataSuccess
    fun getError(): ServerError = (this as Error).dataError
    /**
     * Rewraps the same ServerError under another type; throws on Success.
     */
    fun <E> getErrorResult(): Error<E> = Error(getError())

    /**
     * Keeps only the outcome, dropping the success payload.
     */
    fun toUnit(): Result<Unit> = when (this) {
        is Success -> Result.Success(Unit)
        is Error -> Result.Error(getError())
    }

}
