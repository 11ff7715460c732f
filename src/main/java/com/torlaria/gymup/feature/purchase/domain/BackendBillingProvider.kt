package com.torlaria.gymup.feature.purchase.domain

import com.torlaria.gymup.feature.purchase.data.model.PurchaseInfo

interface BackendBillingProvider {
    /** Проверка для веб-оплаты, есть ли PRO */
    suspend fun checkPro(): Boolean

    /** Проверка для веб-оплаты, есть ли PRO для данного email */
    suspend fun checkProByEmail(email: String): Boolean

    /** Включить/выключить PRO для веб-оплаты */
    fun setProByBack(enable: Boolean)
    /**
     * Reads the flag written by setProByBack. This is separate from the expiry kept by
     * getExpiredOnMs.
     */
    fun isProByBack(): Boolean

    /** Срок истечения PRO */
    fun getExpiredOnMs(): Long?
    fun setExpiredOnMs(expiredOnMs: Long?)

    /** Код веб-оплаты */
    fun getCode(): String?

    /** Использование параметров веб-оплаты */
    fun useExt(purchaseInfo: PurchaseInfo)

    /**
     * Trainer mode has its own flag and its own expiry in milliseconds, set independently of the
     * PRO flag.
     */
    fun setTrainerMode(enable: Boolean)
    fun getTrainerMode(): Boolean
    fun setTrainerModeExpiredOnMs(expiredOnMs: Long?)
    fun getTrainerModeExpiredOnMs(): Long?
}
