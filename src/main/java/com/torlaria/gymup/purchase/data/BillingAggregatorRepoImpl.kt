package com.torlaria.gymup.purchase.data

import android.content.Context
import com.torlaria.gymup.common.utils.isAppInstalledFromGooglePlay
import com.torlaria.gymup.purchase.domain.AppStatus
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.purchase.domain.GooglePlayBillingRepo

/**
 * Агрегатор классов/методов: изучает состояние разных биллингов и отдает нужную
 * обобщенную информацию
 */
class BillingAggregatorRepoImpl(
    private val context: Context,
    private val googlePlayBillingRepo: GooglePlayBillingRepo,
    private val backendBillingRepo: BackendBillingRepo,
) : BillingAggregatorRepo {

    /**
     * Recomputed on every read, so the install source and the purchase state are re-checked each
     * time.
     */
    override val appStatus: AppStatus
        get() {
            // The order is significant: the first matching source wins. A debug override beats
            // every real source, even when it forces Free.
            return when {
                // сначала проверяем дебажное состояние
                appStatusForDebug != null -> appStatusForDebug!!
                // если из GooglePlay установлено альтернативное приложение
                isAppInstalledFromGooglePlay(context, "com.torlaria.gymup.exercises") -> AppStatus.ProByAltApp
                // либо GooglePlay подтвердил покупку
                googlePlayBillingRepo.isProByPurchase() -> AppStatus.ProByGooglePlay
                // либо бэкенд подтвердил покупку
                backendBillingRepo.isProByBack -> AppStatus.ProByBackend
                else -> AppStatus.Free
            }
        }

    /**
     * Any status other than Free grants access, including a debug override.
     */
    override fun isFullAccess(): Boolean {
        return appStatus != AppStatus.Free
    }

    override var appStatusForDebug: AppStatus? = null
}
