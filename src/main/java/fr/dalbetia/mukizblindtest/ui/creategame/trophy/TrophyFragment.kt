/*
 * Shows the trophies earned for one playlist. The fragment reads the playlist id from its
 * navigation arguments, asks TrophyViewModel to load that playlist's trophies, and shows them in a
 * vertical RecyclerView. The observer is registered before the load starts, so the first value set
 * on trophyLiveData hides the progress bar and fills the adapter.
 */
package fr.dalbetia.mukizblindtest.ui.creategame.trophy

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.hide

import org.koin.androidx.viewmodel.ext.android.viewModel

class TrophyFragment : Fragment(R.layout.fragment_trophy) {

    private val args: TrophyFragmentArgs by navArgs()
    private val trophyViewModel: TrophyViewModel by viewModel()
    private val trophyAdapter = TrophyAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tracking Screen
        firebaseScreenTracker("Trophy", this::class.java.name)

        view.findViewById<RecyclerView>(R.id.rv_trophy).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.rv_trophy).adapter = trophyAdapter
        view.findViewById<Toolbar>(R.id.toolbar_trophy).setupWithNavController(findNavController())

        // Get data
        trophyViewModel.trophyLiveData.observe(viewLifecycleOwner, Observer {
            // Runs for every value. LiveData also replays its last value to a recreated view, so
            // hiding an already hidden bar must stay harmless.
            view.findViewById<ProgressBar>(R.id.pb_trophy).hide()
            trophyAdapter.updateItems(it.trophies)
        })
        // Starts a fresh load each time the view is created, even if a value is already held.
        trophyViewModel.getUserTrophy(args.playlistId)
    }
}
