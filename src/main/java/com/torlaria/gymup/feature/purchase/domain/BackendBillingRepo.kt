/*
 * Backend-side billing contract: it holds trainer-mode and pro flags with optional expiry
 * timestamps, offers suspend checks of pro status, and applies a PurchaseInfo.
 */
package com.torlaria.gymup.feature.purchase.domain

import com.torlaria.gymup.feature.purchase.data.model.PurchaseInfo

interface BackendBillingRepo {
    var trainerMode: Boolean
    var trainerModeExpiredOnMs: Long?
    var isProByBack: Boolean
    var expiredOnMs: Long?
    val code: String
    suspend fun checkPro(): Boolean
    suspend fun checkProByEmail(email: String): Boolean
    fun useExt(purchaseInfo: PurchaseInfo)
}
