/*
 * Runs one blind-test game screen: it observes the game view model's state stream and turns each
 * status into UI and audio, plays each round's track preview for at most 25 seconds against a
 * progress bar, sends typed answers to the view model to be checked, and reveals artist and title
 * as they are found or when the round ends. When a cast session is connected, each state is also
 * sent as JSON to the receiver and local playback is skipped. Leaving, by back press or when the
 * game reaches FINISH, goes through an interstitial ad when one has loaded, and the forceLeave
 * flag tells the ad's close handler whether to pop back or open the finished screen. Setup that
 * must run once per game happens only without saved state, while a saved seek position resumes the
 * current track after recreation.
 */
package fr.dalbetia.mukizblindtest.ui.game

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.BlurMaskFilter
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.constraintlayout.widget.Group
import androidx.core.animation.doOnCancel
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.material.tabs.TabLayoutMediator
import com.shuhart.stepview.StepView
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import es.dmoral.toasty.Toasty

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.invisible
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.domain.model.GameResponseReturn
import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.domain.model.ResponseType
import fr.dalbetia.mukizblindtest.domain.model.Track
import fr.dalbetia.mukizblindtest.ui.game.historic.HistoricFragment
import fr.dalbetia.mukizblindtest.ui.game.historic.HistoricViewModel
import fr.dalbetia.mukizblindtest.ui.game.rank.GameRankFragment
import fr.dalbetia.mukizblindtest.ui.game.rank.GameRankViewModel
import fr.dalbetia.mukizblindtest.ui.shop.ShopFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Hosts the answer area above two tabbed pages, rank and history; the three view models come from
 * Koin's viewModel delegate with this fragment as owner.
 */
class GameFragment : Fragment(R.layout.fragment_game) {

    private val gameViewModel: GameViewModel by viewModel()
    private val gameRankViewModel: GameRankViewModel by viewModel()
    private val gameHistoryViewModel: HistoricViewModel by viewModel()

    /**
     * Carries the game, playlist, user and initial cast flag; navigation to the finished screen
     * forwards the first three plus the current cast flag.
     */
    private val args: GameFragmentArgs by navArgs()

    /**
     * Short answer-feedback sounds, created in onCreate and rewound before each use.
     */
    private lateinit var successSound: MediaPlayer
    private lateinit var errorSound: MediaPlayer
    private lateinit var interstitialAd: InterstitialAd

    /**
     * Single player for the track previews, reused across rounds through reset() in playSound and
     * released in stopMusic when the view is destroyed.
     */
    val mediaPlayer = MediaPlayer()
    /**
     * Distinguishes a back-press exit from a finished game when the interstitial closes.
     */
    private var forceLeave = false

    // Cast params
    private var castConnected = false
    /**
     * Adds the reflective Kotlin adapter last, so Moshi's built-in adapters are tried first; used
     * to serialize GameState for the cast receiver.
     */
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private val castContext: CastContext by lazy { CastContext.getSharedInstance(requireContext()) }
    /**
     * Keeps castConnected in step with the shared cast context, which decides whether states are
     * sent to the receiver and whether playback stays local.
     */
    private val castStateListener =
        CastStateListener { newState: Int ->
            when (newState) {
                CastState.NO_DEVICES_AVAILABLE,
                CastState.NOT_CONNECTED -> castConnected = false
                CastState.CONNECTED -> castConnected = true
                else -> {
                } // connecting & unknow
            }
        }

