/*
 * Shows the reward list inside a parent screen, using the ViewModel scoped to the parent fragment.
 * Once the view exists it wires up the RecyclerView, then observes the rewards LiveData. The first
 * emission hides the spinner. Each list then either fills the adapter or, when empty, shows a
 * no-rewards message instead.
 */
package fr.dalbetia.mukizblindtest.ui.profile

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import org.koin.androidx.viewmodel.ext.android.getViewModel

class RewardFragment : Fragment(R.layout.fragment_reward) {

    /**
     * Lazy, so the parent is only required on first access inside onViewCreated. Sibling fragments
     * that resolve the ViewModel from the same parent share this instance.
     */
    private val profileViewModel: ProfileViewModel by lazy {
        requireParentFragment().getViewModel<ProfileViewModel>()
    }

    private val rewardAdapter = RewardAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rv_rewards).layoutManager = LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(R.id.rv_rewards).adapter = rewardAdapter

        requireView().findViewById<RecyclerView>(R.id.rv_rewards)
            .addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        // Bound to viewLifecycleOwner, so after the view is recreated the latest list is
        // redelivered to the new view.
        profileViewModel.rewardsTopLiveData.observe(viewLifecycleOwner, Observer {

            requireView().findViewById<ProgressBar>(R.id.pb_reward).hide()

            if (it.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_reward_no_data).text = getString(R.string.reward_no)
                requireView().findViewById<TextView>(R.id.tv_reward_no_data).show()
                requireView().findViewById<RecyclerView>(R.id.rv_rewards).hide()
            } else {
                requireView().findViewById<TextView>(R.id.tv_reward_no_data).hide()
                requireView().findViewById<RecyclerView>(R.id.rv_rewards).show()
                // Fills the adapter through updateItems rather than the diff-based path.
                rewardAdapter.updateItems(it)
            }
        })
    }
}
