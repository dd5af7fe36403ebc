/*
 * Reads and writes the Firestore data behind the blind test: playlists, games and their "player",
 * "messages" and rank documents, rewards, bug reports and user documents with tickets, coins,
 * notification hours and FCM token. One-shot reads suspend on await and turn each document's data
 * map into a model through that model's fromFirebase factory. Live data is exposed as
 * callbackFlows that register a snapshot listener and pass its remover to awaitClose, so the
 * listener lives exactly as long as a collector does. addPlayerResponse and resetPlayerResponse
 * first look up the player document and hand the result to a success listener, returning to the
 * caller before anything is written. All methods share the one db instance.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.bugfender.sdk.Bugfender
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import fr.dalbetia.mukizblindtest.domain.model.BugReport
import fr.dalbetia.mukizblindtest.domain.model.ChatMessage
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.PlayerRank
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.domain.model.PlaylistRank
import fr.dalbetia.mukizblindtest.domain.model.ResponseType
import fr.dalbetia.mukizblindtest.domain.model.Reward
import fr.dalbetia.mukizblindtest.domain.model.TransactionType
import fr.dalbetia.mukizblindtest.domain.model.User
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.suspendCoroutine

/**
 * Keeps no state besides the Firestore instance; every method builds its own query from scratch.
 */
class FirebaseDataSource {
    /**
     * Internal rather than private, so code in the same module can reach the store and not only
     * this class.
     */
    internal val db = FirebaseFirestore.getInstance()

    /**
     * Playlists come back most played first, because the query orders on "played" descending.
     */
    suspend fun getPlaylistList(): List<Playlist> {
        val listPlaylist = mutableListOf<Playlist>()
        val sortedPlaylist = db.collection("playlist")
            .orderBy("played", Query.Direction.DESCENDING)
            .get()
            .await()
        for (document in sortedPlaylist) {
            val playlist = Playlist.fromFirebase(document.data)
            // The id is set after parsing because fromFirebase receives only the data map, not the
            // document id.
            playlist.id = document.id
            listPlaylist.add(playlist)
        }

        return listPlaylist
    }

    suspend fun getPlaylist(playlistId: String): Playlist {
        val sortedPlaylist = db.collection("playlist")
            .document(playlistId)
            .get()
            .await()
        // A missing document has null data, which is turned into NotFoundException instead of an
        // empty playlist.
        val data = sortedPlaylist.data ?: throw NotFoundException(playlistId)
        return Playlist.fromFirebase(data).also { it.id = sortedPlaylist.id }
    }

    /**
     * Several games may share a code, so results are sorted by creation date and the newest one
     * wins; returns null when nothing matches or the newest document has no data.
     */
    suspend fun findGame(code: String): Game? {
        val result = db.collection("game")
            .whereEqualTo("code", code)
            .orderBy("date_created")
            .get()
            .await()

        return if (result.isEmpty) {
            null
        } else {
            // With three games using the same code created at t1 < t2 < t3, the ascending sort
            // puts the t3 game last and it is the one returned.
            val id = result.documents.last().id
            result.documents.last().data?.let {
                Game.fromFirebase(
                    id = id,
                    result = it
                )
            }
        }
    }

    /**
     * suspendCoroutine keeps the caller suspended until UpdateGameStateListener resumes cont; the
     * status is stored as status.toString().
     */
    suspend fun updateGameState(gameId: String, status: GameStatus): Boolean =
        suspendCoroutine { cont ->
            db.collection("game").document(gameId).update("status", status.toString())
                .addOnCompleteListener(UpdateGameStateListener(cont))
        }

    /**
     * GameStatus.WAITING_ROOM is passed to the listener together with the producer scope; the flow
     * stays open until the collector cancels, and awaitClose then runs the remover.
     */
    fun getGameStatusListener(gameId: String): Flow<GameStatus> = callbackFlow {
        val registration = db.collection("game")
            .document(gameId)
            .addSnapshotListener(GameStatusSnapshotListener(this, GameStatus.WAITING_ROOM))
        awaitClose(GameStatusListenerRemover(registration))
    }

    /**
     * MetadataChanges.INCLUDE also delivers snapshots whose only change is metadata, such as a
     * local write being confirmed by the server, so the listener can receive identical game data
     * more than once.
     */
    fun getGameListener(gameId: String): Flow<GameState> = callbackFlow {
        val registration = db.collection("game")
            .document(gameId)
            .addSnapshotListener(MetadataChanges.INCLUDE, GameSnapshotListener(this, null))

        awaitClose(GameListenerRemover(registration))
    }

    /**
     * Unlike findGame, a missing document is not mapped to null: the !! on its data throws.
     */
    suspend fun getGame(gameId: String): Game {
        val result = db.collection("game")
            .document(gameId)
            .get()
            .await()

        return Game.fromFirebase(
            id = result.id,
            result = result.data!!
        )
    }

