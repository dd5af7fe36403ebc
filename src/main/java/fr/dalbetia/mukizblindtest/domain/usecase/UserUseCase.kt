/*
 * Declares user operations: reading and observing the user, changing coin and ticket balances with
 * a transaction type, the name, notification hours, creation and push token upload.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.TransactionType
import fr.dalbetia.mukizblindtest.domain.model.User

import kotlinx.coroutines.flow.Flow

interface UserUseCase {

    suspend fun getUser(): User

    suspend fun listenUser(): Flow<User>

    suspend fun hasUser(): Boolean

    /**
     * ShopUseCaseImpl calls this with the pack's coin amount and TransactionType.PURCHASE.
     */
    suspend fun addUserCoins(nbToAdd: Int, transactionType: TransactionType): User

    suspend fun addUserTicket(nbToAdd: Int, transactionType: TransactionType): User

    fun getUserName(): String

    suspend fun setUserName(name: String)

    suspend fun getLiveNotificationHours(): List<Int>

    suspend fun updateLiveNotification(hours: List<Int>)

    suspend fun createUser(): Result<User>

    suspend fun sendPushToken()
}
