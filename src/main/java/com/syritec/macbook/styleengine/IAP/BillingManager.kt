/*
 * Connects the app to Google Play Billing for two subscriptions and one one-time product, and
 * keeps ownership as one boolean per product id in SharedPreferences. From those flags it reports
 * a single "purchased" flag to AppUtils and to weakly held listeners. start creates one
 * process-wide instance, and getInstance returns it. Each public entry point uses the current
 * BillingClient when it is ready; otherwise it builds and connects a new client and continues only
 * after setup reports OK. Results from the purchase flow and from purchase queries all pass
 * through onPurchasesUpdated and then handlePurchases, which verify, acknowledge, store the flag
 * and notify.
 */
package com.syritec.macbook.styleengine.IAP

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.syritec.macbook.styleengine.utils.AppUtils
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Registers itself as the PurchasesUpdatedListener of every client it builds, so launched billing
 * flows report back to onPurchasesUpdated.
 */
class BillingManager(private val application: Application): PurchasesUpdatedListener {

    companion object {

        private const val TAG = "DEBUG SubscriptionManager"
        private const val PREF_FILE = "MyPref"
        /**
         * Holds the single manager for the process; start ignores later calls, so the first
         * Application passed in is the one kept.
         */
        private var instance: BillingManager? = null
        fun start(application: Application) {
            if (instance != null) {
                return
            }
            this.instance = BillingManager(application)
        }

        fun getInstance(): BillingManager {
            // Throws IllegalArgumentException if start has not run yet.
            return instance ?: throw IllegalArgumentException("Instance Not Found")
        }
    }

    /**
     * The client is only built here and is not connected; connection happens later in an entry
     * point when isReady is false.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(application)
        .enablePendingPurchases()
        .setListener(this)
        .build()
    /**
     * Cache filled by loadProductListDetails, with subscription details added first and then
     * in-app details; loadPurchases serves it directly while it is non-empty.
     */
    internal val productDetailsList: MutableList<ProductDetails> = mutableListOf()
    /**
     * WeakReference keeps registered listeners collectable; entries whose listener was collected
     * stay in the list, and notification skips them because get() returns null.
     */
    private val onSubscriberStateChangedListeners: MutableList<WeakReference<OnSubscriberStateChanged>> = mutableListOf()
    /**
     * Stays false until loadPurchases first runs; until then showToast does nothing, so toasts
     * raised during background purchase queries are not shown.
     */
    private var canShowToast = false

    enum class TYPProduct {
        MONTHLY, YEARLY, ONE_TIME;

        companion object {
            /**
             * Maps a position to a product, for example 0 gives MONTHLY and 1 gives YEARLY; any
             * other value, including negative ones, gives ONE_TIME.
             */
            fun fromIndex(index: Int): TYPProduct {
                return when (index) {
                    0 -> MONTHLY
                    1 -> YEARLY
                    else -> ONE_TIME
                }
            }
        }

        /**
         * The same string serves as the Play product id and as the SharedPreferences key for that
         * product's ownership flag.
         */
        val id: String
            get(){
                return when (this){
                    MONTHLY -> "com.syritec.premiumunlock.monthly"
                    YEARLY -> "com.syritec.premiumunlock.yearly"
                    else -> "com.syritec.premiumunlock"
                }
            }

        val shortTitle: String
            get(){
                return when(this){
                    MONTHLY -> "MONTHLY"
                    YEARLY -> "YEARLY"
                    else -> "One-time Purchase"
                }
            }
        /**
         * Only ONE_TIME is INAPP; initiatePurchase uses this to decide whether it must check
         * subscription support first.
         */
        val productType: String
            get(){
                return when(this){
                    ONE_TIME -> BillingClient.ProductType.INAPP
                    else -> BillingClient.ProductType.SUBS
                }
            }
    }


    /**
     * Re-broadcasts the stored ownership without contacting Play.
     */
    fun updateState(){
        notifyList(isSubscribed())
    }

    fun setOnSubscriberStateChangedListener(listener: OnSubscriberStateChanged) {
        // No duplicate check is made, so a listener registered twice is called twice on each
        // notification.
        onSubscriberStateChangedListeners.add(WeakReference(listener))
    }

    fun removeOnSubscriberStateChangedListener(listener: OnSubscriberStateChanged) {
        // Compares each stored referent with the listener and removes every matching entry,
        // including duplicates.
        onSubscriberStateChangedListeners.removeIf { it.get() == listener }
    }