    fun addPlayerResponse(
        gameId: String,
        playerId: String,
        wonPoint: Long,
        responseType: ResponseType?
    ) {
        // Points are always incremented atomically on the server; a non-null responseType also
        // sets "title" for TITLE and "artist" for every other value, e.g. wonPoint 2 with TITLE
        // gives {"points": +2, "title": true}, while null gives only the points increment.
        val updateData = responseType?.let {
            val type = if (it == ResponseType.TITLE) "title" else "artist"
            mapOf(
                "points" to FieldValue.increment(wonPoint),
                type to true
            )
        } ?: run {
            mapOf(
                "points" to FieldValue.increment(wonPoint)
            )
        }

        // Not awaited: the caller returns before the lookup or the update runs, and only a
        // successful lookup is handled; at most one player with this user_id is fetched.
        db.collection("game")
            .document(gameId)
            .collection("player")
            .whereEqualTo("user_id", playerId)
            .limit(1)
            .get()
            .addOnSuccessListener(AddPlayerResponseListener(updateData))
    }

    /**
     * Same lookup as addPlayerResponse; the listener is a single object reused for every call.
     */
    fun resetPlayerResponse(gameId: String, playerId: String) {
        db.collection("game")
            .document(gameId)
            .collection("player")
            .whereEqualTo("user_id", playerId)
            .limit(1)
            .get()
            .addOnSuccessListener(ResetPlayerResponseListener)
    }

    /**
     * True only when some other user already has this name in the game; the same user rejoining
     * under their own name does not count as a clash.
     */
    suspend fun checkPlayerAlreadyExist(gameId: String, name: String, userId: String): Boolean {
        return !db.collection("game")
            .document(gameId)
            .collection("player")
            .whereEqualTo("name", name)
            .whereNotEqualTo("user_id", userId)
            .get()
            .await()
            .isEmpty
    }

    /**
     * Ordered by points descending, so every emitted list is a live leaderboard.
     */
    fun getPlayersListener(gameId: String): Flow<List<Player>> = callbackFlow {

        val registration = db.collection("game")
            .document(gameId)
            .collection("player")
            .orderBy("points", Query.Direction.DESCENDING)
            .addSnapshotListener(PlayersSnapshotListener(this))


        awaitClose(PlayersListenerRemover(registration))
    }

    suspend fun getPlayers(gameId: String): List<Player> {
        val playerList = mutableListOf<Player>()

        val playersQuery = db.collection("game")
            .document(gameId)
            .collection("player")
            .orderBy("points", Query.Direction.DESCENDING)
            .get()
            .await()

        // Documents without data are skipped, so the list may be shorter than the query result
        // while keeping the points order.
        playersQuery.documents.forEach {
            it?.data?.let {
                playerList.add(Player.fromFirebase(result = it))
            }
        }

        return playerList
    }

    /**
     * Counts by downloading every player document of the game.
     */
    suspend fun getPlayersCount(gameId: String): Int {
        val players = db.collection("game")
            .document(gameId)
            .collection("player")
            .get()
            .await()

        return players.size()
    }

    /**
     * Only rank entries with a positive top_weekly count; returns null when none match, and with
     * limit 1 just one entry is read.
     */
    suspend fun getUserBestScore(userId: String, playlistId: String): PlayerRank? {
        val score = db.collection("rank")
            .whereEqualTo("playlist_id", playlistId)
            .whereEqualTo("user_id", userId)
            .whereGreaterThan("top_weekly", 0)
            .limit(1)
            .get()
            .await()

        return if (score.documents.isEmpty()) {
            null
        } else {
            PlayerRank.fromFirebaseTopWeekly(score.documents.first().data!!)
        }
    }

    /**
     * Same filter as getRankWeekly, capped at limit entries with the highest top_weekly first.
     */
    suspend fun getTopRankWeekly(playlistId: String, limit: Long): List<PlayerRank> {
        val playerList = db.collection("rank")
            .whereEqualTo("playlist_id", playlistId)
            .whereGreaterThan("top_weekly", 0)
            .orderBy("top_weekly", Query.Direction.DESCENDING)
            .limit(limit)
            .get()
            .await()

        return playerList.documents.map { PlayerRank.fromFirebaseTopWeekly(it.data!!) }
    }

    suspend fun getRankWeekly(playlistId: String): List<PlayerRank> {
        val playerList = db.collection("rank")
            .whereEqualTo("playlist_id", playlistId)
            .whereGreaterThan("top_weekly", 0)
            .orderBy("top_weekly", Query.Direction.DESCENDING)
            .get()
            .await()

        return playerList.documents.map { PlayerRank.fromFirebaseTopWeekly(it.data!!) }
    }

    /**
     * Ranks on global_weekly instead of top_weekly and parses with the matching
     * fromFirebaseGlobalWeekly factory.
     */
    suspend fun getWeeklyGlobalRank(
        playlistId: String,
        limit: Long
    ): List<PlayerRank> {
        val playerList = db.collection("rank")
            .whereEqualTo("playlist_id", playlistId)
            .whereGreaterThan("global_weekly", 0)
            .orderBy("global_weekly", Query.Direction.DESCENDING)
            .limit(limit)
            .get()
            .await()

        return playerList.documents.map { PlayerRank.fromFirebaseGlobalWeekly(it.data!!) }
    }

