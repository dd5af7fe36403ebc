/*
 * Builds the end-of-game screen: a tabbed pager of rank and history pages (plus a chat page for
 * non-solo games), the player's score and success rate, and replay, quit and feedback buttons.
 * Only the master player can replay. Replay asks GameFinishedViewModel to create a game, and the
 * gameCreatedLiveData observer then resets the user's counters, optionally pushes the game to the
 * active Cast session, and navigates to the game screen. For event games, onCreate starts
 * listening to the user, and a ban reported through userBanLiveData shows a dialog and leaves the
 * screen.
 */
package fr.dalbetia.mukizblindtest.ui.game.finished

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.cast.framework.CastContext
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.picasso.Picasso
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.ui.chat.ChatFragment
import fr.dalbetia.mukizblindtest.ui.game.historic.HistoricFragment
import fr.dalbetia.mukizblindtest.ui.game.historic.HistoricViewModel
import fr.dalbetia.mukizblindtest.ui.game.rank.GameRankFragment
import fr.dalbetia.mukizblindtest.ui.game.rank.GameRankViewModel
import java.util.Date
import org.koin.androidx.viewmodel.ext.android.viewModel

class GameFinishedFragment : Fragment(
    R.layout.fragment_game_finished
) {

    /**
     * Koin supplies the three view models; this fragment only triggers loading on the rank and
     * history ones and reads results from the finished-game one.
     */
    private val gameFinishedViewModel: GameFinishedViewModel by viewModel()
    private val gameRankViewModel: GameRankViewModel by viewModel()
    private val historyViewModel: HistoricViewModel by viewModel()

    private val args: GameFinishedFragmentArgs by navArgs()

    private var onPlayAgainListener: () -> Unit = {}
    private var onQuitListener: () -> Unit = {}

    /**
     * Lazy, so requireContext is only called once the fragment is attached, and only when a
     * created game must be sent to a Cast session.
     */
    private val castContext: CastContext by lazy {
        CastContext.getSharedInstance(requireContext())
    }
    /**
     * The Date adapter is registered before the reflective Kotlin factory, so Date fields in Game
     * are written as RFC 3339 strings.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate rather than onViewCreated, so user listening starts once per
        // fragment instance and not again when the view is recreated.
        if (args.game.type == GameType.EVENT) {
            gameFinishedViewModel.listenUser()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseScreenTracker("Game finished", this::class.java.name)

        // Tab titles are looked up by pager position. The solo adapter has only two pages, so the
        // chat title at index 2 is never used for solo games.
        val titles = listOf<Int>(
            if (args.game.type != GameType.SOLO) R.string.game_menu_rank else R.string.game_menu_rank_weekly,
            R.string.game_menu_history,
            R.string.chat_title
        )

        requireView().findViewById<Button>(R.id.bt_dialog_game_finished_play_again).setOnClickListener {
            onPlayAgainListener()
        }
        requireView().findViewById<View>(R.id.bt_dialog_game_finished_quit).setOnClickListener {
            onQuitListener()
        }


        requireView().findViewById<View>(R.id.bt_game_finished_comment).setOnClickListener {
            val uri: Uri = Uri.parse("mailto:contact@blindtest.example")
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            startActivity(Intent.createChooser(intent, "Votre application d'email"))
        }
        // Disabling the button before createGame stops repeated taps from requesting several games
        // while the first is pending; the result comes back through gameCreatedLiveData.
        // Non-masters in event games go back to the event screen instead, and other non-masters
        // only get a toast.
        requireView().findViewById<Button>(R.id.bt_dialog_game_finished_play_again).setOnClickListener {
            if (args.user.isMaster) {
                requireView().findViewById<Button>(R.id.bt_dialog_game_finished_play_again).isEnabled = false
                gameFinishedViewModel.createGame(
                    args.game,
                    args.user,
                    args.castEnable
                )
            } else {
                if (args.game.type == GameType.EVENT) {
                    findNavController().navigate(GameFinishedFragmentDirections.actionGameFinishedFragmentToEventFragment())
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.game_only_master_replay,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        }
        requireView().findViewById<View>(R.id.bt_dialog_game_finished_quit).setOnClickListener {
            findNavController().popBackStack()
        }

        // The history view model is filled from the tracks that were played in this game.
        historyViewModel.updateHistory(args.game.selectedTracks)

        // Solo games get the two-page adapter; every other game type gets the three-page adapter
        // with chat.
        when (args.game.type) {
            GameType.SOLO -> {
                requireView().findViewById<ViewPager2>(R.id.vp_game_finished).adapter = GameFinishedSoloPagerAdapter(this)
            }
            GameType.LOCAL, GameType.ONLINE, GameType.EVENT -> {
                requireView().findViewById<ViewPager2>(R.id.vp_game_finished).adapter = GameFinishedPagerAdapter(this)
            }
        }

        // The mediator gives each tab its text from titles, using the same position the adapter
        // uses for its page.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tab_game_finished), requireView().findViewById<ViewPager2>(R.id.vp_game_finished)
        ) { tab, position ->
            tab.text = getString(titles[position])
            requireView().findViewById<ViewPager2>(R.id.vp_game_finished).setCurrentItem(tab.position, true)
        }.attach()

        // Event games hide the score group and the share button, and no playlist image is loaded
        // for them.
        when (args.game.type) {
            GameType.SOLO -> {
                requireView().findViewById<Button>(R.id.bt_dialog_game_finished_play_again).show()
                Picasso.get().load(args.playlist.imageUrl)
                    .into(requireView().findViewById<ImageView>(R.id.iv_dialog_game_finished_playlist))
            }
            GameType.ONLINE, GameType.LOCAL -> {
                requireView().findViewById<Button>(R.id.bt_dialog_game_finished_play_again).hide()

                Picasso.get().load(args.playlist.imageUrl)
                    .into(requireView().findViewById<ImageView>(R.id.iv_dialog_game_finished_playlist))
            }
            GameType.EVENT -> {
                requireView().findViewById<Button>(R.id.bt_dialog_game_finished_play_again).hide()
                requireView().findViewById<Group>(R.id.group_game_finished_score).hide()
                requireView().findViewById<View>(R.id.bt_dialog_game_finished_share).hide()
            }
        }

        // Integer division truncates the result, and the denominator allows two good responses per
        // round. For example, 15 good responses over 10 rounds gives 1500 / 20 = 75%.
        val successPercent = (args.user.goodResponses * 100) / (2 * args.game.roundMax)
        requireView().findViewById<TextView>(R.id.tv_game_finished_score).text = "${args.user.points}"
        requireView().findViewById<TextView>(R.id.tv_game_finished_success).text = "$successPercent%"

        // The game is serialised with Moshi and sent on the custom namespace only when casting is
        // enabled. The safe call skips the send when there is no current session. The points and
        // good-response counts are reset on the same user object that is passed to the game
        // screen, so the next game starts from zero.
        gameFinishedViewModel.gameCreatedLiveData.observe(viewLifecycleOwner) {
            if (args.castEnable) {
                castContext.sessionManager.currentCastSession?.sendMessage(
                    "urn:x-cast:com.example.blindtest",
                    moshi.adapter(Game::class.java).toJson(it)
                )
            }
            args.user.points = 0
            args.user.goodResponses = 0

            findNavController().navigate(
                GameFinishedFragmentDirections.actionGameFinishedFragmentToGameFragment(
                    it,
                    args.playlist,
                    args.user,
                    args.castEnable
                )
            )
        }

        // This only fires after listenUser, so it only applies to event games. The dialog is shown
        // and the screen is popped at the same time.
        gameFinishedViewModel.userBanLiveData.observe(viewLifecycleOwner) {
            MaterialDialog(requireContext()).title(text = "Live désactivé")
                .message(text = "Vous avez été exclu du live pour aujourd'hui. Merci de nous contacter à contact@blindtest.example pour plus d'informations.")
                .show()

            findNavController().popBackStack()
        }

        // This requests the current rank for this game and user, which the rank page shows.
        gameRankViewModel.getActualRank(args.game, args.user, false)
    }


    /**
     * The three-page layout used for local, online and event games. The chat page is scoped to
     * this game's id and to the user's name.
     */
    private inner class GameFinishedPagerAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 3
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> GameRankFragment.start(true)
            1 -> HistoricFragment.start(true)
            else -> ChatFragment.start(args.game.id, args.user.name)
        }
    }

    /**
     * The solo layout has two pages, rank and history, and no chat.
     */
    private inner class GameFinishedSoloPagerAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 2
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> GameRankFragment.start(true)
            else -> HistoricFragment.start(true)
        }
    }
}
