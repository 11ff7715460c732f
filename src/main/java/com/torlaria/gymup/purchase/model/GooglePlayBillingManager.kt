/*
 * Keeps one Play Billing client for the whole process and reaches the store through connect(),
 * which every public suspend call runs first and which answers null when setup fails.
 * querySkuDetails and queryPurchases refill the public maps from scratch. launchBillingFlow reads
 * skuDetailsMap, so querySkuDetails has to succeed before it, else the tap does nothing. Results
 * of a purchase arrive in purchasesUpdatedListener, which acknowledges a bought item; acknowledge
 * is the one place that raises the pro flag and tells the registered listeners.
 * checkIfProByActivePurchases recomputes that flag from all current purchases and stores it in the
 * preferences.
 */
package com.torlaria.gymup.purchase.model

import android.app.Activity
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.PrefManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

/**
 * Purchases in Google Play for the mid generation's screens (GymupApp, purchase.ui.PurchaseActivity):
 * the products by their sku, the user's purchases by sku, and whether an active purchase makes the app
 * pro. Written with the members those callers use, on the same Play Billing library as the current
 * GooglePlayBillingProviderImpl; with no store (as under Robolectric) every query answers false and the
 * app stays on its free status.
 */
object GooglePlayBillingManager {

    /**
     * Callbacks for the purchase flow: onPurchasePending runs when an update reports a pending
     * purchase, and onPurchaseAcknowledged runs after any successful acknowledgement, whether it
     * came from an update or from checkIfProByActivePurchases.
     */
    interface PurchaseListener {
        fun onPurchasePending()
        fun onPurchaseAcknowledged()
    }

    /**
     * Product ids that count as pro. Both queries send these lists, and a purchase whose first
     * product id is missing from them never makes the app pro.
     */
    private val allSubscriptions = listOf(
        "gold_1month", "gold_1month_v2",
        "gold_6month", "gold_6months_v2", "gold_6months_v3",
        "gold_1year", "gold_1year_v2", "gold_1year_v3", "gold_1year_v4"
    )
    private val allProducts = listOf("gold_onetime", "gold_onetime_v2", "gold_onetime_v3")

    private var billingClient: BillingClient? = null
    /**
     * A set, so adding a listener twice registers it once; the object lives as long as the
     * process, so a screen has to remove what it added.
     */
    private val purchaseListeners = HashSet<PurchaseListener>()

    /**
     * Filled by querySkuDetails, subscriptions first: if the subscription query succeeds and the
     * one-time query fails, the map holds only subscriptions and the call answers false.
     */
    val skuDetailsMap = mutableMapOf<String, SkuDetails>()
    /**
     * Keyed by each purchase's first product id; when two purchases share an id, the one queried
     * later stays.
     */
    val purchasesMap = mutableMapOf<String, Purchase>()

    /** The last known state is kept in the preferences, so it holds while the store is out of reach. */
    var isProByPurchase: Boolean
        get() = PrefManager.get().getBoolean("isSubscribed", false)
        private set(value) = PrefManager.get().save("isSubscribed", value)

    fun addListener(listener: PurchaseListener) {
        purchaseListeners.add(listener)
    }

    fun removeListener(listener: PurchaseListener) {
        purchaseListeners.remove(listener)
    }

    /** @return false when the store can't be reached */
    suspend fun queryPurchases(): Boolean {
        val client = connect() ?: return false
        purchasesMap.clear()
        getPurchases(client).forEach { purchasesMap[it.products[0]] = it }
        return true
    }

    /** @return false when the store can't be reached or refuses the query */
    suspend fun querySkuDetails(): Boolean {
        val client = connect() ?: return false
        skuDetailsMap.clear()
        for ((type, skus) in listOf(
            BillingClient.SkuType.SUBS to allSubscriptions,
            BillingClient.SkuType.INAPP to allProducts
        )) {
            val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build()
            val result = client.querySkuDetails(params)
            if (result.billingResult.responseCode != BillingResponseCode.OK) return false
            result.skuDetailsList?.forEach { skuDetailsMap[it.sku] = it }
        }
        return true
    }

    /** Acknowledges purchased items that aren't yet, then sets isProByPurchase from the purchases. */
    suspend fun checkIfProByActivePurchases() {
        val client = connect() ?: return
        val purchases = getPurchases(client)
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
            .forEach { acknowledge(client, it) }
        // The flag is recomputed, not only raised: when no listed product is in the PURCHASED
        // state, the stored flag turns false. Pending purchases never count, and a purchase whose
        // acknowledgement just failed still does.
        isProByPurchase = purchases.any {
            it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    (allSubscriptions.contains(it.products[0]) || allProducts.contains(it.products[0]))
        }
        if (isProByPurchase) AnalyticManager.logEvent("purchase_premiumDetected")
    }

    /** Does nothing when the store can't be reached or the sku's details weren't queried. */
    suspend fun launchBillingFlow(activity: Activity, sku: String) {
        val client = connect() ?: return
        // Details exist only after a successful querySkuDetails in this process; an unknown sku
        // returns here silently.
        val skuDetails = skuDetailsMap[sku] ?: return
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        client.launchBillingFlow(activity, params)
    }

    /**
     * Only the first purchase of an update is looked at; an error code or an empty list is
     * ignored.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode != BillingResponseCode.OK || purchases.isNullOrEmpty()) {
            return@PurchasesUpdatedListener
        }
        val purchase = purchases[0]
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PENDING -> {
                AnalyticManager.logEvent("purchase_purchaseState_pending")
                purchaseListeners.forEach { it.onPurchasePending() }
            }
            Purchase.PurchaseState.PURCHASED -> {
                AnalyticManager.logEvent("purchase_purchaseState_purchased")
                // runBlocking holds the callback's thread until the acknowledgement answers. With
                // no client nothing is acknowledged, and checkIfProByActivePurchases picks the
                // purchase up later because it stays unacknowledged.
                runBlocking { billingClient?.let { acknowledge(it, purchase) } }
            }
            else -> AnalyticManager.logEvent("purchase_purchaseState_unspecified")
        }
    }

    private suspend fun acknowledge(client: BillingClient, purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // On a failed acknowledgement nothing changes here: the flag keeps its value and no
        // listener hears of it.
        if (client.acknowledgePurchase(params).responseCode == BillingResponseCode.OK) {
            isProByPurchase = true
            purchaseListeners.forEach { it.onPurchaseAcknowledged() }
        }
    }

    private suspend fun getPurchases(client: BillingClient): List<Purchase> =
        listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP).flatMap { type ->
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build())
                .purchasesList
        }

    /** @return the connected client, or null when the store answers with an error */
    private suspend fun connect(): BillingClient? = suspendCoroutine { continuation ->
        billingClient?.takeIf { it.isReady }?.let {
            continuation.resume(it)
            return@suspendCoroutine
        }
        val client = BillingClient.newBuilder(GymupApp.get())
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(purchasesUpdatedListener)
            .build()
        // Stored before the connection finishes, so purchase updates and later calls find it; a
        // call arriving while it isn't ready yet builds another client.
        billingClient = client
        // Resuming a continuation twice throws, so only the first setup answer resumes the waiting
        // call.
        var resumed = false
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (resumed) return
                resumed = true
                continuation.resume(if (billingResult.responseCode == BillingResponseCode.OK) client else null)
            }

            override fun onBillingServiceDisconnected() {
                // the next request connects again
            }
        })
    }
}
