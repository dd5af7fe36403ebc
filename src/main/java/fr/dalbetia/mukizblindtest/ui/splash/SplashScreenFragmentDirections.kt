/*
 * Supplies the navigation from the splash screen to the main screen as a NavDirections that
 * carries only an action id and no arguments.
 */
package fr.dalbetia.mukizblindtest.ui.splash

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import fr.dalbetia.mukizblindtest.R

class SplashScreenFragmentDirections private constructor() {
  companion object {
    fun actionSplashScreenFragmentToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_splashScreenFragment_to_mainFragment)
  }
}
