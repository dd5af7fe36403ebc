/*
 * Covers the shop. A rewarded-video row must credit coins, seen in the user's document, in the
 * transaction log and in the coin views on both the shop and home screens. The test also checks
 * `PurchaseSecurity.verifyPurchase` with a freshly generated RSA key pair. Only a signature made
 * over the exact JSON, checked with the matching public key, should pass.
 */
package fr.dalbetia.mukizblindtest

import android.util.Base64
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import fr.dalbetia.mukizblindtest.domain.model.PurchaseSecurity
import fr.dalbetia.mukizblindtest.domain.usecase.ShopUseCaseImpl
import fr.dalbetia.mukizblindtest.ui.shop.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.KeyPairGenerator
import java.security.Signature

class ShopTest : AppTest() {

    /**
     * Reads the current user's coin balance as an Int.
     */
    private fun coins() = (FirebaseFirestore.getInstance().collection("users")
        .document(uid()).get().result.data!!["coins"] as Number).toInt()

    private fun transactions(type: String) = FirebaseFirestore.getInstance().collection("transaction").get().result
        .documents.map { it.data!! }.filter { it["type"] == type }

    /** From home, opens the shop through the coins view. */
    private fun openShop(): ShopFragment {
        launch()
        settle()
        click(R.id.view_main_coins)
        // The shop opens as a child fragment of the current screen; `single()` requires exactly
        // one.
        return currentFragment().childFragmentManager.fragments.filterIsInstance<ShopFragment>().single()
    }

    @Test
    fun rewardedVideoAddsTwentyFiveCoinsOnScreen() {
        val shop = openShop()
        val before = coins()
        val shopView = shop.requireView()
        val recycler = shopView.findViewById<RecyclerView>(R.id.rv_shop)
        // Laid out in a 1080x2000 box so the first row has a view holder.
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 2000)
        val video = recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.bt_item_shop_action)
        assertEquals(activity.getString(R.string.shop_rewarded_video), video.text.toString())
        assertTrue(video.isEnabled)
        video.performClick()
        settle()
        // One video adds 25 coins and logs exactly one REWARDED_VIDEO transaction of 25.
        assertEquals(before + 25, coins())
        assertEquals(listOf(25L), transactions("REWARDED_VIDEO").map { (it["coins"] as Number).toLong() })
        // The shop's own coin view updates before it is dismissed; home's view is checked after
        // dismissal.
        assertTrue(texts(shopView.findViewById(R.id.view_shop_coins)).contains((before + 25).toString()))
        shop.dismiss()
        settle()
        assertTrue(texts(view(R.id.view_main_coins)).contains((before + 25).toString()))
    }

    @Test
    fun onlyAPurchaseSignedWithTheKeyVerifies() {
        // 1024-bit keys generated on each run, so the private key only exists inside this test.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        // The public key in its standard X.509 encoding, base64 without line breaks.
        val key = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val json = """{"productId":"${ShopUseCaseImpl.COINS_PACK_FOUR}","purchaseState":0}"""
        // The signature is SHA1withRSA over the JSON's bytes.
        val signature = Base64.encodeToString(Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(json.toByteArray())
            sign()
        }, Base64.NO_WRAP)
        assertTrue(PurchaseSecurity.verifyPurchase(key, json, signature))
        // Changing `purchaseState` from 0 to 1 alters the signed bytes, so the same signature no
        // longer verifies.
        assertFalse(PurchaseSecurity.verifyPurchase(key, json.replace("0}", "1}"), signature))
        // A base64 value that is not a signature over this JSON must also fail.
        assertFalse(PurchaseSecurity.verifyPurchase(key, json, "Ym9ndXM="))
        // The app ships no key, so no purchase verifies.
        assertFalse(PurchaseSecurity.verifyPurchase(PurchaseSecurity.BASE_64_ENCODED_PUBLIC_KEY, json, signature))
    }
}
