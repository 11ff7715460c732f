/*
 * Tracks whether the user has paid for the premium tier through the Play Billing client, keeping
 * the results in one process-wide object's maps and flag. Each public suspend entry point first
 * gets a ready BillingClient from connectToBilling, which reuses the stored client or builds and
 * connects a new one. It then queries purchases or SKU details and fills purchasesMap,
 * skuDetailsMap or isProByPurchase. checkIfProByActivePurchases restores the flag from
 * preferences, acknowledges unacknowledged purchases, recomputes the flag and saves it back.
 * launchBillingFlow reads skuDetailsMap, so querySkuDetails must succeed first; the outcome then
 * arrives in mPurchasesUpdatedListener, which acknowledges the purchase, grants premium and
 * notifies registered PurchaseListener objects.
 */
package com.torlaria.gymup.data.legacy.monetization

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.data.legacy.FbManager
import com.torlaria.gymup.common.model.PrefManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.querySkuDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic

/**
 * The object holds the application context and the billing client for the life of the process, and
 * every caller shares the maps, flag and listener set below.
 */
@SuppressLint("StaticFieldLeak")
object BillingManager {
    const val PRODUCT_ID_ONETIME = "gold_onetime"
    const val PRODUCT_ID_ONETIME_V2 = "gold_onetime_v2"
    const val PRODUCT_ID_ONETIME_V3 = "gold_onetime_v3"
    const val SUBSCRIPTION_ID_1MONTH = "gold_1month"
    const val SUBSCRIPTION_ID_1MONTH_V2 = "gold_1month_v2"
    private const val SUBSCRIPTION_ID_1YEAR = "gold_1year"
    private const val SUBSCRIPTION_ID_1YEAR_V2 = "gold_1year_v2"
    const val SUBSCRIPTION_ID_1YEAR_V3 = "gold_1year_v3"
    const val SUBSCRIPTION_ID_1YEAR_V4 = "gold_1year_v4"
    private const val SUBSCRIPTION_ID_6MONTHS = "gold_6month"
    const val SUBSCRIPTION_ID_6MONTHS_V2 = "gold_6months_v2"
    const val SUBSCRIPTION_ID_6MONTHS_V3 = "gold_6months_v3"

    /**
     * Queried as SUBS. A PURCHASED purchase whose first SKU is in this list or in ONETIME_IDS
     * counts as premium, so the private older IDs still grant premium even though callers cannot
     * name them.
     */
    private val SUBSCRIPTION_IDS = listOf(SUBSCRIPTION_ID_1MONTH, SUBSCRIPTION_ID_1MONTH_V2,
            SUBSCRIPTION_ID_6MONTHS, SUBSCRIPTION_ID_6MONTHS_V2, SUBSCRIPTION_ID_6MONTHS_V3,
            SUBSCRIPTION_ID_1YEAR, SUBSCRIPTION_ID_1YEAR_V2, SUBSCRIPTION_ID_1YEAR_V3, SUBSCRIPTION_ID_1YEAR_V4)
    /**
     * Queried as INAPP; same premium rule as SUBSCRIPTION_IDS.
     */
    private val ONETIME_IDS = listOf(PRODUCT_ID_ONETIME, PRODUCT_ID_ONETIME_V2, PRODUCT_ID_ONETIME_V3)

    /**
     * The application context is used, not an activity, so the client can outlive any screen.
     */
    private val mApp = GymupApp.get()
    /**
     * Null until the first connectToBilling call, and replaced by a new client whenever the stored
     * one is not ready.
     */
    private var mBillingClient: BillingClient? = null

    /** Map SkuId->SkuDetails for all skus available for purchase */
    @JvmField
    val skuDetailsMap: MutableMap<String, SkuDetails> = HashMap()

    /** Map SkuId->Purchase for all purchases */
    @JvmField
    val purchasesMap: MutableMap<String, Purchase> = HashMap()

    /**
     * Persisted under the "isSubscribed" preference. checkIfProByActivePurchases loads the stored
     * value before contacting billing, so the flag keeps its last saved value when no connection
     * can be made.
     */
    @JvmField
    var isProByPurchase = false

    /**
     * A HashSet, so adding the same listener twice registers it once. It keeps a reference to each
     * listener until removeListener is called.
     */
    private val mPurchaseListeners = HashSet<PurchaseListener>()

    /**
     * От этого listener-а можно получать события, которые относятся к уже сделанным (!) покупкам, когда они еще только
     * обрабатываются.
     */
    interface PurchaseListener {
        /**
         * Подтверждено, что покупка начатая пользователем произошла, можно выдавать покупку и говорить "спасибо".
         */
        fun onPurchaseAcknowledged()

        /** В ожидании подтверждения покупки. */
        fun onPurchasePending()
    }

    @JvmStatic
    fun addListener(listener: PurchaseListener) {
        mPurchaseListeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: PurchaseListener) {
        mPurchaseListeners.remove(listener)
    }

