/*
 * Checks purchase signature verification, and how the billing manager treats purchases it cannot
 * trust or that are still pending. Each test instance makes its own 2048-bit RSA key pair. It
 * signs purchase JSON from purchaseJson with SHA1withRSA, Base64-encoded without line wraps, and
 * gives the public key in the same encoding to Security.verifyPurchase. The second test shares
 * state with the rest of the app through the AppUtils PRO flag and the BillingManager singleton.
 * It therefore clears the flag first and removes its listener at the end.
 */
package com.syritec.macbook.styleengine

import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.syritec.macbook.styleengine.IAP.BillingManager
import com.syritec.macbook.styleengine.IAP.OnSubscriberStateChanged
import com.syritec.macbook.styleengine.IAP.Security
import com.syritec.macbook.styleengine.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    /**
     * Called once for the field and again inside the wrong-key case, so that signature comes from
     * a key the verifier was not given.
     */
    private fun newKeys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    private val keys = newKeys()

    /** Signs as Google Play signs a purchase's JSON. */
    private fun sign(data: String, with: KeyPair = keys): String = Base64.encodeToString(
        Signature.getInstance("SHA1withRSA").run { initSign(with.private); update(data.toByteArray()); sign() }, Base64.NO_WRAP)

    /**
     * The state goes into both purchaseState and the token. This keeps the two purchases made per
     * product distinct, and lets an edited state break the signature.
     */
    private fun purchaseJson(product: String, state: Int) =
        """{"orderId":"GPA.1","packageName":"com.syritec.macbook.styleengine","productId":"$product","purchaseTime":1,"purchaseState":$state,"purchaseToken":"token-$state","acknowledged":false}"""

    @Test
    fun securityChecksThePurchaseSignature() {
        val key = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val json = purchaseJson(BillingManager.TYPProduct.ONE_TIME.id, 0)
        val signature = sign(json)
        assertTrue(Security.verifyPurchase(key, json, signature))
        // Changing purchaseState after signing must fail, so the whole JSON text is what gets
        // verified, not just its product.
        assertFalse(Security.verifyPurchase(key, json.replace("\"purchaseState\":0", "\"purchaseState\":4"), signature))
        assertFalse(Security.verifyPurchase(key, json, sign(json, newKeys())))
        // A malformed or empty signature returns false rather than throwing.
        assertFalse(Security.verifyPurchase(key, json, "not a signature!"))
        assertFalse(Security.verifyPurchase(key, json, ""))
        // A key that cannot be read fails differently from a bad signature: verifyPurchase throws
        // IOException instead of returning false.
        assertThrows(IOException::class.java) { Security.verifyPurchase("bm90IGEga2V5", json, signature) }
    }

    /** A purchase Play reports but the app's key does not verify, or one still pending, makes no one Pro. */
    @Test
    fun unverifiedOrPendingPurchaseGrantsNothing() {
        // Cleared first, so a flag left set by another test cannot hide or fake a grant.
        AppUtils.setPRO(false)
        val billing = BillingManager.getInstance()
        val reports = mutableListOf<Boolean>()
        // Records every reported state in order, so both the count and the value of each report
        // can be checked.
        val listener = object : OnSubscriberStateChanged {
            override fun onSubscriberStateChanged(subscribed: Boolean) { reports += subscribed }
        }
        billing.setOnSubscriberStateChangedListener(listener)
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Every product gets two purchases, states 0 and 4, each signed with this test's key
        // rather than the app's key.
        val purchases = BillingManager.TYPProduct.values().flatMap { product ->
            listOf(0, 4).map { state -> purchaseJson(product.id, state).let { Purchase(it, sign(it)) } }
        }
        // Even with an OK response and all products reported, no purchase is accepted, and the
        // listener is not called at all.
        billing.onPurchasesUpdated(ok, purchases.toMutableList())
        assertFalse(AppUtils.isPRO())
        assertTrue(reports.isEmpty())

        // No product flag was saved: the local restore reports not subscribed.
        billing.updateState()
        // Exactly one report, false: the local restore reports not subscribed.
        assertEquals(listOf(false), reports)
        billing.removeOnSubscriberStateChangedListener(listener)
    }
}
