// Stand-in for the game server's callable functions (Firebase Functions result), not the real
// service: holds the callable's answer.
package com.google.firebase.functions

class HttpsCallableResult(val data: Any?)
