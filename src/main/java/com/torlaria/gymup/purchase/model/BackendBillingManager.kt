package com.torlaria.gymup.purchase.model

import org.json.JSONObject
import timber.log.Timber

/**
 * What the app's backend says about the user's purchases (the "ext" object of its info answer).
 */
object BackendBillingManager {
    var isProByBack = false
        private set
    var expiredOn: String? = null
        private set
    var trainerMode = false
        private set
    var trainerModeExpiredOn: String? = null
        private set

    /**
     * Takes the backend's purchase info; null (no ext in the answer) means nothing is purchased.
     */
    fun useExt(ext: JSONObject?) {
        isProByBack = ext?.optBoolean("success", false) == true
        expiredOn = ext?.optString("expiredOn")?.takeIf { it.isNotEmpty() }
        trainerMode = ext?.optBoolean("trainer", false) == true
        trainerModeExpiredOn = ext?.optString("trainerExpiredOn")?.takeIf { it.isNotEmpty() }
        Timber.i("from backend: isProByBack=$isProByBack")
    }
}
