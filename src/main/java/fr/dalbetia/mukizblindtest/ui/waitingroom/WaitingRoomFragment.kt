/*
 * Runs the waiting room shown before a game, laying the screen out by game type: solo shows
 * playlist details, event shows chat, players and a countdown to the start date, and online or
 * local show chat, players, playlist details and the multiplayer controls. Observers on the view
 * model's player, game-status and user-ban streams are registered first, and only then are players
 * and status requested for the game id. Navigation to the game screen is triggered by a running
 * status or by the end of the event countdown, and each path passes the same navigation arguments
 * on. The countdown timer is the one piece of state kept across callbacks, and it is cancelled
 * when the view is destroyed.
 */
package fr.dalbetia.mukizblindtest.ui.waitingroom

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.squareup.picasso.Picasso

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.ui.chat.ChatFragment

import java.util.Date

import org.koin.androidx.viewmodel.ext.android.viewModel

class WaitingRoomFragment : Fragment(R.layout.fragment_waiting_room) {

    private val waitingRoomViewModel: WaitingRoomViewModel by viewModel()

    val args: WaitingRoomFragmentArgs by navArgs()

    private val playerAdapter = PlayerAdapter()

    /**
     * Indexed by pager position, so the order must stay in step with createFragment: 0 is chat, 1
     * is players.
     */
    private val tabTitles = listOf(R.string.chat_title, R.string.players_title)

    private val tabIcons = listOf(R.drawable.ic_chat, R.drawable.ic_players)

    /**
     * Lazy so the context is only required once the dialog is first used; for online games its
     * message is later rewritten with the game code and master name.
     */
    private val helpDialog by lazy {
        MaterialDialog(requireContext()).apply {
            title(R.string.waiting_room_title)
            message(R.string.waiting_room_help_online)
            icon(R.drawable.ic_info)
        }
    }

