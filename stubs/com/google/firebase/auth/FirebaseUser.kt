// Stand-in for Firebase Authentication's user (sign-in stand-in in this folder, not the real SDK):
// an in-memory account with a display name, a creation time and its linked providers.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * An in-memory account whose provider list starts with a firebase entry; linking, unlinking and
 * profile changes apply at once and return completed tasks, unlike Firebase, whose tasks finish
 * asynchronously.
 */
class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String) {

    private val providers = arrayListOf<UserInfo>(ProviderInfo(FIREBASE_PROVIDER, uid, null))

    @Volatile
    var displayName: String? = null
        private set

    @Volatile
    var email: String? = null
        private set

    val metadata: FirebaseUserMetadata? = FirebaseUserMetadata(System.currentTimeMillis())

    val providerData: List<UserInfo>
        get() = synchronized(auth) { ArrayList(providers) }

    internal val isAnonymous: Boolean
        get() = providerData.all { it.providerId == FIREBASE_PROVIDER }

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        if (request.displayNameSet) displayName = request.displayName
        return Tasks.forResult(null)
    }

    /** Links a Google account, unless it already belongs to another user. */
    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = synchronized(auth) {
        // Every credential is read as a Google account here, whereas Firebase links credentials of
        // any provider.
        val account = credential.googleAccount()
        val owner = auth.googleOwner(account.uid)
        when {
            owner != null && owner !== this -> Tasks.forException(
                FirebaseAuthUserCollisionException("This credential is already associated with a different user account.")
            )
            providers.any { it.providerId == credential.provider } -> Tasks.forException(
                IllegalStateException("User has already been linked to the given provider.")
            )
            else -> {
                link(account)
                Tasks.forResult(AuthResult(this))
            }
        }
    }

    fun unlink(provider: String): Task<AuthResult> = synchronized(auth) {
        if (providers.removeAll { it.providerId == provider && provider != FIREBASE_PROVIDER }) {
            if (provider == GoogleAuthProvider.PROVIDER_ID) email = null
            Tasks.forResult(AuthResult(this))
        } else {
            Tasks.forException(IllegalStateException("User was not linked to an account with the given provider."))
        }
    }

    internal fun link(account: UserInfo) {
        synchronized(auth) { providers.add(account) }
        email = account.email
    }

    private companion object {
        const val FIREBASE_PROVIDER = "firebase"
    }
}
