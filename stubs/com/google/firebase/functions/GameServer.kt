// Stand-in for the game server's callable functions (the server side), not the real service: each
// callable the app uses, answered over the Firestore stand-in, plus the rounds of room and event
// games, played on the main Looper the way the app's SoloGameEngine plays a solo game.
package com.google.firebase.functions

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

@Suppress("UNCHECKED_CAST")
internal object GameServer {

    // Round timings (ms), as SoloGameEngine; all scaled by FirebaseFunctions.roundDelayScale.
    private const val WAIT_TIME = 3000L // after the master's start (WAIT), before STARTING
    private const val STARTING_TIME = 1000L
    private const val PLAY_TIME = 30000L
    private const val END_TIME = 5000L

    private const val PLAYLIST_PRICE = 200L
    private const val CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    // Trophy types in TrophyType order, with their coins.
    private val TROPHY_COINS = linkedMapOf(
        "PLATINUM" to 100L, "GOLD" to 50L, "BRONZE" to 10L, "BEST_WEEKLY_SCORE" to 25L, "BEST_WEEKLY_TOTAL" to 25L
    )
    private const val GOLD_GOAL = 80L // success % in one game
    private const val BRONZE_GOAL = 10L // good answers

    private val db get() = FirebaseFirestore.getInstance()
    private val uid get() = FirebaseAuth.getInstance().currentUser?.uid ?: throw IllegalStateException("not signed in")

    fun call(name: String, data: Map<String, Any?>): Any? {
        scheduleEvents()
        val playlistId = data["playlistId"] as String?
        val userName = data["userName"]?.toString() ?: ""
        return when (name) {
            "createUser" -> createUser(data["userId"] as String, data["fcmToken"] as String?)
            "createGame" -> createGame(playlistId!!, (data["roundMax"] as Number).toInt(), data["type"] as String)
            "joinGamePlayer" -> joinGamePlayer(data["gameId"] as String, data["userId"] as String, data["name"] as String, data["isMaster"] as Boolean)
            "addChatMessage" -> addChatMessage(data["gameId"] as String, data["message"] as String, data["userId"] as String, userName)
            "getNextEvent" -> nextEvent()?.let { hashMapOf<String, Any>("id" to it) }
            "getLiveCurrentPlayers" -> hashMapOf<String, Any>(
                "nb_players" to (nextEvent()?.let { db.collection("game").document(it).collection("player").get().result.size() } ?: 0)
            )
            "finishGame" -> finishGame((data["score"] as Number).toLong(), playlistId!!, data["userId"] as String, userName)
            "updatePlatinumTrophy" -> updateTrophy(playlistId!!, userName) {
                it["platinum_songs"] = ((it["platinum_songs"] as List<*>?).orEmpty() + data["songId"].toString()).distinct()
            }
            "updateGoldTrophy" -> updateTrophy(playlistId!!, userName) {
                it["gold"] = maxOf(it["gold"].long(), (data["success"] as Number).toLong())
            }
            "updateBronzeTrophy" -> updateTrophy(playlistId!!, userName) { it["bronze"] = it["bronze"].long() + 1 }
            "getPlaylistTrophy" -> trophyProgress(uid, playlistId!!).map { (type, progress, goal) ->
                hashMapOf<String, Any>(
                    "type" to type, "unlocked" to (progress >= goal), "coins_to_win" to TROPHY_COINS[type]!!,
                    "progress" to "$progress/$goal"
                )
            }
            "getUserTrophyCount" -> userTrophies(data["userId"] as String)
            "getPlatinumTrophy" -> db.collection("trophy").whereEqualTo("playlist_id", playlistId).get().result.documents
                .mapNotNull { it.data }
                .filter { trophyProgress(it["user_id"].toString(), playlistId!!)[0].let { (_, p, g) -> p >= g } }
                .map { hashMapOf<String, Any>("userName" to it["user_name"].toString()) }
            "buyPlaylist" -> buyPlaylist(playlistId!!)
            else -> throw IllegalArgumentException("no callable $name")
        }
    }

    private fun Any?.long(): Long = (this as? Number)?.toLong() ?: 0L

    private fun playlist(id: String): Map<String, Any>? = db.collection("playlist").document(id).get().result.data

    private fun createUser(userId: String, fcmToken: String?): HashMap<String, Any> {
        val config = db.collection("config").document("new_user").get().result.data.orEmpty()
        val user = hashMapOf<String, Any>(
            "tickets" to config["tickets"].long(),
            "coins" to config["coins"].long(),
            "playlist_owned" to ArrayList((config["playlist_owned"] as List<*>?).orEmpty()),
            "live_notifications" to ArrayList<Long>(),
            "live_ban" to false
        )
        fcmToken?.let { user["fcm_token"] = it }
        db.collection("users").document(userId).set(user)
        return user
    }

