/*
 * Holds app settings as mutable properties with built-in defaults and, after init, overwrites them
 * with values fetched from Firebase Remote Config. init fetches and activates the remote config.
 * updateParamsByFirebase then reads each key through typed helpers that return null unless the
 * value came from the server, so only keys set remotely replace a default. primitiveInfo dumps the
 * current field values by reflection. Callers that read properties before the listener fires see
 * the defaults.
 */
package com.torlaria.gymup.core.config.data

import com.torlaria.gymup.core.config.ConfigProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import java.util.concurrent.TimeUnit

class ConfigProviderImpl : ConfigProvider {

    /**
     * Assigned only in init, so anything that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var frc: FirebaseRemoteConfig

    override fun init(listener: ConfigProvider.ConfigListener?) {
        frc = FirebaseRemoteConfig.getInstance()
        // The completion listener runs whether the fetch succeeded or failed, so the listener is
        // notified either way. On failure, only keys that already have active remote values are
        // copied.
        frc.fetchAndActivate().addOnCompleteListener {
            updateParamsByFirebase()
            listener?.onFirebaseInitialized()
        }
    }

    /**
     * Each key is copied only when getFbValue reports a remote source, so keys not set on the
     * server keep the defaults declared below. Several server keys differ from the property names,
     * for example show_gold_onetime feeds showOneTimeVariant and prefName feeds
     * prefNameForAnalytic.
     */
    private fun updateParamsByFirebase() {
        getFbString("email")?.let { email = it }

        getFbString("host")?.let { host = it }

        getFbString("appStoreUrl")?.let { appStoreUrl = it }

        // The server value replaces a default held in milliseconds without conversion, so it must
        // be sent in milliseconds. The default of 5 days is 432,000,000.
        getFbLong("noRateDuration")?.let { noRateDuration = it }

        getFbInt("noRateBeforeWorkouts")?.let { noRateBeforeWorkouts = it }

        getFbBool("rateAfterFinishWorkout")?.let { rateAfterFinishWorkout = it }

        getFbBool("rateAfterOpenTrainingStat")?.let { rateAfterOpenTrainingStat = it }

        getFbBool("rateAfterNewRecord")?.let { rateAfterNewRecord = it }

        getFbLong("suggestProOnExerciseImageAfter")?.let { suggestProOnExerciseImageAfter = it }

        getFbInt("restriction_max_workouts_for_sharing")?.let { maxWorkoutsForSharing = it }

        getFbBool("upperPrice")?.let { upperPrice = it }

        getFbBool("allowLockedPrograms")?.let { allowLockedPrograms = it }

        getFbBool("allowLockedThExercise")?.let { allowLockedThExercise = it }

        getFbBool("allowCustomAlarm")?.let { allowCustomAlarm = it }

        getFbBool("allowThExerciseAnalogs")?.let { allowThExerciseAnalogs = it }

        getFbBool("allowChangeHistoryPeriod")?.let { allowChangeHistoryPeriod = it }

        getFbBool("allowChangeProgressPeriod")?.let { allowChangeProgressPeriod = it }

        getFbBool("allowGotoRecord")?.let { allowGotoRecord = it }

        getFbBool("allowBackView")?.let { allowBackView = it }

        getFbBool("prevOrNextExerciseOnWatchAllowed")?.let { prevOrNextExerciseOnWatchAllowed = it }

        getFbInt("maxIdlePlannedWorkouts")?.let { maxIdlePlannedWorkouts = it }

        getFbInt("maxBodyGraphs")?.let { maxBodyGraphs = it }

        getFbInt("maxWorkoutsForExport")?.let { maxWorkoutsForExport = it }

        getFbBool("companionAppInstallAllowed")?.let { companionAppInstallAllowed = it }

        getFbBool("googlePlayBillingIsAvailableForApp")?.let {googlePlayBillingIsAvailableForApp = it }

        getFbBool("show_gold_onetime")?.let { showOneTimeVariant = it }

        getFbBool("upperPrice")?.let { upperPrice = it }

        getFbBool("webBillingAllowed")?.let { webBillingAllowed = it }

        getFbBool("checkStoreForWebBilling")?.let { checkStoreForWebBilling = it }

        getFbLong("repeatSkippedTooltipAfter")?.let { repeatSkippedTooltipAfter = it }

        getFbLong("tooltipDurationForUnderstand")?.let { tooltipDurationForUnderstand = it }

        getFbString("debugCode")?.let { debugCode = it }

        getFbString("progressPeriodType")?.let { progressPeriodType = it }

        getFbString("historyPeriodType")?.let { historyPeriodType = it }

        getFbString("prefName")?.let { prefNameForAnalytic = it }
    }

