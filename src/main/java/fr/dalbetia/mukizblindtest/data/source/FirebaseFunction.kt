/*
 * Turns named Firebase callable functions into suspend calls for games, players, chat, live
 * counts, trophies and playlist purchases. The result-returning methods send a parameter map, then
 * use suspendCoroutine to wait for the Task's completion listener. On success they resume with
 * Success around a value read from the response, mostly built by a model's fromFirebase factory.
 * On failure they resume with Error(ServerError.InternalError). The finishGame and update*Trophy
 * methods only start the call and never look at its outcome. The only shared state is the lazily
 * created FirebaseFunctions instance that every call reuses.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.Result.Error
import fr.dalbetia.mukizblindtest.Result.Success
import fr.dalbetia.mukizblindtest.data.FirebaseFunctionResult
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.domain.model.PlatinumTrophy
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.PlaylistTrophy
import fr.dalbetia.mukizblindtest.domain.model.ServerError
import fr.dalbetia.mukizblindtest.domain.model.User
import fr.dalbetia.mukizblindtest.domain.model.UserTrophy
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FirebaseFunction {

    /**
     * Being lazy, Firebase.functions is first looked up when a call is made, not when this class
     * is built; later calls reuse that one instance.
     */
    private val firebaseFunction: FirebaseFunctions by lazy {
        Firebase.functions
    }

    suspend fun getNextEvent(): Result<String?> {
        return suspendCoroutine { continuation ->
            val data = mutableMapOf<String, Any>()
            firebaseFunction.getHttpsCallable("getNextEvent")
                .call(data)
                .addOnCompleteListener {
                    // Any task failure becomes the same InternalError, and the exception's details
                    // are dropped, so callers cannot tell one server failure from another.
                    if (it.isSuccessful) {
                        // A null payload is allowed here and leads to Success(null) instead of an
                        // error.
                        val result = it.result.data as HashMap<String, Any>?
                        if (null != result) {
                            // Only the "id" entry of the returned map is kept; the other entries
                            // are ignored.
                            continuation.resume(Success(result["id"] as String))
                        } else {
                            continuation.resume(Success(null))
                        }
                    } else continuation.resume(Error(ServerError.InternalError))
                }
        }
    }

    suspend fun createGame(
        playlistId: String,
        type: GameType
    ): Result<Game> {
        return suspendCoroutine { continuation ->
            val data = hashMapOf(
                "playlistId" to playlistId,
                "roundMax" to 8,
                "type" to type.name
            )
            firebaseFunction.getHttpsCallable("createGame")
                .call(data)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        val response = it.result.data as HashMap<String, Any>
                        // The response must hold a String "id" and a map "result"; both are packed
                        // into FirebaseFunctionResult and then handed to Game.fromFirebase.
                        val result = FirebaseFunctionResult(response["id"] as String, response["result"] as HashMap<String, Any>)
                        continuation.resume(
                            Success(
                            Game.fromFirebase(result.id, result.result)))
                    } else
                        continuation.resume(Error(ServerError.InternalError))
                }
        }
    }

    suspend fun createUser(
        userId: String,
        fcmToken: String?
    ): Result<User> {
        return suspendCoroutine { continuation ->
            val data = hashMapOf(
                "userId" to userId,
                "fcmToken" to fcmToken
            )
            firebaseFunction.getHttpsCallable("createUser")
                .call(data)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        val result = it.result.data as HashMap<String, Any>
                        // The User is built from the caller's userId plus the returned map, not
                        // from any id in the response.
                        continuation.resume(Success(User.fromFirebase(userId, result)))
                    } else
                        continuation.resume(Error(ServerError.InternalError))
                }
        }
    }

    suspend fun joinGame(
        gameId: String,
        userId: String,
        name: String,
        isMaster: Boolean
    ): Result<Player> {
        return suspendCoroutine { continuation ->
            val data = hashMapOf(
                "gameId" to gameId,
                "userId" to userId,
                "name" to name,
                "isMaster" to isMaster
            )
            // The server function is called "joinGamePlayer", which differs from this method's
            // name.
            firebaseFunction.getHttpsCallable("joinGamePlayer")
                .call(data)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        val result = it.result.data as HashMap<String, Any>
                        // Player.fromFirebase gets the whole returned map; this method does not
                        // pass gameId or userId to it.
                        continuation.resume(Success(Player.fromFirebase(result)))
                    } else continuation.resume(Error(ServerError.InternalError))
                }

        }
    }

    suspend fun addChatMessage(
        gameId: String,
        userId: String,
        userName: String,
        message: String
    ): Result<Boolean> {
        return suspendCoroutine { continuation ->
            val data = hashMapOf(
                "gameId" to gameId,
                "message" to message,
                "userId" to userId,
                "userName" to userName
            )
            firebaseFunction.getHttpsCallable("addChatMessage")
                .call(data)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        // The server's Boolean is passed through as it is, so a completed call can
                        // still give Success(false).
                        val result = it.result.data as Boolean
                        continuation.resume(Success(result))
                    } else continuation.resume(Error(ServerError.InternalError))
                }

        }

    }

    suspend fun getLivePlayerNumber(): Result<Int> {
        return suspendCoroutine { continuation ->
            val data = mutableMapOf<String, Any>()
            firebaseFunction.getHttpsCallable("getLiveCurrentPlayers").call(data).addOnCompleteListener {
                if (it.isSuccessful) {
                    val result = it.result.data as HashMap<String, Any>?
                    val nb = if (result != null) result["nb_players"] as Int else 0
                    continuation.resume(Success(nb))
                } else {
                    continuation.resume(Error(ServerError.InternalError))
                }
            }
        }
    }

    /**
     * Nothing waits on the Task, so the method returns as soon as the call is started; server
     * errors are neither seen nor reported.
     */
    suspend fun finishGame(userId: String, gameId: String, userName: String, score: Int, playlistId: String) {
        val data = hashMapOf(
            "score" to score,
            "playlistId" to playlistId,
            "userId" to userId,
            "gameId" to gameId,
            "userName" to userName
        )
        // The Task is discarded, so callers cannot chain on or wait for the write.
        firebaseFunction.getHttpsCallable("finishGame").call(data)
    }

    suspend fun updatePlatinumTrophy(playlistId: String, userName: String, songId: String) {
        val data = hashMapOf(
            "songId" to songId,
            "playlistId" to playlistId,
            "userName" to userName
        )
        // As with finishGame, this call is sent without waiting for it to finish.
        firebaseFunction.getHttpsCallable("updatePlatinumTrophy").call(data)
    }

    suspend fun updateGoldTrophy(playlistId: String, userName: String, successRate: Int) {
        val data = hashMapOf(
            "success" to successRate,
            "playlistId" to playlistId,
            "userName" to userName
        )
        firebaseFunction.getHttpsCallable("updateGoldTrophy").call(data)
    }

    suspend fun updateBronzeTrophy(playlistId: String, userName: String) {
        val data = hashMapOf(
            "playlistId" to playlistId,
            "userName" to userName
        )
        // Only the playlist and user name are sent; unlike the other trophy updates, there is no
        // extra value.
        firebaseFunction.getHttpsCallable("updateBronzeTrophy").call(data)
    }

    suspend fun getPlaylistTrophy(playlistId: String): Result<PlaylistTrophy> {
        return suspendCoroutine { continuation ->
            val data = hashMapOf(
                "playlistId" to playlistId
            )
            firebaseFunction.getHttpsCallable("getPlaylistTrophy").call(data)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        // The server returns a list of maps, and the whole list is turned into a
                        // single PlaylistTrophy.
                        val result = it.result.data as List<HashMap<String, Any>>
                        continuation.resume(Success(PlaylistTrophy.fromFirebase(result)))
                    } else continuation.resume(Error(ServerError.InternalError))
                }
        }
    }

    suspend fun getAllUserTrophies(userId: String): Result<UserTrophy> {
        return suspendCoroutine { continuation ->
            val data = hashMapOf(
                "userId" to userId
            )
            // The server function is "getUserTrophyCount", and its returned map becomes one
            // UserTrophy.
            firebaseFunction.getHttpsCallable("getUserTrophyCount").call(data)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        val result = it.result.data as HashMap<String, Any>
                        continuation.resume(Success(UserTrophy.fromFirebase(result)))
                    } else continuation.resume(Error(ServerError.InternalError))
                }
        }
    }

    suspend fun getPlatinumTrophy(playlistId: String): Result<List<PlatinumTrophy>> {
        return suspendCoroutine { continuation ->
            val data = hashMapOf(
                "playlistId" to playlistId
            )
            firebaseFunction.getHttpsCallable("getPlatinumTrophy").call(data)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        val result = it.result.data as List<HashMap<String, Any>>
                        // Each returned map becomes one PlatinumTrophy, kept in server order; an
                        // empty list gives Success with an empty list.
                        val trophies = arrayListOf<PlatinumTrophy>()
                        result.forEach { data ->
                            trophies.add(PlatinumTrophy.fromFirebase(data))
                        }
                        continuation.resume(Success(trophies))
                    } else continuation.resume(Error(ServerError.InternalError))
                }
        }
    }

    suspend fun buyPlaylist(playlistId: String): Result<Boolean> {
        return suspendCoroutine { continuation ->
            val data = hashMapOf(
                "playlistId" to playlistId
            )
            firebaseFunction.getHttpsCallable("buyPlaylist").call(data).addOnCompleteListener {
                if (it.isSuccessful) {
                    // The returned data is never read, so a completed call always gives
                    // Success(true) and this method never gives Success(false).
                    continuation.resume(Success(true))
                } else continuation.resume(Error(ServerError.InternalError))
            }
        }
    }
}
