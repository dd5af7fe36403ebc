/*
 * Runs a Retrofit request on the IO dispatcher and returns its body, turning a failed HTTP status,
 * a timeout or a missing connection into an Exception with a short message.
 */
package fr.dalbetia.mukizblindtest.data.source

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

suspend fun <T> callNetwork(block: suspend () -> Response<T>): T =
    withContext(Dispatchers.IO) {
        try {
            val response = block()
            if (response.isSuccessful)
                // A successful response with no body makes this assertion throw, and no catch
                // below converts that error.
                response.body()!!
            else
                throw Exception("Unknown error")
        } catch (ex: SocketTimeoutException) {
            throw Exception("Time out")
        } catch (ex: UnknownHostException) {
            throw Exception("No internet")
        } catch (ex: ConnectException) {
            throw Exception("No internet")
        }
    }
