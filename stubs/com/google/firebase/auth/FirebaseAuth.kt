// Stand-in for Firebase Authentication (sign-in): accounts kept in memory for the whole process,
// anonymous sign-in, a current user and Google credentials linked to accounts. Not the real SDK.
// The current user survives a new Application in the same process; resetForTests() starts over.
// Every task it returns is already complete.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class FirebaseAuth private constructor() {

    private val accounts = ArrayList<FirebaseUser>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in as a new anonymous account, or returns the anonymous user already signed in. */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser?.takeIf { it.isAnonymous } ?: newAccount()
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    /** Signs in as the account the credential's Google account is linked to, or as a new one. */
    @Synchronized
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = credential.googleAccount()
        val user = googleOwner(account.uid) ?: newAccount().also { it.link(account) }
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    private fun newAccount(): FirebaseUser = FirebaseUser(this, randomId(28)).also { accounts.add(it) }

    @Synchronized
    internal fun googleOwner(googleUid: String): FirebaseUser? = accounts.firstOrNull { user ->
        user.providerData.any { it.providerId == GoogleAuthProvider.PROVIDER_ID && it.uid == googleUid }
    }

    companion object {
        private val instance = FirebaseAuth()
        private val random = SecureRandom()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /** Forgets every account and signs out. */
        @JvmStatic
        fun resetForTests() {
            synchronized(instance) {
                instance.accounts.clear()
                instance.currentUser = null
            }
        }

        internal fun randomId(length: Int): String {
            val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            return (1..length).map { chars[random.nextInt(chars.length)] }.joinToString("")
        }
    }
}
