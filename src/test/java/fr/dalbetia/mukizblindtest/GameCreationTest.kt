/*
 * Covers the game creation screen for the playlist `pl-pop-hits`. `openGameCreation` launches the
 * app, optionally names the user and taps that playlist's row on home. Each test then goes on to
 * one of three paths: the trophy and rank sub-screens, the name sheet that gates a solo start, or
 * a private online room. Expected values come partly from strings and partly from the store or the
 * `getPlaylistTrophy` callable itself.
 */
package fr.dalbetia.mukizblindtest

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.framework.CastContext
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import fr.dalbetia.mukizblindtest.ui.creategame.trophy.TrophyAdapter
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserFragment
import fr.dalbetia.mukizblindtest.ui.home.PlaylistAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameCreationTest : AppTest() {

    /**
     * A null `userName` leaves the user unnamed, which is what makes Start open the name sheet in
     * the solo test.
     */
    private fun openGameCreation(userName: String? = null) {
        launch()
        settle()
        userName?.let { FirebaseAuth.getInstance().currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(it).build()) }
        val rows = view<RecyclerView>(R.id.rv_main_playlist)
        // The row is found by id rather than a fixed index. A missing id gives -1, which finds no
        // view holder and fails at the `!!` below.
        val position = (rows.adapter as PlaylistAdapter).items.indexOfFirst { it.id == "pl-pop-hits" }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
        assertEquals(R.id.createGameFragment, currentDestination())
    }

    @Test
    fun trophyAndRankScreensShowTheServerRows() {
        openGameCreation()
        // "12" is the format argument of the available-tracks string, so the screen must show the
        // playlist's track count as 12.
        assertTrue(texts().containsAll(listOf("Pop Hits", activity.getString(R.string.create_game_track_available, "12"))))
        // Cast: the manifest's options provider gives the receiver id; the toolbar holds the cast button.
        assertEquals(activity.getString(R.string.app_id), CastContext.getSharedInstance(activity).castOptions.receiverApplicationId)
        assertTrue(view<Toolbar>(R.id.toolbar_create_game).menu.findItem(R.id.media_route_menu_item) != null)

        click(R.id.view_create_game_trophy)
        assertEquals(R.id.trophyFragment, currentDestination())
        // Calls the same callable the trophy screen uses, so the expected rows come from the
        // server response rather than a hard-coded list; order must match too.
        @Suppress("UNCHECKED_CAST")
        val served = FirebaseFunctions.getInstance().getHttpsCallable("getPlaylistTrophy")
            .call(mapOf("playlistId" to "pl-pop-hits")).result.data as List<Map<String, Any>>
        val rows = view<RecyclerView>(R.id.rv_trophy)
        assertEquals(served.map { "${it["type"]} ${it["progress"]}" },
            (rows.adapter as TrophyAdapter).items.map { "${it.type} ${it.progress}" })
        // A new user's progress on this 12-track playlist reads "0/12".
        assertTrue(texts(rows).containsAll(listOf("0/12", activity.getString(R.string.trophy_platinum))))

        // Back returns to the creation screen, where the rank entry is clicked next.
        activity.onBackPressed()
        settle()
        click(R.id.view_create_game_rank)
        assertEquals(R.id.rankFragment, currentDestination())
        // Weekly top scores, best first; the new user has no score yet.
        assertEquals(listOf("Anna", "Bruno", "Seed", "Chloe"), texts(view(R.id.rv_top_rank)).filter { it[0].isLetter() })
        // "-" is what the player's own rank shows when they have no score.
        assertEquals("-", view<TextView>(R.id.tv_top_rank_player).text.toString())
    }

    @Test
    fun startAsksANameRefusingABlankOneThenStartsTheSoloGame() {
        openGameCreation()
        click(R.id.bt_create_game_start)
        // `single()` requires exactly one child fragment, the name sheet.
        val sheet = currentFragment().childFragmentManager.fragments.single() as CreateUserFragment
        val field = sheet.requireView().findViewById<EditText>(R.id.et_create_user_pseudo)
        // Whitespace-only input counts as blank and must set the field error without leaving the
        // screen.
        field.setText("   ")
        sheet.requireView().findViewById<Button>(R.id.bt_create_user).performClick()
        settle()
        assertEquals(activity.getString(R.string.create_game_pseudo_error), field.error)
        assertEquals(R.id.createGameFragment, currentDestination())

        field.setText("zoe")
        sheet.requireView().findViewById<Button>(R.id.bt_create_user).performClick()
        // A longer settle than usual before checking that the game screen opened.
        settle(2000)
        // The typed "zoe" is stored with a capital first letter.
        assertEquals("Zoe", FirebaseAuth.getInstance().currentUser!!.displayName)
        assertEquals(R.id.gameFragment, currentDestination())
        assertEquals("Zoe", view<TextView>(R.id.tv_game_user_name).text.toString())
    }

    @Test
    fun privateRoomIsCreatedJoinedAsMasterAndOpensTheWaitingRoom() {
        openGameCreation(userName = "Max")
        click(R.id.cv_create_game_private)
        // Choosing private changes the start button's label to launch a room.
        assertEquals(activity.getString(R.string.create_game_launch_room), view<Button>(R.id.bt_create_game_start).text.toString())
        click(R.id.bt_create_game_start)
        settle()
        assertEquals(R.id.waitingRoomFragment, currentDestination())
        // `single()` also asserts that exactly one ONLINE game was created.
        val game = FirebaseFirestore.getInstance().collection("game").whereEqualTo("type", "ONLINE").get().result.documents.single()
        assertEquals("WAITING_ROOM", game.data!!["status"])
        val player = game.reference.collection("player").document(uid()).get().result.data!!
        // Compared as a list so one assertion covers both the name and the master flag.
        assertEquals(listOf("Max", true), listOf(player["name"], player["is_master"]))
    }
}
