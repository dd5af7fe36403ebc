/*
 * Shows the final ranking. The view model is scoped to the parent fragment, so it is shared with
 * anything else using that parent. Every list emitted by the view model hides the progress bar and
 * goes through the adapter's diff update. If the start argument asks for it, the list
 * smooth-scrolls to the user's row once. start builds an instance with that argument.
 */
package fr.dalbetia.mukizblindtest.ui.game.rank

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.hide
import org.koin.androidx.viewmodel.ext.android.getViewModel

class GameRankFragment : Fragment(R.layout.fragment_game_rank){

    /**
     * Lazy because the parent fragment exists only once this fragment is attached; it is first
     * read in onViewCreated.
     */
    private val gameRankViewModel: GameRankViewModel by lazy {
        requireParentFragment().getViewModel()
    }

    private val gameRankAdapter = GameRankAdapter()
    /**
     * Kept on the fragment, not read from the view, so later emissions do not scroll to the user
     * again.
     */
    private var startScrolledToUser : Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val scrollToUser = requireArguments().getBoolean(ARG_SCROLL_TO_USER)
        val layoutManager = LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(R.id.rv_game_rank).apply {
            this.layoutManager = layoutManager
            this.adapter = gameRankAdapter
        }

        // Tied to the view lifecycle, so updates stop when the view is destroyed and resume on a
        // new view.
        gameRankViewModel.playersLiveData.observe(this.viewLifecycleOwner) { results ->
            requireView().findViewById<ProgressBar>(R.id.pb_game_rank).hide()
            gameRankAdapter.updateItemsWithDiff(results)

            if (scrollToUser && !startScrolledToUser) {
                val user = results.find{ it.isUser }
                // If no player is the user, user is null and indexOf returns -1, so no scroll
                // happens. For example, a user at index 4 scrolls to the fifth row.
                val index = results.indexOf(user)
                if (index != -1) {
                    requireView().findViewById<RecyclerView>(R.id.rv_game_rank).smoothScrollToPosition(index)
                    // Set only after a scroll is started, so a later list that first contains the
                    // user can still trigger it.
                    startScrolledToUser = true
                }
            }
        }
    }

    companion object {
        private const val ARG_SCROLL_TO_USER = "ARG_SCROLL_TO_USER"
        /**
         * The flag is stored in the fragment arguments so onViewCreated can read it with
         * requireArguments.
         */
        fun start(scrollToUser: Boolean): GameRankFragment {
            val fragment = GameRankFragment()
            fragment.arguments = bundleOf(ARG_SCROLL_TO_USER to scrollToUser)
            return fragment
        }
    }
}
