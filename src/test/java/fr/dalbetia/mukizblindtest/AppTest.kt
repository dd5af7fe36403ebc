/*
 * Base for Robolectric tests that drive the whole app. Before each test the Firebase state kept
 * between tests is cleared and media and frame timing are fixed, and launch runs MainActivity
 * through its full setup. settle advances app time, and the helpers read navigation state, find
 * and click views, fill the name sheet and collect visible text. After each test the activity is
 * torn down and Koin stopped.
 */
package fr.dalbetia.mukizblindtest

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.squareup.picasso.PicassoProvider
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserFragment
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Starts the app from its host activity, as a user would, over fresh stand-in data. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Set only by launch; stopApp checks it because a test may never launch.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun freshBackend() {
        FirebaseFirestore.resetForTests()
        FirebaseAuth.resetForTests()
        FirebaseFunctions.failCalls.clear()
        FirebaseAnalytics.loggedEvents.clear()
        // The host's part: previews "play" for 30 s, and frames don't move the clock on by themselves.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30000, 0) }
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun stopApp() {
        // Pause, stop and destroy follow the lifecycle back from resumed.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // BlindTestApplication.onCreate calls startKoin for every test's Application, and Koin
        // refuses a second start while one is running.
        stopKoin()
    }

    fun launch(): MainActivity {
        // Picasso's content provider is set up by hand before the activity starts, so Picasso has
        // a context when screens load images.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity
    }

    /** Runs the main looper and lets background work (Dispatchers.IO) finish, for [millis] of app time. */
    fun settle(millis: Long = 1000) {
        // Each pass advances the clock by up to 100 ms, sleeps 20 ms of real time so IO threads
        // can post results, then runs what they posted. settle(250) idles 100, 100 and 50 ms, and
        // settle(0) still runs one pass of 0 ms.
        var left = millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            left -= 100
        } while (left > 0)
    }

    fun currentFragment(): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The primary navigation fragment is the destination on screen; the !! throws before
        // navigation has set one.
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    fun currentDestination(): Int = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .navController.currentDestination!!.id

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        settle()
    }

    /** The signed-in user's id. */
    fun uid(): String = FirebaseAuth.getInstance().currentUser!!.uid

    /** Types [name] into the name sheet that the current screen shows, and validates it. */
    fun enterName(name: String) {
        // single throws unless exactly one name sheet is attached to the current screen.
        val sheet = currentFragment().childFragmentManager.fragments.filterIsInstance<CreateUserFragment>().single()
        sheet.requireView().findViewById<EditText>(R.id.et_create_user_pseudo).setText(name)
        sheet.requireView().findViewById<View>(R.id.bt_create_user).performClick()
        settle()
    }

    /** The texts of the visible TextViews under [root]. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees add
        // nothing.
        !root.isShown -> emptyList()
        // Buttons and EditTexts are TextViews too, so their text is included; blank texts are
        // dropped.
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}

/** Activity lifecycle callbacks that do nothing unless overridden. */
open class ActivityCallbacks : android.app.Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: android.app.Activity, savedInstanceState: android.os.Bundle?) {}
    override fun onActivityStarted(activity: android.app.Activity) {}
    override fun onActivityResumed(activity: android.app.Activity) {}
    override fun onActivityPaused(activity: android.app.Activity) {}
    override fun onActivityStopped(activity: android.app.Activity) {}
    override fun onActivitySaveInstanceState(activity: android.app.Activity, outState: android.os.Bundle) {}
    override fun onActivityDestroyed(activity: android.app.Activity) {}
}
