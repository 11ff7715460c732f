/*
 * Contract for a Google Play billing layer. It keeps product details and purchases in string-keyed
 * maps, tracks whether the user is pro through a purchase, and starts a purchase flow from an
 * Activity. Callers register a PurchaseListener to hear when a purchase turns pending or is
 * acknowledged.
 */
package com.torlaria.gymup.purchase.domain

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Product ids for one-month, six-month and one-year subscriptions and for one-time purchases; each
 * suffixed variant is a separate product id.
 */
const val SUBSCRIPTION_ID_1MONTH = "gold_1month"
const val SUBSCRIPTION_ID_1MONTH_V2 = "gold_1month_v2"
const val SUBSCRIPTION_ID_6MONTHS = "gold_6month"
const val SUBSCRIPTION_ID_6MONTHS_V2 = "gold_6months_v2"
const val SUBSCRIPTION_ID_6MONTHS_V3 = "gold_6months_v3"
const val SUBSCRIPTION_ID_1YEAR = "gold_1year"
const val SUBSCRIPTION_ID_1YEAR_V2 = "gold_1year_v2"
const val SUBSCRIPTION_ID_1YEAR_V3 = "gold_1year_v3"
const val SUBSCRIPTION_ID_1YEAR_V4 = "gold_1year_v4"
const val PRODUCT_ID_ONETIME = "gold_onetime"
const val PRODUCT_ID_ONETIME_V2 = "gold_onetime_v2"
const val PRODUCT_ID_ONETIME_V3 = "gold_onetime_v3"

interface GooglePlayBillingRepo {

    val productDetailsMap: Map<String, ProductDetails>

    val purchasesMap: Map<String, Purchase>

    // true if the user has become pro through a purchase
    var isProByPurchase: Boolean

    /**
     * @return true if everything's right
     */
    suspend fun queryProductDetails(): Boolean

    suspend fun checkIfProByActivePurchases()

    /**
     * @return true - if everything's right
     */
    suspend fun queryPurchases(): Boolean

    /**
     * Debug util: consumes purchases and returns the resulting count.
     */
    suspend fun consumeAllForDebug(): Int

    suspend fun launchBillingFlow(activity: Activity, productId: String)

    fun addListener(listener: PurchaseListener)

    fun removeListener(listener: PurchaseListener)

    interface PurchaseListener {
        fun onPurchasePending()
        fun onPurchaseAcknowledged()
    }
}