    private fun createGame(playlistId: String, roundMax: Int, type: String): HashMap<String, Any> {
        val tracks = playlist(playlistId)?.get("tracks") as List<Map<String, Any>>?
            ?: throw IllegalArgumentException("no playlist $playlistId")
        var code: String
        do {
            code = (1..6).map { CODE_CHARS.random() }.joinToString("")
        } while (!db.collection("game").whereEqualTo("code", code).get().result.isEmpty)
        val game = hashMapOf<String, Any>(
            "code" to code,
            "status" to "WAITING_ROOM",
            "round" to 0L, // GameState.fromFirebase needs it from the first snapshot
            "playlist_id" to playlistId,
            "round_max" to roundMax.toLong(),
            "type" to type,
            "date_created" to Timestamp.now(),
            "selected_tracks" to tracks.shuffled().take(roundMax).map { HashMap(it) }
        )
        val ref = db.collection("game").document()
        ref.set(game)
        // Solo games run on the phone; others start when the master sets WAIT.
        if (type != "SOLO") ref.addSnapshotListener { snapshot, _ ->
            if (snapshot?.data?.get("status") == "WAIT") handler.post { startIfWaiting(ref.id) }
        }
        return hashMapOf("id" to ref.id, "result" to game)
    }

    private fun joinGamePlayer(gameId: String, userId: String, name: String, isMaster: Boolean): HashMap<String, Any> {
        val game = db.collection("game").document(gameId)
        if (game.get().result.data == null) throw IllegalArgumentException("no game $gameId")
        val ref = game.collection("player").document(userId)
        val player = HashMap(
            ref.get().result.data
                ?: mapOf("user_id" to userId, "points" to 0L, "artist" to false, "title" to false, "is_master" to isMaster)
        )
        player["name"] = name
        ref.set(player)
        return player
    }

    private fun addChatMessage(gameId: String, message: String, userId: String, userName: String): Boolean {
        db.collection("game").document(gameId).collection("messages").add(
            hashMapOf("message" to message, "user_id" to userId, "user_name" to userName, "date" to FieldValue.serverTimestamp())
        )
        return true
    }

    /** Id of the coming or running event game (earliest start, not finished), or null. */
    private fun nextEvent(): String? = db.collection("game").whereEqualTo("type", "EVENT").get().result.documents
        .filter { it.data?.get("status") != "FINISH" && it.data?.get("date_start") is Timestamp }
        .minByOrNull { (it.data!!["date_start"] as Timestamp).toDate().time }?.id

    private fun finishGame(score: Long, playlistId: String, userId: String, userName: String): Boolean {
        val ref = db.collection("rank").document("${playlistId}_$userId")
        val row = ref.get().result.data
        ref.set(
            hashMapOf<String, Any>(
                "playlist_id" to playlistId, "user_id" to userId, "user_name" to userName,
                "top_weekly" to maxOf(row?.get("top_weekly").long(), score),
                "global_weekly" to row?.get("global_weekly").long() + score,
                "game_weekly" to row?.get("game_weekly").long() + 1
            )
        )
        db.collection("playlist").document(playlistId).update("played", FieldValue.increment(1L))
        return true
    }

    /** Trophy record of the signed-in user: trophy/{uid}_{playlistId} (bronze, gold, platinum_songs). */
    private fun updateTrophy(playlistId: String, userName: String, change: (HashMap<String, Any>) -> Unit): Boolean {
        val me = uid
        val ref = db.collection("trophy").document("${me}_$playlistId")
        val record = HashMap(ref.get().result.data ?: mapOf("user_id" to me, "playlist_id" to playlistId))
        record["user_name"] = userName
        change(record)
        ref.set(record)
        return true
    }

    /** (type, progress, goal) for each trophy type, progress capped at goal: unlocked when equal. */
    private fun trophyProgress(userId: String, playlistId: String): List<Triple<String, Long, Long>> {
        val record = db.collection("trophy").document("${userId}_$playlistId").get().result.data.orEmpty()
        val ranks = db.collection("rank").whereEqualTo("playlist_id", playlistId).get().result.documents.mapNotNull { it.data }
        fun bestOfWeek(field: String): Long {
            val mine = ranks.find { it["user_id"] == userId }?.get(field).long()
            return if (mine > 0 && ranks.all { it[field].long() <= mine }) 1L else 0L
        }
        val platinumGoal = maxOf(1L, (playlist(playlistId)?.get("tracks") as List<*>?)?.size?.toLong() ?: 1L)
        val progress = listOf(
            (record["platinum_songs"] as List<*>?).orEmpty().size.toLong() to platinumGoal,
            record["gold"].long() to GOLD_GOAL,
            record["bronze"].long() to BRONZE_GOAL,
            bestOfWeek("top_weekly") to 1L,
            bestOfWeek("global_weekly") to 1L
        )
        return TROPHY_COINS.keys.zip(progress) { type, (value, goal) -> Triple(type, minOf(value, goal), goal) }
    }

