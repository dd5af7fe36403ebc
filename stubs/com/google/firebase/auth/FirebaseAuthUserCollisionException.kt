// Stand-in for Firebase Authentication's collision error (sign-in stand-in in this folder, not the
// real SDK): the credential's account is already linked to another user.
package com.google.firebase.auth

class FirebaseAuthUserCollisionException(message: String) : Exception(message)
