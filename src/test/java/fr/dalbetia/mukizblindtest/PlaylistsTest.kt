/*
 * Covers buying, searching and browsing playlists. A purchase goes from the all-playlists screen
 * through a row tap and the MaterialDialog confirmation. Tests then read back the user's `coins`
 * and `playlist_owned` fields and the `transaction` collection. An optional coin balance is
 * written once home has settled and before the row is tapped. Adding `buyPlaylist` to
 * `FirebaseFunctions.failCalls` is how the error test gets the error toast.
 */
package fr.dalbetia.mukizblindtest

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.ui.creategame.CreateGameFragment
import fr.dalbetia.mukizblindtest.ui.home.HomeFragmentDirections
import fr.dalbetia.mukizblindtest.ui.shop.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PlaylistsTest : AppTest() {

    private fun user() = FirebaseFirestore.getInstance().collection("users")
        .document(uid())

    private fun userData() = user().get().result.data!!

    /** Taps the row showing [id] in [recycler], the way a finger does. */
    private fun tapRow(recycler: RecyclerView, id: String) {
        // The recycler is measured and laid out in a 1080x5000 box so that rows have view holders;
        // without a layout, `findViewHolderForAdapterPosition` can return null.
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 5000)
        // Items are cast to `Playlist`, so this only works on adapters holding playlists. An
        // absent id gives -1 and fails at `!!`.
        val items = (recycler.adapter as GenericAdapter<*>).items.map { (it as Playlist).id }
        recycler.findViewHolderForAdapterPosition(items.indexOf(id))!!.itemView.performClick()
        settle()
    }

    /** From home, opens all playlists and taps [id]. */
    private fun openAllPlaylistsAndTap(id: String, coins: Long? = null) {
        launch()
        settle()
        coins?.let { user().update("coins", it) }
        click(R.id.bt_main_all_playlist)
        assertEquals(R.id.allPlaylistFragment, currentDestination())
        tapRow(view(R.id.rv_all_playlist), id)
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()
    }

    /**
     * Every transaction document, unfiltered; callers filter by type.
     */
    private fun transactions() = FirebaseFirestore.getInstance().collection("transaction").get().result.documents.map { it.data!! }

    @Test
    fun buyingAnUnownedPlaylistOwnsItAndOpensGameCreation() {
        openAllPlaylistsAndTap("pl-french-songs")
        // The balance is read before confirming so that the price is checked as a difference, e.g.
        // 1000 before gives 800 after.
        val coins = (userData()["coins"] as Number).toLong()
        confirm()
        assertEquals(R.id.createGameFragment, currentDestination())
        // The bought playlist reaches the creation screen as the parcelable argument "playlist".
        assertEquals("pl-french-songs", (currentFragment() as CreateGameFragment).arguments!!.getParcelable<Playlist>("playlist")!!.id)
        assertTrue((userData()["playlist_owned"] as List<*>).contains("pl-french-songs"))
        assertEquals(coins - 200, (userData()["coins"] as Number).toLong())
    }

    @Test
    fun tooFewCoinsOpensTheShopWithoutBuying() {
        // 150 coins is below the 200 the purchase costs in the test above, so confirming should
        // open the shop instead.
        openAllPlaylistsAndTap("pl-french-songs", coins = 150)
        confirm()
        assertEquals(R.id.allPlaylistFragment, currentDestination())
        assertTrue(currentFragment().childFragmentManager.fragments.any { it is ShopFragment })
        assertFalse((userData()["playlist_owned"] as List<*>).contains("pl-french-songs"))
        // No PLAYLIST transaction and no toast: the shortage path neither buys nor reports an
        // error.
        assertTrue(transactions().none { it["type"] == "PLAYLIST" })
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverErrorShowsTheErrorToast() {
        // Registered before the purchase so that the `buyPlaylist` call made on confirm fails.
        FirebaseFunctions.failCalls.add("buyPlaylist")
        openAllPlaylistsAndTap("pl-french-songs")
        confirm()
        assertEquals(R.id.allPlaylistFragment, currentDestination())
        assertEquals(activity.getString(R.string.playlist_buy_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchFiltersByNameAndOpensGameCreation() {
        launch()
        settle()
        // The search screen is reached through the generated navigation action rather than a home
        // button.
        currentFragment().findNavController().navigate(HomeFragmentDirections.actionMainFragmentToPlaylistSearchFragment())
        settle()
        val recycler = view<RecyclerView>(R.id.rv_search_playlist)
        val shown = { (recycler.adapter as GenericAdapter<*>).items.map { (it as Playlist).id } }
        // All 4 seeded playlists show with an empty query; "rock" leaves one, and clearing
        // restores all 4.
        assertEquals(4, shown().size)
        view<EditText>(R.id.et_search_playlist_search).setText("rock")
        settle()
        assertEquals(listOf("pl-rock-classics"), shown())
        view<EditText>(R.id.et_search_playlist_search).setText("")
        settle()
        assertEquals(4, shown().size)
        tapRow(recycler, "pl-movie-themes")
        assertEquals(R.id.createGameFragment, currentDestination())
    }

    @Test
    fun ideaLinkOpensTheIdeaScreen() {
        launch()
        settle()
        click(R.id.tv_main_idea)
        assertEquals(R.id.ideaFragment, currentDestination())
        assertTrue(texts().contains(activity.getString(R.string.idea_text)))
    }
}