    /**
     * One PlaylistRank per rank document of the user whose game_weekly is positive.
     */
    suspend fun getPlaylistPlayedByUser(
        userId: String
    ): List<PlaylistRank> {
        val queryScore = db.collection("rank")
            .whereEqualTo("user_id", userId)
            .whereGreaterThan("game_weekly", 0)
            .get()
            .await()

        return queryScore.documents.map {
            PlaylistRank.fromFirebase(it.data!!)
        }
    }

    suspend fun reportBug(
        bugTitle: String,
        bugComment: String,
        value: String,
        userId: String,
        responseHistory: List<BugReport>
    ) {
        // "responses" holds the list's toString() as a single string, "date" is filled in by the
        // server, and "bugfender_id" is an empty string when Bugfender has no device URL.
        val report = HashMap<String, Any>()
        report["user_id"] = userId
        report["title"] = bugTitle
        report["comment"] = bugComment
        report["value"] = value
        report["responses"] = responseHistory.toString()
        report["date"] = FieldValue.serverTimestamp()
        report["bugfender_id"] = Bugfender.getDeviceUrl()?.toString() ?: ""

        db.collection("bug_report").add(report).await()
    }

    /**
     * Only WEEKLY_TOP rewards, newest first; the timestamp is read separately as a Date and a
     * document without one makes the !! throw.
     */
    suspend fun getRewards(userId: String): List<Reward> {
        val queryScore = db.collection("reward")
            .whereEqualTo("user_id", userId)
            .whereEqualTo("type", "WEEKLY_TOP")
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .get()
            .await()

        return queryScore.documents.map {
            Reward.fromFirebase(
                json = it.data!!,
                timestamp = it.getDate("timestamp")!!
            )
        }
    }

    /**
     * Messages are ordered oldest first, so new messages appear at the end of each emitted list.
     */
    suspend fun getChatListener(gameId: String): Flow<List<ChatMessage>> = callbackFlow {
        val registration = db.collection("game")
            .document(gameId)
            .collection("messages")
            .orderBy("date", Query.Direction.ASCENDING)
            .addSnapshotListener(ChatSnapshotListener(this))

        awaitClose(ChatListenerRemover(registration))
    }

    suspend fun setFcmToken(userId: String, token: String) {
        // The read lets an unchanged token skip the write, so a call costs one read and at most
        // one update.
        val userDoc = db.collection("users").document(userId).get().await()

        if (userDoc.data?.get("fcm_token") != token) {
            userDoc.reference.update("fcm_token", token).await()
        }
    }

    suspend fun addTicket(userId: String, nbToAdd: Long, transactionType: TransactionType) {
        // The document is read only for its reference; a negative nbToAdd lowers the balance, and
        // the balance update and the "transaction" record are two separate writes, the update
        // first.
        val userDoc = db.collection("users").document(userId).get().await()

        userDoc.reference.update("tickets", FieldValue.increment(nbToAdd)).await()
        // For nbToAdd 5 the user gains 5 tickets and the record stores "tickets": 5 with the
        // transaction type's name.
        val transactionData = hashMapOf(
            "userId" to userId,
            "date" to FieldValue.serverTimestamp(),
            "type" to transactionType.name,
            "tickets" to nbToAdd
        )
        db.collection("transaction").add(transactionData).await()
    }

    suspend fun addCoins(userId: String, nbToAdd: Long, transactionType: TransactionType) {
        // Same pattern as addTicket, applied to "coins" and recorded under "coins".
        val userDoc = db.collection("users").document(userId).get().await()

        userDoc.reference.update("coins", FieldValue.increment(nbToAdd)).await()
        val transactionData = hashMapOf(
            "userId" to userId,
            "date" to FieldValue.serverTimestamp(),
            "type" to transactionType.name,
            "coins" to nbToAdd
        )
        db.collection("transaction").add(transactionData).await()
    }

    /**
     * Replaces the whole stored list with hours; nothing is merged with the old value.
     */
    suspend fun updateLiveNotification(userId: String, hours: List<Int>) {
        db.collection("users")
            .document(userId)
            .update("live_notifications", hours)
            .await()
    }

    suspend fun getLiveNotificationHours(userId: String): List<Int> {
        val result = db.collection("users")
            .document(userId)
            .get()
            .await()

        // The store keeps numbers as Long, and a user who never saved hours has none.
        return (result.data?.get("live_notifications") as? List<*>)?.map { (it as Number).toInt() } ?: listOf()
    }

    suspend fun removeTicket(userId: String) {
        val userDoc = db.collection("users").document(userId).get().await()

        // Lowers the count by exactly one; no current value is read or checked here.
        userDoc.reference.update("tickets", FieldValue.increment(-1)).await()
    }

    suspend fun getUserInfo(userId: String): User? {
        val userDoc = db.collection("users").document(userId).get().await()

        // Null when the user document does not exist.
        return userDoc.data?.let { User.fromFirebase(userId, it) }
    }

    /**
     * Registration and closing are left to UserListenBlock, whose listen() runs with the flow's
     * producer scope in reach.
     */
    fun listenUser(userId: String): Flow<User?> = callbackFlow {
        with(UserListenBlock(this@FirebaseDataSource, userId)) { listen() }
    }
}
