/*
 * Round timing is scaled down through `FirebaseFunctions.roundDelayScale` before each test and
 * reset after it. The scale is a class-level value, so leaving it changed would slow or speed
 * other test classes. `call` reaches the same callables the app uses, under the user id "other".
 * The other user's moves are either those calls or direct writes on the game and player documents.
 * `settleUntil` waits on changes driven by the server, such as `status` and `round`, by
 * alternating checks with short settles.
 */
package fr.dalbetia.mukizblindtest

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import fr.dalbetia.mukizblindtest.ui.chat.ChatAdapter
import fr.dalbetia.mukizblindtest.ui.chat.ChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import java.util.Date

/** Rooms with two users on one store: the user under test goes through the app, the other through the server. */
class RoomTest : AppTest() {

    private val db get() = FirebaseFirestore.getInstance()
    private fun game(id: String) = db.collection("game").document(id)
    private fun status(id: String) = game(id).get().result.data!!["status"]

    @Before
    fun shortRounds() {
        // Set before each test, so every round started during the test uses the shortened delays.
        FirebaseFunctions.roundDelayScale = 0.1 // rounds: 3 s of play, 0.5 s of result
    }

    @After
    fun realDelays() {
        // Restored so that later tests run with full delays.
        FirebaseFunctions.roundDelayScale = 1.0
    }

