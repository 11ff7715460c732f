package com.torlaria.gymup.feature.purchase.domain

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * The purchase and product maps stay as last filled by queryPurchases and queryProductDetails.
 * Read them only after those calls.
 */
interface GooglePlayBillingProvider {
    /** Доступно ли приложение по платной версии? */
    var isProByPurchase: Boolean

    /** Содержит данные о подписках/покупках после [queryPurchases] */
    val purchasesMap: Map<String, Purchase>

    /** Содержит данные об элементах для покупки после [queryProductDetails] */
    val productDetailsMap: Map<String, ProductDetails>

    /** Запрос возможных элементов для покупки (в том числе типы подписок) */
    suspend fun queryProductDetails(): Boolean

    /** Получение списка текущих подписок/покупок пользователя */
    suspend fun queryPurchases(): Boolean

    /** Проверка Pro-статуса на основе имеющихся покупок */
    suspend fun checkIfProByActivePurchases()

    /** Алгоритм покупки для конкретного productId */
    suspend fun launchBillingFlow(activity: Activity, productId: String)

    /** Израсходовать все покупки (для отладки) */
    suspend fun consumeAllForDebug(): Int

    fun addListener(listener: PurchaseListener)
    fun removeListener(listener: PurchaseListener)

    /**
     * Pending means paid but not yet confirmed. Only onPurchaseAcknowledged reports a completed
     * purchase.
     */
    interface PurchaseListener {
        /** Покупка выполнена, но ожидает подтверждения */
        fun onPurchasePending()

        /** Покупка выполнена и подтверждена */
        fun onPurchaseAcknowledged()
    }
}

/**
 * These are exact-match store product IDs. Renaming one stops recognizing products under the old
 * ID.
 */
const val PRODUCT_ID_ONETIME = "gold_onetime"
const val PRODUCT_ID_ONETIME_V2 = "gold_onetime_v2"
const val PRODUCT_ID_ONETIME_V3 = "gold_onetime_v3"

const val SUBSCRIPTION_ID_1YEAR = "gold_1year"
const val SUBSCRIPTION_ID_1YEAR_V2 = "gold_1year_v2"
const val SUBSCRIPTION_ID_1YEAR_V3 = "gold_1year_v3"
const val SUBSCRIPTION_ID_1YEAR_V4 = "gold_1year_v4"

const val SUBSCRIPTION_ID_6MONTHS = "gold_6month"
const val SUBSCRIPTION_ID_6MONTHS_V2 = "gold_6months_v2"
const val SUBSCRIPTION_ID_6MONTHS_V3 = "gold_6months_v3"

const val SUBSCRIPTION_ID_1MONTH = "gold_1month"
const val SUBSCRIPTION_ID_1MONTH_V2 = "gold_1month_v2"
