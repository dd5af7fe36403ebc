/*
 * Holds the shop screen's state: the product list built from the store's SKU details, the current
 * user, and purchase validation results from ShopUseCase. Purchases go through launchPurchaseFlow
 * into the billing flow. User data is fetched or changed through viewModelNetworkCall, whose
 * callback writes the returned user into userLiveData.
 */
package fr.dalbetia.mukizblindtest.ui.shop

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.android.billingclient.api.SkuDetails
import fr.dalbetia.mukizblindtest.domain.model.ShopProduct
import fr.dalbetia.mukizblindtest.domain.model.ShopProductAction
import fr.dalbetia.mukizblindtest.domain.model.TransactionType
import fr.dalbetia.mukizblindtest.domain.model.User
import fr.dalbetia.mukizblindtest.domain.usecase.ShopUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

/**
 * a viewModel that manage interaction between view, Shop (play service) and remote server in charge of money and purchase validation
 **/
class ShopViewModel(private val userUseCase: UserUseCase, private val shopUseCase: ShopUseCase) : BaseViewModel() {

    /**
     * The getter calls switchMap on every read and returns a new LiveData each time, so observers
     * should read it once and keep that instance. Each SKU list that shopProducts emits becomes a
     * fresh product list with the video entry in front.
     */
    val availableProduct: LiveData<List<ShopProduct>>
        get() = Transformations.switchMap(shopUseCase.shopProducts) { listSkuDetails ->
            val liveDataResult = MutableLiveData<List<ShopProduct>>()
            // The rewarded video (25 coins) comes first, disabled until its ad loads.
            // Cheapest first; priceAmountMicros is price × 1,000,000, so 1.99 sorts as 1990000.
            val shopProducts = listOf(ShopProduct(title = "+25", action = ShopProductAction.REWARDED_VIDEO, skuDetails = null, enable = false)) +
                listSkuDetails.sortedBy { it.priceAmountMicros }
                .map { ShopProduct(title = it.description, action = ShopProductAction.BUY, skuDetails = it, enable = true) }
            liveDataResult.value = shopProducts
            liveDataResult
        }
    /**
     * Holds no value until getUser or addCoinsAfterVideoRewarded delivers a user.
     */
    val userLiveData = MutableLiveData<User>()
    val purchaseValidation: LiveData<String>
        get() = shopUseCase.purchaseValidated


    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
        shopUseCase.launchBillingFlow(activity = activity, skuDetails = skuDetails)
    }

    fun getUser() {
        viewModelNetworkCall({
            userUseCase.getUser()
        }) { user ->
            userLiveData.value = user
        }
    }

    /**
     * Grants the 25 coins shown in the video row's title. The returned user replaces userLiveData,
     * so the displayed balance updates.
     */
    fun addCoinsAfterVideoRewarded() {
        viewModelNetworkCall({
            userUseCase.addUserCoins(25, TransactionType.REWARDED_VIDEO)
        }) { user ->
            userLiveData.value = user
        }
    }
}