    /**
     * Builds one name=value line per declared field, including the private frc. runCatching skips
     * any field whose read throws. Line order follows Class.getDeclaredFields, which guarantees no
     * particular order.
     */
    override val primitiveInfo: String get() {
        val sb = StringBuilder()
        val cls: Class<ConfigProviderImpl> = this.javaClass
        cls.declaredFields.forEach {
            runCatching {
                sb.append("${it.name}=${it[this@ConfigProviderImpl]}\n")
            }
        }
        return sb.toString()
    }

    override var debugCode: String? = "45"

    override var email = "support@fitapp.example"

    override var host = "fitapp.example"

    override var appStoreUrl = "https://apps.apple.com/app/id0000000000"

    override var noRateDuration = TimeUnit.DAYS.toMillis(5)

    override var noRateBeforeWorkouts = 5

    override var rateAfterFinishWorkout = true

    override var rateAfterOpenTrainingStat = true

    override var rateAfterNewRecord = true

    /**
     * The default of 1 day is 86,400,000 ms. As with noRateDuration, a remote value is taken as
     * milliseconds.
     */
    override var repeatSkippedTooltipAfter = TimeUnit.DAYS.toMillis(1)

    override var tooltipDurationForUnderstand = 3000L

    override var historyPeriodType: String? = "last5w"

    override var progressPeriodType: String? = "last5w"

    override var upperPrice: Boolean = false

    override var allowLockedPrograms = false

    override var allowLockedThExercise = false

    override var allowCustomAlarm = false

    override var allowThExerciseAnalogs = false

    override var allowChangeHistoryPeriod = false

    override var allowChangeProgressPeriod = false

    override var allowGotoRecord = false

    override var allowBackView = false

    override var googlePlayBillingIsAvailableForApp = false

    override var webBillingAllowed: Boolean = false

    override var showOneTimeVariant = true

    override var checkStoreForWebBilling = true

    override var maxWorkoutsForSharing = 3

    /**
     * The default of 10 days is 864,000,000 ms.
     */
    override var suggestProOnExerciseImageAfter = TimeUnit.DAYS.toMillis(10)

    override var maxIdlePlannedWorkouts: Int = 1

    override var maxBodyGraphs: Int = 3

    override var maxWorkoutsForExport: Int = 3

    override var companionAppInstallAllowed: Boolean = false

    override var prevOrNextExerciseOnWatchAllowed: Boolean = true

    override var prefNameForAnalytic: String = ""

    /**
     * The value is read as a Long and narrowed with toInt, which keeps only the low 32 bits, so
     * 4294967301 becomes 5.
     */
    private fun getFbInt(key: String): Int? = getFbValue(key)?.asLong()?.toInt()

    private fun getFbLong(key: String): Long? = getFbValue(key)?.asLong()

    private fun getFbString(key: String): String? = getFbValue(key)?.asString()

    private fun getFbBool(key: String): Boolean? = getFbValue(key)?.asBoolean()

    // Only values actually fetched from the server override the local defaults
    private fun getFbValue(key: String): FirebaseRemoteConfigValue? {
        // getValue does not return null for a missing key; such keys come back with a non-remote
        // source, which the check below turns into null.
        val value = frc.getValue(key)
        return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) value else null
    }
}
