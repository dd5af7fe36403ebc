/*
 * Covers the profile screen: the name, the account's creation date, rewards and trophies, editing
 * the name, and linking a Google account. Google sign-in never shows Google's UI.
 * `signInWithGoogle` clicks the button, takes the intent Robolectric recorded as started for
 * result, and returns a chosen Intent. That Intent holds either a `GoogleSignInAccount` with a
 * hand-built JWT id token, or a failure `Status`. `googleToken` is used both in that result and in
 * the credential that creates the other user in the restore test, so both sides name one Google
 * account.
 */
package fr.dalbetia.mukizblindtest

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProfileTest : AppTest() {

    /**
     * Built once per test instance and reused by `googleResult()` and the restore test.
     */
    private val googleToken = jwt("g-ann", "ann@example.com")

    /** An id token as Google gives it: a JWT naming the Google account. */
    private fun jwt(sub: String, email: String): String {
        // JWT segments are base64url without padding or line breaks, hence these three flags.
        fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // Header with alg "none", then a payload with sub and email, then a literal signature
        // segment; only the first two are encoded.
        return part("{\"alg\":\"none\"}") + "." + part("{\"sub\":\"$sub\",\"email\":\"$email\"}") + ".sig"
    }

    private fun openProfile() {
        launch()
        settle()
        click(R.id.bt_main_profile)
        assertEquals(R.id.profileFragment, currentDestination())
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    /** Taps "sign in with Google" and hands back what Google's sign-in activity returns. */
    private fun signInWithGoogle(result: Intent) {
        click(R.id.bt_profile_sign_in_google)
        // Takes the sign-in intent the app started and answers it with RESULT_OK, so the app's
        // result handling runs as if the sign-in activity had finished.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        settle()
    }

    // GoogleSignInAccount's only factory that carries an id token is its (obfuscated) public zaa.
    private fun googleResult(): Intent = Intent().putExtra(
        "googleSignInAccount",
        GoogleSignInAccount.zaa("g-ann", googleToken, "ann@example.com", "Ann", "Ann", "A", null, Long.MAX_VALUE / 2000, "g-ann", emptySet())
    )

    @Test
    fun profileShowsNameSinceRewardsAndTrophies() {
        launch()
        settle()
        val user = FirebaseAuth.getInstance().currentUser!!
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Ann").build())
        val db = FirebaseFirestore.getInstance()
        // Seeds a weekly reward for this user. Rank 2 out of 17 total players is expected to
        // appear as "#2/17" on the rewards page.
        db.collection("reward").document("mine").set(mapOf(
            "user_id" to user.uid, "type" to "WEEKLY_TOP", "timestamp" to Timestamp(Date()), "playlist_id" to "pl-pop-hits",
            "playlist_name" to "Pop Hits", "rank" to 2, "total_players" to 17, "score" to 900
        ))
        // The rank document id is the playlist id and the user id joined by an underscore.
        db.collection("rank").document("pl-movie-themes_${user.uid}").set(mapOf(
            "playlist_id" to "pl-movie-themes", "user_id" to user.uid, "user_name" to "Ann", "top_weekly" to 50, "global_weekly" to 80, "game_weekly" to 1
        ))
        click(R.id.bt_main_profile)
        settle()
        assertEquals("Ann", view<TextView>(R.id.tv_profile_name).text.toString())
        // The expected date is the user's creation time in dd/MM/yyyy, formatted with the default
        // locale as the screen is expected to do.
        val since = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(user.metadata!!.creationTimestamp))
        assertEquals(activity.getString(R.string.profile_play_since, since), view<TextView>(R.id.tv_profile_subscription).text.toString())
        val page = texts(view(R.id.vp_profile_reward))
        // The page texts are passed as the failure message, so a failure lists what was actually
        // shown.
        assertTrue(page.toString(), page.containsAll(listOf("#2/17", "Pop Hits")))
        // The second tab holds the trophies.
        view<TabLayout>(R.id.tab_profile).getTabAt(1)!!.select()
        settle()
        assertEquals("x2", view<TextView>(R.id.tv_profile_trophy).text.toString())
    }

    @Test
    fun editingTheNameInTheSheetChangesIt() {
        openProfile()
        click(R.id.bt_profile_edit)
        enterName("Zoe")
        assertEquals("Zoe", view<TextView>(R.id.tv_profile_name).text.toString())
        assertEquals("Zoe", FirebaseAuth.getInstance().currentUser!!.displayName)
    }

    @Test
    fun linkingThenUnlinkingGoogle() {
        openProfile()
        signInWithGoogle(googleResult())
        assertTrue(shown(R.id.bt_profile_sign_out_google) && !shown(R.id.bt_profile_sign_in_google))
        // After linking, the disconnect label includes the Google account's email.
        assertEquals(activity.getString(R.string.profile_disconnect_account, "ann@example.com"), view<TextView>(R.id.bt_profile_sign_out_google).text.toString())
        click(R.id.bt_profile_sign_out_google)
        assertTrue(shown(R.id.bt_profile_sign_in_google) && !shown(R.id.bt_profile_sign_out_google))
        // After unlinking, no provider entry with Google's provider id is left on the user.
        assertTrue(FirebaseAuth.getInstance().currentUser!!.providerData.none { it.providerId == GoogleAuthProvider.PROVIDER_ID })
    }

    @Test
    fun googleAccountOfAnotherUserOffersRestore() {
        val auth = FirebaseAuth.getInstance()
        // Signs in with the same token first, so the Google account already belongs to another uid
        // when the app later links it.
        val owner = auth.signInWithCredential(GoogleAuthProvider.getCredential(googleToken, null)).result.user!!
        owner.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Bob").build())
        // The owner gets its own document, with a display name set just before, so the restore can
        // be seen on the profile.
        FirebaseFirestore.getInstance().collection("users").document(owner.uid).set(mapOf("tickets" to 3, "coins" to 900))
        // Switches back to a fresh anonymous user, who is the one the app runs as.
        auth.signInAnonymously()
        openProfile()
        signInWithGoogle(googleResult())
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(texts(dialog.window!!.decorView).contains(activity.getString(R.string.profile_restore_account)))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        settle()
        // Accepting the restore makes the Google account's owner the current user.
        assertEquals(owner.uid, auth.currentUser!!.uid)
        assertEquals("Bob", view<TextView>(R.id.tv_profile_name).text.toString())
        assertEquals(activity.getString(R.string.profile_restore_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedGoogleSignInShowsError() {
        openProfile()
        // The result code is still RESULT_OK; the failure is carried by the status extra.
        signInWithGoogle(Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_FAILED)))
        assertEquals(activity.getString(R.string.profile_connection_error), ShadowToast.getTextOfLatestToast())
        // After the failure, the sign-in button is still offered.
        assertTrue(shown(R.id.bt_profile_sign_in_google))
    }
}
