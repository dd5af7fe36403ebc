/*
 * Passes user operations through to a UserRepository, with a little logic of its own. Names are
 * capitalized before they are stored. Ticket and coin additions call the repository and then also
 * change the User object fetched here. The notification and listening methods first fetch the
 * current user to get its id.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.TransactionType
import fr.dalbetia.mukizblindtest.domain.model.User
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import kotlinx.coroutines.flow.Flow

class UserUseCaseImpl(private val userRepository: UserRepository) : UserUseCase {

    override suspend fun hasUser(): Boolean = userRepository.hasUser()

    override suspend fun createUser(): Result<User> {
        return userRepository.createUser()
    }

    override suspend fun getUser(): User {
        return userRepository.getUser()
    }

    override suspend fun setUserName(name: String) {
        // Only the first character is uppercased, so "alice" becomes "Alice".
        userRepository.setUserName(name.capitalize())
    }

    override suspend fun addUserTicket(nbToAdd: Int, transactionType: TransactionType): User {
        val user = getUser()
        userRepository.addTicket(user.id, nbToAdd, transactionType)
        // The returned User is updated in memory rather than read again, so 3 remaining plus 2
        // gives 5.
        user.remainingTicket = user.remainingTicket + nbToAdd
        return user
    }

    override suspend fun addUserCoins(nbToAdd: Int, transactionType: TransactionType): User {
        val user = getUser()
        userRepository.addCoins(user.id, nbToAdd, transactionType)
        // Same pattern as tickets: the repository is updated first, then this copy.
        user.coins = user.coins + nbToAdd
        return user
    }

    override suspend fun sendPushToken() {
        userRepository.sendPushToken()
    }

    override fun getUserName(): String {
        return userRepository.getUserName()
    }

    override suspend fun updateLiveNotification(hours: List<Int>) {
        val user = userRepository.getUser()
        userRepository.updateLiveNotification(user.id, hours)
    }

    override suspend fun getLiveNotificationHours(): List<Int> {
        val user = userRepository.getUser()
        return userRepository.getLiveNotificationHours(user.id)
    }

    override suspend fun listenUser(): Flow<User> {
        // The flow is keyed by the id read once here.
        val user = userRepository.getUser()
        return userRepository.listenUser(user.id)
    }


}
