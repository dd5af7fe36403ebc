/*
 * This is the screen for joining an existing game by code. Once exactly six characters are typed,
 * the view model looks up the game, and its LiveData results fill in the status label, the
 * playlist card and the player count. The join button starts the join directly. If no user name is
 * stored yet, it first opens CreateUserFragment, and the validated-name event then continues the
 * join. A no-ticket result opens the shop and re-enables the button. A successful join navigates
 * to the waiting room with the current game and playlist.
 */
package fr.dalbetia.mukizblindtest.ui.joingame

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.Picasso

import org.koin.androidx.viewmodel.ext.android.viewModel

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserFragment
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserViewModel
import fr.dalbetia.mukizblindtest.ui.shop.ShopFragment

class JoinGameFragment : Fragment(R.layout.fragment_join_game) {

    private val joinGameViewModel: JoinGameViewModel by viewModel()
    /**
     * This view model is observed only for its validated-name event, which resumes a join that was
     * blocked by a missing user name.
     */
    private val createUserViewModel: CreateUserViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseScreenTracker("Join game", this::class.java.name)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar_join_game)
        toolbar.setupWithNavController(findNavController())

        // load code
        val editText = requireView().findViewById<TextInputEditText>(R.id.et_join_game_code)
        editText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // A lookup runs only at exactly six characters. For example, typing "AB12C7"
                // queries that code. Deleting one character, or typing a seventh, hides the
                // spinner and the playlist card and disables the join button.
                if (s?.length == 6) {
                    joinGameViewModel.findGameWithCode(s.toString())
                    requireView().findViewById<ProgressBar>(R.id.pb_join_game).show()
                } else {
                    requireView().findViewById<ProgressBar>(R.id.pb_join_game).hide()
                    noGameAndPlaylist()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {  }
        })
        // join
        requireView().findViewById<Button>(R.id.bt_join_game_playlist_valid).setOnClickListener {
            // A blank user name opens the user-creation dialog instead of joining. The join is
            // then resumed by the userNameValidatedLiveData observer below.
            if (joinGameViewModel.userName.isBlank()) CreateUserFragment().show(childFragmentManager,null)
            else joinGame()
        }

        // status de la partie
        joinGameViewModel.gameLiveData.observe(viewLifecycleOwner, Observer { game ->
            game?.let {
                // Every GameStatus value is listed, so the when is exhaustive. STARTING, WAIT,
                // PLAY and END all share the same "playing" label.
                requireView().findViewById<TextView>(R.id.tv_join_game_playlist_status).text =
                    when (game.status) {
                        GameStatus.FINISH -> getString(R.string.game_status_finised)
                        GameStatus.WAITING_ROOM -> getString(R.string.game_status_playing_room)
                        GameStatus.STARTING,
                        GameStatus.WAIT,
                        GameStatus.PLAY,
                        GameStatus.END -> getString(R.string.game_status_playing)
                    }
            }
            // A null game clears the card and disables joining. The card reappears only when
            // playlistLiveData emits.
            if (game == null) noGameAndPlaylist()
        })

        // displays playlist from found game
        joinGameViewModel.playlistLiveData.observe(viewLifecycleOwner, Observer { playlist ->
            requireView().findViewById<ProgressBar>(R.id.pb_join_game).hide()
            // The lookup spinner is hidden here rather than on the game result, so it stays
            // visible until the playlist details arrive.
            requireView().findViewById<TextView>(R.id.tv_join_game_playlist_name).text = playlist.name
            Picasso.get().load(playlist.imageUrl).into(requireView().findViewById<ImageView>(R.id.iv_join_game_playlist))
            // This re-enables the join button now that a game and its playlist are both displayed.
            gameAndPlaylist()
        })

        // display players count
        joinGameViewModel.playersCountLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.tv_join_game_playlist_players_count).text =
                getString(R.string.common_players, it.toString())
        })

        // navigate to waiting room on success
        joinGameViewModel.gameJoinedLiveData.observe(viewLifecycleOwner, Observer {
            // The emitted value becomes the third navigation argument, alongside the view model's
            // current game and playlist, with false as the fourth.
            findNavController().navigate(
                JoinGameFragmentDirections.actionJoinGameFragmentToWaitingRoomFragment(
                    joinGameViewModel.game,
                    joinGameViewModel.playlist,
                    it,
                    false
                )
            )
        })

        // join and create user if user name doesn't exists
        createUserViewModel.userNameValidatedLiveData.observe(viewLifecycleOwner, Observer {
            joinGame()
        })

        // Running out of tickets opens the shop and undoes what joinGame() set up: the join
        // spinner is hidden and the button is enabled again so the user can retry.
        joinGameViewModel.noTicketLiveData.observe(viewLifecycleOwner, Observer {
            ShopFragment.start(childFragmentManager)
            requireView().findViewById<ProgressBar>(R.id.pb_join_game_join).hide()
            requireView().findViewById<Button>(R.id.bt_join_game_playlist_valid).isEnabled = true
        })
    }

    /**
     * Disabling the button prevents a second tap from starting another join while one is pending.
     * It is enabled again only by the no-ticket observer or by gameAndPlaylist().
     */
    private fun joinGame() {
        joinGameViewModel.joinGame()
        requireView().findViewById<Button>(R.id.bt_join_game_playlist_valid).isEnabled = false
        requireView().findViewById<ProgressBar>(R.id.pb_join_game_join).show()
    }

    /**
     * This is called when the typed code is not six characters long or the looked-up game is null.
     */
    private fun noGameAndPlaylist() {
        requireView().findViewById<Button>(R.id.bt_join_game_playlist_valid).isEnabled = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_join_game_playlist).hide()
    }

    /**
     * This is the counterpart of noGameAndPlaylist(), called only from the playlist observer.
     */
    private fun gameAndPlaylist() {
        requireView().findViewById<Button>(R.id.bt_join_game_playlist_valid).isEnabled = true
        requireView().findViewById<ConstraintLayout>(R.id.cl_join_game_playlist).show()
    }
}
