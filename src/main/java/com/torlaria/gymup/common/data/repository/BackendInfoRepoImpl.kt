/*
 * Collects identifying and state values from the profile, locale, billing and analytics
 * repositories, sends them in a single backend info request, and parses the JSON reply. The reply
 * is split up: the version and immediate-message objects are kept in mutable fields for later
 * readers, a quote goes to the quote repository, the ext object goes to backend billing, and a
 * suggestion is wrapped in a Suggestion. A reply without a latestVersion key is ignored, so
 * earlier field values stay as they were.
 */
package com.torlaria.gymup.common.data.repository

import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.BackendInfoRepo
import com.torlaria.gymup.common.domain.GymupApi
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.dev_to_user.domain.Suggestion
import com.torlaria.gymup.motivation.domain.QuoteRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

import org.json.JSONObject

class BackendInfoRepoImpl(
    private val gymupApi: GymupApi,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val backendBillingRepo: BackendBillingRepo,
    private val quoteRepo: QuoteRepo,
    private val profileRepo: ProfileRepo,
    private val localeRepo: LocaleRepo,
    private val analyticRepo: AnalyticRepo,
) : BackendInfoRepo {
    /**
     * These stay null until a reply with latestVersion arrives; later replies overwrite version
     * and message, even with null, while suggestion keeps its old value when a reply has none.
     */
    override var jsonObjVersion: JSONObject? = null
    override var jsonObjMsg: JSONObject? = null
    override var suggestion: Suggestion? = null

    override suspend fun requestBackendInfo() {
        val androidId = profileRepo.androidId
        val instId = profileRepo.instId
        // A null account value passes the nullable cast and yields a null email.
        val emailOfAccount = (profileRepo.googleAccountFlow.value as GoogleSignInAccount?)?.email
        val langApplied = localeRepo.langApplied
        val isInnerPro = billingAggregatorRepo.isInnerPro()
        // A missing first launch time is sent as 0.
        val firstLaunchTime = analyticRepo.firstLaunchTime ?: 0L

        val res = gymupApi.getInfo(
            "com.torlaria.gymup",
            androidId,
            instId,
            emailOfAccount,
            langApplied,
            isInnerPro,
            firstLaunchTime,
            172
        )

        // A body that is not valid JSON makes the JSONObject constructor throw JSONException,
        // which propagates out of this suspend function.
        val jsonObj = JSONObject(res.string())
        if (!jsonObj.has("latestVersion")) {
            return
        }

        jsonObjVersion = jsonObj.optJSONObject("latestVersion")
        jsonObj.optJSONObject("quote")?.let { quoteRepo.useQuote(it) }
        backendBillingRepo.useExt(jsonObj.optJSONObject("ext"))
        jsonObj.optJSONObject("suggestion")?.let {
            suggestion = Suggestion(it)
        }
        jsonObjMsg = jsonObj.optJSONObject("immediateMsg")
    }
}
