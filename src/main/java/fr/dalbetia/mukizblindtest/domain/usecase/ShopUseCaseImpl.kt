/*
 * Connects to Google Play Billing as soon as it is constructed, loads the four coin packs into
 * shopProducts, and turns completed coin purchases into coins on the user's account. Purchases
 * arrive either through purchasesUpdateListener after launchBillingFlow, or from
 * queryPurchasesAsync once setup succeeds. Both paths feed processPurchases, which keeps verified
 * purchased items and consumes them; each successful consume credits coins through UserUseCase and
 * posts the product id to purchaseValidated. All connection attempts share retryCount.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import fr.dalbetia.mukizblindtest.domain.model.PurchaseSecurity
import fr.dalbetia.mukizblindtest.domain.model.TransactionType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

class ShopUseCaseImpl(
    private val context : Context,
    private val userUseCase: UserUseCase
) : ShopUseCase, BillingClientStateListener {

    /**
     * Fields
     */
    private lateinit var playStoreBillingClient : BillingClient

    // Starts empty, so the shop lists its rewarded video even when no store answers.
    private val shopProductsLiveData = MutableLiveData<List<SkuDetails>>(emptyList())
    private val purchaseValidatedLiveData = MutableLiveData<String>()

    /**
     * Counts every connect request and is never reset, so only the first four calls can start a
     * connection: counts 1 to 4 pass the < 5 check.
     */
    private var retryCount = 0

    companion object {
        const val COINS_PACK_ONE = "fr.example.mukizblindtest.coins.300"
        const val COINS_PACK_TWO = "fr.example.mukizblindtest.coins.1000"
        const val COINS_PACK_THREE = "fr.example.mukizblindtest.coins.2500"
        const val COINS_PACK_FOUR = "fr.example.mukizblindtest.coins.5000"

        /**
         * These ids are queried for details, and disburseConsumableEntitlements maps the same ids
         * to coin amounts, so a new pack needs an entry in both places.
         */
        val INAPP_SKUS = listOf(
            COINS_PACK_ONE,
            COINS_PACK_TWO,
            COINS_PACK_THREE,
            COINS_PACK_FOUR
        )
    }

    /**
     * Getters / Setters
     */
    override val purchaseValidated: LiveData<String> get() = purchaseValidatedLiveData
    override val shopProducts : LiveData<List<SkuDetails>> get() = shopProductsLiveData

    /**
     * The outcome is not returned here; it arrives later in purchasesUpdateListener.
     */
    override fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Private methods
     */

    private val purchasesUpdateListener by lazy {
        // An OK result with a null list does nothing. ITEM_ALREADY_OWNED re-reads owned purchases,
        // so an earlier purchase that was never consumed gets consumed and credited, which lets
        // the item be bought again.
        PurchasesUpdatedListener { billingResult, purchases ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK ->
                    purchases?.let {
                        processPurchases(it.toSet())
                    }

                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    Timber.d("Item already owned => ${billingResult.debugMessage}")
                    queryPurchasesAsync()
                }

                // This reconnect counts against retryCount like any other.
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                    connectToPlayBillingService()

                else -> {
                    Timber.d("Purchase update error => ${billingResult.debugMessage}")
                }
            }
        }
    }

    // Runs after the listener above is set up, since the billing client needs it
    init {
        instantiateAndConnectToPlayBillingService()
    }

    private fun querySkuDetailsAsync() {
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(INAPP_SKUS)
            .setType(BillingClient.SkuType.INAPP)
            .build()

        // The callback replaces the whole list. On a non-OK result the previous value stays, which
        // starts out empty. It sets value directly, relying on the library delivering callbacks on
        // the main thread.
        playStoreBillingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                shopProductsLiveData.value = skuDetailsList
            }
        }
    }

    private fun instantiateAndConnectToPlayBillingService() {
        // Builds a new client each time, replacing the previous one. enablePendingPurchases must
        // be called before build.
        playStoreBillingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(purchasesUpdateListener)
            .build()
        connectToPlayBillingService()
    }

    /**
     * Returns true only when a connection attempt was started. Example: after three attempts
     * retryCount is 3; the next call makes it 4 and connects, and the one after makes it 5 and
     * returns false. A ready client also returns false, and the count still rises.
     */
    private fun connectToPlayBillingService(): Boolean {
        retryCount += 1
        if (!playStoreBillingClient.isReady && retryCount < 5) {
            playStoreBillingClient.startConnection(this@ShopUseCaseImpl)
            return true
        }
        return false
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The billing client is ready.
                // You can query product details and purchases here.
                querySkuDetailsAsync()
                // Picks up purchases made while nothing was listening, such as ones paid for but
                // never consumed.
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                {
                    Timber.e("Billing unavailable => ${billingResult.debugMessage}")
                }
            else ->
                {
                    Timber.e("Billing error => ${billingResult.debugMessage}")
                }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Replaces the client and reconnects, still limited by retryCount.
        instantiateAndConnectToPlayBillingService()
    }

    private fun queryPurchasesAsync() {
        val purchasesResult = HashSet<Purchase>()
        // This is a synchronous read of the library's cached in-app purchases. A null list counts
        // as none, and processPurchases still runs with the empty set.
        val result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Timber.d("queryPurchasesAsync INAPP results: ${result.purchasesList?.size}")
        result.purchasesList?.apply { purchasesResult.addAll(this) }
        processPurchases(purchasesResult)
    }

    private fun processPurchases(purchasesResult: Set<Purchase>) {
        // PENDING purchases are skipped here and handled only when the listener or a later query
        // reports them as PURCHASED.
        CoroutineScope(Job() + Dispatchers.IO).launch {
            val validPurchases = HashSet<Purchase>(purchasesResult.size)
            purchasesResult.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (isSignatureValid(purchase)) {
                        validPurchases.add(purchase)
                    }
                }
            }
            handleConsumablePurchasesAsync(validPurchases.toList())
        }
    }

    private fun handleConsumablePurchasesAsync(consumables: List<Purchase>) {
        consumables.forEach { purchase ->
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            // The purchase is consumed before coins are credited. If the consume fails, nothing is
            // credited and the purchase stays owned, so a later queryPurchasesAsync retries it.
            playStoreBillingClient.consumeAsync(consumeParams) { billingResult, _ ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                    disburseConsumableEntitlements(purchase)
                else {
                    Timber.e("Impossible to handle purchase => ${billingResult.debugMessage}")
                }
            }
        }
    }

    /**
     * Checks the purchase JSON against its signature using the key held by PurchaseSecurity.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean =
        PurchaseSecurity.verifyPurchase(
            PurchaseSecurity.BASE_64_ENCODED_PUBLIC_KEY,
            purchase.originalJson,
            purchase.signature
        )

    private fun disburseConsumableEntitlements(purchase: Purchase) : Job = CoroutineScope(Job() + Dispatchers.IO).launch {

        // Only the first product id counts; for example, COINS_PACK_TWO adds 1000 coins. An id
        // outside the four packs adds nothing but is still posted below.
        when (purchase.skus.first()) {
            COINS_PACK_ONE -> userUseCase.addUserCoins(300, TransactionType.PURCHASE)
            COINS_PACK_TWO -> userUseCase.addUserCoins(1000, TransactionType.PURCHASE)
            COINS_PACK_THREE -> userUseCase.addUserCoins(2500, TransactionType.PURCHASE)
            COINS_PACK_FOUR -> userUseCase.addUserCoins(5000, TransactionType.PURCHASE)
        }

        // Uses postValue because this runs on an IO thread. Observers get the id only after
        // addUserCoins returns, and posts that come close together may deliver only the last one.
        purchaseValidatedLiveData.postValue(purchase.skus.first())
    }

}
