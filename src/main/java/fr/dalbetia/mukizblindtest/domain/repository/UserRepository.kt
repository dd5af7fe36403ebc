/*
 * Declares access to the current user: an existence check, creation, name, push token, tickets,
 * coins and live notification hours, plus a Flow that follows one user by id.
 */
package fr.dalbetia.mukizblindtest.domain.repository

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.TransactionType
import fr.dalbetia.mukizblindtest.domain.model.User
import kotlinx.coroutines.flow.Flow

interface UserRepository {
    suspend fun hasUser(): Boolean
    /**
     * Empty when no name is stored.
     */
    fun getUserName(): String
    /**
     * Wraps the new User in a Result, while getUser returns a User directly.
     */
    suspend fun createUser(): Result<User>
    suspend fun sendPushToken()
    /**
     * Documents without data are not emitted.
     */
    suspend fun listenUser(userId: String): Flow<User>
    /**
     * Reads hours as a List of Int, the same shape that updateLiveNotification takes for the same
     * user id.
     */
    suspend fun getLiveNotificationHours(userId: String): List<Int>
    suspend fun getUserTickets(): Int
    suspend fun removeTicket(userId: String)
    /**
     * addCoins and addTicket both take a count plus a TransactionType, while removeTicket takes
     * only the user id.
     */
    suspend fun addCoins(userId: String, nbToAdd: Int, transactionType: TransactionType)
    suspend fun updateLiveNotification(userId: String, hours: List<Int>)
    suspend fun getUser(): User
    suspend fun setUserName(name: String)
    suspend fun addTicket(userId: String, nbToAdd: Int, transactionType: TransactionType)
}
