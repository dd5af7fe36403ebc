/*
 * Declares the shop contract: observable product details, validated purchases, and starting
 * billing from an Activity.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import android.app.Activity
import androidx.lifecycle.LiveData
import com.android.billingclient.api.SkuDetails

interface ShopUseCase {

    val shopProducts: LiveData<List<SkuDetails>>
    val purchaseValidated: LiveData<String>

    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails)

}
