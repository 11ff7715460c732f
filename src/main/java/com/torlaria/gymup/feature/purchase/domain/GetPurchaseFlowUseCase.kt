/*
 * Chooses which payment path to offer from remote config, the applied language and whether RuStore
 * is installed. Config is read once at construction, and web billing eligibility is computed on
 * first use and then cached. Later changes therefore reach only new instances. A debug override in
 * the companion object is shared by all instances and takes precedence over every other rule.
 */
package com.torlaria.gymup.feature.purchase.domain

import com.torlaria.gymup.appcore.config.ConfigParams
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow.GOOGLE_PLAY_BILLING
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow.GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow.INSTALL_COMPANION_APP
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow.NO_PAYMENT_WITH_DETAILS
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow.WEB_BILLING

/** Алгоритм определения варианта оплаты для конкретного пользователя */
class GetPurchaseFlowUseCase(
    val configProvider: ConfigProvider,
    val localeManager: LocaleManager,
    private val isRuStoreInstalled: Boolean,
) {

    /**
     * Snapshot of the config, never refreshed in this class.
     */
    private var config: ConfigParams = configProvider.config

    /**
     * For example, with web billing allowed, language "ru", the store check on and no RuStore
     * installed, the result is false.
     */
    private val isWebBillingAllowedForUser by lazy {
        when {
            !config.webBillingAllowed -> false
            localeManager.langApplied != "ru" -> false
            config.checkStoreForWebBilling && !isRuStoreInstalled -> false
            else -> true
        }
    }

    fun execute(): PurchaseFlow {
        when {
            purchaseFlowForDebug != null -> {
                return purchaseFlowForDebug!!
            }

            // Google Play is chosen whenever it is available, and web billing eligibility then
            // only adds a suggestion.
            config.googlePlayBillingIsAvailableForApp -> {
                return if (isWebBillingAllowedForUser) {
                    GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION
                } else {
                    GOOGLE_PLAY_BILLING
                }
            }

            isWebBillingAllowedForUser -> {
                return WEB_BILLING
            }

            config.companionAppInstallAllowed -> {
                return INSTALL_COMPANION_APP
            }

            else -> {
                return NO_PAYMENT_WITH_DETAILS
            }
        }
    }


    companion object {
        /** Для отладки: установить возвращаемое [execute] значение (null для отключения эмуляции) */
        var purchaseFlowForDebug: PurchaseFlow? = null
    }
}
