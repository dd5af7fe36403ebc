// Stand-in for Firebase Authentication's Google provider (sign-in stand-in in this folder, not the
// real SDK): turns the tokens of a Google sign-in into a credential.
package com.google.firebase.auth

class GoogleAuthProvider private constructor() {
    companion object {
        const val PROVIDER_ID = "google.com"

        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
            AuthCredential(PROVIDER_ID, idToken, accessToken)
    }
}
