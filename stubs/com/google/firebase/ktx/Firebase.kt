// Stand-in for the Firebase KTX entry point (com.google.firebase.ktx.Firebase), not the real SDK:
// an empty receiver for the `Firebase.functions` extension.
package com.google.firebase.ktx

object Firebase
