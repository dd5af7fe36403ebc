// Stand-in for Firebase Authentication's credential (sign-in stand-in in this folder, not the real
// SDK): the tokens a provider gave. A Google id token that is a JWT names the Google account by its
// "sub" and "email" claims; any other token string names the account by itself.
package com.google.firebase.auth

import com.google.gson.JsonParser
import java.util.Base64

class AuthCredential internal constructor(
    internal val provider: String,
    private val idToken: String?,
    private val accessToken: String?
) {
    internal fun googleAccount(): UserInfo {
        val token = idToken ?: accessToken ?: throw IllegalArgumentException("Must specify an idToken or an accessToken.")
        val claims = try {
            val payload = String(Base64.getUrlDecoder().decode(token.split('.')[1]), Charsets.UTF_8)
            JsonParser.parseString(payload).asJsonObject
        } catch (e: Exception) {
            null
        }
        val sub = claims?.get("sub")?.asString ?: token
        val email = claims?.get("email")?.asString
        return ProviderInfo(provider, sub, email)
    }
}
