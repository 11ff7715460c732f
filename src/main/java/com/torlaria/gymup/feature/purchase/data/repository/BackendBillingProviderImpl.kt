/*
 * Keeps the backend-granted Pro and trainer-mode state in memory and mirrors it to preferences.
 * The constructor restores the last saved values, so the flags can be read before any network
 * call. useExt, checkPro and checkProByEmail each overwrite all four fields from a backend payload
 * and then save them. Expiry dates arrive as yyyy-MM-dd strings and are kept as epoch
 * milliseconds.
 */
package com.torlaria.gymup.feature.purchase.data.repository

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.data.model.PurchaseInfo
import com.torlaria.gymup.feature.purchase.data.storage.PurchaseApi
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import java.text.SimpleDateFormat
import java.util.Locale
import timber.log.Timber

class BackendBillingProviderImpl(
    private val purchaseApi: PurchaseApi,
    private val prefProvider: PrefProvider,
    private val profileManager: ProfileManager
) : BackendBillingProvider {

    override var isProByBack: Boolean = false
    override var expiredOnMs: Long? = null
    override var trainerMode: Boolean = false
    override var trainerModeExpiredOnMs: Long? = null

    init {
        loadFromPref()
        Timber.i("from pref: isProByBack=${isProByBack}")
    }

    /**
     * Takes the last five characters of instId; if instId is shorter than that, takeLast returns
     * the whole string.
     */
    override val code get() = profileManager.instId.takeLast(5)

    override fun useExt(purchaseInfo: PurchaseInfo?) {
        // A null purchaseInfo resets both flags to false and both expiries to null, and that
        // cleared state is saved too.
        isProByBack =  purchaseInfo?.pro == true
        expiredOnMs = parseBackendExpiredOn(purchaseInfo?.proExpiredOn)
        trainerMode =  purchaseInfo?.trainer == true
        trainerModeExpiredOnMs = parseBackendExpiredOn(purchaseInfo?.trainerExpiredOn)

        saveToPref()
        Timber.i("from backend: isProByBack=${isProByBack}")
    }

    override suspend fun checkPro(): Boolean? {
        // Any exception thrown while reading the account or calling the API becomes a null
        // response here.
        val resp = runCatching {
            val account = profileManager.googleAccountFlow.value
            val email = account?.email

            purchaseApi.getAppStatus(
                deviceId = profileManager.androidId,
                instId = profileManager.instId,
                email = email
            )
        }.getOrNull()

        // Only a response with success true changes state. On failure or exception the previous
        // values stay and null is returned, so callers can tell an unknown result from a confirmed
        // false.
        return if (resp?.success == true) {
            isProByBack = resp.pro == true
            expiredOnMs = parseBackendExpiredOn(resp.proExpiredOn)
            trainerMode = resp.trainer == true
            trainerModeExpiredOnMs = parseBackendExpiredOn(resp.trainerExpiredOn)

            saveToPref()

            isProByBack
        } else {
            null
        }
    }

    /**
     * Uses the same update rules as checkPro, but queries with the given email instead of the
     * signed-in account's email.
     */
    override suspend fun checkProByEmail(email: String): Boolean? {
        val resp = runCatching {
            purchaseApi.getAppStatusByEmail(
                deviceId = profileManager.androidId,
                instId = profileManager.instId,
                email = email
            )
        }.getOrNull()

        return if (resp?.success == true) {
            isProByBack = resp.pro == true
            expiredOnMs = parseBackendExpiredOn(resp.proExpiredOn)
            trainerMode = resp.trainer == true
            trainerModeExpiredOnMs = parseBackendExpiredOn(resp.trainerExpiredOn)

            saveToPref()
            isProByBack
        } else {
            null
        }
    }

    private fun loadFromPref() {
        // These keys must match the ones written in saveToPref, or restored state will differ from
        // what was saved.
        isProByBack = prefProvider.getBoolean("isSubscribed2", false)
        expiredOnMs = prefProvider.getLongOrNull("backendProExpiredOn")
        trainerMode = prefProvider.getBoolean("trainerModePaid", false)
        trainerModeExpiredOnMs = prefProvider.getLongOrNull("trainerModeExpiredOn")
    }

    private fun saveToPref() {
        prefProvider.saveBoolean("isSubscribed2", isProByBack)
        prefProvider.saveLong("backendProExpiredOn", expiredOnMs)
        prefProvider.saveBoolean("trainerModePaid", trainerMode)
        prefProvider.saveLong("trainerModeExpiredOn", trainerModeExpiredOnMs)
    }

    /**
     * Null, empty or unparsable text yields null. A valid string is parsed to midnight of that day
     * in the device's default time zone, because no zone is set on the format.
     */
    private fun parseBackendExpiredOn(expiredOn: String?): Long? {
        if (expiredOn.isNullOrEmpty()) return null
        return runCatching {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expiredOn)?.time
        }.getOrNull()
    }


}