    private fun home(name: String?) {
        launch()
        settle()
        name?.let { FirebaseAuth.getInstance().currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(it).build()) }
    }

    private fun settleUntil(done: () -> Boolean) {
        // At most 400 checks with 100 ms settles between them, about 40 s in all. The loop returns
        // as soon as the condition holds; otherwise the final assert fails with "never reached".
        repeat(400) { if (done()) return; settle(100) }
        assertTrue("never reached", done())
    }

    /** The other user's calls, as the app's FirebaseFunction makes them. */
    private fun call(name: String, vararg data: Pair<String, Any>) = Firebase.functions.getHttpsCallable(name).call(hashMapOf(*data))

    /** The other user's private room (created, joined as master): its id and code. */
    private fun otherRoom(): Pair<String, String> {
        // The response map carries the new game's id, and its nested "result" map carries the join
        // code.
        val made = call("createGame", "playlistId" to "pl-pop-hits", "roundMax" to 8, "type" to "ONLINE").result.data as Map<*, *>
        val id = made["id"] as String
        // The other user joins as master, so the room counts one player before the tested user
        // arrives.
        call("joinGamePlayer", "gameId" to id, "userId" to "other", "name" to "Bob", "isMaster" to true)
        return id to (made["result"] as Map<*, *>)["code"] as String
    }

    private fun typeCode(code: String) {
        view<EditText>(R.id.et_join_game_code).setText(code)
        settle()
    }

    private fun chatMessages(): List<String> {
        // Exactly one ChatFragment must be a child of the current screen.
        val chat = currentFragment().childFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        // Each row is rendered as "userName: message" so that tests can compare whole lists.
        return (chat.requireView().findViewById<RecyclerView>(R.id.rv_chat).adapter as ChatAdapter).items.map { "${it.userName}: ${it.message}" }
    }

    private fun sendChat(text: String) {
        view<EditText>(R.id.et_chat_message).setText(text)
        click(R.id.ib_chat_send)
    }

    @Test
    fun codeLookupShowsTheRoomAndJoinOpensTheWaitingRoom() {
        val (id, code) = otherRoom()
        // An older, finished game had the same code: the lookup takes the newest.
        db.collection("game").add(game(id).get().result.data!! + mapOf("date_created" to Timestamp(Date(0)), "status" to "FINISH"))
        home(null)
        click(R.id.bt_main_join_game)
        val panel = view<View>(R.id.cl_join_game_playlist)
        typeCode(code)
        // One player and the room's waiting status are shown for the looked-up code.
        assertTrue(texts(panel).containsAll(listOf("Pop Hits", activity.getString(R.string.common_players, "1"), activity.getString(R.string.game_status_playing_room))))
        typeCode("NOROOM")
        assertFalse(panel.isShown)
        // A code one character short leaves the progress bar hidden.
        typeCode(code.dropLast(1))
        assertFalse(view<View>(R.id.pb_join_game).isShown)
        typeCode(code)
        assertTrue(panel.isShown)
        click(R.id.bt_join_game_playlist_valid)
        // `home(null)` left the user unnamed, so the only child fragment is the name sheet.
        val sheet = currentFragment().childFragmentManager.fragments.single().requireView()
        sheet.findViewById<EditText>(R.id.et_create_user_pseudo).setText("Ann")
        sheet.findViewById<Button>(R.id.bt_create_user).performClick()
        settle()
        assertEquals(R.id.waitingRoomFragment, currentDestination())
        assertTrue(texts().containsAll(listOf(code, "Ann", "Bob", activity.getString(R.string.common_players, "2"))))
    }

    @Test
    fun masterRoomShowsJoinedPlayerChatsAndStarts() {
        home("Ann")
        // Opens whichever playlist is first on home; the test does not depend on which one it is.
        view<RecyclerView>(R.id.rv_main_playlist).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        click(R.id.cv_create_game_private)
        click(R.id.bt_create_game_start)
        assertEquals(R.id.waitingRoomFragment, currentDestination())
        val code = view<TextView>(R.id.tv_waiting_room_code).text.toString()
        // The room is found through the code shown on screen, which must match exactly one game.
        val id = db.collection("game").whereEqualTo("code", code).get().result.documents.single().id
        call("joinGamePlayer", "gameId" to id, "userId" to "other", "name" to "Bob", "isMaster" to false)
        settle()
        assertTrue(texts().containsAll(listOf("Ann", "Bob", activity.getString(R.string.common_players, "2"))))

        call("addChatMessage", "gameId" to id, "userId" to "other", "userName" to "Bob", "message" to "hi")
        settle()
        sendChat("hello")
        // A whitespace-only message is not stored: the store keeps 2 messages and the list shows
        // only two.
        sendChat("   ")
        assertEquals(listOf("Bob: hi", "Ann: hello"), chatMessages())
        assertEquals(2, game(id).collection("messages").get().result.size())
        // The input field is cleared after sending.
        assertEquals("", view<EditText>(R.id.et_chat_message).text.toString())

        click(R.id.bt_waiting_room_play)
        assertEquals(R.id.gameFragment, currentDestination())
    }

    @Test
    fun joinedPlayerPlaysTheRoomToItsEnd() {
        val (id, code) = otherRoom()
        home("Ann")
        click(R.id.bt_main_join_game)
        typeCode(code)
        click(R.id.bt_join_game_playlist_valid)
        call("addChatMessage", "gameId" to id, "userId" to "other", "userName" to "Bob", "message" to "gl")
        game(id).update("status", "WAIT") // the master's start
        settle()
        assertEquals(R.id.gameFragment, currentDestination())

        // Waits for the server to move the room to PLAY, then settles briefly so the game screen
        // shows the round.
        settleUntil { status(id) == "PLAY" }
        settle(200)
        // The current track's artist is typed as the answer, so it must be judged correct.
        val track = game(id).get().result.data!!["actual_music"] as Map<*, *>
        view<EditText>(R.id.et_game_response).setText(track["artist"].toString())
        click(R.id.ib_game_valid)
        val me = game(id).collection("player").document(uid()).get().result.data!!
        assertEquals(true, me["artist"])
        // A correct artist answer is worth 125 points in this round.
        assertEquals(125L, me["points"])
        // The other user's correct title is written directly, so each counter of correct answers
        // reads 1.
        game(id).collection("player").document("other").update(mapOf("title" to true, "points" to FieldValue.increment(125L)))
        settle()
        assertEquals("1", view<TextView>(R.id.tv_game_total_response_artist).text.toString())
        assertEquals("1", view<TextView>(R.id.tv_game_total_response_music).text.toString())

        // Once round 2 starts, the user's artist flag is back to false.
        settleUntil { game(id).get().result.data!!["round"] == 2L }
        settle()
        assertEquals(false, game(id).collection("player").document(uid()).get().result.data!!["artist"])
        settleUntil { currentDestination() == R.id.gameFinishedFragment }
        // Tab 0 is selected and settled before tab 2, which shows the chat.
        view<TabLayout>(R.id.tab_game_finished).run { getTabAt(0)!!.select(); settle(); getTabAt(2)!!.select() }
        settle()
        // The chat still holds the message sent before the game started.
        assertEquals(listOf("Bob: gl"), chatMessages())
    }
}
