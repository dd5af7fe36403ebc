package fr.dalbetia.mukizblindtest.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.ServerError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

open class BaseViewModel : ViewModel() {

    /**
     * The launch builder is used to call a block and hand its result to the success callback
     * @param block The http call to make
     * @param onSuccess The success callback
     * @param onError The error callback
     */
    fun <T> viewModelNetworkCall(
            block: suspend () -> T,
            onSuccess: (T) -> Unit,
            onError: (Throwable) -> Unit = {}
    ): Job =
            viewModelScope.launch {
                try {
                    val result = block()
                    // onSuccess runs inside the try, so an exception it throws is also routed to
                    // onError.
                    onSuccess(result)
                } catch (exception: CancellationException) {
                    // CancellationException must be caught before the generic Exception handler
                    // because it is itself an Exception. A cancelled job, such as when the
                    // ViewModel is cleared, is only logged at debug level and never reaches
                    // onError.
                    Timber.d(exception)
                } catch (exception: Exception) {
                    Timber.e(exception, block.toString())
                    onError(exception)
                }
            }

    /**
     * Shorter forms, so that a trailing lambda is the block (one lambda) or onSuccess (after the
     * block) rather than onError
     */
    fun <T> viewModelNetworkCall(block: suspend () -> T): Job = viewModelNetworkCall(block, {}, {})

    fun <T> viewModelNetworkCall(block: suspend () -> T, onSuccess: (T) -> Unit): Job =
            viewModelNetworkCall(block, onSuccess, {})


    /**
     * The launch builder is used when the http call is asynchronous and returns a Flow
     * In this case, a collect is performed on the flow
     * @param block The http call to make
     * @param onSuccess The success callback
     * @param onError The error callback
     */
    fun <T> viewModelNetworkCallCollect(
            block: suspend () -> Flow<T>,
            onSuccess: (T) -> Unit,
            onError: (Throwable) -> Unit = {}
    ): Job =
            viewModelScope.launch {
                try {
                    val flow = block()

                    // collect suspends until the flow completes and calls onSuccess once per
                    // emitted value. A failure mid-stream stops collection and is passed to
                    // onError.
                    flow.collect {
                        onSuccess(it)
                    }

                } catch (exception: CancellationException) {
                    Timber.d(exception)
                } catch (exception: Exception) {
                    Timber.e(exception, block.toString())
                    onError(exception)
                }
            }

    /**
     * Shorter form, so that a trailing lambda after the block is onSuccess
     */
    fun <T> viewModelNetworkCallCollect(block: suspend () -> Flow<T>, onSuccess: (T) -> Unit): Job =
            viewModelNetworkCallCollect(block, onSuccess, {})


    /**
     * The launch builder is used when the http call returns a suspend call result
     * @param block The http call to make
     * @param onSuccess The success callback
     * @param onError The error callback
     */
    fun <T> viewModelSuspendCallResult(
            block: suspend () -> Result<T>?,
            onSuccess: (T) -> Unit = {},
            onError: ((ServerError) -> Unit)? = null
    ): Job =
            viewModelScope.launch {
                val result = block()

                // A null result is ignored, so neither callback runs. Unlike the other builders,
                // exceptions thrown by block are not caught here.
                result?.let {
                    if (result is Result.Success) {
                        onSuccess(result.dataSuccess)
                    } else if (result is Result.Error) {
                        onError?.invoke(result.dataError)
                        // The error is logged even when no onError is supplied.
                        Timber.e("Error in base viewmodel => ${result.dataError}")
                    }
                }
            }
}
