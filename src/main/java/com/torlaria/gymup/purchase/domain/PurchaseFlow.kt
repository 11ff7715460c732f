/*
 * Purchase routes that GetPurchaseFlowUseCase can return, from Google Play down to none.
 */
package com.torlaria.gymup.purchase.domain

enum class PurchaseFlow {
    GOOGLE_PLAY_BILLING,
    GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION,

    WEB_BILLING,

    INSTALL_COMPANION_APP,

    NO_PAYMENT_WITH_DETAILS
}