    private fun userTrophies(userId: String): HashMap<String, Any> {
        val playlistIds = (db.collection("trophy").whereEqualTo("user_id", userId).get().result.documents +
                db.collection("rank").whereEqualTo("user_id", userId).get().result.documents)
            .mapNotNull { it.data?.get("playlist_id") as String? }.distinct()
        val trophies = playlistIds.flatMap { playlistId ->
            val playlist = playlist(playlistId)
            trophyProgress(userId, playlistId).filter { (_, progress, goal) -> progress >= goal }.map {
                hashMapOf<String, Any>(
                    "playlist_name" to playlist?.get("name").toString(),
                    "playlist_image" to playlist?.get("image_url").toString(),
                    "trophy_type" to it.first
                )
            }
        }
        return hashMapOf("trophy_count" to trophies.size, "trophies" to trophies)
    }

    private fun buyPlaylist(playlistId: String): Boolean {
        val me = uid
        val ref = db.collection("users").document(me)
        val user = ref.get().result.data ?: throw IllegalStateException("no user $me")
        val owned = (user["playlist_owned"] as List<*>?).orEmpty().map { it.toString() }
        if (user["coins"].long() < PLAYLIST_PRICE || playlistId in owned || playlist(playlistId) == null) {
            throw IllegalStateException("cannot buy $playlistId")
        }
        ref.update(mapOf("coins" to FieldValue.increment(-PLAYLIST_PRICE), "playlist_owned" to owned + playlistId))
        db.collection("transaction").add(
            hashMapOf(
                "userId" to me, "date" to FieldValue.serverTimestamp(), "type" to "PLAYLIST",
                "coins" to -PLAYLIST_PRICE, "playlist_id" to playlistId
            )
        )
        return true
    }

    // ---- Rounds of room and event games, on the main Looper (Robolectric's clock runs them) ----

    private var mainHandler: Handler? = null

    private val handler: Handler
        @Synchronized get() {
            val looper = Looper.getMainLooper()
            return mainHandler?.takeIf { it.looper === looper } ?: Handler(looper).also { mainHandler = it }
        }

    /** A game's pending step carries this token, so a game with a pending step is running. */
    private fun token(gameId: String) = "game-server:$gameId".intern()

    /**
     * A game counts as running only while one of its steps is pending; while a step itself runs,
     * nothing is pending until that step posts the next one.
     */
    private fun running(gameId: String) = handler.hasMessages(0, token(gameId))

    private fun post(gameId: String, delay: Long, step: () -> Unit) {
        // A negative delay, such as an event start already past, becomes 0. With roundDelayScale
        // 0.5, PLAY_TIME 30000 waits 15000 ms.
        val scaled = (maxOf(0L, delay) * FirebaseFunctions.roundDelayScale).toLong()
        handler.postAtTime({ step() }, token(gameId), SystemClock.uptimeMillis() + scaled)
    }

    /** Schedules each waiting event game to start (status WAIT) at its date_start. */
    private fun scheduleEvents() {
        handler.post {
            db.collection("game").whereEqualTo("type", "EVENT").get().result.documents.forEach { doc ->
                val start = doc.data?.get("date_start") as Timestamp?
                if (start != null && doc.data?.get("status") == "WAITING_ROOM" && !running(doc.id)) {
                    post(doc.id, start.toDate().time - System.currentTimeMillis()) {
                        db.collection("game").document(doc.id).update("status", "WAIT")
                        startIfWaiting(doc.id)
                    }
                }
            }
        }
    }

    private fun startIfWaiting(gameId: String) {
        val game = db.collection("game").document(gameId).get().result.data ?: return
        if (game["status"] != "WAIT" || running(gameId)) return
        val tracks = (game["selected_tracks"] as List<Map<String, Any>>).take(game["round_max"].long().toInt())
        if (tracks.isNotEmpty()) post(gameId, WAIT_TIME) { step(gameId, tracks, 0, "STARTING") }
    }

    /** STARTING (round 0), then PLAY / END for each round with its track, then FINISH. */
    private fun step(gameId: String, tracks: List<Map<String, Any>>, index: Int, status: String) {
        val ref = db.collection("game").document(gameId)
        if (ref.get().result.data == null) return
        val round = (index + 1).toLong()
        when (status) {
            "STARTING" -> {
                ref.update(mapOf("status" to "STARTING", "round" to 0L))
                post(gameId, STARTING_TIME) { step(gameId, tracks, 0, "PLAY") }
            }
            "PLAY" -> {
                ref.update(mapOf("status" to "PLAY", "round" to round, "actual_music" to HashMap(tracks[index])))
                post(gameId, PLAY_TIME) { step(gameId, tracks, index, "END") }
            }
            "END" -> {
                ref.update(mapOf("status" to "END", "round" to round, "actual_music" to HashMap(tracks[index])))
                post(gameId, END_TIME) {
                    if (index + 1 < tracks.size) step(gameId, tracks, index + 1, "PLAY")
                    else step(gameId, tracks, index, "FINISH")
                }
            }
            else -> ref.update(mapOf("status" to "FINISH", "round" to tracks.size.toLong(), "actual_music" to HashMap(tracks.last())))
        }
    }
}
