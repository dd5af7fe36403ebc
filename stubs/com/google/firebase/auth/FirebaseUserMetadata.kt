// Stand-in for Firebase Authentication's user metadata (sign-in stand-in in this folder, not the
// real SDK): when the account was created, in milliseconds since the epoch.
package com.google.firebase.auth

class FirebaseUserMetadata internal constructor(val creationTimestamp: Long)
