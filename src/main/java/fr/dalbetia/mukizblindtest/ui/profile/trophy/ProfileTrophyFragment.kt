/*
 * Shows the user's trophies. Once the view exists, it attaches a vertical list backed by
 * ProfileTrophyAdapter, observes the view model's trophy data, and then asks the view model to
 * load it. Each result replaces the list items and sets the header, so a count of 3 reads "x3".
 */
package fr.dalbetia.mukizblindtest.ui.profile.trophy

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.dalbetia.mukizblindtest.R

import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileTrophyFragment : Fragment(R.layout.fragment_profile_trophy) {
    private val profileTrophyViewModel: ProfileTrophyViewModel by viewModel()
    private val trophyAdapter = ProfileTrophyAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rv_profile_trophy).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = trophyAdapter
        }

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and a recreated
        // view registers a fresh observer.
        profileTrophyViewModel.trophiesLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tv_profile_trophy).text = "x${it.trophyCount}"
            trophyAdapter.updateItems(it.trophies)
        }
        // Runs on every view creation, so returning to this screen reloads the trophies.
        profileTrophyViewModel.getAllUserTrophies()
    }
}
