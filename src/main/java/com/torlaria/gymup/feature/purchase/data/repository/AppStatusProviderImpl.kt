/*
 * Decides the app's access level by checking sources in a fixed priority and returning the first
 * that applies: a debug override if one is set, then whether the helper reports the given package
 * as installed from Google Play, then the Google Play purchase flag, then the backend flag. If
 * none applies, the result is Free.
 */
package com.torlaria.gymup.feature.purchase.data.repository

import android.content.Context
import com.torlaria.gymup.appcore.utils.isAppInstalledFromGooglePlay
import com.torlaria.gymup.feature.purchase.domain.AppStatus
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider

class AppStatusProviderImpl(
    private val context: Context,
    private val googlePlayBillingProvider: GooglePlayBillingProvider,
    private val backendBillingProvider: BackendBillingProvider
) : AppStatusProvider {

    private var appStatusForDebug: AppStatus? = null

    override fun getAppStatusForDebug() = appStatusForDebug

    override fun setAppStatusForDebug(status: AppStatus?) {
        appStatusForDebug = status
    }

    /**
     * Every status other than Free counts as full access, so a debug override set to any Pro value
     * also grants it.
     */
    override fun isFullAccess() = getAppStatus() != AppStatus.Free

    override fun getAppStatus(): AppStatus {
        // A non-null override skips all real checks. Passing null to setAppStatusForDebug restores
        // them.
        if (appStatusForDebug != null) return appStatusForDebug!!
        return when {
            context.isAppInstalledFromGooglePlay("com.torlaria.gymup.exercises")
                -> AppStatus.ProByAltApp
            googlePlayBillingProvider.isProByPurchase -> AppStatus.ProByGooglePlay
            backendBillingProvider.isProByBack -> AppStatus.ProByBackend
            else -> AppStatus.Free
        }
    }

}
