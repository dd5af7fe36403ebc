// Stand-in for Firebase Authentication's sign-in result (sign-in stand-in in this folder, not the
// real SDK): the user a sign-in, link or unlink ended with.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
