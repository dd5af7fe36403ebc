/*
 * Builds the home screen: a grid of playlists, the user's coin balance, which opens the shop, and
 * buttons that go to other screens. Loading runs as a chain. onViewCreated asks for the user, and
 * each user value both updates the coins and requests the playlists. Each playlist value then
 * fills the adapter, hides the spinner and reveals the data group. Because of this, playlists
 * never appear before a user has been delivered, and every later user refresh also reloads them.
 */
package fr.dalbetia.mukizblindtest.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.Utils
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.ui.CoinsView
import fr.dalbetia.mukizblindtest.underline
import fr.dalbetia.mukizblindtest.ui.shop.ShopFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : Fragment(R.layout.fragment_home) {

    private val homeViewModel by viewModel<HomeViewModel>()

    private val playlistAdapter = PlaylistAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseScreenTracker("Home", this::class.java.name)

        // The number of grid columns comes from Utils.calculateNoOfColumns, which is given the
        // context and 250.
        requireView().findViewById<RecyclerView>(R.id.rv_main_playlist).layoutManager =
            GridLayoutManager(requireContext(), Utils.calculateNoOfColumns(requireContext(), 250))
        requireView().findViewById<RecyclerView>(R.id.rv_main_playlist).adapter = playlistAdapter
        requireView().findViewById<CoinsView>(R.id.view_main_coins).setOnClickListener {
            val childManager = childFragmentManager
            ShopFragment.start(childManager)
            // Refresh the user's coins once the shop is closed
            childManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                // This fires for the first child fragment whose view is destroyed under
                // childManager. That is not necessarily the shop. The false flag passed below
                // keeps it to direct children only.
                override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                    super.onFragmentViewDestroyed(fm, f)
                    // The callback removes itself right away, so it runs once per tap. Without
                    // this, callbacks would pile up and each later close would trigger several
                    // refreshes.
                    childManager.unregisterFragmentLifecycleCallbacks(this)
                    // Reloading the user also sends userLiveData through its observer, so the
                    // playlists are fetched again as well.
                    homeViewModel.getUser()
                }
            }, false)
        }
        requireView().findViewById<View>(R.id.bt_main_join_game).setOnClickListener { findNavController().navigate(HomeFragmentDirections.actionMainFragmentToJoinGameFragment()) }
        requireView().findViewById<View>(R.id.bt_main_all_playlist).setOnClickListener { findNavController().navigate(HomeFragmentDirections.actionMainFragmentToAllPlaylistFragment()) }
        requireView().findViewById<View>(R.id.bt_main_event).setOnClickListener { findNavController().navigate(HomeFragmentDirections.actionMainFragmentToEventFragment()) }
        requireView().findViewById<View>(R.id.bt_main_profile).setOnClickListener { findNavController().navigate(HomeFragmentDirections.actionMainFragmentToProfileFragment()) }
        requireView().findViewById<TextView>(R.id.tv_main_idea).underline()
        requireView().findViewById<TextView>(R.id.tv_main_idea).setOnClickListener {
            findNavController().navigate(HomeFragmentDirections.actionMainFragmentToIdeaFragment())
        }
        // The playlist that was tapped becomes the argument of the create-game destination.
        playlistAdapter.setOnClickListener {
            findNavController().navigate(
                HomeFragmentDirections
                    .actionMainFragmentToCreateGameFragment(it)
            )
        }

        // The observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed.
        // The spinner and the data group switch only once a playlist list arrives, even if the
        // user has already loaded.
        homeViewModel.playlistListLiveData.observe(viewLifecycleOwner, Observer {
            playlistAdapter.updateItems(it)
            requireView().findViewById<ProgressBar>(R.id.pb_main).hide()
            requireView().findViewById<Group>(R.id.group_main_data).show()
        })
        homeViewModel.userLiveData.observe(viewLifecycleOwner, Observer {
            // Each user emission requests the playlists, so the playlist fetch always waits for
            // the user call.
            homeViewModel.getPlaylist()
            requireView().findViewById<CoinsView>(R.id.view_main_coins).setCoins(it.coins)
        })
        // This starts the chain from user to coins, then playlists, then content.
        homeViewModel.getUser()
    }
}
