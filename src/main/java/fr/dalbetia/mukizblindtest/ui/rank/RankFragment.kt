package fr.dalbetia.mukizblindtest.ui.rank

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupWithNavController
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayoutMediator

import fr.dalbetia.mukizblindtest.R

import kotlinx.android.synthetic.main.fragment_rank.*

class RankFragment : Fragment(R.layout.fragment_rank) {

    // The order of this list sets the tab order and must match createFragment. Its size is the
    // page count.
    private val tabTitles = listOf(
        R.string.rank_best_score,
        R.string.rank_total_points
    )

    private val args: RankFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar_rank.setupWithNavController(findNavController())
        vp_rank.adapter = RankPagerAdapter(this)

        // attach() needs the pager adapter to be set first, so the adapter is assigned above.
        // Titles are looked up by position in tabTitles.
        TabLayoutMediator(tab_rank, vp_rank) { tabs, position ->
            tabs.text = getString(tabTitles[position])
            vp_rank.setCurrentItem(tabs.position, true)
        }.attach()
    }

    private inner class RankPagerAdapter(fm: Fragment) : FragmentStateAdapter(fm) {
        override fun getItemCount(): Int = tabTitles.size

        override fun createFragment(position: Int): Fragment {
            // Only position 0 is the top weekly page. Every other position opens the global weekly
            // page.
            return when (position) {
                0 -> TopRankFragment.start(args.playlistId, RankType.TOP_WEEKLY)
                else -> TopRankFragment.start(args.playlistId, RankType.GLOBAL_WEEKLY)
            }
        }
    }
}
