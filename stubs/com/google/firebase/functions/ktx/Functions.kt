// Stand-in for the game server's callable functions (Firebase Functions KTX), not the real service:
// `Firebase.functions` gives the in-process stand-in server.
package com.google.firebase.functions.ktx

import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.ktx.Firebase

val Firebase.functions: FirebaseFunctions
    get() = FirebaseFunctions.getInstance()