    /**
     * Запрашивает и обрабатывает покупки.
     * @return true if query was successful, false otherwise
     */
    @JvmStatic
    suspend fun queryPurchases(): Boolean {
        // When no connection is made, false is returned and purchasesMap keeps its previous
        // entries.
        val billingClient = connectToBilling() ?: return false

        // getting combined purchases
        val allPurchases: List<Purchase> = getCombinedPurchases(billingClient)

        // getting fastlink to each purshase
        purchasesMap.clear()
        // Entries are keyed by the first SKU only. SUBS purchases come before INAPP in the
        // combined list, so if both share a first SKU, the INAPP purchase overwrites the SUBS one.
        for (purchase in allPurchases) {
            purchasesMap[purchase.skus[0]] = purchase
        }

        return true
    }

    /**
     * Запрашивает и обрабатывает цены SKUs.
     * @return true if query was successful, false otherwise
     */
    @JvmStatic
    suspend fun querySkuDetails(): Boolean {
        val billingClient = connectToBilling() ?: return false
        // The map is cleared before both queries. If the SUBS query succeeds and the INAPP query
        // fails, the map holds only subscription entries and false is returned.
        skuDetailsMap.clear()

        // работаем с подписками
        run {
            val params = SkuDetailsParams.newBuilder().setSkusList(SUBSCRIPTION_IDS).setType(BillingClient.SkuType.SUBS).build()
            val skuDetailsResult = billingClient.querySkuDetails(params)
            // Any non-OK code aborts the whole method with false, and the INAPP query is skipped.
            if (skuDetailsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return false
            }
            val skuDetailsList = skuDetailsResult.skuDetailsList
            // A null list is treated as no SKUs found, and the method still returns true.
            if (skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    skuDetailsMap[skuDetails.sku] = skuDetails
                }
            }
        }

