/*
 * Wraps the Google Play Billing Library so the app can connect, load details for a fixed set of
 * subscription and one-time product ids, read the user's purchases, start a purchase flow and
 * decide whether premium is owned. Every public operation first goes through connectToBilling,
 * which either reuses a ready client or builds a new one and suspends until setup reports back.
 * Results are cached in productDetailsMap and purchasesMap, and launchBillingFlow reads the first,
 * so queryProductDetails must succeed before a product can be bought. The premium flag is
 * persisted under "isSubscribed", and purchase updates from the client flow through
 * purchasesUpdatedListener to acknowledgement, the saved flag and the registered listeners.
 */
package com.torlaria.gymup.feature.purchase.data.repository

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingRepo
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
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
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Доступ к Google Billing Library.
 */
class GooglePlayBillingRepoImpl(
    private val context: Context,
    private val prefProvider: PrefProvider,
    private val analyticManager: AnalyticManager
) : GooglePlayBillingRepo {

    /**
     * Null until the first connectToBilling; replaced by a fresh instance whenever it is not
     * ready, and every instance is built with purchasesUpdatedListener.
     */
    private var billingClient: BillingClient? = null
    /**
     * Queried as SUBS; a PURCHASED purchase whose first product id is in this list or in
     * allProducts counts as premium.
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
        "gold_1year_v4",
    )
    /**
     * Queried as INAPP; these are also the only kind consumeAllForDebug touches.
     */
    private val allProducts = listOf(
        "gold_onetime", "gold_onetime_v2", "gold_onetime_v3"
    )

    /**
     * Starts false; checkIfProByActivePurchases first reloads the persisted value, so a failed
     * connection still leaves the last known state.
     */
    override var isProByPurchase = false
    /**
     * Keyed by product id, filled by queryProductDetails and looked up by launchBillingFlow.
     */
    override val productDetailsMap = mutableMapOf<String, ProductDetails>()
    /**
     * Keyed by each purchase's first product id only.
     */
    override val purchasesMap = mutableMapOf<String, Purchase>()
    /**
     * A HashSet, so registering the same listener twice keeps one entry and it is notified once.
     */
    private val purchaseListeners = HashSet<GooglePlayBillingRepo.PurchaseListener>()

    override fun addListener(listener: GooglePlayBillingRepo.PurchaseListener) {
        purchaseListeners.add(listener)
    }

    override fun removeListener(listener: GooglePlayBillingRepo.PurchaseListener) {
        purchaseListeners.remove(listener)
    }

    /**
     * Returns false only when the connection fails, leaving the previous map contents untouched.
     */
    override suspend fun queryPurchases(): Boolean {
        val billingClient = connectToBilling()
            ?: return false
        val purchaseList = getCombinedPurchases(billingClient)
        // Cleared after the queries so a refresh replaces rather than merges; if two purchases
        // share a first product id, the later one in the combined list wins, and one-time
        // purchases come after subscriptions.
        purchasesMap.clear()
        purchaseList.forEach { purchase ->
            val prodId = purchase.products[0]
            purchasesMap[prodId] = purchase
        }
        return true
    }

    override suspend fun queryProductDetails(): Boolean {
        val billingClient = connectToBilling()
            ?: return false

        // Cleared up front: if the subscription query fails the method returns false with an empty
        // map, while a failure of only the one-time query leaves just the subscription details.
        productDetailsMap.clear()

        // Подписки
        val productList: List<QueryProductDetailsParams.Product> = allSubscriptions.map { prodId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(prodId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        billingClient.queryProductDetails(queryProductDetailsParams)
            .apply {
                // Because apply is inline, this return leaves queryProductDetails itself, not just
                // the lambda; a null productDetailsList is skipped by the safe call.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                    return false
            }
            .productDetailsList?.forEach { prodDetails ->
                val prodId = prodDetails.productId
                productDetailsMap[prodId] = prodDetails
            }

        // Разовые покупки
        val productList2: List<QueryProductDetailsParams.Product> = allProducts.map { prodId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(prodId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val queryProductDetailsParams2 = QueryProductDetailsParams.newBuilder()
            .setProductList(productList2)
            .build()
        billingClient.queryProductDetails(queryProductDetailsParams2)
            .apply {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                    return false
            }
            .productDetailsList?.forEach { prodDetails ->
                val prodId = prodDetails.productId
                productDetailsMap[prodId] = prodDetails
            }

        return true
    }

    override suspend fun checkIfProByActivePurchases() {
        loadLastPurchasedState()
        val billingClient = connectToBilling()
            ?: return

        val purchaseList = getCombinedPurchases(billingClient)

        // Unacknowledged purchases are confirmed before the flag is evaluated; listeners learn of
        // this later through the delayed post in acknowledgeIfNecessary.
        acknowledgeIfNecessary(billingClient, purchaseList)

        // Reset, then set true if any purchase is PURCHASED with a known id; pending ones never
        // count. Example: a PENDING gold_1month plus a PURCHASED gold_onetime gives true, with the
        // event logged once for the one-time purchase.
        this.isProByPurchase = false
        purchaseList.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                (allSubscriptions.contains(purchase.products[0]) || allProducts.contains(purchase.products[0]))
            ) {
                analyticManager.logEvent("purchase_premiumDetected")
                this.isProByPurchase = true
            }
        }
        // Reached only after a successful connection; the early return above keeps the reloaded
        // preference value instead.
        savePurchasedState()
    }

    private fun loadLastPurchasedState() {
        isProByPurchase = prefProvider.getBoolean("isSubscribed", false)
    }

    private fun savePurchasedState() {
        prefProvider.saveBoolean("isSubscribed", isProByPurchase)
    }

    /**
     * Устанавливает выполненную покупку, не дожидаясь обновления "официальной" информации
     */
    private fun setPurchasedManually() {
        // Lets the UI unlock right after acknowledgement, before any re-query of purchases.
        isProByPurchase = true
        savePurchasedState()
    }

    /**
     * Response codes of both queries are not inspected; whatever purchasesList holds is appended,
     * subscriptions first.
     */
    private suspend fun getCombinedPurchases(billingClient: BillingClient): List<Purchase> {

        val list = mutableListOf<Purchase>()
        // подписки
        val purchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val purchaseResult = billingClient.queryPurchasesAsync(purchaseParams)
        list.addAll(purchaseResult.purchasesList)

        // разовые покупки
        val purchaseParams2 = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val purchaseResult2 = billingClient.queryPurchasesAsync(purchaseParams2)
        list.addAll(purchaseResult2.purchasesList)
        return list
    }

    /**
     * Non-OK results, such as a cancelled purchase, and empty or null lists end the callback
     * without any effect.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return@PurchasesUpdatedListener
        }
        if (purchases.isNullOrEmpty())
            return@PurchasesUpdatedListener
        // Only the first purchase of the update is examined; any further entries are ignored here.
        val purchase = purchases[0]
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PENDING -> {
                analyticManager.logEvent("purchase_purchaseState_pending")
                purchaseListeners.forEach { it.onPurchasePending() }
            }
            Purchase.PurchaseState.PURCHASED -> {
                analyticManager.logEvent("purchase_purchaseState_purchased")
                // Acknowledge the purchase.
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // runBlocking bridges the suspending acknowledgePurchase into this non-suspending
                // callback and blocks the calling thread until it returns; a null client yields a
                // null result, so nothing is marked purchased.
                val billingResult = runBlocking { billingClient?.acknowledgePurchase(acknowledgePurchaseParams) }
                if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    onPurchaseAcknowledged()
                }
            }
            else -> {
                // Covers every state other than PENDING and PURCHASED, which only get logged.
                analyticManager.logEvent("purchase_purchaseState_unspecified")
                Timber.i(context.getString(R.string.purchase_unknownState_msg))
            }
        }
    }

    private fun onPurchaseAcknowledged() {
        // The flag is saved before listeners run, so any listener reading isProByPurchase already
        // sees true.
        setPurchasedManually()
        purchaseListeners.forEach { it.onPurchaseAcknowledged() }
    }

    // WARNING: изменяет данные для класса
    override suspend fun launchBillingFlow(activity: Activity, productId: String) {
        // Returns silently both when no connection is made and when the product's details were
        // never loaded.
        val billingClient = connectToBilling()
            ?: return

        val prodDetails = productDetailsMap[productId]
            ?: return

        val offerToken: String? = when (prodDetails.productType) {
            // A subscription needs an offer token and the first listed offer is always chosen;
            // one-time products are launched without a token.
            BillingClient.ProductType.SUBS -> prodDetails.subscriptionOfferDetails!![0].offerToken
            else -> null
        }
        val productDetailsParamsListBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(prodDetails)
        if (offerToken != null)
            productDetailsParamsListBuilder.setOfferToken(offerToken)
        val productDetailsParamsList = listOf(productDetailsParamsListBuilder.build())
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Launch the billing flow
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }


    /**
     * @return кол-во приобретений, которые удалось сопоставить и потребить  (can be purchased again)
     */
    override suspend fun consumeAllForDebug(): Int {
        // Returns 0 when billing can't be reached; only INAPP purchases are queried, so
        // subscriptions are never consumed.
        val billingClient = connectToBilling() ?: return 0

        var consumedCount = 0
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
        val purchases = billingClient.queryPurchasesAsync(queryPurchasesParams.build())
            .purchasesList
        purchases.forEach { purchase ->
            // Consume the purchase.
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            val consumeResult = billingClient.consumePurchase(consumeParams)
            val responseCode = consumeResult.billingResult.responseCode
            // The order id is logged next to the response code for every purchase, consumed or
            // not.
            Timber.i("prodId=${purchase.orderId} responseCode=$responseCode")
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // Counts only consumptions answered with OK; failed ones are logged and skipped.
                consumedCount++
            }
        }
        return consumedCount
    }

    /**
     * Connect to billing and return [billingClient] as a result.
     */
    private suspend fun connectToBilling(): BillingClient? {
        // A continuation may be resumed only once; the isContinuationResumed flag stops a repeated
        // setup callback from resuming it a second time.
        return suspendCoroutine { continuation ->
            var isContinuationResumed = false

            // Only a ready client is reused; any other state, including an existing but
            // disconnected one, leads to a brand new client.
            if (billingClient != null && billingClient?.isReady == true) {
                continuation.resume(billingClient!!)
                isContinuationResumed = true
            } else {
                // Start the setup. This is asynchronous and the specified
                // listener will be called once setup completes.
                billingClient = BillingClient
                    .newBuilder(context)
                    .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                    )
                    .setListener(purchasesUpdatedListener)
                    .build()
                // The caller resumes with the client on OK and with null otherwise; if setup never
                // calls back, the caller stays suspended.
                billingClient?.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            analyticManager.logEvent("purchase_billingClient_initSuccess")
                            if (!isContinuationResumed) {
                                billingClient?.let {
                                    continuation.resume(it)
                                    isContinuationResumed = true
                                }
                            }
                        } else {
                            analyticManager.logEvent("purchase_billingClient_initError")
                            if (!isContinuationResumed) {
                                continuation.resume(null)
                                isContinuationResumed = true
                            }
                        }
                    }

                    // Nothing is done here; the next connectToBilling sees isReady false and
                    // builds and connects a new client.
                    override fun onBillingServiceDisconnected() {
                        // Try to restart the connection on the next request to
                        // Google Play by calling the startConnection() method.
                    }
                })
            }
        }
    }

    /**
     * Acknowledges each PURCHASED purchase not yet acknowledged; a non-OK result for one purchase
     * is skipped silently and the rest are still tried.
     */
    private suspend fun acknowledgeIfNecessary(billingClient: BillingClient, purchases: List<Purchase>) {
        var isAcknowledgedExecuted = false
        purchases.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged == false) {
                // Acknowledge the purchase
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                val result = billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    analyticManager.logEvent("purchase_autoAcknowledged")
                    isAcknowledgedExecuted = true
                }
            }
        }
        // Listeners are notified once however many purchases were acknowledged, 3000 ms later on
        // the main thread, and onPurchaseAcknowledged also sets and saves the flag as true.
        if (isAcknowledgedExecuted) {
            // Notify listeners on the main thread after a delay
            Handler(Looper.getMainLooper()).postDelayed({
                onPurchaseAcknowledged()
            }, 3000)
        }
    }

}
