/*
 * Holds the backend's view of paid Pro and trainer access in memory and mirrors it into
 * preferences. The constructor restores all four values from preferences, so they are usable
 * before any network call. useExt, checkPro and checkProByEmail then overwrite all four fields and
 * persist them again. A failed call or an unsuccessful response leaves the state as it was and
 * returns null. Expiry dates arrive as yyyy-MM-dd strings and are kept as epoch milliseconds.
 */
package com.torlaria.gymup.purchase.data

import com.torlaria.gymup.network.data.GymupApi
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import java.text.SimpleDateFormat
import java.util.Locale
import timber.log.Timber

/**
 * Хранит данные о наличии Pro версии, сам их берет с бэка по запросу.
 *
 */
class BackendBillingRepoImpl(
    private val gymupApi: GymupApi,
    private val prefRepo: PrefRepo,
    private val profileRepo: ProfileRepo,
) : BackendBillingRepo {

    override var isProByBack = false

    override var expiredOnMs: Long? = null

    /**
     * takeLast(5) returns the whole identifier when it is shorter than five characters.
     */
    override val code: String
        get() = profileRepo.instId.takeLast(5)

    override var trainerMode = false

    override var trainerModeExpiredOnMs: Long? = null

    /**
     * This block runs after the field initializers above it in textual order, so the loaded values
     * replace the defaults; moving it above the fields would let the defaults overwrite them.
     */
    init {
        loadFromPref()
        Timber.i("from pref: isProByBack=$isProByBack")
    }

    /**
     * Используем расширенные данные с назначением
     */
    override fun useExt(purchaseInfo: PurchaseInfo?) {
        // A null purchaseInfo clears both flags and both dates and saves that cleared state, so it
        // acts as a reset rather than a no-op.
        isProByBack = purchaseInfo?.pro == true
        expiredOnMs = parseBackendExpiredOn(purchaseInfo?.proExpiredOn)
        trainerMode = purchaseInfo?.trainer == true
        trainerModeExpiredOnMs = parseBackendExpiredOn(purchaseInfo?.trainerExpiredOn)
        saveToPref()
        Timber.i("from backend: isProByBack=$isProByBack")
    }

    override suspend fun checkPro(): Boolean? {
        // Any exception thrown by the request becomes a null response, which is handled below the
        // same way as an unsuccessful reply.
        val appStatusResp = runCatching {
            gymupApi.getAppStatus(
                androidId = profileRepo.getAndroidId(),
                deviceId = profileRepo.instId,
                email = profileRepo.googleAccountFlow.value?.email,
            )
        }.getOrNull()
        // Only an explicit success updates the state; null tells callers the status is unknown,
        // which differs from a confirmed false.
        if (appStatusResp?.success == true) {
            // A missing pro value counts as not Pro.
            isProByBack = appStatusResp.pro == true
            expiredOnMs = parseBackendExpiredOn(appStatusResp.proExpiredOn)
            trainerMode = appStatusResp.trainer == true
            trainerModeExpiredOnMs = parseBackendExpiredOn(appStatusResp.trainerExpiredOn)
            saveToPref()
            return isProByBack
        } else {
            return null
        }
    }

    override suspend fun checkProByEmail(email: String): Boolean? {
        // Same flow as checkPro, but the email is passed in instead of being taken from the
        // signed-in account.
        val appStatusResp = runCatching {
            gymupApi.getAppStatusByEmail(
                androidId = profileRepo.getAndroidId(),
                deviceId = profileRepo.instId,
                email = email,
            )
        }.getOrNull()

        if (appStatusResp?.success == true) {
            isProByBack = appStatusResp.pro == true
            expiredOnMs = parseBackendExpiredOn(appStatusResp.proExpiredOn)
            trainerMode = appStatusResp.trainer == true
            trainerModeExpiredOnMs = parseBackendExpiredOn(appStatusResp.trainerExpiredOn)
            saveToPref()
            return isProByBack
        } else {
            return null
        }
    }

    /**
     * Загрузка значений из преференсов
     */
    private fun loadFromPref() {
        // These keys must match those in saveToPref. A missing key yields false or null.
        isProByBack =
            prefRepo.getBoolean("isSubscribed2", false)
        expiredOnMs =
            prefRepo.getLongOrNull("backendProExpiredOn")
        trainerMode =
            prefRepo.getBoolean("trainerModePaid", false)
        trainerModeExpiredOnMs =
            prefRepo.getLongOrNull("trainerModeExpiredOn")
    }

    /**
     * Сохранение значений в преференсы
     */
    private fun saveToPref() {
        prefRepo.saveBoolean("isSubscribed2", isProByBack)
        prefRepo.saveLong("backendProExpiredOn", expiredOnMs)
        prefRepo.saveBoolean("trainerModePaid", trainerMode)
        prefRepo.saveLong("trainerModeExpiredOn", trainerModeExpiredOnMs)
    }

    /**
     * поскольку бэк возвращает строку вида yyyy-MM-dd
     */
    private fun parseBackendExpiredOn(expiredOn: String?): Long? {
        // A null or empty string skips parsing and gives no expiry.
        if (expiredOn.isNullOrEmpty()) return null
        return runCatching {
            // Locale.US keeps parsing independent of the device language. The formatter uses the
            // default time zone, so the result is local midnight of that day. A ParseException
            // from a malformed string is caught and turns into null.
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expiredOn)?.time
        }.getOrNull()
    }
}
