/*
 * Gathers device, account, locale, launch and app-status values, sends them in one
 * profileApi.getInfo call, and spreads the reply across billing, quotes and profile state. An
 * exception while reading inputs or calling the API, or a null reply, gives false with nothing
 * updated. Only after a non-null reply are the three consumers fed, in order, and true returned.
 */
package com.torlaria.gymup.feature.profile.domain.usecase

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.feature.motivation.domain.QuoteRepo
import com.torlaria.gymup.feature.profile.data.storage.ProfileApi
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider

class RequestBackendInfoUseCase(
    private val profileManager: ProfileManager,
    private val profileApi: ProfileApi,
    private val appStatusProvider: AppStatusProvider,
    private val backendBillingProvider: BackendBillingProvider,
    private val quoteRepo: QuoteRepo,
    private val localeManager: LocaleManager,
    private val analyticManager: AnalyticManager
) {
    suspend fun execute(): Boolean {
        // runCatching wraps both the reads and the call, so a failed read, a failed request or a
        // null reply all end in return false.
        val data = runCatching {
            val androidId: String? = profileManager.androidId
            val instId: String? = profileManager.instId
            val googleAccountEmail: String? = profileManager.googleAccountFlow.value?.email
            val lang: String? = localeManager.langApplied
            // A missing first-launch time is sent as 0.
            val firstLaunch: Long = analyticManager.firstLaunchTime ?: 0
            val needQuotationLang: Int = 200
            val appStatusId: Int = appStatusProvider.getAppStatus().id
            profileApi.getInfo(
                "com.torlaria.gymup",
                androidId,
                instId,
                googleAccountEmail,
                lang,
                firstLaunch,
                needQuotationLang,
                appStatusId
            )
        }.getOrNull() ?: return false

        // The reply is applied to billing first, then the quote, then the profile fields;
        // exceptions from these steps are not caught here and reach the caller.
        backendBillingProvider.useExt(data.purchaseInfo)

        quoteRepo.useActualQuote(data.quote)

        profileManager.latestVersion = data.latestVersion
        profileManager.suggestion = data.suggestion
        profileManager.immediateMsg = data.immediateMsg

        return true
    }
}
