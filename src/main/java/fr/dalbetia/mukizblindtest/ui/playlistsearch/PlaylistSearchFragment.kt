/*
 * Lets the user filter the playlists loaded by PlaylistSearchViewModel and pick one to set up a
 * game. On view creation it focuses the search field and asks for the soft keyboard. It then adds
 * a text watcher that replaces the list with the view model's search results on each change,
 * attaches the adapter, and sends a row click to the create-game screen with that playlist as
 * argument. The full list arrives through playlistLiveData, and getPlaylist is called last so the
 * observer is already in place when the load starts.
 */
package fr.dalbetia.mukizblindtest.ui.playlistsearch

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.firebaseScreenTracker

import org.koin.androidx.viewmodel.ext.android.viewModel

class PlaylistSearchFragment : Fragment(R.layout.fragment_playlist_search) {
    private val playlistSearchViewModel: PlaylistSearchViewModel by viewModel()
    /**
     * Created with the fragment, not the view, so a recreated view reuses this same adapter
     * instance.
     */
    private val litePlaylistAdapter = LitePlaylistAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseScreenTracker("Playlist search", this::class.java.name)

        //show keyboard
        requireView().findViewById<EditText>(R.id.et_search_playlist_search).requestFocus()
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(requireView().findViewById<EditText>(R.id.et_search_playlist_search), InputMethodManager.SHOW_IMPLICIT)

        requireView().findViewById<EditText>(R.id.et_search_playlist_search).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The search returns synchronously on the UI thread against the view model's cached
            // list, which is still empty until getPlaylist succeeds.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // new search
                litePlaylistAdapter.updateItems(
                    playlistSearchViewModel.searchInPlaylist(
                        s.toString()
                    )
                )
            }

        })

        requireView().findViewById<RecyclerView>(R.id.rv_search_playlist).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_search_playlist).adapter = litePlaylistAdapter
        litePlaylistAdapter.setOnClickListener {
            findNavController().navigate(
                PlaylistSearchFragmentDirections.actionPlaylistSearchFragmentToCreateGameFragment(
                    it
                )
            )
        }

        // Any later delivery replaces the rows with the full list and discards the current filter.
        // That includes the load finishing or LiveData re-sending its last value after the view is
        // recreated.
        playlistSearchViewModel.playlistLiveData.observe(viewLifecycleOwner, { playlistList ->
            litePlaylistAdapter.updateItems(playlistList)
        })
        playlistSearchViewModel.getPlaylist()
    }

}
