package com.torlaria.gymup.feature.purchase.domain

import com.torlaria.gymup.feature.purchase.data.model.PurchaseInfo

interface BackendBillingProvider {
    /** Проверка для веб-оплаты, есть ли PRO */
    suspend fun checkPro(): Boolean?

    /** Проверка для веб-оплаты, есть ли PRO для данного email */
    suspend fun checkProByEmail(email: String): Boolean?

    /** Включить/выключить PRO для веб-оплаты */
    var isProByBack: Boolean

    /** Срок истечения PRO */
    var expiredOnMs: Long?

    /** Код веб-оплаты */
    val code: String?

    /** Использование параметров веб-оплаты */
    fun useExt(purchaseInfo: PurchaseInfo?)

    /**
     * Trainer mode has its own flag and its own expiry in milliseconds, set independently of the
     * PRO flag.
     */
    var trainerMode: Boolean
    var trainerModeExpiredOnMs: Long?
}
