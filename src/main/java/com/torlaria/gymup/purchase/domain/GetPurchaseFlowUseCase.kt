/*
 * Picks the purchase route to offer. A debug override wins first, then Google Play billing (with a
 * web-billing hint where allowed), then web billing alone, then a companion-app install, else no
 * payment.
 */
package com.torlaria.gymup.purchase.domain

import android.content.Context
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.utils.isAppInstalled
import com.torlaria.gymup.config.domain.ConfigRepo

class GetPurchaseFlowUseCase(
    val context: Context,
    val configRepo: ConfigRepo,
    val localeRepo: LocaleRepo
) {
    // платеж через WebBilling разрешен для пользователя
    private val webBillingAllowedForUser: Boolean by lazy {
        configRepo.webBillingAllowed &&
                localeRepo.langApplied == "ru" &&
                (if (configRepo.checkStoreForWebBilling) isLocalStoresInstalled() else true)
    }

    fun execute(): PurchaseFlow {
        return if (purchaseFlowForDebug != null) {
            purchaseFlowForDebug!!
        } else if (configRepo.googlePlayBillingIsAvailableForApp) {
            if (webBillingAllowedForUser)
                PurchaseFlow.GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION
            else
                PurchaseFlow.GOOGLE_PLAY_BILLING
        } else if (webBillingAllowedForUser) {
            PurchaseFlow.WEB_BILLING
        } else if (configRepo.companionAppInstallAllowed) {
            PurchaseFlow.INSTALL_COMPANION_APP
        } else {
            PurchaseFlow.NO_PAYMENT_WITH_DETAILS
        }
    }

    private fun isLocalStoresInstalled(): Boolean {
        return context.isAppInstalled("ru.vk.store")
    }

    companion object {
        /**
         * Shared by every instance; when set, execute returns it with no config checks.
         */
        var purchaseFlowForDebug : PurchaseFlow? = null
    }
}
