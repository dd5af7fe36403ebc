/*
 * Shows the playlist catalogue as a grid and sends a tap either to game creation or to a purchase
 * prompt. The fragment sets up its toolbar and list, then subscribes to four view-model streams,
 * and only then asks for the list to load. A confirmed purchase ends up on the same game-creation
 * screen as a tap on an owned playlist. A failed purchase shows an error toast, and a refusal for
 * lack of coins opens the shop as a child dialog.
 */
package fr.dalbetia.mukizblindtest.ui.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import es.dmoral.toasty.Toasty
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.Utils
import fr.dalbetia.mukizblindtest.ui.shop.ShopFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class AllPlaylistFragment : Fragment(R.layout.fragment_all_playlist) {
    private val allPlaylistViewModel by viewModel<AllPlaylistViewModel>()
    private val playlistAdapter = PlaylistAdapter()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar_all_playlist)
            .setupWithNavController(findNavController())

        // The span count is whatever Utils.calculateNoOfColumns returns for this context and 250.
        // The same RecyclerView is looked up again below to attach the adapter.
        requireView().findViewById<RecyclerView>(R.id.rv_all_playlist).layoutManager =
            GridLayoutManager(requireContext(),
                Utils.calculateNoOfColumns(requireContext(), 250))

        requireView().findViewById<RecyclerView>(R.id.rv_all_playlist).adapter = playlistAdapter

        // The purchase result does not come back through this callback. It arrives on the
        // view-model streams observed below, so the positive button only starts the request.
        playlistAdapter.setOnClickListener { playlist ->
            if (playlist.isOwned) {
                findNavController().navigate(
                    AllPlaylistFragmentDirections
                        .actionAllPlaylistFragmentToCreateGameFragment(playlist)
                )
            } else {
                MaterialDialog(requireContext()).show {
                    title(text = playlist.name)
                    message(text = getString(R.string.playlist_unlock_confirmation, playlist.name))
                    positiveButton(R.string.common_yes) {
                        allPlaylistViewModel.buyPlaylist(playlist)
                    }
                    negativeButton(R.string.common_no)
                }
            }
        }

        // These observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and are not registered twice when it is recreated.
        allPlaylistViewModel.playlistBoughtLiveData.observe(viewLifecycleOwner) { playlist ->
            findNavController().navigate(
                AllPlaylistFragmentDirections
                    .actionAllPlaylistFragmentToCreateGameFragment(playlist)
            )
        }

        allPlaylistViewModel.playlistListLiveData.observe(viewLifecycleOwner) { playlistList ->
            playlistAdapter.updateItems(playlistList)
        }

        // The event's value is ignored, so every failure shows the same generic message.
        allPlaylistViewModel.buyErrorLiveData.observe(viewLifecycleOwner) {
            Toasty.error(requireContext(), R.string.playlist_buy_error).show()
        }

        allPlaylistViewModel.noCoinLiveData.observe(viewLifecycleOwner) {
            // The shop is shown as a child dialog with no tag.
            ShopFragment().show(childFragmentManager, null)
        }

        // The load is requested last, after every observer above is in place.
        allPlaylistViewModel.getPlaylist()
    }
}