    /**
     * Set only by showEventInfo and cancelled in onDestroyView.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Placed in onCreate so the user listener starts once per fragment instance rather than on
        // every view recreation, and only for event games.
        if (args.game.type == GameType.EVENT) {
            waitingRoomViewModel.listenUser()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseScreenTracker("Waiting room", javaClass.name)

        when (args.game.type) {
            GameType.SOLO -> {
                showPlaylistInfo()
            }
            GameType.EVENT -> {
                showChatAndPlayers()
                showEventInfo()
            }
            GameType.ONLINE, GameType.LOCAL -> {
                showChatAndPlayers()
                showPlaylistInfo()

                // The multiplayer group is shown only for online and local games.
                requireView().findViewById<Group>(R.id.group_waiting_room_multiplayer).show()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_waiting_room_code).text = args.game.code

        requireView().findViewById<View>(R.id.bt_waiting_room_play).setOnClickListener {
            waitingRoomViewModel.startGame(args.game.id)
        }

        // The click listener is attached for every user, but this is the only place the button is
        // made visible, and it runs only for the master.
        if (args.user.isMaster) {
            requireView().findViewById<View>(R.id.bt_waiting_room_play).show()
        }

        requireView().findViewById<View>(R.id.iv_waiting_room_help).setOnClickListener {
            helpDialog.show()
        }

        // Each emission replaces the adapter's items and overwrites the "0" player count set by
        // the info methods, e.g. 3 players gives common_players filled with "3".
        waitingRoomViewModel.playersLiveData.observe(viewLifecycleOwner) {
            playerAdapter.updateItems(it)

            requireView().findViewById<TextView>(R.id.tv_waiting_room_playlist_players).text = getString(R.string.common_players, it.size.toString())

            // Read after the update so the help text uses the current master's name, or null if
            // there is none.
            val masterName = waitingRoomViewModel.masterPlayer?.name

            if (args.game.type == GameType.ONLINE) {
                helpDialog.message(text = getString(R.string.waiting_room_help_online, args.game.code, masterName))
            }
        }

        waitingRoomViewModel.gameStatusLiveData.observe(viewLifecycleOwner) { gameStatus ->
            if (gameStatus.isRunning()) {
                findNavController().navigate(WaitingRoomFragmentDirections.actionWaitingRoomFragmentToGameFragment(args.game, args.playlist, args.user, args.castEnable))
            }
        }

        waitingRoomViewModel.userBanLiveData.observe(viewLifecycleOwner) {
            MaterialDialog(requireContext()).apply {
                title(text = "Live désactivé")
                message(text = "Vous avez été exclu du live pour aujourd'hui. Merci de nous contacter à contact@support.example pour plus d'informations.")
                show()
            }
            // The back stack is popped right after showing the dialog, so the user leaves the
            // waiting room at once.
            findNavController().popBackStack()
        }

        // Requested only after the observers above exist.
        waitingRoomViewModel.getPlayers(args.game.id)
        waitingRoomViewModel.getGameStatus(args.game.id)
    }

    private fun showPlaylistInfo() {
        requireView().findViewById<TextView>(R.id.tv_waiting_room_playlist_name).text = args.playlist.name
        requireView().findViewById<TextView>(R.id.tv_waiting_room_playlist_music).text = getString(R.string.create_game_duration_default, args.game.roundMax.toString())
        // Starts at 0 until the first player list arrives.
        requireView().findViewById<TextView>(R.id.tv_waiting_room_playlist_players).text = getString(R.string.common_players, 0.toString())

        Picasso
            .get()
            .load(args.playlist.imageUrl)
            .into(requireView().findViewById<ImageView>(R.id.iv_waiting_room_playlist))
    }

    private fun showEventInfo() {
        // Without a start date no timer is created and the playlist name view keeps its layout
        // text.
        args.game.startDate?.let {
            // Duration is the start date minus now in milliseconds; if the start has already
            // passed, CountDownTimer finishes at once and the game screen opens immediately.
            countDownTimer = object : CountDownTimer(it.time - Date().time, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    // Worked example: 125000 ms left gives 125 seconds and 2 minutes, shown as
                    // "02" and "05".
                    val seconds = millisUntilFinished / 1000
                    val minutes = seconds / 60
                    requireView().findViewById<TextView>(R.id.tv_waiting_room_playlist_name).text = "${getString(R.string.waiting_room_event_start)}\n${getString(R.string.time_minute, "%02d".format(minutes), "%02d".format(seconds % 60))}"
                }

                override fun onFinish() {
                    findNavController().navigate(WaitingRoomFragmentDirections.actionWaitingRoomFragmentToGameFragment(args.game, args.playlist, args.user, args.castEnable))
                }
            }.start()
        }
        requireView().findViewById<TextView>(R.id.tv_waiting_room_playlist_music).text = getString(R.string.create_game_duration_default, args.game.roundMax.toString())
        requireView().findViewById<TextView>(R.id.tv_waiting_room_playlist_players).text = getString(R.string.common_players, 0.toString())
        // Events show a fixed live icon instead of loading a playlist image.
        requireView().findViewById<ImageView>(R.id.iv_waiting_room_playlist).setImageResource(R.drawable.ic_live)
    }

    private fun showChatAndPlayers() {
        requireView().findViewById<ViewPager2>(R.id.vp_waiting_room).adapter = WaitingRoomPagerAdapter(this)
        // With only two pages, a limit of 2 keeps both chat and players pages alive while
        // switching tabs.
        requireView().findViewById<ViewPager2>(R.id.vp_waiting_room).offscreenPageLimit = 2
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tab_waiting_room), requireView().findViewById<ViewPager2>(R.id.vp_waiting_room)) { tab, position ->
            tab.text = getString(tabTitles[position])
            tab.setIcon(tabIcons[position])
            requireView().findViewById<ViewPager2>(R.id.vp_waiting_room).setCurrentItem(tab.position, true)
        }.attach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops ticks that would otherwise call requireView after the view is gone.
        countDownTimer?.cancel()
    }

    /**
     * Inner so it can read the fragment's navigation args; position 0 builds the chat with the
     * game id and user name, and any other position builds the player list.
     */
    private inner class WaitingRoomPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> ChatFragment.start(args.game.id, args.user.name)
                else -> WaitingRoomPlayerFragment.start(args.game.id)
            }
        }
    }
}
