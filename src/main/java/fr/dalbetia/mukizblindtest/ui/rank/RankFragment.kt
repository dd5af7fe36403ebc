/*
 * Shows a playlist's rankings as two swipeable tabs: a ViewPager2 filled by RankPagerAdapter and a
 * TabLayout that TabLayoutMediator keeps in step with it. The toolbar is bound to the navigation
 * controller. The playlistId from the navigation arguments is passed into each page's
 * TopRankFragment.
 */
package fr.dalbetia.mukizblindtest.ui.rank

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupWithNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import fr.dalbetia.mukizblindtest.R

class RankFragment : Fragment(R.layout.fragment_rank) {

    /**
     * Each index gives both a tab's title and its page, and the list size sets the number of
     * pages, so this order must match the branches in createFragment.
     */
    private val tabTitles = listOf(
        R.string.rank_best_score,
        R.string.rank_total_points
    )

    private val args: RankFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar_rank).setupWithNavController(findNavController())
        view.findViewById<ViewPager2>(R.id.vp_rank).adapter = RankPagerAdapter(this)

        // The adapter has to be set on the ViewPager2 before attach, because TabLayoutMediator
        // needs it in place to create the tabs.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.tab_rank), view.findViewById<ViewPager2>(R.id.vp_rank)) { tab, position ->
            tab.text = getString(tabTitles[position])
            view.findViewById<ViewPager2>(R.id.vp_rank).setCurrentItem(tab.position, true)
        }.attach()
    }

    private inner class RankPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = tabTitles.size

        override fun createFragment(position: Int): Fragment {
            // Position 0 gets TOP_WEEKLY and every other position gets GLOBAL_WEEKLY, which
            // matches the two entries in tabTitles.
            return when (position) {
                0 -> TopRankFragment.start(args.playlistId, RankType.TOP_WEEKLY)
                else -> TopRankFragment.start(args.playlistId, RankType.GLOBAL_WEEKLY)
            }
        }
    }
}
