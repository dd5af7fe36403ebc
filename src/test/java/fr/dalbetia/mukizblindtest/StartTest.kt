/*
 * Checks the app's start-up: the splash screen and its progress bar, the user document created on
 * first launch and found again on the next one, the error and retry path when the createUser
 * function fails, and the forwarding of screen views and logs to the in-memory FirebaseAnalytics
 * and Bugfender lists. Every test starts with launch() and reads Firestore, navigation and views
 * through AppTest helpers.
 */
package fr.dalbetia.mukizblindtest

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.robolectric.RuntimeEnvironment
import fr.dalbetia.mukizblindtest.ui.splash.SplashScreenFragment
import androidx.recyclerview.widget.RecyclerView
import com.bugfender.sdk.Bugfender
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.ui.home.PlaylistAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import timber.log.Timber

class StartTest : AppTest() {

    /**
     * Counts the documents in the users collection; the tests compare this count before and after
     * a launch.
     */
    private fun userCount() = FirebaseFirestore.getInstance().collection("users").get().result.size()

    @Test
    fun launchShowsTheSplashScreen() {
        val shown = mutableListOf<Int>()
        // The callbacks are registered before launch(), so the splash fragment's first view
        // creation is caught.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                (activity as MainActivity).supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                        // Records the progress bar's visibility at the moment the splash view is
                        // created; the true argument also covers child fragments.
                        if (f is SplashScreenFragment) shown += v.findViewById<View>(R.id.pb_splash_screen).visibility
                    }
                }, true)
            }
        })
        launch()
        // The list must hold exactly one entry, VISIBLE, so the splash view was created only once.
        assertEquals(listOf(View.VISIBLE), shown)
    }

    @Test
    fun firstLaunchCreatesAUserAndShowsHome() {
        val before = userCount()
        launch()
        settle()
        assertEquals(R.id.mainFragment, currentDestination())
        val user = FirebaseFirestore.getInstance().collection("users").document(uid()).get().result.data!!
        assertEquals(before + 1, userCount())
        assertTrue(texts(view(R.id.view_main_coins)).contains(user["coins"].toString()))
        val shown = (view<RecyclerView>(R.id.rv_main_playlist).adapter as PlaylistAdapter).items.map(Playlist::id)
        // The home list must show exactly the playlists the user owns, in any order.
        assertEquals((user["playlist_owned"] as List<*>).toSet(), shown.toSet())
    }

    @Test
    fun secondLaunchFindsTheUser() {
        launch()
        settle()
        // Tears down the first activity so the second launch starts a fresh one in the same
        // process, where the signed-in user is kept.
        controller.pause().stop().destroy()
        val before = userCount()
        launch()
        settle()
        assertEquals(R.id.mainFragment, currentDestination())
        // An unchanged count means no second user was created.
        assertEquals(before, userCount())
    }

    @Test
    fun failedCreationShowsErrorAndRetryWorks() {
        // Makes the createUser call fail, so the splash screen shows its error and the retry
        // button.
        FirebaseFunctions.failCalls.add("createUser")
        launch()
        settle()
        assertEquals(R.id.splashScreenFragment, currentDestination())
        assertTrue(texts().contains(activity.getString(R.string.splash_screen_error)))
        assertEquals(View.VISIBLE, view<View>(R.id.bt_splash_screen_try_again).visibility)
        // Clears the failure first, so the retry succeeds and leads to the home screen.
        FirebaseFunctions.failCalls.clear()
        click(R.id.bt_splash_screen_try_again)
        assertEquals(R.id.mainFragment, currentDestination())
    }

    @Test
    fun screenViewsReachAnalyticsAndLogsReachBugfender() {
        launch()
        settle()
        assertTrue(FirebaseAnalytics.loggedEvents.any {
            it.first == FirebaseAnalytics.Event.SCREEN_VIEW && it.second?.getString(FirebaseAnalytics.Param.SCREEN_NAME) == "Home"
        })
        Timber.i("started")
        // Bugfender lines have the form "level file:line method tag: message", so a line logged
        // through Timber ends with ": started".
        assertTrue(Bugfender.loggedLines.last().endsWith(": started"))
    }
}
