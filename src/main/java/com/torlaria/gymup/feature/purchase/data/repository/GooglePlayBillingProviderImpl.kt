/*
 * Wraps the Google Play Billing client to find which paid products the user owns, load their store
 * details, start purchases and acknowledge completed ones, while keeping a persisted "pro" flag.
 * Every public suspend method first calls connectToBilling, which reuses a ready client or builds
 * a new one and suspends until setup finishes; a null result makes callers return early. Purchases
 * made later arrive through purchasesUpdatedListener, which acknowledges them and, on success,
 * sets and saves the flag and notifies the registered listeners. productDetailsMap must be filled
 * by queryProductDetails before launchBillingFlow can start anything, and the maps, flag and
 * listener set are state shared by all these paths.
 */
package com.torlaria.gymup.feature.purchase.data.repository

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class GooglePlayBillingProviderImpl(
    private val context: Context,
    private val prefProvider: PrefProvider,
    private val analyticManager: AnalyticManager
) : GooglePlayBillingProvider {
    /**
     * Null until the first connectToBilling call, and replaced whenever the current client is not
     * ready, so the update listener's acknowledgement always uses the most recently built client.
     */
    private var billingClient: BillingClient? = null

    /**
     * Queried as SUBS, and also used by checkIfProByActivePurchases to decide which owned
     * purchases count toward the pro flag.
     */
    private val allSubscriptions = listOf(
        "gold_1month",
        "gold_1month_v2",
        "gold_6month",
        "gold_6months_v2",
        "gold_6months_v3",
        "gold_1year",
        "gold_1year_v2",
        "gold_1year_v3",
        "gold_1year_v4"
    )
    /**
     * Queried as INAPP and counted toward the pro flag the same way as the subscriptions.
     */
    private val allProducts = listOf(
        "gold_onetime",
        "gold_onetime_v2",
        "gold_onetime_v3"
    )

    /**
     * Keyed by product id; cleared and refilled by queryProductDetails and read by
     * launchBillingFlow.
     */
    override val productDetailsMap = mutableMapOf<String, ProductDetails>()
    /**
     * Keyed by the first product id of each purchase only, so two purchases sharing that id leave
     * just the later one in the map.
     */
    override val purchasesMap = mutableMapOf<String, Purchase>()

    /**
     * checkIfProByActivePurchases restores this from preferences before connecting, so it keeps
     * the last saved value when billing cannot connect.
     */
    override var isProByPurchase = false

    /**
     * A set, so registering the same listener twice still notifies it only once.
     */
    private val purchaseListeners = HashSet<GooglePlayBillingProvider.PurchaseListener>()

    override fun addListener(listener: GooglePlayBillingProvider.PurchaseListener) {
        purchaseListeners.add(listener)
    }

    override fun removeListener(listener: GooglePlayBillingProvider.PurchaseListener) {
        purchaseListeners.remove(listener)
    }

    /**
     * Returns false only when the connection fails; the response codes of the two purchase queries
     * are not inspected here.
     */
    override suspend fun queryPurchases(): Boolean {
        val billingClient = connectToBilling() ?: return false

        val purchases: List<Purchase> = getCombinedPurchases(billingClient)

        // Cleared before refilling so purchases that are no longer owned drop out.
        purchasesMap.clear()
        purchases.forEach { purchase ->
            purchasesMap[purchase.products[0]] = purchase
        }
        return true
    }

    override suspend fun queryProductDetails(): Boolean {
        val billingClient = connectToBilling() ?: return false

        // Cleared up front, so a failed query leaves the map empty or holding only subscription
        // details.
        productDetailsMap.clear()

        // - query subscriptions
        val queryProductDetailsParamsList: List<QueryProductDetailsParams.Product> = allSubscriptions.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }

        var params = QueryProductDetailsParams.newBuilder()
            .setProductList(queryProductDetailsParamsList)
            .build()

        var productDetailsResult = billingClient.queryProductDetails(params)

        if (productDetailsResult.billingResult.responseCode != BillingResponseCode.OK) {
            return false
        }

        // productDetailsList may be null; ids the store does not return are simply absent from the
        // map.
        productDetailsResult.productDetailsList?.forEach { productDetails ->
            productDetailsMap[productDetails.productId] = productDetails
        }

        // - query one-time purchases
        val queryProductDetailsParamsList2: List<QueryProductDetailsParams.Product> = allProducts.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }

        params = QueryProductDetailsParams.newBuilder()
            .setProductList(queryProductDetailsParamsList2)
            .build()

        productDetailsResult = billingClient.queryProductDetails(params)

        // A failure here returns false even though the subscription details are already stored.
        if (productDetailsResult.billingResult.responseCode != BillingResponseCode.OK) {
            return false
        }

        productDetailsResult.productDetailsList?.forEach { productDetails ->
            productDetailsMap[productDetails.productId] = productDetails
        }
        return true
    }

    override suspend fun checkIfProByActivePurchases() {
        // Loaded before connecting, so an early return on connection failure keeps the last saved
        // flag.
        loadLastPurchasedState()

        val billingClient = connectToBilling() ?: return

        val purchases = getCombinedPurchases(billingClient)
        // Owned but unacknowledged purchases are acknowledged before the flag is decided; a
        // success also schedules a delayed listener notification.
        acknowledgeIfNecessary(billingClient, purchases)

        // Recomputed from scratch, e.g. owning "gold_1year_v2" in PURCHASED state gives true,
        // while only a PENDING purchase or an id in neither list gives false, which is then saved
        // over the restored value.
        isProByPurchase = false
        purchases.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && (allSubscriptions.contains(purchase.products[0]) || allProducts.contains(purchase.products[0]))) {
                // Logged once per matching purchase, so two owned products log it twice.
                analyticManager.logEvent("purchase_premiumDetected")
                isProByPurchase = true
            }
        }

        savePurchasedState()
    }

    override suspend fun launchBillingFlow(activity: Activity, productId: String) {
        val billingClient = connectToBilling() ?: return

        // Requires queryProductDetails to have run; an unknown id returns without launching
        // anything.
        val productDetails = productDetailsMap[productId] ?: return

        // Subscriptions need an offer token, and the first offer listed is taken, so the store's
        // offer order decides which offer is bought.
        val offerToken = if (productDetails.productType == BillingClient.ProductType.SUBS) {
            productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
        } else {
            null // billing 7 gives one-time offers no offer token
        }

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .run { if (offerToken != null) setOfferToken(offerToken) else this }
            .build()

        // start the purchase flow
        val productDetailsParamsList = listOf(productDetailsParams)
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // The result is not examined here; the outcome arrives later through
        // purchasesUpdatedListener.
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Consumes every owned one-time purchase so it can be bought again, leaving subscriptions
     * alone, and returns how many consumes succeeded, e.g. three owned with one failure returns 2.
     */
    override suspend fun consumeAllForDebug(): Int {
        val billingClient = connectToBilling() ?: return 0

        val params = QueryPurchasesParams
            .newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)

        val purchasesResult = billingClient.queryPurchasesAsync(params.build())

        var consumedCounter = 0
        purchasesResult.purchasesList.forEach { purchase ->
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            val consumeResult = billingClient.consumePurchase(consumeParams)
            val responseCode = consumeResult.billingResult.responseCode
            Timber.i("prodId=${purchase.orderId} responseCode=${responseCode}")
            if (responseCode == BillingResponseCode.OK) {
                consumedCounter++
            }
        }
        return consumedCounter
    }

    private suspend fun connectToBilling(): BillingClient? {
        // A continuation must be resumed exactly once; the resumed flag stops a repeated
        // onBillingSetupFinished from resuming it again.
        return suspendCoroutine { continuation ->
            var resumed = false

            // Only a ready client is reused; a disconnected one is replaced by a new client rather
            // than reconnected.
            if (billingClient != null && billingClient!!.isReady) {
                continuation.resume(billingClient)
                resumed = true
            } else {
                // Pending one-time purchases are enabled, so the update listener can receive
                // purchases in PENDING state.
                billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases(
                        PendingPurchasesParams
                            .newBuilder()
                            .enableOneTimeProducts().build()
                    )
                    .setListener(purchasesUpdatedListener)
                    .build()

                billingClient?.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingResponseCode.OK) {
                            analyticManager.logEvent("purchase_billingClient_initSuccess")
                            if (!resumed) {
                                billingClient?.let { billingClient ->
                                    continuation.resume(billingClient)
                                    resumed = true
                                }
                            }
                        } else {
                            analyticManager.logEvent("purchase_billingClient_initError")
                            if (!resumed) {
                                continuation.resume(null)
                                resumed = true
                            }
                        }
                    }

                    // Nothing is done here; the next connectToBilling call sees isReady false and
                    // builds a fresh client.
                    override fun onBillingServiceDisconnected() {
                        // Try to restart the connection on the next request to
                        // Google Play by calling the startConnection() method.
                    }
                })
            }
        }
    }

    private fun loadLastPurchasedState() {
        // Reads the same key that savePurchasedState writes.
        isProByPurchase = prefProvider.getBoolean("isSubscribed", false)
    }

    private fun savePurchasedState() {
        prefProvider.saveBoolean("isSubscribed", isProByPurchase)
    }

    /**
     * Only the first purchase of an update is handled, and only when the response is OK and the
     * list is non-empty.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            val purchase = purchases[0]

            when (purchase.purchaseState) {
                Purchase.PurchaseState.PENDING -> {
                    analyticManager.logEvent("purchase_purchaseState_pending")
                    purchaseListeners.forEach { it.onPurchasePending() }
                }
                Purchase.PurchaseState.PURCHASED -> {
                    analyticManager.logEvent("purchase_purchaseState_purchased")

                    val acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                    // runBlocking holds the listener's thread until the acknowledge call returns,
                    // so the flag and listeners are updated before the callback ends.
                    runBlocking {
                        // If the field is null nothing is acknowledged and listeners are not told.
                        billingClient?.let {
                            val result = it.acknowledgePurchase(acknowledgePurchaseParams)
                            if (result.responseCode == BillingResponseCode.OK)
                                onPurchaseAcknowledged()
                        }
                    }
                }
                else -> {
                    analyticManager.logEvent("purchase_purchaseState_unspecified")
                    Timber.i(context.getString(R.string.purchase_unknownState_msg))
                }
            }
        }
    }

    /**
     * Sets the flag to true whatever was bought and persists it at once.
     */
    private fun setPurchasedManually() {
        isProByPurchase = true
        savePurchasedState()
    }

    /**
     * Subscriptions are queried first, then one-time products, and both lists are appended without
     * checking either response code.
     */
    private suspend fun getCombinedPurchases(billingClient: BillingClient): List<Purchase> {
        val subParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        val oneTimeParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()

        val combinedPurchases = mutableListOf<Purchase>()

        val subResult = billingClient.queryPurchasesAsync(subParams)
        combinedPurchases.addAll(subResult.purchasesList)

        val resultOneTime = billingClient.queryPurchasesAsync(oneTimeParams)
        combinedPurchases.addAll(resultOneTime.purchasesList)

        return combinedPurchases
    }


    /**
     * Called after a purchase has been acknowledged successfully.
     */
    private fun onPurchaseAcknowledged() {
        setPurchasedManually()

        purchaseListeners.forEach {
            it.onPurchaseAcknowledged()
        }
    }

    /**
     * acknowledged becomes true if at least one acknowledgement succeeds, so listeners are
     * notified once however many purchases were acknowledged.
     */
    private suspend fun acknowledgeIfNecessary(billingClient: BillingClient, purchases: List<Purchase>) {
        var acknowledged = false
        purchases.forEach {
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(it.purchaseToken)
                    .build()

                val ack = billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                if (ack.responseCode == BillingResponseCode.OK) {
                    analyticManager.logEvent("purchase_autoAcknowledged")
                    acknowledged = true
                }
            }
        }

        if (acknowledged) {
            // notify listeners on the main thread after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                onPurchaseAcknowledged()
            }, 3000L)
        }
    }
}
