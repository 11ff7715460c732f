/*
 * Loads remote parameters from Firebase Remote Config into a ConfigParams snapshot held in config.
 * fetch gets the Firebase instance, fetches and activates the values, then rebuilds config and
 * calls the optional callback. Each parameter is read through typed helpers that return null
 * unless the value came from the remote source. So any key the server does not supply keeps the
 * value config already had.
 */
package com.torlaria.gymup.appcore.config.data

import com.torlaria.gymup.appcore.config.ConfigParams
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class ConfigProviderImpl : ConfigProvider {
    /**
     * Starts with the ConfigParams defaults and is replaced by a new copy after each completed
     * fetch, so code holding an earlier instance keeps seeing the old values.
     */
    override var config: ConfigParams = ConfigParams()

    /**
     * Assigned only in fetch; updateParamsByFirebase runs only from fetch's listener, so it never
     * reads frc before it is initialised.
     */
    private lateinit var frc: FirebaseRemoteConfig

    override fun fetch(onCompleted: (() -> Unit)?) {
        frc = FirebaseRemoteConfig.getInstance()
        // addOnCompleteListener fires whether the task succeeds or fails, so the parameters are
        // re-read and the callback is invoked after either outcome.
        frc.fetchAndActivate().addOnCompleteListener {
            updateParamsByFirebase()
            onCompleted?.invoke()
        }
    }

    /**
     * Builds the snapshot key by key: a remote value wins when present, otherwise the current
     * field of config is reused. For example, if the server sets noRateBeforeWorkouts to 5 but
     * omits maxBodyGraphs, the new config holds 5 and the previous maxBodyGraphs.
     */
    private fun updateParamsByFirebase() {
        val email = getFbString("email") ?: config.email
        val host = getFbString("host") ?: config.host
        val appStoreUrl = getFbString("appStoreUrl") ?: config.appStoreUrl
        val noRateDuration = getFbLong("noRateDuration") ?: config.noRateDuration
        val noRateBeforeWorkouts = getFbInt("noRateBeforeWorkouts") ?: config.noRateBeforeWorkouts
        val rateAfterFinishWorkout = getFbBool("rateAfterFinishWorkout")
            ?: config.rateAfterFinishWorkout
        val rateAfterOpenTrainingStat = getFbBool("rateAfterOpenTrainingStat")
            ?: config.rateAfterOpenTrainingStat
        val rateAfterNewRecord = getFbBool("rateAfterNewRecord") ?: config.rateAfterNewRecord
        val suggestProOnExerciseImageAfter = getFbLong("suggestProOnExerciseImageAfter")
            ?: config.suggestProOnExerciseImageAfter
        // Remote key names do not always match field names, as here and for show_gold_onetime and
        // prefName below, so renaming a field must keep the key string.
        val maxWorkoutsForSharing = getFbInt("restriction_max_workouts_for_sharing")
            ?: config.maxWorkoutsForSharing
        val allowLockedPrograms = getFbBool("allowLockedPrograms") ?: config.allowLockedPrograms
        val allowLockedThExercise = getFbBool("allowLockedThExercise") ?: config.allowLockedThExercise
        val allowCustomAlarm = getFbBool("allowCustomAlarm") ?: config.allowCustomAlarm
        val allowThExerciseAnalogs = getFbBool("allowThExerciseAnalogs") ?: config.allowThExerciseAnalogs
        val allowChangeHistoryPeriod = getFbBool("allowChangeHistoryPeriod") ?: config.allowChangeHistoryPeriod
        val allowChangeProgressPeriod = getFbBool("allowChangeProgressPeriod") ?: config.allowChangeProgressPeriod
        val allowGotoRecord = getFbBool("allowGotoRecord") ?: config.allowGotoRecord
        val allowBackView = getFbBool("allowBackView") ?: config.allowBackView
        val prevOrNextExerciseOnWatchAllowed = getFbBool("prevOrNextExerciseOnWatchAllowed")
            ?: config.prevOrNextExerciseOnWatchAllowed
        val maxIdlePlannedWorkouts = getFbInt("maxIdlePlannedWorkouts") ?: config.maxIdlePlannedWorkouts
        val maxBodyGraphs = getFbInt("maxBodyGraphs") ?: config.maxBodyGraphs
        val maxWorkoutsForExport = getFbInt("maxWorkoutsForExport") ?: config.maxWorkoutsForExport
        val companionAppInstallAllowed = getFbBool("companionAppInstallAllowed")
            ?: config.companionAppInstallAllowed
        val googlePlayBillingIsAvailableForApp = getFbBool("googlePlayBillingIsAvailableForApp")
            ?: config.googlePlayBillingIsAvailableForApp
        val showOneTimeVariant = getFbBool("show_gold_onetime") ?: config.showOneTimeVariant
        val upperPrice = getFbBool("upperPrice") ?: config.upperPrice
        val webBillingAllowed = getFbBool("webBillingAllowed") ?: config.webBillingAllowed
        val checkStoreForWebBilling = getFbBool("checkStoreForWebBilling") ?: config.checkStoreForWebBilling
        val repeatSkippedTooltipAfter = getFbLong("repeatSkippedTooltipAfter")
            ?: config.repeatSkippedTooltipAfter
        val tooltipDurationForUnderstand = getFbLong("tooltipDurationForUnderstand")
            ?: config.tooltipDurationForUnderstand
        val showAiSection = getFbBool("showAiSection") ?: config.showAiSection
        val allowAiAnalyzeWorkoutOnlyIfPro = getFbBool("allowAiAnalyzeWorkoutOnlyIfPro")
            ?: config.allowAiAnalyzeWorkoutOnlyIfPro
        val timeToShowAiSectionMs = getFbLong("timeToShowAiSectionMs") ?: config.timeToShowAiSectionMs
        val debugCode = getFbString("debugCode") ?: config.debugCode
        val progressPeriodType = getFbString("progressPeriodType") ?: config.progressPeriodType
        val historyPeriodType = getFbString("historyPeriodType") ?: config.historyPeriodType
        val prefNameForAnalytic = getFbString("prefName") ?: config.prefNameForAnalytic
        val checkLicenseOnSignIn = getFbBool("checkLicenseOnSignIn") ?: config.checkLicenseOnSignIn
        // copy leaves any ConfigParams field not listed here unchanged. A new field becomes
        // remotely configurable only once it is read above and passed here.
        config = config.copy(
            host = host,
            email = email,
            appStoreUrl = appStoreUrl,
            noRateDuration = noRateDuration,
            noRateBeforeWorkouts = noRateBeforeWorkouts,
            rateAfterFinishWorkout = rateAfterFinishWorkout,
            rateAfterOpenTrainingStat = rateAfterOpenTrainingStat,
            rateAfterNewRecord = rateAfterNewRecord,
            suggestProOnExerciseImageAfter = suggestProOnExerciseImageAfter,
            maxWorkoutsForSharing = maxWorkoutsForSharing,
            allowLockedPrograms = allowLockedPrograms,
            allowLockedThExercise = allowLockedThExercise,
            allowCustomAlarm = allowCustomAlarm,
            allowThExerciseAnalogs = allowThExerciseAnalogs,
            allowChangeHistoryPeriod = allowChangeHistoryPeriod,
            allowChangeProgressPeriod = allowChangeProgressPeriod,
            allowGotoRecord = allowGotoRecord,
            allowBackView = allowBackView,
            prevOrNextExerciseOnWatchAllowed = prevOrNextExerciseOnWatchAllowed,
            maxIdlePlannedWorkouts = maxIdlePlannedWorkouts,
            maxBodyGraphs = maxBodyGraphs,
            maxWorkoutsForExport = maxWorkoutsForExport,
            companionAppInstallAllowed = companionAppInstallAllowed,
            googlePlayBillingIsAvailableForApp = googlePlayBillingIsAvailableForApp,
            showOneTimeVariant = showOneTimeVariant,
            upperPrice = upperPrice,
            webBillingAllowed = webBillingAllowed,
            checkStoreForWebBilling = checkStoreForWebBilling,
            repeatSkippedTooltipAfter = repeatSkippedTooltipAfter,
            tooltipDurationForUnderstand = tooltipDurationForUnderstand,
            showAiSection = showAiSection,
            allowAiAnalyzeWorkoutOnlyIfPro = allowAiAnalyzeWorkoutOnlyIfPro,
            timeToShowAiSectionMs = timeToShowAiSectionMs,
            debugCode = debugCode,
            progressPeriodType = progressPeriodType,
            historyPeriodType = historyPeriodType,
            prefNameForAnalytic = prefNameForAnalytic,
            checkLicenseOnSignIn = checkLicenseOnSignIn
        )
    }

    private fun getFbInt(key: String): Int? {
        val fbValue = getFbValue(key)
        // The value is read as a Long and narrowed with toInt, which keeps only the low 32 bits: a
        // remote 4294967297 becomes 1.
        return if (fbValue != null) fbValue.asLong().toInt() else null
    }

    /**
     * getFbLong, getFbString and getFbBool differ only in the conversion applied to the filtered
     * value; null means the key was not delivered remotely.
     */
    private fun getFbLong(key: String): Long? {
        val fbValue = getFbValue(key)
        return fbValue?.asLong()
    }

    private fun getFbString(key: String): String? {
        val fbValue = getFbValue(key)
        return fbValue?.asString()
    }

    private fun getFbBool(key: String): Boolean? {
        val fbValue = getFbValue(key)
        return fbValue?.asBoolean()
    }

    // Only values actually delivered by the remote config override the local defaults
    private fun getFbValue(key: String): FirebaseRemoteConfigValue? {
        val fbValue = frc.getValue(key)
        // Values from the default or static sources yield null, so callers fall back to the
        // current config field.
        return if (fbValue.source == VALUE_SOURCE_REMOTE) {
            fbValue
        } else {
            null
        }
    }
}
