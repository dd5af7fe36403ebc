/*
 * Screen for the next live event. It loads the event when the view is created, shows a countdown
 * to the start date, and gates the start button on an hour-before-start window. Pressing start
 * with no user name opens the create-user sheet. Otherwise it shows progress, disables the button
 * and asks the view model to check for a ban. The outcomes come back through LiveData observers: a
 * joined game navigates to the game or the waiting room, while a missing ticket or a ban restores
 * the progress bar and button.
 */
package fr.dalbetia.mukizblindtest.ui.event

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.afollestad.materialdialogs.MaterialDialog
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserFragment
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserViewModel
import fr.dalbetia.mukizblindtest.ui.shop.ShopFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Date

class EventFragment : Fragment(R.layout.fragment_event) {

    internal val eventViewModel by viewModel<EventViewModel>()
    /**
     * This is held here so that CreateUserFragment, which resolves its view model against its
     * parent, works with this fragment's scope.
     */
    private val createUserViewModel by viewModel<CreateUserViewModel>()

    private val refreshHandler = Handler()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseScreenTracker("Event", javaClass.name)
        requireView().findViewById<Toolbar>(R.id.toolbar_event).setupWithNavController(findNavController())
        requireView().findViewById<Toolbar>(R.id.toolbar_event).inflateMenu(R.menu.menu_event)
        requireView().findViewById<Toolbar>(R.id.toolbar_event).setOnMenuItemClickListener {
            if (it.itemId == R.id.nav_event_info) {
                MaterialDialog(requireContext()).apply {
                    title(R.string.event_help_title)
                    message(R.string.event_help_message)
                    icon(R.drawable.ic_info)
                }.show()
            }
            // Returning true marks every menu click as handled, including items other than the
            // info entry.
            true
        }

        requireView().findViewById<Button>(R.id.bt_event_start).setOnClickListener {
            if (eventViewModel.getUserName().isBlank()) {
                // The sheet is shown with childFragmentManager, which makes this fragment its
                // parent for requireParentFragment.
                CreateUserFragment().show(childFragmentManager, null)
            } else {
                requireView().findViewById<ProgressBar>(R.id.pb_event).show()
                requireView().findViewById<Button>(R.id.bt_event_start).isEnabled = false
                // The button stays disabled until the noTicket or userBan observer re-enables it,
                // or until navigation leaves the screen.
                eventViewModel.checkUserBan()
            }
        }

        eventViewModel.eventExistLiveData.observe(viewLifecycleOwner, Observer { game ->
            requireView().findViewById<ProgressBar>(R.id.pb_event).hide()
            requireView().findViewById<Button>(R.id.bt_event_start).show()
            game?.startDate?.let {
                // When the countdown ends, the next event is fetched again, which re-runs this
                // observer with fresh data.
                requireView().findViewById<CountdownView>(R.id.tv_event_countdown).startTimer(it) {
                    eventViewModel.getNextEvent()
                }
            }
            // Example: a start 90 minutes away gives 5,400,000 ms, which is not below 3,600,000,
            // so the button is disabled. A start 30 minutes away, or one already in the past (a
            // negative difference), enables it.
            game?.let {
                // Joining is only allowed within the hour before the start; an event without a start
                // date is not held back.
                requireView().findViewById<Button>(R.id.bt_event_start).isEnabled = (it.startDate?.time ?: 0) - Date().time < 60 * 60000

                if (it.status.isRunning()) requireView().findViewById<Button>(R.id.bt_event_start).text = getString(R.string.event_join_game)
                else requireView().findViewById<Button>(R.id.bt_event_start).text = getString(R.string.event_join_waiting_room)
            }

        })

        // Only a running or WAITING_ROOM game navigates; any other status leaves the screen as it
        // is.
        eventViewModel.gameJoinedLiveData.observe(viewLifecycleOwner, Observer { (game, player) ->
            if (game.status.isRunning()) {
                // An empty Playlist and false are passed to both destinations.
                val action = EventFragmentDirections.actionEventFragmentToGameFragment(game, Playlist(), player, false)
                findNavController().navigate(action)
            } else if (game.status == GameStatus.WAITING_ROOM) {
                val action =
                        EventFragmentDirections.actionEventFragmentToWaitingRoomFragment(game, Playlist(), player, false)
                findNavController().navigate(action)
            }

        })

        // The user is sent to the shop, and the progress and disabled state set before
        // checkUserBan are undone.
        eventViewModel.noTicketLiveData.observe(viewLifecycleOwner, Observer {
            ShopFragment.start(childFragmentManager)
            requireView().findViewById<ProgressBar>(R.id.pb_event).hide()
            requireView().findViewById<Button>(R.id.bt_event_start).isEnabled = true
        })
        eventViewModel.userBanLiveData.observe(viewLifecycleOwner, Observer {
            MaterialDialog(requireContext()).apply {
                title(text = "Live désactivé")
                message(text = "Vous avez été exclu du live pour aujourd'hui. Merci de nous contacter à contact@quizapp.example pour plus d'informations.")
                show()
            }
            requireView().findViewById<ProgressBar>(R.id.pb_event).hide()
            // The button is re-enabled, so the user can retry after the dialog.
            requireView().findViewById<Button>(R.id.bt_event_start).isEnabled = true
        })

        // This is called after every observer is registered, so the first result is handled.
        eventViewModel.getNextEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes all pending callbacks and messages, so nothing posted to this
        // handler runs after the view is destroyed.
        refreshHandler.removeCallbacksAndMessages(null)
    }
}
