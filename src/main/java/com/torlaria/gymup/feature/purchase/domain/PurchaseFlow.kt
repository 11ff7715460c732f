/*
 * Payment paths returned by GetPurchaseFlowUseCase, listed in the order it tries them.
 */
package com.torlaria.gymup.feature.purchase.domain

enum class PurchaseFlow {
    GOOGLE_PLAY_BILLING,
    GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION,
    WEB_BILLING,
    INSTALL_COMPANION_APP,
    NO_PAYMENT_WITH_DETAILS,
}
