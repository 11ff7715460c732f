/*
 * Keeps the backend's pro status in preferences. useExt sets it from the backend info's ext
 * object, and checkPro asks the backend's app status endpoint and stores its answer when the call
 * succeeds.
 */
package com.torlaria.gymup.purchase.model

import com.torlaria.gymup.app_user.model.NetManager
import com.torlaria.gymup.app_user.model.UserProfileManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager
import org.json.JSONObject

/**
 * Pro status granted by the app's backend, for the mid generation's screens (BackendInfoManager,
 * purchase.ui.PurchaseActivity). Written with the members those callers use; it keeps the status under
 * the preference keys that the same generation's BackendBillingRepoImpl uses.
 */
object BackendBillingManager {

    var isProByBack: Boolean
        get() = PrefManager.get().getBoolean("isSubscribed2", false)
        private set(value) = PrefManager.get().save("isSubscribed2", value)

    /** The code the web payment page asks for: the last five characters of the installation id. */
    val code: String
        get() = UserProfileManager.instId.takeLast(5)

    /** Uses the "ext" object of the backend info; none means no pro status from the backend. */
    fun useExt(ext: JSONObject?) {
        // A null ext or one without pro clears the stored status.
        isProByBack = ext?.optBoolean("pro", false) == true
    }

    /** @return the backend's pro status, or null when the backend can't be reached or refuses */
    suspend fun checkPro(): Boolean? {
        // Any exception from the request turns into a null status.
        val appStatus = runCatching {
            NetManager.getGymupApi().getAppStatus(
                deviceId = UserProfileManager.androidId,
                instId = UserProfileManager.instId,
                email = GoogleApiManager.get().email ?: ""
            )
        }.getOrNull()
        // On failure the stored status is kept as it was and null is returned.
        if (appStatus?.success != true) return null
        // A success without pro is stored as false.
        isProByBack = appStatus.pro == true
        return isProByBack
    }
}
