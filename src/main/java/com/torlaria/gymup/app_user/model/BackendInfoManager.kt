/*
 * Fetches the backend info reply once per call and spreads its parts around. The latest version
 * and the immediate message are stored here, the quote and the extras are handed to their
 * managers, and a suggestion is parsed and kept, all in public fields.
 */
package com.torlaria.gymup.app_user.model

import a.fu445

import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager
import com.torlaria.gymup.dev_to_user.domain.Suggestion
import com.torlaria.gymup.home.model.QuoteManager
import com.torlaria.gymup.purchase.model.BackendBillingManager

import org.json.JSONObject

/**
 * Информация, предоставляемая бэкэндом приложения:
 * 1) текущая версия приложения
 * 2) цитата
 * 3) новость
 * 4) экстра от бэкэнда (@see [BackendBillingManager.useExt])
 * 5) немедленное сообщение (например: месячная сводка о тренировках)
 */
object BackendInfoManager {
    /**
     * Each fetch overwrites this, so it becomes null when the reply has no immediateMsg object.
     */
    @JvmField
    var jsonObjMsg: JSONObject? = null
    /**
     * This is replaced only when the reply has a suggestion object, so an older one survives a
     * reply without it.
     */
    @JvmField
    var suggestion: Suggestion? = null
    @JvmField
    var jsonObjVersion: JSONObject? = null

     // ---------------- requestors ---------------------------------------------------------------

    suspend fun requestBackendInfo() {
        val info: String = NetManager.getGymupApi().getInfo(
            appId = "com.torlaria.gymup",
            instId = UserProfileManager.instId,
            deviceId = UserProfileManager.androidId,
            email = GoogleApiManager.get().email,
            lang = LocaleManager.getInstance().appLang,
            isPro = fu445.а(),
            firstLaunchTime = AnalyticManager.firstLaunchTime,
            versionCode = 152
        ).string()

        // Network errors from getInfo and a reply that is not a JSON object both propagate as
        // exceptions before any field is touched, leaving every field unchanged.
        val jsonRoot = JSONObject(info)

        // version
        jsonObjVersion = jsonRoot.optJSONObject("latestVersion")

        // quote
        val jsonQuote = jsonRoot.optJSONObject("quote")
        if (jsonQuote != null) QuoteManager.useQuote(jsonQuote)

        // add-ons
        BackendBillingManager.useExt(jsonRoot.optJSONObject("ext"))

        // suggestion
        val jsonSuggestion = jsonRoot.optJSONObject("suggestion")
        if (jsonSuggestion != null)
            suggestion = Suggestion(jsonSuggestion)

        // immediate msg
        jsonObjMsg = jsonRoot.optJSONObject("immediateMsg")
    }
}
