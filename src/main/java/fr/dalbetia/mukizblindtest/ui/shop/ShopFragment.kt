/*
 * Shows a dialog with shop products and the user's coin balance; each product button either starts
 * a purchase through the view model or plays a rewarded video ad. rewardedVideo holds the current
 * ad. A new ad is loaded each time the product list arrives and after each ad closes. The
 * rewarded-video product is enabled only when a load succeeds and is disabled again on close. Each
 * purchase validation and each earned reward goes through the view model, and a user refetch then
 * updates the coin view through userLiveData.
 */
package fr.dalbetia.mukizblindtest.ui.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import es.dmoral.toasty.Toasty
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.ShopProductAction
import fr.dalbetia.mukizblindtest.firebaseScreenTracker
import fr.dalbetia.mukizblindtest.dpToPx
import fr.dalbetia.mukizblindtest.ui.CoinsView
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopFragment : DialogFragment() {

    private val shopViewModel: ShopViewModel by viewModel()
    private val shopProductAdapter = ShopProductAdapter()

    /**
     * Stays null until the first product list arrives; after that it is replaced by a new, not yet
     * loaded ad, both on each list update and after each close.
     */
    private var rewardedVideo: RewardedAd? = null

    companion object {

        /**
         * Shows the dialog right away with a null tag and returns the instance.
         */
        fun start(fragmentManager: FragmentManager) = ShopFragment().apply {
            show(fragmentManager, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shop, container, false)
        // A transparent background inset by 16 dp on every side, so the dialog content keeps a
        // margin from the screen edges.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), dpToPx(16))
        requireDialog().window?.setBackgroundDrawable(inset)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseScreenTracker("Shop", this::class.java.name)

        requireView().findViewById<RecyclerView>(R.id.rv_shop).also {
            it.layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<RecyclerView>(R.id.rv_shop).also {
            it.adapter = shopProductAdapter
        }

        // BUY expects skuDetails to be set on the product; if it is null, the assertion throws.
        shopProductAdapter.onButtonClick = {
            when (it.action) {
                ShopProductAction.BUY -> {
                    shopViewModel.launchPurchaseFlow(requireActivity(), it.skuDetails!!)
                }
                ShopProductAction.REWARDED_VIDEO -> {
                    showRewardedVideo()
                }
            }
        }

        shopViewModel.userLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<CoinsView>(R.id.view_shop_coins).setCoins(it.coins)
        })

        shopViewModel.availableProduct.observe(viewLifecycleOwner, Observer {
            shopProductAdapter.updateItems(it)
            // Each emission starts a new ad load. Whichever list the adapter holds when the load
            // ends is the one whose rewarded item gets enabled.
            rewardedVideo = createAndLoadRewardedVideo()
        })

        shopViewModel.purchaseValidation.observe(this, Observer {
            // Refetching the user makes userLiveData emit again, which refreshes the coin count
            // after a purchase.
            shopViewModel.getUser()
        })

        shopViewModel.getUser()
    }

    /**
     * Returns as soon as loading starts, so the ad is not ready yet. A successful load enables the
     * first REWARDED_VIDEO item, if there is one, and redraws the list. A failed load leaves the
     * item as it is.
     */
    private fun createAndLoadRewardedVideo() = RewardedAd(
        requireContext(),
        "YOUR_ADMOB_REWARDED_AD_UNIT_ID"
    ).apply {
        loadAd(AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                shopProductAdapter.items.firstOrNull { it.action == ShopProductAction.REWARDED_VIDEO }?.enable = true
                shopProductAdapter.notifyDataSetChanged()
            }

            override fun onRewardedAdFailedToLoad(adError: LoadAdError) {
                // do nothing
            }
        })
    }

    private fun showRewardedVideo() {
        // A null ad or an ad still loading shows an error toast instead of playing.
        if (rewardedVideo?.isLoaded == true) {
            rewardedVideo?.show(requireActivity(), object : RewardedAdCallback() {
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    // Disables the button until the next ad finishes loading, which
                    // createAndLoadRewardedVideo starts here.
                    shopProductAdapter.items.firstOrNull { it.action == ShopProductAction.REWARDED_VIDEO }?.enable = false
                    shopProductAdapter.notifyDataSetChanged()
                    rewardedVideo = createAndLoadRewardedVideo()
                }

                override fun onUserEarnedReward(reward: RewardItem) {
                    // Coins are granted when the reward is earned, which is a separate callback
                    // from closing the ad.
                    shopViewModel.addCoinsAfterVideoRewarded()
                    Toasty.success(requireContext(), R.string.shop_coins_video_rewarded).show()
                }
            })
        } else {
            Toasty.error(requireContext(), R.string.shop_no_video_loaded).show()
        }
    }

    /**
     * The dialog is set to full width and content height here.
     */
    override fun onResume() {
        super.onResume()
        // The attributes are edited and then assigned back, because assigning them is what makes
        // the window apply the new size. If there is no window, every step does nothing.
        val params = requireDialog().window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        requireDialog().window?.attributes = params
    }
}
