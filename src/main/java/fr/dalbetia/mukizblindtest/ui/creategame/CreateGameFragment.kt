/*
 * Lets the player choose solo or online mode for the playlist passed in the navigation arguments,
 * then creates a game and moves to the next screen. The start button either opens a user-name
 * dialog or calls createGame. The dialog's validation LiveData also calls createGame. The view
 * model's gameCreated LiveData then leads to launchGame, while its creationError LiveData restores
 * the button. A cast state listener keeps castEnable current from onViewCreated until
 * onDestroyView, and gameTypeChecked, set by the two mode cards, decides both which creation call
 * runs and which destination opens.
 */
package fr.dalbetia.mukizblindtest.ui.creategame

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupWithNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.picasso.Picasso
import es.dmoral.toasty.Toasty
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.ui.RoundedImageView
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserFragment
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Date

class CreateGameFragment : Fragment(R.layout.fragment_create_game) {

    private val createGameViewModel: CreateGameViewModel by viewModel()
    private val createUserViewModel: CreateUserViewModel by viewModel()
    private val args: CreateGameFragmentArgs by navArgs()

    /**
     * Starts as SOLO, so pressing start without tapping a card creates a solo game and opens the
     * game screen directly.
     */
    private var gameTypeChecked: GameType = GameType.SOLO
    /**
     * Used only to serialize a created Game for the cast session. Date fields are written as RFC
     * 3339 strings, and the reflective Kotlin factory is added last so the explicit Date adapter
     * takes precedence over it.
     */
    private val moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Lazy because requireContext cannot be called while the fragment is being constructed; the
     * first access happens in onViewCreated, once the fragment is attached.
     */
    private val castContext: CastContext by lazy { CastContext.getSharedInstance(requireContext()) }
    /**
     * Passed to game creation and to the next screen, and decides whether the created game is sent
     * to the receiver.
     */
    private var castEnable = false
    private val castStateListener = object : CastStateListener {
        override fun onCastStateChanged(newState: Int) {
            when (newState) {
                // Any state not listed here leaves the flag as it was, so a connecting state keeps
                // the last known value.
                CastState.NOT_CONNECTED, CastState.NO_DEVICES_AVAILABLE -> castEnable = false
                CastState.CONNECTED -> castEnable = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseScreenTracker(
            "Create game",
            CreateGameFragment::class.java.name
        )
        requireView().findViewById<Toolbar>(R.id.toolbar_create_game).setupWithNavController(findNavController())
        requireView().findViewById<Toolbar>(R.id.toolbar_create_game).inflateMenu(R.menu.menu_cast)
        CastButtonFactory.setUpMediaRouteButton(
            requireContext(), requireView().findViewById<Toolbar>(R.id.toolbar_create_game).menu,
            R.id.media_route_menu_item
        )
        // The listener only reports later changes, so the current state is read once before
        // registering to cover an already connected session.
        if (castContext.castState == CastState.CONNECTED) {
            castEnable = true
        }
        castContext.addCastStateListener(castStateListener)

        requireView().findViewById<TextView>(R.id.tv_create_game_playlist_name).text = args.playlist.name
        requireView().findViewById<TextView>(R.id.tv_create_game_playlist_music).text =
            getString(R.string.create_game_track_available, args.playlist.trackNumber.toString())
        Picasso.get().load(args.playlist.imageUrl)
            .into(requireView().findViewById<RoundedImageView>(R.id.iv_create_game_playlist))

        // The private card maps to GameType.ONLINE, and the start button switches to the room
        // label because online games go to the waiting room.
        requireView().findViewById<CardView>(R.id.cv_create_game_private).setOnClickListener {
            uncheckAllType(onlineChecked = true)
            gameTypeChecked = GameType.ONLINE
            requireView().findViewById<Button>(R.id.bt_create_game_start).text =
                getString(R.string.create_game_launch_room)
        }
        requireView().findViewById<CardView>(R.id.cv_create_game_solo).setOnClickListener {
            uncheckAllType(soloChecked = true)
            gameTypeChecked = GameType.SOLO
            requireView().findViewById<Button>(R.id.bt_create_game_start).text =
                getString(R.string.create_game_launch)
        }

        // With a blank user name, no game is created here; creation waits until the dialog
        // validates a name and userNameValidatedLiveData fires.
        requireView().findViewById<Button>(R.id.bt_create_game_start).setOnClickListener {
            if (createGameViewModel.getUserName().isBlank()) {
                CreateUserFragment().show(childFragmentManager, null)
            } else {
                createGame()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_create_game_type_solo_help).setOnClickListener {
            MaterialDialog(requireContext()).show {
                title(R.string.create_game_type_solo)
                message(R.string.create_game_type_description_solo)
                positiveButton()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_create_game_type_online_help).setOnClickListener {
            MaterialDialog(requireContext()).show {
                title(R.string.create_game_type_online)
                message(R.string.create_game_type_description_online)
                positiveButton()
            }
        }
        requireView().findViewById<View>(R.id.view_create_game_trophy).setOnClickListener {
            findNavController().navigate(
                CreateGameFragmentDirections.actionCreateGameFragmentToTrophyFragment(args.playlist.id)
            )
        }
        requireView().findViewById<View>(R.id.view_create_game_rank).setOnClickListener {
            findNavController().navigate(
                CreateGameFragmentDirections.actionCreateGameFragmentToRankFragment(args.playlist.id)
            )
        }
        // The emitted value is ignored; any validation event triggers creation with the currently
        // selected type.
        createUserViewModel.userNameValidatedLiveData.observe(viewLifecycleOwner, { createGame() })
        // The result is destructured into the game and the local player. When casting, the game
        // JSON is sent on the custom namespace before navigation, so the receiver gets it as the
        // next screen opens.
        createGameViewModel.gameCreatedLiveData.observe(viewLifecycleOwner, { (game, player) ->
            if (castEnable) {
                castContext.sessionManager.currentCastSession.sendMessage(
                    "urn:x-cast:fr.example.mukizblindtest",
                    moshi.adapter(Game::class.java).toJson(game)
                )
            }
            launchGame(game, player)
        })
        // Undoes the loading state set in createGame so the player can retry.
        createGameViewModel.creationErrorLiveData.observe(viewLifecycleOwner, {
            requireView().findViewById<ProgressBar>(R.id.pb_create_game).hide()
            requireView().findViewById<Button>(R.id.bt_create_game_start).isEnabled = true
            Toasty.error(requireContext(), R.string.error_create_game).show()
        })
    }

    private fun createGame() {
        // Disabling the button blocks a second creation request while one is pending; it is
        // re-enabled only by the error observer.
        requireView().findViewById<ProgressBar>(R.id.pb_create_game).show()
        requireView().findViewById<Button>(R.id.bt_create_game_start).isEnabled = false
        // The solo path does not pass the type; any other type goes through the general call with
        // gameTypeChecked.
        if (gameTypeChecked == GameType.SOLO) {
            createGameViewModel.createSoloGame(args.playlist.id, castEnable)
        } else {
            createGameViewModel.createGame(args.playlist.id, gameTypeChecked, castEnable)
        }
    }

    private fun launchGame(game: Game, player: Player) {
        // Reads gameTypeChecked when the result arrives. A solo game goes straight to the game
        // screen, and any other type goes to the waiting room, both with the same arguments.
        if (gameTypeChecked == GameType.SOLO) {
            findNavController().navigate(
                CreateGameFragmentDirections.actionCreateGameFragmentToGameFragment(
                    game, args.playlist, player, castEnable
                )
            )
        } else {
            findNavController().navigate(
                CreateGameFragmentDirections.actionCreateGameFragmentToWaitingRoomFragment(
                    game, args.playlist, player, castEnable
                )
            )
        }
    }

    /**
     * Both radio buttons are always written, and the defaults are false, so a caller names only
     * the one to check and the other is cleared.
     */
    private fun uncheckAllType(
        soloChecked: Boolean = false,
        onlineChecked: Boolean = false
    ) {
        requireView().findViewById<RadioButton>(R.id.rb_create_game_type_solo).isChecked = soloChecked
        requireView().findViewById<RadioButton>(R.id.rb_create_game_type_private).isChecked = onlineChecked
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cast context is a shared instance that outlives this view, so the listener added in
        // onViewCreated is removed here so it is not registered a second time when the view is
        // recreated.
        castContext.removeCastStateListener(castStateListener)
    }
}
