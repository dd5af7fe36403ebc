/*
 * Shows the game's track history as a scrolling list, fed by the view model it shares with its
 * parent fragment. The finished flag passed to start is read from the arguments and decides both
 * how rows look and whether tapping a row opens the track externally. Each new history list is
 * diffed into the adapter, then the list scrolls back to its top.
 */
package fr.dalbetia.mukizblindtest.ui.game.historic

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.dalbetia.mukizblindtest.dpToPx

import org.koin.androidx.viewmodel.ext.android.getViewModel

class HistoricFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    // Shared with the parent fragment
    private val historicViewModel: HistoricViewModel by lazy {
        // Resolved lazily on first use, when the fragment is already attached;
        // requireParentFragment throws if this fragment is not nested in another one.
        requireParentFragment().getViewModel(clazz = HistoricViewModel::class)
    }
    private val historicTrackAdapter = HistoricTrackAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return RecyclerView(requireContext()).apply {
            // With clipping off and 70dp of bottom padding, rows still draw into the padding, yet
            // the last row can scroll up clear of it.
            clipToPadding = false
            setPadding(0, 0, 0, dpToPx(70))
            recyclerView = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val isGameFinished = requireArguments().getBoolean(ARG_GAME_FINISHED, false)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = historicTrackAdapter

        if (isGameFinished) {
            // Called before any history arrives, because each view holder copies the flag when it
            // is created.
            historicTrackAdapter.setGameFinished()
        }

        historicTrackAdapter.setOnClickListener { track ->
            if (isGameFinished) {
                historicViewModel.trackOpenExternalMusic(track.id)
                // Tries an app handling the custom scheme first; startActivity throws when no app
                // can take the intent, and the catch then opens the web page for the same id.
                try {
                    val deezerApp = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("deezer://www.deezer.com/track/" + track.id)
                    )
                    requireActivity().startActivity(deezerApp)
                } catch (deezerNotInstalled: Exception) {
                    val deezerWeb = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://www.deezer.com/track/" + track.id)
                    )
                    requireActivity().startActivity(deezerWeb)
                }
            }
        }

        historicTrackAdapter.setOnBugClickListener {
            historicViewModel.reportBug(it)
        }

        historicViewModel.historyLiveData.observe(viewLifecycleOwner) { tracks ->
            historicTrackAdapter.updateItemsWithDiff(tracks)
            recyclerView.smoothScrollToPosition(0)
        }
    }

    companion object {
        private const val ARG_GAME_FINISHED = "ARG_GAME_FINISHED"
        fun start(isGameFinished: Boolean): HistoricFragment {
            return HistoricFragment().apply {
                arguments = bundleOf(ARG_GAME_FINISHED to isGameFinished)
            }
        }
    }
}
