/*
 * Manages the app user on top of Firebase Auth, Firebase Messaging, a data source and a functions
 * client. getUser reads the stored user for the signed-in uid and otherwise falls back to
 * createUser. createUser signs in anonymously, fetches the push token and has the functions client
 * create the record. The display name lives in the Auth profile, while tickets, coins and
 * notification hours pass straight to the data source.
 */
package fr.dalbetia.mukizblindtest.data.repository

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.messaging.FirebaseMessaging
import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.model.ServerError
import fr.dalbetia.mukizblindtest.domain.model.TransactionType
import fr.dalbetia.mukizblindtest.domain.model.User
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.tasks.await

class UserRepositoryImpl(
    private val firebaseNetwork: FirebaseDataSource,
    private val firebaseFunction: FirebaseFunction,
) : UserRepository {
    private val auth = FirebaseAuth.getInstance()
    override suspend fun hasUser(): Boolean {
        return auth.currentUser != null
    }

    override suspend fun getUser(): User {
        // With no signed-in user, or no stored info for the uid, this falls through to createUser,
        // which signs in anonymously again.
        val user = auth.currentUser?.uid?.let { id ->
            firebaseNetwork.getUserInfo(id) ?: createUser().success
        }
        return user ?: createUser().success
    }

    override suspend fun createUser(): Result<User> {
        val authResult = FirebaseAuth.getInstance().signInAnonymously().await()
        // Stops before fetching a push token when the sign-in gave no user.
        if(authResult.user == null) {
            return Result.Error(ServerError.InternalError)
        }

        val token = FirebaseMessaging.getInstance().token.await()

        return firebaseFunction.createUser(
            userId = authResult.user!!.uid,
            fcmToken = token,
        )
    }

    override suspend fun setUserName(name: String) {
        // Skips the network update when the name is unchanged.
        if(name == auth.currentUser?.displayName) return
        val profileUpdates = UserProfileChangeRequest
            .Builder()
            .setDisplayName(name)
            .build()

        // Does nothing when no user is signed in.
        auth.currentUser?.updateProfile(profileUpdates)?.await()
    }

    override suspend fun addTicket(userId:String, nbToAdd: Int, transactionType: TransactionType) {
        // The Int count is widened to Long for the data source.
        firebaseNetwork.addTicket(userId, nbToAdd.toLong(), transactionType)
    }

    override suspend fun addCoins(userId:String, nbToAdd: Int, transactionType: TransactionType) {
        firebaseNetwork.addCoins(userId, nbToAdd.toLong(), transactionType)
    }

    override suspend fun removeTicket(userId: String) {
        firebaseNetwork.removeTicket(userId)
    }

    /**
     * This goes through getUser, so it may create a user as a side effect.
     */
    override suspend fun getUserTickets(): Int = getUser().remainingTicket

    override suspend fun sendPushToken() {
        // This may also create a user before the token is sent.
        val userId = getUser().id
        val token = FirebaseMessaging.getInstance().token.await()
        firebaseNetwork.setFcmToken(userId, token)
    }

    override suspend fun updateLiveNotification(userId: String, hours: List<Int>) {
        firebaseNetwork.updateLiveNotification(userId, hours)
    }

    override suspend fun getLiveNotificationHours(userId: String): List<Int> {
        return firebaseNetwork.getLiveNotificationHours(userId)
    }

    override fun getUserName(): String {
        // Returns an empty string when there is no user or no name set.
        return auth.currentUser?.displayName ?: ""
    }

    /**
     * Null emissions are dropped, so collectors only see existing users.
     */
    override suspend fun listenUser(userId: String): Flow<User> = firebaseNetwork.listenUser(userId).filterNotNull()
}
