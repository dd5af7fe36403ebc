/*
 * Groups a shop entry's title, action, optional billing SkuDetails and enabled flag.
 */
package fr.dalbetia.mukizblindtest.domain.model

import com.android.billingclient.api.SkuDetails

data class ShopProduct(
    val title: String,
    val action: ShopProductAction,
    var skuDetails: SkuDetails?,
    var enable: Boolean
)
