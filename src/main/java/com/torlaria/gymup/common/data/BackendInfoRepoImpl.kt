/*
 * Calls the backend info endpoint with device, profile, locale and pro-status parameters, then
 * parses the JSON reply. The quote and "ext" parts go to QuoteRepo and BackendBillingRepo. The
 * version, suggestion and immediate message are kept in public properties for other code to read.
 */
package com.torlaria.gymup.common.data

import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.BackendInfoRepo
import com.torlaria.gymup.common.domain.GymupApi
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.dev_to_user.domain.Suggestion
import com.torlaria.gymup.motivation.domain.QuoteRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import org.json.JSONObject

/**
 * This class requests information from backend.
 * The response may contain the objects "latestVersion", "quote", "ext",
 * "suggestion" and "immediateMsg".
 */
class BackendInfoRepoImpl(
    private val gymupApi: GymupApi,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val backendBillingRepo: BackendBillingRepo,
    private val quoteRepo: QuoteRepo,
    private val profileRepo: ProfileRepo,
    private val localeRepo: LocaleRepo,
    private val analyticRepo: AnalyticRepo
) : BackendInfoRepo {
    /**
     * These start as null and change only after a reply that contains "latestVersion".
     */
    override var jsonObjMsg: JSONObject? = null
    override var jsonObjVersion: JSONObject? = null
    override var suggestion: Suggestion? = null

    override suspend fun requestBackendInfo() {
        val response = gymupApi.getInfo(
            "com.torlaria.gymup",
            profileRepo.androidId,
            profileRepo.instId,
            profileRepo.googleAccountFlow.value?.email,
            localeRepo.getLangApplied(),
            billingAggregatorRepo.isInnerPro(),
            analyticRepo.getFirstLaunchTime(),
            166
        )
        // A body that is not a JSON object makes the constructor throw, and the exception reaches
        // the caller.
        val jsonObj = JSONObject(response.string())
        // Without "latestVersion", nothing is updated: the properties keep their old values and no
        // other repo is called.
        if (!jsonObj.has("latestVersion")) return

        jsonObjVersion = jsonObj.optJSONObject("latestVersion")
        jsonObj.optJSONObject("quote")?.let {
            quoteRepo.useQuote(it)
        }
        val extObj = jsonObj.optJSONObject("ext")
        // useExt is called even when "ext" is missing, and then it receives null.
        backendBillingRepo.useExt(extObj)
        val suggestionObj = jsonObj.optJSONObject("suggestion")
        // A reply without "suggestion" keeps the previous suggestion. jsonObjMsg, by contrast,
        // becomes null when "immediateMsg" is absent.
        if (suggestionObj != null) suggestion = Suggestion(suggestionObj)
        jsonObjMsg = jsonObj.optJSONObject("immediateMsg")
    }
}
