/*
 * Decides where the app goes after launch by asking the view model whether a user is stored on the
 * device, creating one if not, and navigating to the main screen once either step succeeds. If
 * creation fails, an error text and a retry button replace the progress bar. Retrying reverses
 * that and calls createUser again.
 */
package fr.dalbetia.mukizblindtest.ui.splash

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashScreenFragment : Fragment(R.layout.fragment_splash_screen) {

    private val splashScreenViewModel: SplashScreenViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Retry restores the loading state before calling createUser, and a new failure flips it
        // back through errorLiveData.
        requireView().findViewById<Button>(R.id.bt_splash_screen_try_again).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_splash_screen_error).hide()
            requireView().findViewById<Button>(R.id.bt_splash_screen_try_again).hide()
            requireView().findViewById<ProgressBar>(R.id.pb_splash_screen).show()
            splashScreenViewModel.createUser()
        }
        // A false answer starts user creation without showing anything, and navigation then waits
        // for userCreatedLiveData.
        splashScreenViewModel.checkUserExistLiveData.observe(viewLifecycleOwner) { hasUserSavedOnDevice ->
            if (hasUserSavedOnDevice) {
                findNavController().navigate(SplashScreenFragmentDirections.actionSplashScreenFragmentToMainFragment())
            } else {
                splashScreenViewModel.createUser()
            }
        }
        splashScreenViewModel.userCreatedLiveData.observe(viewLifecycleOwner) {
            findNavController().navigate(SplashScreenFragmentDirections.actionSplashScreenFragmentToMainFragment())
        }
        splashScreenViewModel.errorLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tv_splash_screen_error).show()
            requireView().findViewById<Button>(R.id.bt_splash_screen_try_again).show()
            requireView().findViewById<ProgressBar>(R.id.pb_splash_screen).hide()
        }
        // Starts the flow only after all three observers are registered.
        splashScreenViewModel.checkUserExist()
    }
}
