/*
 * Displays the players of one game as a vertical list with dividers. start stores the game id in
 * the arguments, and onViewCreated reads it back. It then binds the adapter to the view model's
 * player LiveData and only afterwards asks the view model to begin listening for that game's
 * players.
 */
package fr.dalbetia.mukizblindtest.ui.waitingroom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.viewModel

class WaitingRoomPlayerFragment : Fragment() {

    private val waitingRoomPlayerViewModel: WaitingRoomPlayerViewModel by viewModel()
    private val playerAdapter = PlayerAdapter()

    private lateinit var recyclerView: RecyclerView

    companion object {
        private const val ARG_GAME_ID = "ARG_GAME_ID"

        fun start(gameId: String): WaitingRoomPlayerFragment {
            return WaitingRoomPlayerFragment().apply {
                arguments = bundleOf(ARG_GAME_ID to gameId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        recyclerView = RecyclerView(requireContext())
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was created without start, because the game id is required.
        val gameId = requireArguments().getString(ARG_GAME_ID)!!

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = playerAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Scoped to the view's lifecycle, so a recreated view subscribes again and a destroyed
        // view receives no updates.
        waitingRoomPlayerViewModel.playerLiveData.observe(viewLifecycleOwner, Observer {
            playerAdapter.updateItems(it)
        })

        // Runs on every view creation, including each time the view is recreated.
        waitingRoomPlayerViewModel.getPlayerListener(gameId)
    }

}
