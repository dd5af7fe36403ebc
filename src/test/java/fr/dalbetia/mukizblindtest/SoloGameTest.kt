/*
 * Drives a single-player game end to end through the UI: the helpers pick the playlist with id
 * "pl-pop-hits", start a game, type answers and skip tracks, and the tests then check the scores,
 * toasts, rank and history lists, and the Firestore rank, trophy and bug-report documents the game
 * writes. Each test begins with startSoloGame, which leaves the game screen showing. fastForward
 * and playToTheEnd only move forward by clicking the skip button. The last test calls the
 * answer-checking use case directly, without the UI, to pin down how loosely artist and title
 * answers are matched.
 */
package fr.dalbetia.mukizblindtest

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.shuhart.stepview.StepView
import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.ResponseType
import fr.dalbetia.mukizblindtest.domain.model.Track
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCaseImpl
import fr.dalbetia.mukizblindtest.ui.game.GameFragment
import fr.dalbetia.mukizblindtest.ui.game.GameFragmentArgs
import fr.dalbetia.mukizblindtest.ui.game.GameFragmentDirections
import fr.dalbetia.mukizblindtest.ui.game.historic.HistoricFragment
import fr.dalbetia.mukizblindtest.ui.game.historic.HistoricTrackAdapter
import fr.dalbetia.mukizblindtest.ui.game.rank.GameRankAdapter
import fr.dalbetia.mukizblindtest.ui.home.PlaylistAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class SoloGameTest : AppTest() {

    /**
     * Returns the shown GameFragment and fails at once if starting the game did not reach the game
     * destination.
     */
    private fun startSoloGame(viaNameSheet: Boolean = false): GameFragment {
        launch()
        settle()
        // Gives the signed-in user the display name "Zoe" before the game starts; with
        // viaNameSheet the name "zoe" is entered through enterName after the start button instead.
        if (!viaNameSheet) FirebaseAuth.getInstance().currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Zoe").build())
        val rows = view<RecyclerView>(R.id.rv_main_playlist)
        // If no playlist has this id, indexOfFirst gives -1, no view holder is found and the !!
        // throws.
        rows.findViewHolderForAdapterPosition((rows.adapter as PlaylistAdapter).items.indexOfFirst { it.id == "pl-pop-hits" })!!.itemView.performClick()
        settle()
        click(R.id.bt_create_game_start)
        settle()
        if (viaNameSheet) enterName("zoe")
        assertEquals(R.id.gameFragment, currentDestination())
        return currentFragment() as GameFragment
    }

    /**
     * Reads the first track from the game held in the fragment's navigation arguments, which is
     * the track round one plays.
     */
    private fun GameFragment.firstTrack() = GameFragmentArgs.fromBundle(requireArguments()).game.selectedTracks[0]

    private fun answer(text: String) {
        view<EditText>(R.id.et_game_response).setText(text)
        click(R.id.ib_game_valid)
    }

    private fun score() = view<TextView>(R.id.tv_game_user_score).text.toString()

    /** Waits for the fast-forward button (enabled after a fifth of the round's countdown) and skips the track. */
    private fun fastForward() {
        // Waits at most 30 times 500 ms, so up to 15 s, and stops waiting as soon as the button is
        // enabled.
        repeat(30) { if (!view<View>(R.id.bt_game_fast_forward).isEnabled) settle(500) }
        click(R.id.bt_game_fast_forward)
    }

    private fun playToTheEnd() {
        var rounds = 0
        // The post-increment compares the old value, so there are at most 8 skips, and the loop
        // stops sooner if the game screen is left.
        while (currentDestination() == R.id.gameFragment && rounds++ < 8) fastForward()
        settle(6000)
        assertEquals(R.id.gameFinishedFragment, currentDestination())
    }

    @Test
    fun roundOneScoresARightArtistAndRefusesWrongAndLateAnswers() {
        val game = startSoloGame()
        val track = game.firstTrack()
        assertEquals(0, view<StepView>(R.id.step_progress_game).currentStep)
        // Round one must play the first track's preview URL.
        assertEquals(DataSource.toDataSource(track.previewUrl), shadowOf(game.mediaPlayer).dataSource)

        answer("zzzz")
        // A wrong answer shows one of two bad-response messages, and either one is accepted.
        assertTrue(ShadowToast.getTextOfLatestToast() in listOf(R.string.game_bad_response_1, R.string.game_bad_response_2).map(activity::getString))
        assertEquals("0", score())

        // A lowercased artist still counts and is worth 125 points.
        answer(track.artist.lowercase())
        assertEquals("+ 125 pts", view<TextView>(R.id.tv_game_points_won).text.toString())
        assertEquals("125", score())
        assertEquals(activity.getString(R.string.game_response_artist), ShadowToast.getTextOfLatestToast())
        // The weekly rank tab merges the user in with the points won.
        val ranked = (view<RecyclerView>(R.id.rv_game_rank).adapter as GameRankAdapter).items
        // Zoe comes after the four seeded names, so the assertion on the next line expects rank 5.
        assertEquals(listOf("Anna", "Bruno", "Seed", "Chloe", "Zoe"), ranked.map { it.name })
        assertEquals(listOf(5, 125), listOf(ranked.last().rank, ranked.last().points))

        fastForward()
        // Skipping reveals the title, and any answer given after that point is too late and scores
        // nothing.
        assertEquals(track.title, view<TextView>(R.id.tv_game_result_title).text.toString())
        answer(track.title)
        assertEquals(activity.getString(R.string.game_response_too_late), ShadowToast.getTextOfLatestToast())
        assertEquals("125", score())

        // The history tab lists the round with its points; its bug button sends a report.
        view<TabLayout>(R.id.tab_game).getTabAt(1)!!.select()
        settle()
        // single() fails unless exactly one HistoricFragment is attached.
        val history = game.childFragmentManager.fragments.filterIsInstance<HistoricFragment>().single().requireView() as RecyclerView
        assertEquals(listOf(track.id to 125), (history.adapter as HistoricTrackAdapter).items.map { it.id to it.userScore })
        history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ib_item_historic_track_bug).performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Picks the second reason in the list, whose text becomes the report title checked below.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        settle()
        // single() also checks that the bug button sent exactly one report.
        val report = FirebaseFirestore.getInstance().collection("bug_report").get().result.documents.single().data!!
        assertEquals(listOf("Je n'ai pas entendu la musique", "${track.artist} - ${track.title}"), listOf(report["title"], report["value"]))
        assertTrue(report["responses"].toString().contains(track.title))
    }

    @Test
    fun lastRoundOpensTheFinishedScreenWhosePlayAgainStartsANewGame() {
        val game = startSoloGame()
        // The first game's id is kept so the new game started by play again can be shown to differ
        // from it.
        val firstId = GameFragmentArgs.fromBundle(game.requireArguments()).game.id
        answer(game.firstTrack().artist)
        playToTheEnd()
        // One good answer of the 2 x 8 possible.
        assertEquals("125", view<TextView>(R.id.tv_game_finished_score).text.toString())
        // One answer right out of 16 possible is 6.25%, which is shown as "6%".
        assertEquals("6%", view<TextView>(R.id.tv_game_finished_success).text.toString())
        // The rank document id is the playlist id then the uid, while the trophy document id puts
        // the uid first.
        val row = FirebaseFirestore.getInstance().collection("rank").document("pl-pop-hits_${uid()}").get().result.data!!
        assertEquals(listOf(125L, 125L, 1L), listOf(row["top_weekly"], row["global_weekly"], row["game_weekly"]))
        val trophy = FirebaseFirestore.getInstance().collection("trophy").document("${uid()}_pl-pop-hits").get().result.data!!
        assertEquals(listOf(1L, 6L), listOf(trophy["bronze"], trophy["gold"]))

        click(R.id.bt_game_finished_comment)
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "mailto", mail.action to mail.data!!.scheme)

        click(R.id.bt_dialog_game_finished_play_again)
        settle()
        assertEquals(R.id.gameFragment, currentDestination())
        val again = GameFragmentArgs.fromBundle(currentFragment().requireArguments()).game
        assertNotEquals(firstId, again.id)
        assertEquals(0, view<StepView>(R.id.step_progress_game).currentStep)
        assertEquals("0", score())
    }

    @Test
    fun fromTheSecondRoundTheCountdownStillStopsTheMusic() {
        val game = startSoloGame()
        fastForward()
        settle(6000)
        // After one skip and 6 s of waiting, the step view shows round two.
        assertEquals(1, view<StepView>(R.id.step_progress_game).currentStep)
        assertTrue(game.mediaPlayer.isPlaying)
        settle(25000) // the 25 s countdown is over; the round itself lasts 30 s
        assertFalse(game.mediaPlayer.isPlaying)
    }

    @Test
    fun playAgainWhenTheCastDeviceLeftDuringTheGameOpensTheNewGame() {
        val args = GameFragmentArgs.fromBundle(startSoloGame().requireArguments())
        // The game began cast on; the device is gone by its end, so there is no cast session.
        currentFragment().findNavController().navigate(GameFragmentDirections.actionGameFragmentToGameFinishedFragment(args.playlist, args.game, args.user, true))
        settle()
        click(R.id.bt_dialog_game_finished_play_again)
        settle()
        assertEquals(R.id.gameFragment, currentDestination())
    }

    @Test
    fun quitOnTheFinishedScreenStaysOnGameCreationWhoseStartBeginsANewGame() {
        // This game is started through the name sheet rather than by setting the profile name
        // beforehand.
        val firstId = GameFragmentArgs.fromBundle(startSoloGame(viaNameSheet = true).requireArguments()).game.id
        playToTheEnd()
        click(R.id.bt_dialog_game_finished_quit)
        settle(6000)
        assertEquals(R.id.createGameFragment, currentDestination())
        click(R.id.bt_create_game_start)
        settle()
        assertEquals(R.id.gameFragment, currentDestination())
        assertNotEquals(firstId, GameFragmentArgs.fromBundle(currentFragment().requireArguments()).game.id)
    }

    @Test
    fun titleOnlyPlaylistShowsTheArtistAndScoresTheTitleOnly() {
        // The playlist is marked title-only before launch, so the game created from it uses that
        // setting.
        FirebaseFirestore.getInstance().collection("playlist").document("pl-pop-hits").update("title_only", true)
        val game = startSoloGame()
        val track = game.firstTrack()
        // In a title-only game the artist is shown from the start of the round.
        assertEquals(track.artist, view<TextView>(R.id.tv_game_result_artist).text.toString())
        answer(track.artist)
        // Naming the artist gets a reminder that it is not needed, and no points.
        assertEquals(activity.getString(R.string.game_no_need_artist), ShadowToast.getTextOfLatestToast())
        assertEquals("0", score())
        answer(track.title)
        assertEquals(activity.getString(R.string.game_response_title), ShadowToast.getTextOfLatestToast())
        assertEquals("125", score())
        // The title alone completes the track for the platinum trophy.
        val trophy = FirebaseFirestore.getInstance().collection("trophy").document("${uid()}_pl-pop-hits").get().result.data!!
        // Finding the title alone is enough for the track to be listed in platinum_songs.
        assertEquals(listOf(track.id), trophy["platinum_songs"])
    }

    @Test
    fun answerRulesMatchArtistOrTitleLoosely() {
        // Gets the use case from the global Koin container and checks that it is the
        // PlayerUseCaseImpl implementation.
        val rules = GlobalContext.get().get<PlayerUseCase>()
        assertTrue(rules is PlayerUseCaseImpl)
        val track = Track("t", "The Velvet Notes", "City of Stars")
        // Runs each check in runBlocking against round 1 of the track, as a master player whose
        // artist flag is artistFound.
        fun check(response: String, status: GameStatus = GameStatus.PLAY, artistFound: Boolean = false) = runBlocking {
            rules.checkUserResponse(GameState(1, status, track), Player("u", "Zoe", 0, artist = artistFound, isMaster = true), response)
        }
        assertEquals(ResponseType.ARTIST, check("the velvet note"))           // close enough, any case
        assertEquals(ResponseType.ARTIST, check("VELVET"))                    // one long word of the artist
        assertEquals(ResponseType.NONE, check("the"))                         // short words do not count
        assertEquals(ResponseType.TITLE, check("city of star!"))              // punctuation dropped
        assertEquals(ResponseType.NONE, check("velvet", artistFound = true))  // the artist counts once
        assertEquals(ResponseType.NONE, check("moonlight"))
        assertEquals(ResponseType.MUSIC_FINISHED, check("city of stars", GameStatus.END))
        // A closing mark before the opening one stays; the pair after it goes.
        assertEquals(listOf("Intro) song", "Mr] Big"), Track("t", "Mr] Big [Band]", "Intro) Song (Live)").run { listOf(title, artist) })
        // The last check, made after the music had ended, is logged as a GamePlayerResponse event
        // with Success false.
        assertEquals(false, FirebaseAnalytics.loggedEvents.last { it.first == "GamePlayerResponse" }.second!!.getBoolean("Success"))
    }
}
