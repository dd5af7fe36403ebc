// Stand-in for Firebase Authentication's provider entry (sign-in stand-in in this folder, not the
// real SDK): one identity provider linked to an account, with that provider's user id and email.
package com.google.firebase.auth

interface UserInfo {
    val providerId: String
    val uid: String
    val email: String?
}

internal class ProviderInfo(
    override val providerId: String,
    override val uid: String,
    override val email: String?
) : UserInfo
