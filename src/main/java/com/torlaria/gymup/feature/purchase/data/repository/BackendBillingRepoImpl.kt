/*
 * Keeps the backend-reported pro and trainer status, with expiry times in epoch milliseconds,
 * mirrored in preferences. The values are restored when the object is built and are then
 * overwritten either from a PurchaseInfo passed in or from a status fetched through PurchaseApi.
 * Each update writes all four fields back, so the cached status survives restarts. A failed or
 * unsuccessful fetch leaves the fields and preferences untouched.
 */
package com.torlaria.gymup.feature.purchase.data.repository

import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.feature.profile.domain.ProfileRepo
import com.torlaria.gymup.feature.purchase.data.model.PurchaseInfo
import com.torlaria.gymup.feature.purchase.data.storage.PurchaseApi
import com.torlaria.gymup.feature.purchase.domain.BackendBillingRepo
import java.text.SimpleDateFormat
import java.util.Locale
import timber.log.Timber

class BackendBillingRepoImpl(
    private val purchaseApi: PurchaseApi,
    private val prefProvider: PrefProvider,
    private val profileRepo: ProfileRepo
) :
    BackendBillingRepo {
    /**
     * These are public vars from the interface, so assigning them directly from outside is not
     * persisted. Only saveToPref writes them.
     */
    override var isProByBack: Boolean = false
    override var expiredOnMs: Long? = null
    override var trainerMode: Boolean = false
    override var trainerModeExpiredOnMs: Long? = null

    /**
     * Loading runs before any network call, so isProByBack reflects the last saved status right
     * after construction.
     */
    init {
        loadFromPref()
        Timber.i("from pref: isProByBack=$isProByBack")
    }

    /**
     * takeLast returns the whole string when it is shorter than five characters.
     */
    override fun getCode(): String {
        return profileRepo.instId.takeLast(5)
    }

    /**
     * A null purchaseInfo resets both flags to false and both expiries to null, and persists that
     * reset.
     */
    override fun useExt(purchaseInfo: PurchaseInfo?) {
        isProByBack = purchaseInfo?.pro ?: false
        expiredOnMs = parseBackendExpiredOn(purchaseInfo?.proExpiredOn)
        trainerMode = purchaseInfo?.trainer ?: false
        trainerModeExpiredOnMs = parseBackendExpiredOn(purchaseInfo?.trainerExpiredOn)
        saveToPref()
        Timber.i("from backend: isProByBack=$isProByBack")
    }

    /**
     * runCatching turns any exception thrown by the API call into a null response. State changes
     * only when the response reports success. In that case a null pro or trainer counts as false.
     * The return is null when nothing was learned, which is distinct from false.
     */
    override suspend fun checkPro(): Boolean? {
        val response = runCatching {
            purchaseApi.getAppStatus(
                androidId = profileRepo.androidId,
                instId = profileRepo.instId,
                email = profileRepo.googleAccountFlow.value?.email
            )
        }.getOrNull()
        if (response != null && response.success) {
            isProByBack = response.pro == true
            expiredOnMs = parseBackendExpiredOn(response.proExpiredOn)
            trainerMode = response.trainer == true
            trainerModeExpiredOnMs = parseBackendExpiredOn(response.trainerExpiredOn)
            saveToPref()
            return isProByBack
        }
        return null
    }

    /**
     * Same flow as checkPro, but it sends the caller's email instead of the signed-in Google
     * account's email.
     */
    override suspend fun checkProByEmail(email: String?): Boolean? {
        val response = runCatching {
            purchaseApi.getAppStatusByEmail(
                androidId = profileRepo.androidId,
                instId = profileRepo.instId,
                email = email
            )
        }.getOrNull()
        if (response != null && response.success) {
            isProByBack = response.pro == true
            expiredOnMs = parseBackendExpiredOn(response.proExpiredOn)
            trainerMode = response.trainer == true
            trainerModeExpiredOnMs = parseBackendExpiredOn(response.trainerExpiredOn)
            saveToPref()
            return isProByBack
        }
        return null
    }

    private fun loadFromPref() {
        // These keys must stay identical to the ones in saveToPref, or the saved status is lost on
        // the next start.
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
     * A null or empty value gives null. A "yyyy-MM-dd" string parses to midnight of that day in
     * the device's default time zone. Unparseable text is caught by runCatching and yields null.
     */
    private fun parseBackendExpiredOn(expiredOn: String?): Long? {
        return if (expiredOn.isNullOrEmpty()) null
        else {
            runCatching {
                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expiredOn)?.time
            }.getOrNull()
        }
    }
}
