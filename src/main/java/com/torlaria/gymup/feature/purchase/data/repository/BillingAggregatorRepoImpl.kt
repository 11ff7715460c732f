/*
 * Merges several sources into one AppStatus by fixed priority: a debug override first, then an
 * alternate app installed from Google Play, then a Google Play purchase, then the backend flag.
 * Anything other than Free grants full access. Nothing is cached, so each call re-evaluates every
 * check in order.
 */
package com.torlaria.gymup.feature.purchase.data.repository

import android.content.Context
import com.torlaria.gymup.core.utils.isAppInstalledFromGooglePlay
import com.torlaria.gymup.feature.purchase.domain.AppStatus
import com.torlaria.gymup.feature.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.feature.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingRepo

class BillingAggregatorRepoImpl(
    private val context: Context,
    private val googlePlayBillingRepo: GooglePlayBillingRepo,
    private val backendBillingRepo: BackendBillingRepo
) : BillingAggregatorRepo {
    override var appStatusForDebug: AppStatus? = null

    override fun isFullAccess(): Boolean {
        return getAppStatus() != AppStatus.Free
    }

    override fun getAppStatus(): AppStatus {
        return when {
            // A non-null override wins over all real checks. Setting it back to null restores
            // them.
            appStatusForDebug != null -> appStatusForDebug!!
            // Checked before purchases, so this app install alone grants ProByAltApp even without
            // any purchase.
            context.isAppInstalledFromGooglePlay("com.torlaria.gymup.exercises") -> AppStatus.ProByAltApp
            googlePlayBillingRepo.isProByPurchase() -> AppStatus.ProByGooglePlay
            backendBillingRepo.isProByBack -> AppStatus.ProByBackend
            else -> AppStatus.Free
        }
    }
}