        // работаем с inapp покупками
        run {
            val params = SkuDetailsParams.newBuilder().setSkusList(ONETIME_IDS).setType(BillingClient.SkuType.INAPP).build()
            val skuDetailsResult = billingClient.querySkuDetails(params)
            if (skuDetailsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return false
            }
            val skuDetailsList = skuDetailsResult.skuDetailsList
            if (skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    skuDetailsMap[skuDetails.sku] = skuDetails
                }
            }
        }
        return true
    }

    /**
     * Запрашивает покупки. Проверяет полученные покупки на предмет того, оплачена ли на их основании "Premium"
     * версия приложения. Сохраняет статус оплаченности в isProByPurchase.
     */
    @JvmStatic
    suspend fun checkIfProByActivePurchases() {
        // If connectToBilling fails, the early return leaves this loaded value as the answer.
        loadLastPurchasedState() // entry boolean here is just for emergency case
        val billingClient = connectToBilling() ?: return

        val allPurchases: List<Purchase> = getCombinedPurchases(billingClient)

        // Проверяем на наличие неподтвержденных покупок и обрабатываем их, если такие появились
        acknowledgeIfNecessary(billingClient, allPurchases)

        // Проверяем на наличие активных покупок
        isProByPurchase = false
        // The flag was reset just above, and any single match sets it true. Pending purchases do
        // not count: with only a PENDING gold_1month purchase, false is saved.
        for (purchase in allPurchases) {
            val active = (purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
            if (active && (SUBSCRIPTION_IDS.contains(purchase.skus[0]) || ONETIME_IDS.contains(purchase.skus[0]))) {
                FbManager.logEvent("purchase_premiumDetected")
                isProByPurchase = true
            }
        }
        // Saved even when false, which overwrites a previously stored true.
        savePurchasedState()
    }

    /**
     * Появление диалогового окна для покупки подписки
     * @param activity the calling activity
     * @param skuId the sku id of the item being bought
     */
    @JvmStatic
    suspend fun launchBillingFlow(activity: Activity, skuId: String) {
        val billingClient = connectToBilling() ?: return
        // Returns silently when the SKU is not in skuDetailsMap, for example when querySkuDetails
        // has not run or returned false.
        val skuDetails = skuDetailsMap[skuId] ?: return

        val billingParams =  BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // The purchase result is not returned here; it arrives later in mPurchasesUpdatedListener.
        billingClient.launchBillingFlow(activity, billingParams)
    }

    /**
     * Потребляет все inapp покупки, чтобы их можно было купить повторно. Используется для отладки.
     * @return количество успешно потребленных покупок
     */
    @JvmStatic
    suspend fun consumeAllForDebug() : Int {
        val billingClient = connectToBilling() ?: return 0
        // Only INAPP purchases are fetched, so subscriptions are never consumed.
        val purchasesList: List<Purchase> = billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP).purchasesList
        var consumePurchases = 0

        for (purchase in purchasesList) {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            val consumePurchaseResult = billingClient.consumePurchase(consumeParams)
            val responseCode = consumePurchaseResult.billingResult.responseCode
            Timber.i("prodId=${purchase.orderId} responseCode=$responseCode")
            // Only OK responses are counted: with three purchases and one failing consume, 2 is
            // returned.
            if(responseCode == BillingClient.BillingResponseCode.OK)
                consumePurchases++
        }
        return consumePurchases
    }

    /**
     * Initializes billing client, initially for all purchases
     */
    @JvmStatic
    private suspend fun connectToBilling(): BillingClient? = suspendCoroutine { cont ->
        // подключаемся, если клиента еще нет или он не готов
        if (mBillingClient == null || !mBillingClient!!.isReady) {
            // A fresh client is built each time the stored one is missing or not ready. It is
            // wired to mPurchasesUpdatedListener so billing-flow results reach it, and
            // enablePendingPurchases lets PENDING states be delivered.
            mBillingClient = BillingClient.newBuilder(mApp)
                    .enablePendingPurchases()
                    .setListener(mPurchasesUpdatedListener) // Do we really need it now?
                    .build()
            // Start the connection after initialization.
            mBillingClient?.startConnection(object: BillingClientStateListener {
                // Nothing happens on disconnect; the next connectToBilling call sees isReady false
                // and builds a new client.
                override fun onBillingServiceDisconnected() { }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Only OK resumes with the client. Any other code resumes with null, which
                    // every caller treats as a reason to stop.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        FbManager.logEvent("purchase_billingClient_initSuccess")
                        mBillingClient?.let { cont.resume(it) }
                    } else {
                        FbManager.logEvent("purchase_billingClient_initError")
                        cont.resume(null)
                    }
                }
            })
        } else {
            // A ready client is reused without a new connection.
            cont.resume(mBillingClient)
        }
    }

    /**
     * Reads the same key that savePurchasedState writes.
     */
    private fun loadLastPurchasedState() {
        isProByPurchase = PrefManager.get().getBoolean("isSubscribed", false)
    }

    private fun savePurchasedState() {
        PrefManager.get().save("isSubscribed", isProByPurchase)
    }

    /**
     * Grants premium right after an acknowledgement, without re-querying purchases.
     */
    private fun setPurchasedManually() {
        isProByPurchase = true
        savePurchasedState()
    }

    /**
     * Returns combined purchases.
     */
    private suspend fun getCombinedPurchases(billingClient: BillingClient) : List<Purchase> {
        // SUBS results are added first, then INAPP, and queryPurchasesMap relies on this order.
        val combinedPurchases: MutableList<Purchase> = ArrayList()

        // getting subscriptions
        val historyResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
        combinedPurchases.addAll(historyResult.purchasesList)

        // getting inapp
        val historyResult1 = billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP)
        combinedPurchases.addAll(historyResult1.purchasesList)

        return combinedPurchases
    }

    /* ********** Callbacks ****************************************************************************************/

    private val mPurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null or empty list is ignored. Other response codes match no branch, so
                // nothing happens.
                if (purchases == null || purchases.isEmpty()) return@PurchasesUpdatedListener
                // handles only the first purchase
                val purchase = purchases[0]
                // Only purchases[0] is examined; any further purchases in the list are not handled
                // here.
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PENDING -> {
                        FbManager.logEvent("purchase_purchaseState_pending")
                        // Pending purchases do not change isProByPurchase; they only notify
                        // listeners.
                        for (listener: PurchaseListener in mPurchaseListeners)
                            listener.onPurchasePending()
                    }
                    Purchase.PurchaseState.PURCHASED -> {
                        FbManager.logEvent("purchase_purchaseState_purchased")

                        // Acknowledge the purchase.
                        val params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        // runBlocking holds the listener's thread until the acknowledgement
                        // returns. The result is null when mBillingClient is null, and that counts
                        // as failure.
                        val ackPurchaseResult: BillingResult? = runBlocking { mBillingClient?.acknowledgePurchase(params) }
                        if (ackPurchaseResult != null &&
                                ackPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Premium is granted and listeners are told only on an OK
                            // acknowledgement. A purchase that failed here stays unacknowledged,
                            // and acknowledgeIfNecessary handles it on the next
                            // checkIfProByActivePurchases.
                            onPurchaseAcknowledged()
                        }
                    }
                    else -> {
                        FbManager.logEvent("purchase_purchaseState_unspecified")
                        // Unknown states are only logged; the flag and listeners are untouched.
                        Timber.i(mApp.getString(R.string.purchase_unknownState_msg))
                    }
                }
            }
        }
    }

    /**
     * The flag is saved before listeners run, so they already see isProByPurchase as true.
     */
    private fun onPurchaseAcknowledged() {
        setPurchasedManually()
        for (listener: PurchaseListener in mPurchaseListeners)
            listener.onPurchaseAcknowledged()
    }

    private suspend fun acknowledgeIfNecessary(billingClient: BillingClient, purchases: List<Purchase>) {
        // Becomes true if at least one acknowledgement succeeded, so listeners are notified once
        // no matter how many purchases were acknowledged.
        var needConsume = false
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Already acknowledged purchases are skipped, so a purchase triggers the delayed
                // notification only once.
                if (purchase.isAcknowledged == false) {
                    // Acknowledge the purchase
                    val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    val ackPurchaseResult = billingClient.acknowledgePurchase(params)
                    if (ackPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        FbManager.logEvent("purchase_autoAcknowledged")
                        needConsume = true
                    }
                }
            }
        }
        if (needConsume) {
            // Уведомляем слушателей с паузой
            Handler(Looper.getMainLooper()).postDelayed({
                onPurchaseAcknowledged()
            }, 3000)
        }
    }
}