    private fun notifySubscriberStateChanged(isSubscriber: Boolean) {
        Log.d(TAG, isSubscriber.toString() )
        for (weakRef in onSubscriberStateChangedListeners) {
            weakRef.get()?.onSubscriberStateChanged(isSubscriber)
        }
    }

    /**
     * True if any one of the three flags is set; for example, only the yearly flag true still
     * gives true.
     */
    private fun isSubscribed(): Boolean {
        return getSubscribeItemValueFromPref(TYPProduct.MONTHLY.id) ||
                getSubscribeItemValueFromPref(TYPProduct.YEARLY.id) ||
                getSubscribeItemValueFromPref(TYPProduct.ONE_TIME.id)
    }

    /**
     * Resyncs stored ownership with what Play reports for this account.
     */
    fun queryPurchasedProduct() {
        if (billingClient.isReady) {
            queryPurchased()
        } else {
            // A new client replaces the field before connecting. If setup fails, only a log line
            // is written and the stored flags keep their old values.
            billingClient = BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryPurchased()
                    } else {
                        Log.d(TAG,"Query purchased failed with error: ${billingResult.debugMessage}")
                    }
                }
                override fun onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected")
                }
            })
        }
    }

    /**
     * Uses the same ready-or-reconnect pattern as queryPurchasedProduct, then loads product
     * details for the listener.
     */
    private fun loadProductsAsync(listener: ProductListLoadedListener) {
        if (billingClient.isReady) {
            loadProductListDetails(listener)
        } else {
            billingClient = BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        loadProductListDetails(listener)
                    } else {
                        Log.d(TAG, "Error ${billingResult.debugMessage}")
                    }
                }
                override fun onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected")
                }
            })
        }
    }

    /**
     * Nests the subscription query inside the in-app callback, so both results are available
     * together before the decision about clearing flags.
     */
    private fun queryPurchased() {
        queryInAppProductPurchased { inAppBillingResult, inAppPurchasedList ->
            Log.d(
                TAG,
                "Query InApp Purchased ${inAppBillingResult.responseCode} purchased: ${inAppPurchasedList.size}"
            )
            inAppPurchasedList.forEach {
                Log.d("TAG", "${it.packageName}")
            }
            querySubsItemPurchased { subsBillingResult, subsPurchasedList ->
                onPurchasesUpdated(inAppBillingResult, inAppPurchasedList.toMutableList())
                if (subsBillingResult != null && subsPurchasedList != null) {
                    onPurchasesUpdated(subsBillingResult, subsPurchasedList.toMutableList())
                }
                // Clears every flag only when both queries succeeded, or subscriptions are
                // unsupported (null), and no purchases came back. For example, in-app OK and empty
                // with subs null clears the flags, but any failed query leaves them unchanged.
                if (inAppBillingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                    (subsBillingResult == null || subsBillingResult.responseCode == BillingClient.BillingResponseCode.OK) &&
                    inAppPurchasedList.isEmpty() &&
                    (subsPurchasedList == null || subsPurchasedList.isEmpty())
                ) {
                    removeSubscriberIfNeeded()
                }
            }
        }
    }

    /**
     * Passes null for both values when the device reports that subscriptions are unsupported,
     * instead of querying.
     */
    private fun querySubsItemPurchased(completion: (BillingResult?, List<Purchase>?) -> Unit) {
        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            billingClient.queryPurchasesAsync(queryPurchasesParams) { result, purchasedList ->
                Log.d(TAG, "Query SUBS Purchased ${result.responseCode}")
                completion(result, purchasedList)
            }
        } else {
            Log.d(TAG, "1. Sorry Subscription not Supported. Please Update Play Store")
            completion(null, null)
        }
    }

    private fun queryInAppProductPurchased(completion: (BillingResult, List<Purchase>) -> Unit) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        billingClient.queryPurchasesAsync(queryPurchasesParams) { result, purchasedList ->
            completion(result, purchasedList)
        }
    }

    /**
     * Stops early if the product's stored flag is already true; this toast is shown directly, so
     * it appears even while canShowToast is false.
     */
    fun purchaseProduct(fakeProduct: TYPProduct, activity: Activity) {
        if (getSubscribeItemValueFromPref(fakeProduct.id)) {
            Toast.makeText(
                application,
                "${fakeProduct.shortTitle} is Already Subscribed",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (billingClient.isReady) {
            initiatePurchase(fakeProduct, activity)
        } else {
            billingClient = BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(fakeProduct, activity)
                    } else {
                        showToast("Error ${billingResult.debugMessage}")
                    }
                }
                override fun onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected")
                }
            })
        }
    }

    /**
     * Turns on toasts for later billing messages, then returns a copy of the cache if it has
     * entries; otherwise it loads details asynchronously.
     */
    fun loadPurchases(listener: ProductListLoadedListener) {
        canShowToast = true
        if (productDetailsList.isNotEmpty()) {
            listener.onProductListDetailsLoaded(productDetailsList.toList())
        } else {
            loadProductsAsync(listener)
        }
    }

    /**
     * Builds the query entries for the monthly and yearly subscriptions, both typed SUBS.
     */
    private fun getSubsProductList(): List<QueryProductDetailsParams.Product> {
        val monthlyProduct = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(TYPProduct.MONTHLY.id)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val yearlyProduct = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(TYPProduct.YEARLY.id)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        return listOf(monthlyProduct, yearlyProduct)
    }

    private fun getInAppProductList(): List<QueryProductDetailsParams.Product> {
        val oneTimeProduct = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(TYPProduct.ONE_TIME.id)
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        return listOf(oneTimeProduct)
    }

    /**
     * Empties the cache, then loads subscriptions and then in-app details in sequence; the
     * listener receives the cache list itself rather than a copy. If either step fails, its
     * completion is not called, so the listener is never called.
     */
    private fun loadProductListDetails(listener: ProductListLoadedListener) {
        productDetailsList.clear()
        loadSubsProductDetailsList {
            loadInAppProductDetailsList {
                listener.onProductListDetailsLoaded(productDetailsList)
            }
        }
    }

    private fun loadSubsProductDetailsList(completion: () -> Unit) {
        val subsProductList = getSubsProductList()
        // The list built above always holds two entries, so this branch is not taken as the code
        // stands.
        if (subsProductList.isEmpty()) {
            completion()
            return
        }

        val queryProductDetailsParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(subsProductList)
            .build()

        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The callback's billingResult shadows the feature-check result above; only the
            // query's own result is tested inside.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetails ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    productDetails.forEach {
                        Log.d(TAG, "${it.title}, ${it.description}")
                    }
                    productDetailsList.addAll(productDetails)
                    completion()
                } else {
                    Log.d(TAG, "Subscribe Items Not Found, Error: ${billingResult.debugMessage}")
                }
            }
        } else {
            // completion is not called on this path, so in-app details are not loaded and the
            // listener gets nothing.
            Log.d(TAG,"2. Sorry Subscription not Supported. Please Update Play Store")
        }
    }

    /**
     * No feature check is needed here because in-app products do not depend on subscription
     * support.
     */
    private fun loadInAppProductDetailsList(completion: () -> Unit) {
        val inAppProductList = getInAppProductList()

        val queryProductDetailsParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(inAppProductList)
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetails ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                productDetailsList.addAll(productDetails)
                completion()
            } else {
                Log.d(TAG, "In App Items Not Found, Error: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Queries details for just the chosen product and, on success, launches the Play purchase
     * screen on the given activity.
     */
    private fun initiatePurchase(fakeProduct: TYPProduct, activity: Activity) {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(fakeProduct.id)
            .setProductType(fakeProduct.productType)
            .build()
        val productDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(product))
            .build()

        if (fakeProduct.productType == BillingClient.ProductType.SUBS) {
            val billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            // On devices without subscription support this returns with only a log line; the user
            // sees no message.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "3. Sorry Subscription not Supported. Please Update Play Store")
                return
            }
        }

        // The lambda's productDetailsList shadows the field, so this query does not change the
        // cache.
        billingClient.queryProductDetailsAsync(productDetailsParams) { queryResult, productDetailsList ->
            if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // If Play returns no details for the id, nothing is launched and no message is
                // shown.
                productDetailsList.firstOrNull()?.let { productDetails ->
                    val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken ?: "")
                            .build()
                    )

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()
                    // The returned result is not read; the outcome arrives later through
                    // onPurchasesUpdated.
                    billingClient.launchBillingFlow(activity, billingFlowParams)
                }
            } else {
                showToast("Error ${queryResult.debugMessage}")
            }
        }
    }

    /**
     * Receives results from launched billing flows and from queryPurchased, so it runs for both
     * user purchases and resyncs.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // For an already-owned item only SUBS purchases are queried again, and those are
            // handled as fresh results.
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            billingClient.queryPurchasesAsync(queryPurchasesParams) { result, purchasedList ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(purchasedList)
                } else {
                    showToast("Error ${result.debugMessage}")
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel changes no stored flag and shows no toast.
            Log.d(TAG, "Purchase canceled")
        } else {
            showToast("Error ${billingResult.debugMessage}")
        }
    }

    /**
     * Each purchase is handled on its own; one invalid or unknown purchase does not stop the rest.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Picks the first enum value whose id appears in the purchase's products; purchases of
            // products not in the enum are skipped.
            val fakeProduct = TYPProduct.values().firstOrNull { purchase.products.contains(it.id) } ?: continue

            if (purchase.purchaseState ==  Purchase.PurchaseState.PURCHASED) {
                // A purchase that fails verification is skipped before it is acknowledged or
                // stored.
                if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    showToast("Error: Invalid Purchase")
                    continue
                }

                // Acknowledgement runs asynchronously, and its result is only logged; the flag
                // below is stored whether or not it succeeds.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "acknowledgePurchase OK")
                        } else {
                            Log.d(TAG,"acknowledgePurchase Error: ${billingResult.debugMessage}")
                        }
                    }
                }

                // The toast appears only when the flag changes from false to true, but
                // notifyList(true) runs for every verified purchase, including repeats from
                // resyncs.
                if (!getSubscribeItemValueFromPref(fakeProduct.id)) {
                    saveSubscribeItemValueToPref(fakeProduct.id, true)
                    if (fakeProduct.productType == BillingClient.ProductType.SUBS) {
                        showToast("${fakeProduct.shortTitle} Item Subscribed")
                    } else {
                        showToast("${fakeProduct.shortTitle} Purchased")
                    }
                }
                notifyList(true)
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                // Pending purchases change no flag and send no notification; a later update with
                // PURCHASED finishes them.
                showToast("${fakeProduct.shortTitle}  Purchase is Pending. Please complete Transaction")
            } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // Clears only this product's flag, but notifies false even if another product's
                // flag is still set.
                saveSubscribeItemValueToPref(fakeProduct.id, false)
                showToast("\"${fakeProduct.shortTitle} Purchase Status Unknown\"")
                notifyList(false)

            }
        }
    }

    /**
     * Sets all three flags to false and then notifies false once.
     */
    internal fun removeSubscriberIfNeeded() {
        TYPProduct.values().forEach { product ->
            saveSubscribeItemValueToPref(product.id, false)
        }
        notifyList(false)

    }

    /**
     * AppUtils is updated before the listeners are called, so listeners run after the flag has
     * been passed on.
     */
    private fun notifyList(isPurchased: Boolean) {
        AppUtils.setPRO(isPurchased)
        notifySubscriberStateChanged(isPurchased)
    }

    private fun getPreferenceObject(): SharedPreferences {
        // Each call returns the same private preferences file, named by PREF_FILE.
        return application.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
    }

    private fun getSubscribeItemValueFromPref(yourProductId: String): Boolean {
        return getPreferenceObject().getBoolean(yourProductId, false)
    }

    private fun saveSubscribeItemValueToPref(yourProductId: String, value: Boolean) {
        // commit writes the value synchronously, so a read right after this call sees it.
        getPreferenceObject().edit().apply {
            putBoolean(yourProductId, value)
            commit()
            apply()
        }
    }
    /**
     * Returns the result of Security.verifyPurchase for the purchase JSON and signature. An
     * IOException gives false; other exceptions are not caught here.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            // base64Key is passed to Security.verifyPurchase unchanged.
            var base64Key= "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhjNDzEZiESU3clBIQS/ZJUJOCl4fs/6TsYmQT99K0HCzhZ6rQ8pVAmyyuOtgjI4/ImsUZrmm/BM4r9LI3czEbBqZ04F65JymSHSX7ZJRLIEyX7xiFtojMHWGkYb7m4a0KdEbBGV+zQ7+f7G7n5ZtEAoUG+NsYMczMBzWMTwibn1vs0bPsg5pOJta53TK6OPI5bQdkCFVaukD4Er/Uybh6sCYw4eIRg9v4IHwuzk+hI+iiNV2QQw0bscqMvHGV3QSAT75VndaYBYD24/OihaPgaF7rhhmKHqp/pNzhQmzlXDMqtKlgbf0fFPXoHNcRXpdf3HmD+t7GKxdJOv9ipziIQIDAQAB"
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    private fun showToast(message: String) {
        // Messages are dropped until loadPurchases has set canShowToast.
        if (canShowToast) {
            Toast.makeText(application, message, Toast.LENGTH_SHORT).show()
        }
    }


}
