/*
 * Shows a playlist's weekly ranking as a divided vertical list, with a header for the best user
 * score, driven by arguments that start puts in the bundle. onViewCreated reads the rank type and
 * playlist id, gives the RecyclerView its layout manager, adapter and divider, and binds two view
 * model streams to the views. It then asks the view model to load the rank chosen by the type and
 * the best user score. Both observers use viewLifecycleOwner, so they stop when the view is
 * destroyed.
 */
package fr.dalbetia.mukizblindtest.ui.rank

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.hide
import org.koin.androidx.viewmodel.ext.android.viewModel

class TopRankFragment: Fragment(R.layout.fragment_top_rank) {

    private val topRankViewModel: RankViewModel by viewModel()
    private val playerRankAdapter = PlayerRankAdapter()

    companion object {

        private const val ARG_TOP_TYPE = "ARG_TOP_TYPE"
        private const val ARG_PLAYLIST_ID = "ARG_PLAYLIST_ID"

        // Builds the fragment with both arguments; onViewCreated reads them back with
        // getParcelable and getString, so RankType has to be Parcelable.
        fun start(playlistId: String, topType: RankType) = TopRankFragment()
                .apply {
                    arguments = bundleOf(ARG_TOP_TYPE to topType, ARG_PLAYLIST_ID to playlistId)
                }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both arguments must be present; a fragment not created through start has none, and these
        // non-null assertions would throw.
        val type = requireArguments().getParcelable<RankType>(ARG_TOP_TYPE)!!
        val playlistId = requireArguments().getString(ARG_PLAYLIST_ID)!!

        requireView().findViewById<RecyclerView>(R.id.rv_top_rank).also {
            it.layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<RecyclerView>(R.id.rv_top_rank).also {
            it.adapter = playerRankAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rv_top_rank)
            .addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )

        topRankViewModel.playerRankLiveData.observe(viewLifecycleOwner, Observer {
            playerRankAdapter.updateItems(it)
        })

        // A null best score puts "-" in both the name and the score fields; otherwise the score is
        // inserted into the common_points string.
        topRankViewModel.bestScoreLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tv_top_rank_player).text =
                    it.userName
                requireView().findViewById<TextView>(R.id.tv_top_rank_player_score).text =
                    getString(R.string.common_points, it.points.toString())
            } else {
                requireView().findViewById<TextView>(R.id.tv_top_rank_player).text =
                    "-"
                requireView().findViewById<TextView>(R.id.tv_top_rank_player_score).text =
                    "-"
            }
        })

        // GLOBAL_WEEKLY hides the best-player header group and loads the global rank; TOP_WEEKLY
        // keeps the header and loads the top rank.
        when (type) {
            RankType.GLOBAL_WEEKLY -> {
                requireView().findViewById<Group>(R.id.group_top_rank_player).hide()
                topRankViewModel.getWeeklyGlobalRank(playlistId)
            }
            RankType.TOP_WEEKLY -> {
                topRankViewModel.getWeeklyTopRank(playlistId)
            }
        }


        // Runs for both rank types, so the best score is still fetched while the header is hidden.
        topRankViewModel.getBestUserScore(playlistId)
    }
}
