/*
 * Exposes the combined app status, a settable debug override, and a full-access flag.
 */
package com.torlaria.gymup.feature.purchase.domain

interface BillingAggregatorRepo {
    val appStatus: AppStatus
    var appStatusForDebug: AppStatus
    val isFullAccess: Boolean
}
