/*
 * Shows the current Firebase user's profile: their name, their account creation date, and tabs of
 * rewards and trophies. It also lets the user link or unlink a Google account. The sign-in button
 * builds a Google client and launches its sign-in activity. onActivityResult takes the ID token
 * from the result and hands it to firebaseAuthWithGoogle, which links it to the current user. If
 * that Google account already belongs to another Firebase user, it offers to sign in as that user
 * instead. Each successful link, unlink or restore ends in updateUserInfo, which refreshes the
 * labels, reloads rewards and swaps the sign-in and sign-out buttons.
 */
package fr.dalbetia.mukizblindtest.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserFragment
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserViewModel
import fr.dalbetia.mukizblindtest.ui.profile.trophy.ProfileTrophyFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class ProfileFragment : Fragment(R.layout.fragment_profile) {

    /**
     * Both view models come from Koin. createUserViewModel only feeds the name label through its
     * LiveData observer.
     */
    private val profileViewModel: ProfileViewModel by viewModel()
    private val createUserViewModel: CreateUserViewModel by viewModel()

    /**
     * Both lists are indexed by pager position, so their order must match RewardPagerAdapter: 0 is
     * rewards, 1 is trophies.
     */
    private val tabTitles = listOf(R.string.profile_reward, R.string.profile_trophy)
    private val tabIcons = listOf(R.drawable.ic_medal, R.drawable.ic_trophy)
    /**
     * Assigned in onViewCreated before any click handler can fire; updateProvider and the auth
     * callbacks depend on it.
     */
    private lateinit var auth: FirebaseAuth
    /**
     * Set only inside the sign-in click handler, so googleSignIn must run after that assignment.
     */
    private lateinit var googleSignInClient: GoogleSignInClient

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseScreenTracker("Profile", this::class.java.name)

        view.findViewById<Toolbar>(R.id.toolbar_profile).setupWithNavController(findNavController())

        view.findViewById<Button>(R.id.bt_profile_sign_in_google).setOnClickListener {
            // An ID token is requested because firebaseAuthWithGoogle builds the Firebase
            // credential from it; without requestIdToken the token would come back null.
            val gso =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build()
            // A new client is built on every click, just before googleSignIn reads the lateinit
            // field.
            googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
            googleSignIn()
        }

        view.findViewById<Button>(R.id.bt_profile_sign_out_google).setOnClickListener {
            disconnectFromGoogle()
        }

        view.findViewById<ImageButton>(R.id.bt_profile_edit).setOnClickListener {
            // Opens the name-editing dialog as a child fragment; the name label is updated
            // separately by the observer below.
            CreateUserFragment().show(childFragmentManager, null)
        }
        // auth must be set before updateUserInfo, because updateProvider reads auth.currentUser
        // for the email.
        auth = FirebaseAuth.getInstance()
        updateUserInfo(auth.currentUser)

        view.findViewById<ViewPager2>(R.id.vp_profile_reward).adapter = RewardPagerAdapter(this)
        // The mediator calls this block once per page position to give each tab its icon and title
        // from the two lists.
        TabLayoutMediator(view.findViewById(R.id.tab_profile), view.findViewById(R.id.vp_profile_reward)) { tab, position ->
            tab.setIcon(tabIcons[position])
            tab.text = getString(tabTitles[position])
            view.findViewById<ViewPager2>(R.id.vp_profile_reward).setCurrentItem(tab.position, true)
        }.attach()

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // findViewById call never runs without a view.
        createUserViewModel.userNameValidatedLiveData.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tv_profile_name).text = it
        }
    }

    /**
     * With a null user the name is cleared and the creation-date label keeps its previous text,
     * yet rewards are still reloaded and the buttons reset to the signed-out state.
     */
    fun updateUserInfo(currentUser: FirebaseUser?) {
        // The date line is written only when both the user and its metadata exist.
        currentUser?.metadata?.also { metadata ->
            val date = Date(metadata.creationTimestamp)
            // creationTimestamp is in milliseconds, and the pattern prints a two-digit day and
            // month with a four-digit year.
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            requireView().findViewById<TextView>(R.id.tv_profile_subscription).text = getString(
                R.string.profile_play_since,
                simpleDateFormat.format(date)
            )
        }
        requireView().findViewById<TextView>(R.id.tv_profile_name).text = currentUser?.displayName
        // Rewards are reloaded after every user change so the tabs match the account now shown.
        profileViewModel.getRewards()
        updateProvider(currentUser)
    }

    private fun updateProvider(currentUser: FirebaseUser?) {
        // Only the presence of a Google entry in providerData decides which button shows; other
        // linked providers are ignored.
        val googleProvider = currentUser?.providerData?.find { it.providerId == GoogleAuthProvider.PROVIDER_ID }
        if (googleProvider != null) {
            requireView().findViewById<Button>(R.id.bt_profile_sign_in_google).hide()
            requireView().findViewById<Button>(R.id.bt_profile_sign_out_google).show()
            // The email comes from auth.currentUser rather than the parameter, which is the same
            // user on the callback paths.
            requireView().findViewById<Button>(R.id.bt_profile_sign_out_google).text = getString(R.string.profile_disconnect_account, auth.currentUser?.email)
        } else {
            requireView().findViewById<Button>(R.id.bt_profile_sign_in_google).show()
            requireView().findViewById<Button>(R.id.bt_profile_sign_out_google).hide()
        }
    }

    private fun googleSignIn() {
        val signInIntent = googleSignInClient.signInIntent
        // RC_SIGN_IN lets onActivityResult pick this result out from others.
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun disconnectFromGoogle() {
        // With no current user nothing happens; a failed unlink shows no message and leaves the UI
        // unchanged.
        auth.currentUser?.unlink(GoogleAuthProvider.PROVIDER_ID)
            ?.addOnCompleteListener(requireActivity(), OnCompleteListener { task ->
                if (task.isSuccessful) {
                    Toast.makeText(requireContext(), getString(R.string.profile_disconnected_confirmation), Toast.LENGTH_SHORT).show()
                    updateUserInfo(task.result.user)
                }
            })
    }

    private fun firebaseAuthWithGoogle(idToken: String) {
        // Only the ID token is passed; the access token is null.
        val credential = GoogleAuthProvider.getCredential(idToken, null)

        // Linking needs an existing current user; if there is none, the call is skipped and no
        // feedback appears.
        auth.currentUser?.linkWithCredential(credential)
            ?.addOnCompleteListener(requireActivity(), object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {

                    when {
                        task.isSuccessful -> {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.profile_connected_confirmation),
                                Toast.LENGTH_SHORT
                            ).show()
                            updateUserInfo(task.result.user)
                        }
                        // Raised when this Google credential is already linked to a different
                        // Firebase user, so linking cannot proceed.
                        task.exception is FirebaseAuthUserCollisionException -> {
                            // The Google account is already linked to another user: offer to restore it
                            MaterialDialog(requireContext()).show {
                                title(R.string.profile_restore_account)
                                message(R.string.profile_restore_message)
                                negativeButton()
                                positiveButton {
                                    // Signing in with the same credential switches the session to
                                    // the Firebase user that already owns the Google link.
                                    auth.signInWithCredential(credential)
                                        .addOnCompleteListener(
                                            requireActivity(),
                                            OnCompleteListener { task ->
                                                if (task.isSuccessful) {
                                                    // Sign in success, update UI with the signed-in user's information
                                                    Toast.makeText(
                                                        requireContext(),
                                                        R.string.profile_restore_success,
                                                        Toast.LENGTH_LONG
                                                    ).show()
                                                    updateUserInfo(task.result.user)
                                                } else {
                                                    // If sign in fails, display a message to the user.
                                                    Toast.makeText(
                                                        requireContext(),
                                                        R.string.profile_retore_failed,
                                                        Toast.LENGTH_LONG
                                                    ).show()
                                                }
                                            })
                                }
                            }
                        }
                        else -> {
                            // Any other failure is reported with a generic toast and logged
                            // without the exception.
                            Toast.makeText(
                                requireContext(),
                                R.string.profile_connection_error,
                                Toast.LENGTH_LONG
                            ).show()
                            Timber.e("Google connection error")
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored here beyond the super call.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, which lands in
                // the catch below.
                val account = task.getResult(ApiException::class.java)
                // A null account does nothing; the token is expected to be present because the
                // options requested it.
                account?.let { firebaseAuthWithGoogle(it.idToken!!) }
            } catch (e: ApiException) {
                Toast.makeText(requireContext(), getString(R.string.profile_connection_error), Toast.LENGTH_LONG).show()
                Timber.e(e, "Impossible to login with google")
            }
        }
    }

    private inner class RewardPagerAdapter(parentFragment: Fragment) : FragmentStateAdapter(parentFragment) {

        /**
         * Must stay equal to the sizes of tabTitles and tabIcons, since the mediator indexes them
         * by position.
         */
        override fun getItemCount(): Int = 2

        /**
         * Position 0 gives the rewards page; every other position gives trophies.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> RewardFragment()
            else -> ProfileTrophyFragment()
        }
    }

    companion object {
        /**
         * Only needs to differ from any other request code this fragment uses.
         */
        private const val RC_SIGN_IN = 658
    }
}
