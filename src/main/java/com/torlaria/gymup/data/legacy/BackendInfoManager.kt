/*
 * Fetches backend info on an IO coroutine and hands the parts of the parsed JSON to public fields
 * and to the quote, billing and suggestion code. Any exception, including one from a malformed
 * response, is caught and logged in the async wrapper.
 */
package com.torlaria.gymup.data.legacy

import com.torlaria.gymup.data.legacy.home.QuoteManager
import com.torlaria.gymup.data.legacy.home.Suggestion
import com.torlaria.gymup.data.legacy.monetization.BillingManager2
import com.torlaria.gymup.app_user.model.GeneralApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import timber.log.Timber

object BackendInfoManager {
    @JvmField
    var mSuggestion: Suggestion? = null
    @JvmField
    var jsonObjVersion: JSONObject? = null
    @JvmField
    var jsonObjMsg: JSONObject? = null

    fun requestBackendInfoAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                requestBackendInfoSync()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    private fun requestBackendInfoSync() {
        // On a null response the method returns early, and every field keeps its previous value.
        val response = GeneralApi.getInfoSync() ?:
                return   // no response

        val jsonObj = JSONObject(response)
        // optJSONObject gives null for a missing or non-object key. So latestVersion and
        // immediateMsg are reset to null, while quote and suggestion change only when present.
        jsonObjVersion = jsonObj.optJSONObject("latestVersion")

        jsonObj.optJSONObject("quote")?.let {
            QuoteManager.useQuote(it)
        }

        BillingManager2.useExt(jsonObj.optJSONObject("ext"))

        jsonObj.optJSONObject("suggestion")?.let {
            mSuggestion = Suggestion(it)
        }

        jsonObjMsg = jsonObj.optJSONObject("immediateMsg")
    }
}
