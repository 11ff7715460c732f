package com.torlaria.gymup.purchase.model

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.GymupApp
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Purchases made in Google Play, for the older screens: tells the listeners when a purchase the
 * user started is pending or acknowledged, and acknowledges purchases that are not yet.
 */
object GooglePlayBillingManager {
    private val SUBSCRIPTION_IDS = listOf("gold_1month", "gold_1month_v2", "gold_6month", "gold_6months_v2",
        "gold_6months_v3", "gold_1year", "gold_1year_v2", "gold_1year_v3", "gold_1year_v4")
    private val ONETIME_IDS = listOf("gold_onetime", "gold_onetime_v2", "gold_onetime_v3")

    private var billingClient: BillingClient? = null
    private val purchaseListeners = HashSet<PurchaseListener>()

    interface PurchaseListener {
        /** A purchase the user started is confirmed. */
        fun onPurchaseAcknowledged()

        /** A purchase waits for its payment. */
        fun onPurchasePending()
    }

    fun addListener(listener: PurchaseListener) {
        purchaseListeners.add(listener)
    }

    /**
     * Acknowledges the active purchases that are not acknowledged yet.
     * @return true if one of the app's products is purchased; false also when Google Play is not
     * reachable
     */
    suspend fun checkIfProByActivePurchases(): Boolean {
        val client = connectToBilling() ?: return false
        val purchases = listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP).flatMap {
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(it).build()).purchasesList
        }
        var isPro = false
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            if (!purchase.isAcknowledged) acknowledge(client, purchase)
            if (purchase.products.any { SUBSCRIPTION_IDS.contains(it) || ONETIME_IDS.contains(it) }) {
                AnalyticManager.logEvent("purchase_premiumDetected")
                isPro = true
            }
        }
        return isPro
    }

    private suspend fun acknowledge(client: BillingClient, purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        if (client.acknowledgePurchase(params).responseCode == BillingClient.BillingResponseCode.OK) {
            for (listener in purchaseListeners) listener.onPurchaseAcknowledged()
        }
    }

    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases.isNullOrEmpty())
            return@PurchasesUpdatedListener
        val purchase = purchases[0]
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PENDING -> {
                AnalyticManager.logEvent("purchase_purchaseState_pending")
                for (listener in purchaseListeners) listener.onPurchasePending()
            }
            Purchase.PurchaseState.PURCHASED -> {
                AnalyticManager.logEvent("purchase_purchaseState_purchased")
                runBlocking { billingClient?.let { acknowledge(it, purchase) } }
            }
            else -> AnalyticManager.logEvent("purchase_purchaseState_unspecified")
        }
    }

    /**
     * The connected client, or null when Google Play answers with an error.
     */
    private suspend fun connectToBilling(): BillingClient? = suspendCoroutine { cont ->
        val client = billingClient
        if (client != null && client.isReady) {
            cont.resume(client)
            return@suspendCoroutine
        }
        var resumed = false
        val newClient = BillingClient.newBuilder(GymupApp.get())
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(purchasesUpdatedListener)
            .build()
        billingClient = newClient
        newClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (resumed) return
                resumed = true
                cont.resume(if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) newClient else null)
            }

            override fun onBillingServiceDisconnected() {}
        })
    }
}
