/*
 * Google Play billing contract: it holds maps of product details and purchases keyed by string id,
 * plus a pro flag set from purchases. Its suspend calls query, purchase and consume, and
 * registered listeners hear about pending and acknowledged purchases.
 */
package com.torlaria.gymup.feature.purchase.domain

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

interface GooglePlayBillingRepo {

    val productDetailsMap: Map<String, ProductDetails>
    val purchasesMap: Map<String, Purchase>
    var isProByPurchase: Boolean

    suspend fun queryPurchases(): Boolean
    fun addListener(listener: PurchaseListener)
    fun removeListener(listener: PurchaseListener)
    suspend fun checkIfProByActivePurchases()
    suspend fun queryProductDetails(): Boolean
    suspend fun launchBillingFlow(activity: Activity, productId: String)
    suspend fun consumeAllForDebug(): Int

    /**
     * Callback pair for purchase progress, added and removed through addListener and
     * removeListener.
     */
    interface PurchaseListener {
        fun onPurchasePending()
        fun onPurchaseAcknowledged()
    }

}