    companion object {
        // const
        const val DIALOG_GAME_LOADING = "DIALOG_GAME_LOADING"
        /**
         * Bundle key for the count-down's elapsed milliseconds, written only when the count-down
         * is running at save time.
         */
        const val SAVE_MUSIC_SEEK = "SAVE_MUSIC_SEEK"
        /**
         * Count-down length in milliseconds; when it ends the track is stopped, so at most 25
         * seconds of a preview play.
         */
        const val MUSIC_DURATION = 25_000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseScreenTracker("Game", javaClass.name)
        interstitialAd = InterstitialAd(requireContext()).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
        }
        // Whichever path showed the ad, navigation happens in onAdClosed once the user dismisses
        // it.
        interstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                Timber.e("onAdFailedToLoad with error code: $errorCode")
            }

            override fun onAdClosed() {
                // True only after a back press, so the user returns to the previous screen instead
                // of seeing results.
                if (forceLeave) {
                    findNavController().popBackStack()
                } else {
                    findNavController().navigate(
                        GameFragmentDirections.actionGameFragmentToGameFinishedFragment(
                            args.playlist,
                            args.game,
                            args.user,
                            castConnected
                        )
                    )
                }
            }
        }
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // Tells the receiver the game is over so it stops along with the phone.
            if (castConnected) {
                castContext.sessionManager
                    .currentCastSession
                    ?.sendMessage(
                        "urn:x-cast:org.example.blindtest",
                        "{\"status\": \"FINISH\"}"
                    )
            }
            // Set before the ad is shown so that onAdClosed pops back rather than opening the
            // finished screen.
            forceLeave = true
            if (interstitialAd.isLoaded) {
                try {
                    // Stops the track so it does not play behind the ad; stop() can throw in some
                    // player states, so a failure is only logged.
                    mediaPlayer.stop()
                } catch (e: Exception) {
                    Timber.e("Impossible to stop media player during an ad")
                }
                interstitialAd.show()
            } else {
                findNavController().popBackStack()
            }
        }

        // Initiate notification sounds
        val resourceSuccessId =
            resources.getIdentifier("response_success", "raw", requireActivity().packageName)
        val resourceErrorId =
            resources.getIdentifier("response_error", "raw", requireActivity().packageName)
        // The raw resources are looked up by name at runtime rather than through generated R ids.
        successSound = MediaPlayer.create(requireContext(), resourceSuccessId)
        errorSound = MediaPlayer.create(requireContext(), resourceErrorId)

        // The view models outlive recreation, so initialising them again on restore would reset a
        // game already in progress.
        if (savedInstanceState == null) {
            gameViewModel.setDefaultGame(args.game, args.user, args.playlist)
            // Only event games listen to the user, which is where a ban can arrive through
            // userBanLiveData.
            if (args.game.type == GameType.EVENT) {
                gameViewModel.listenUser()
            }
        }

        // Starts from the flag passed in by navigation; the listener then updates it on each cast
        // state change.
        castConnected = args.castEnable
        castContext.addCastStateListener(castStateListener)

        Timber.i("Start game ${args.game.id} with playlist ${args.playlist.id}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter per view, since the pager is recreated with the view.
        val gamePagerAdapter = GamePagerAdapter(this)

        // Returns the player to the idle state once a preview finishes, ready for the next
        // playSound.
        mediaPlayer.setOnCompletionListener {
            mediaPlayer.reset()
        }

        mediaPlayer.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                Timber.e("Media player error $what => $extra for url => ${gameViewModel.actualTrack?.previewUrl}")
                // Returning false lets MediaPlayer call the completion listener after the error,
                // which resets the player.
                return false
            }
        })

        // Init view and animations and listeners
        view.findViewById<ViewPager2>(R.id.vp_game).adapter = gamePagerAdapter
        // Solo games rank weekly, so the first tab's title changes; the order matches the
        // adapter's positions 0 and 1.
        val tabTitles = listOf(
            if (args.game.type != GameType.SOLO) R.string.game_menu_rank else R.string.game_menu_rank_weekly,
            R.string.game_menu_history
        )
        TabLayoutMediator(
            view.findViewById(R.id.tab_game),
            view.findViewById(R.id.vp_game)
        ) { tab, pos ->
            tab.text = getString(tabTitles[pos])
            view.findViewById<ViewPager2>(R.id.vp_game).setCurrentItem(tab.position, true)
        }.attach()

        view.findViewById<ImageButton>(R.id.ib_game_valid).setOnClickListener {
            val response = view.findViewById<EditText>(R.id.et_game_response)
            // Blank input such as "   " is ignored and never reaches the view model.
            if (!response.text.toString().isBlank()) {
                gameViewModel.checkUserResponse(response.text.toString())
            }
        }

        // One step per round of the game.
        view.findViewById<StepView>(R.id.step_progress_game).stepsNumber = args.game.roundMax

        resetPlayerResponse()

        // The keyboard's action submits through the valid button; returning performClick's result
        // marks the action as handled.
        view.findViewById<EditText>(R.id.et_game_response)
            .setOnEditorActionListener { _, _, _ ->
                view.findViewById<ImageButton>(R.id.ib_game_valid).performClick()
            }

        // Hide fast forward music unless the game is solo
        view.findViewById<ImageButton>(R.id.bt_game_fast_forward).run {
            // Disabled until the count-down passes 20%, and disabled again when a round ends.
            isEnabled = false
            if (args.game.type != GameType.SOLO) this.hide()
        }
        view.findViewById<ImageButton>(R.id.bt_game_fast_forward).setOnClickListener {
            gameViewModel.playNextTrack()
        }

        // User part
        view.findViewById<TextView>(R.id.tv_game_user_name).text = args.user.name
        view.findViewById<TextView>(R.id.tv_game_user_score).text = "0"
        // Running totals of artist and title answers are only shown outside solo games.
        if (args.game.type != GameType.SOLO) {
            view.findViewById<Group>(R.id.group_game_total_response).show()
        }

        // Load the interstitial ad unless the game is an event
        if (args.game.type != GameType.EVENT) {
            // Event games never load the ad, so isLoaded stays false and both exit paths navigate
            // at once.
            interstitialAd.loadAd(AdRequest.Builder().build())
        }

        gameViewModel.gameStateLiveData.observe(viewLifecycleOwner) { state ->
            Timber.i("Refresh game value => $state")
            // Every state is mirrored to the receiver as JSON on the custom namespace before the
            // local UI reacts.
            if (castConnected) {
                castContext.sessionManager
                    .currentCastSession
                    ?.sendMessage(
                        "urn:x-cast:org.example.blindtest",
                        moshi.adapter(GameState::class.java).toJson(state)
                    )
            }

            when (state.status) {
                // Waiting between games: the step bar is reset, the loading dialog appears and the
                // user's points return to zero.
                GameStatus.WAIT -> {
                    view.findViewById<StepView>(R.id.step_progress_game).stepsNumber = args.game.roundMax
                    showGameLoading()
                    gameViewModel.resetUserPoints()
                }
                GameStatus.PLAY -> {
                    // Rounds count from 1 while steps are indexed from 0, so round 3 marks step 2;
                    // false skips the animation.
                    view.findViewById<StepView>(R.id.step_progress_game).go(state.actualRound - 1, false)
                    resetPlayerResponse()
                    // With a cast session the receiver plays the track, so the phone stays silent
                    // and no count-down starts.
                    if (!castConnected) {
                        eventPlay(state)
                    }
                    (childFragmentManager.findFragmentByTag(DIALOG_GAME_LOADING) as GameLoadingDialog?)?.dismiss()
                }
                // Round over: both answers are revealed without scoring, the bar empties, and
                // local audio and count-down stop.
                GameStatus.END -> {
                    val track = gameViewModel.actualTrack
                    showArtistResponse(track, false)
                    showTitleResponse(track, false)
                    view.findViewById<ImageButton>(R.id.bt_game_fast_forward).isEnabled = false
                    view.findViewById<ProgressBar>(R.id.pb_game_progress).progress = 0
                    if (!castConnected) {
                        countDownAnimator.cancel()
                        if (mediaPlayer.isPlaying) {
                            mediaPlayer.stop()
                        }
                    }
                }
                // Shows the ad if loaded; otherwise goes straight to the finished screen.
                GameStatus.FINISH -> {
                    eventGameFinished()
                }
                else -> {
                }
            }
        }

        // The track is read at delivery time, so the reveal shows the round currently held by the
        // view model.
        gameViewModel.playerResultLiveData.observe(viewLifecycleOwner) { response ->
            handlePlayerResponse(response, gameViewModel.actualTrack)
        }

        // Running out of tickets opens the shop as a child dialog over the game.
        gameViewModel.noTicketLiveData.observe(viewLifecycleOwner) {
            ShopFragment.start(childFragmentManager)
        }

        // Forwards histories to the history page's view model, which the HistoricFragment tab
        // observes.
        gameViewModel.historyLiveData.observe(viewLifecycleOwner) { playerHistories ->
            gameHistoryViewModel.updateHistory(playerHistories)
        }

        // Handle ban
        gameViewModel.userBanLiveData.observe(viewLifecycleOwner) {
            // The dialog is shown and the screen popped at once, so the message remains over the
            // previous screen.
            MaterialDialog(requireContext()).show {
                title(text = "Live désactivé")
                message(text = "Vous avez été exclu du live pour aujourd'hui. Merci de nous contacter à contact@support.example pour plus d'informations.")
            }
            findNavController().popBackStack()
        }

        // Report bug
        gameHistoryViewModel.bugReportLiveData.observe(viewLifecycleOwner) { trackUrl ->
            reportBug(trackUrl)
        }

        // User Rank total response
        gameRankViewModel.gameTotalResponse.observe(viewLifecycleOwner) {
            // The pair holds the artist count first and the title count second.
            view.findViewById<TextView>(R.id.tv_game_total_response_artist).text = it.first.toString()
            view.findViewById<TextView>(R.id.tv_game_total_response_music).text = it.second.toString()
        }

        // Call the init method only if the view is not restored
        if (savedInstanceState == null) {
            // Listening starts only on a fresh start; on restore the view models are still
            // listening.
            gameViewModel.listenGameState(args.game)
            gameRankViewModel.listenPlayersRank(args.game, args.user)
        } else if (savedInstanceState.get(SAVE_MUSIC_SEEK) != null) {
            // Continue the music if onSaveInstanceCalled
            val seek = savedInstanceState.getLong(SAVE_MUSIC_SEEK)
            // The saved elapsed time is applied to the count-down and also used as the track's
            // seek position, since both started together.
            countDownAnimator.currentPlayTime = seek
            gameViewModel.actualTrack?.let { track ->
                playSound(track.previewUrl, seek.toInt())
            }
        }
    }

    /**
     * Reacts to a checked answer: solo success refreshes the rank at once, then feedback depends
     * on the response type, and the input is cleared whatever the outcome.
     */
    private fun handlePlayerResponse(response: GameResponseReturn, track: Track?) {
        if (response.responseType.isSuccess) {
            if (args.game.type == GameType.SOLO) {
                gameRankViewModel.refreshPlayerRank(args.game.type, args.user, true)
            }
        }
        // Display points won for an artist or title response
        return when (response.responseType) {
            ResponseType.ARTIST -> {
                // Title-only playlists do not score artists, so a correct artist only gets an info
                // toast and no reveal.
                if (args.playlist.titleOnly) {
                    Toasty.info(
                        requireContext(),
                        R.string.game_no_need_artist,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    view?.findViewById<TextView>(R.id.tv_game_points_won)?.let {
                        it.show()
                        it.text = "+ ${response.pointsWon} pts"
                    }
                    showArtistResponse(track, true)
                }
            }
            ResponseType.TITLE -> {
                view?.findViewById<TextView>(R.id.tv_game_points_won)?.let {
                    it.show()
                    it.text = "+ ${response.pointsWon} pts"
                }
                showTitleResponse(track, true)
            }
            // The answer arrived after the track ended.
            ResponseType.MUSIC_FINISHED ->
                Toasty.error(
                    requireContext(),
                    R.string.game_response_too_late,
                    Toast.LENGTH_SHORT
                ).show()
            else -> {
                // Any other type counts as wrong: the field shakes, the error sound plays and one
                // of the bad-response messages is picked at random.
                view?.findViewById<EditText>(R.id.et_game_response)?.startAnimation(shakeError())
                playErrorSound()
                Toasty.error(
                    requireContext(),
                    badResponseMessages.random(),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }.also {
            // Runs after every branch so each attempt starts from an empty field.
            view?.findViewById<EditText>(R.id.et_game_response)?.setText("")
        }
    }

    /**
     * Starts a round locally; in title-only playlists the artist is revealed at once because only
     * the title is asked.
     */
    private fun eventPlay(gameState: GameState) {
        if (args.playlist.titleOnly) {
            showArtistResponse(gameState.actualTrack, false)
        }
        playSound(gameState.actualTrack.previewUrl, 0)
    }

    /**
     * Same exit as the back press but with forceLeave still false, so closing the ad opens the
     * finished screen.
     */
    private fun eventGameFinished() {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            findNavController().navigate(
                GameFragmentDirections.actionGameFragmentToGameFinishedFragment(
                    args.playlist,
                    args.game,
                    args.user,
                    castConnected
                )
            )
        }
    }

    /**
     * Loads and starts a preview asynchronously; the count-down starts only once the player is
     * prepared, keeping bar and audio aligned.
     */
    private fun playSound(sourceUrl: String?, seekTo: Int) {
        try {
            // Resets to idle, the only state in which setDataSource is accepted, whatever the
            // previous round left.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(sourceUrl)
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener {
                // Zero means start of track; a positive value comes from a restored save.
                if (seekTo > 0) {
                    mediaPlayer.seekTo(seekTo)
                }
                mediaPlayer.start()
                countDownAnimator.start()
            }
            // Change pitch sound
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Playback params need API 23; older devices play at normal pitch.
                mediaPlayer.playbackParams = PlaybackParams().setPitch(0.95f)
            }
        } catch (e: Exception) {
            // Any failure, including a null URL, is logged and the round continues without audio.
            Timber.e(e, "Can't play music sound for source url => $sourceUrl => $e")
        }
    }

    /**
     * Puts the answer area back in its hidden state: placeholder photo, dimmed icons at 0.2 alpha,
     * hidden points and blurred placeholder texts.
     */
    private fun resetPlayerResponse() {
        view?.findViewById<CircleImageView>(R.id.iv_game_artist_result)
            ?.setImageResource(R.drawable.image_no_artist)
        view?.findViewById<TextView>(R.id.tv_game_points_won)?.invisible()
        view?.findViewById<ImageView>(R.id.iv_game_artist)?.alpha = 0.2f
        view?.findViewById<ImageView>(R.id.iv_game_music)?.alpha = 0.2f
        blurResponse()
        view?.findViewById<TextView>(R.id.tv_game_result_artist)?.text = "   Artiste ?    "
        view?.findViewById<TextView>(R.id.tv_game_result_title)?.text = "   Titre ?    "
    }

    /**
     * With goodResponse false this only reveals the artist, as at round end; true also scores it
     * visually and plays success feedback.
     */
    private fun showArtistResponse(track: Track?, goodResponse: Boolean) {
        Picasso
            .get()
            .load(track?.artistPhotoUrl)
            .into(requireView().findViewById<CircleImageView>(R.id.iv_game_artist_result))

        // Clearing the mask filter undoes the blur set by blurResponse.
        view?.findViewById<TextView>(R.id.tv_game_result_artist)?.let { textView ->
            textView.paint.maskFilter = null
            textView.text = track?.artist
        }

        if (goodResponse) {
            view?.findViewById<ImageView>(R.id.iv_game_artist)?.alpha = 1f
            // The score shown is the view model's running total at this moment.
            view?.findViewById<TextView>(R.id.tv_game_user_score)?.text =
                gameViewModel.userPoints.toString()
            playSuccessSound()
            Toasty.success(requireContext(), R.string.game_response_artist, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Title counterpart of showArtistResponse, without a photo.
     */
    private fun showTitleResponse(track: Track?, goodResponse: Boolean) {
        view?.findViewById<TextView>(R.id.tv_game_result_title)?.let { textView ->
            textView.paint.maskFilter = null
            textView.text = track?.title
        }

        if (goodResponse) {
            view?.findViewById<ImageView>(R.id.iv_game_music)?.alpha = 1f
            view?.findViewById<TextView>(R.id.tv_game_user_score)?.text =
                gameViewModel.userPoints.toString()
            playSuccessSound()
            Toasty.success(requireContext(), R.string.game_response_title, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Shifts the field up to 10 px sideways; seven cycles in 500 ms gives one shake about every 71
     * ms.
     */
    private fun shakeError(): TranslateAnimation {
        return TranslateAnimation(0f, 10f, 0f, 0f).apply {
            duration = 500
            interpolator = CycleInterpolator(7f)
        }
    }

    private fun playSuccessSound() {
        // Rewinding first lets the sound replay from the start even if the last play finished or
        // is still running.
        successSound.seekTo(0)
        successSound.start()
    }

    private fun playErrorSound() {
        errorSound.seekTo(0)
        errorSound.start()
    }

    /**
     * Shown under DIALOG_GAME_LOADING so the PLAY branch can find and dismiss it.
     */
    private fun showGameLoading() {
        GameLoadingDialog()
            .show(
                childFragmentManager,
                DIALOG_GAME_LOADING
            )
    }

    private fun blurResponse() {
        // Both texts share one blur filter with a 25 px radius.
        val radius = 25f
        val filter = BlurMaskFilter(
            radius,
            BlurMaskFilter.Blur.NORMAL
        )
        // BlurMaskFilter is not drawn under hardware acceleration, so each text is switched to a
        // software layer first.
        view?.findViewById<TextView>(R.id.tv_game_result_title)?.setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        )
        view?.findViewById<TextView>(R.id.tv_game_result_title)?.paint?.maskFilter = filter
        view?.findViewById<TextView>(R.id.tv_game_result_artist)?.setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        )
        view?.findViewById<TextView>(R.id.tv_game_result_artist)?.paint?.maskFilter = filter
    }

    /**
     * Fixed choices for the bug dialog; the chosen text becomes the report title.
     */
    private val bugReportList = listOf(
        "Ma réponse était correct",
        "Je n'ai pas entendu la musique",
        "Autre chose..."
    )

    /**
     * Asks the user for a problem type and optional detail, then sends both with the track URL
     * passed in from the history page.
     */
    private fun reportBug(value: String) {
        // Updated on each selection without waiting for the positive button; with no selection the
        // title stays empty.
        var bugTitle = ""
        MaterialDialog(requireContext()).show {
            title(text = "Quel problème avez-vous rencontré ?")
            listItemsSingleChoice(items = bugReportList, waitForPositiveButton = false) { _, index, _ ->
                bugTitle = bugReportList[index]
            }
            // Detail is optional, so an empty field still enables sending.
            input(hint = "Detail du problème", allowEmpty = true)
            positiveButton {
                gameViewModel.bugReport(bugTitle, this.getInputField().text.toString(), value)
                Toast.makeText(requireContext(), "Rapport de bug envoyé !", Toast.LENGTH_LONG)
                    .show()
            }
            negativeButton()
        }
    }

    /**
     * Two pages; position 0 always returns the rank fragment built with this adapter, while each
     * call for position 1 builds a new history fragment.
     */
    private inner class GamePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        val gameRankFragment = GameRankFragment.start(false)

        override fun getItemCount() = 2

        override fun createFragment(position: Int) = when (position) {
            0 -> gameRankFragment
            else -> HistoricFragment.start(false)
        }
    }

    /**
     * Built lazily on first use, against the progress bar of the view existing at that time; it
     * animates progress from 0 to 10000 linearly over MUSIC_DURATION.
     */
    private val countDownAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofInt(requireView().findViewById(R.id.pb_game_progress), "progress", 0, 10000).apply {
            interpolator = LinearInterpolator()
            duration = MUSIC_DURATION
            // Cancelling with the view gone strips the animator's listeners, including the end
            // listener below; a round's END keeps them for the next round.
            doOnCancel {
                if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) it.removeAllListeners()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                // A full count-down ends playback, so nothing plays past the round's length.
                override fun onAnimationEnd(animation: Animator) {
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.stop()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            addUpdateListener {
                // 20% of 25 000 ms is 5 000 ms, so fast forward unlocks five seconds into the
                // track.
                if (it.animatedFraction > 0.2) {
                    requireView().findViewById<ImageButton>(R.id.bt_game_fast_forward).isEnabled = true
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only while running, so a restore with the key knows a track was playing and where.
        if (countDownAnimator.isRunning) outState.putLong(SAVE_MUSIC_SEEK, countDownAnimator.currentPlayTime)
    }

    private val showAdHandler = Handler()

    /**
     * Tears down everything tied to the view and the round: count-down, cast listener and the
     * player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        showAdHandler.removeCallbacksAndMessages(null)
        countDownAnimator.cancel()
        castContext.removeCastStateListener(castStateListener)
        stopMusic()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The answer sounds are made in onCreate, so they are freed here.
        successSound.release()
        errorSound.release()
    }

    private fun stopMusic() {
        try {
            mediaPlayer.stop()
        } catch (e: Exception) {
            Timber.e("Impossible to stop media player")
        } finally {
            // Release frees the player's native resources; stop() may throw if the player is idle,
            // hence the catch, and the player is released either way.
            mediaPlayer.release()
        }
    }

    /**
     * Wrong answers show one of these two messages, picked at random.
     */
    private val badResponseMessages = listOf(
        R.string.game_bad_response_1,
        R.string.game_bad_response_2
    )
}
