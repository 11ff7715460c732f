/*
 * Declares the app's configuration contract: one read-only text value plus mutable switches,
 * limits, URLs, an email address, durations and period types that callers can both read and
 * overwrite. Koin supplies ConfigRepoImpl for it as a single shared instance, so a value set
 * through one Koin-provided reference is seen through every other. init takes an optional
 * ConfigListener whose only callback is onFirebaseInitialized, and passing nothing uses the null
 * default.
 */
package com.torlaria.gymup.config.domain

interface ConfigRepo {
    val primitiveInfo: String
    var upperPrice: Boolean
    var googlePlayBillingIsAvailableForApp: Boolean
    var webBillingAllowed: Boolean
    var checkStoreForWebBilling: Boolean
    var allowGotoRecord: Boolean
    var allowBackView: Boolean
    var allowLockedThExercise: Boolean
    var allowCustomAlarm: Boolean
    var showOneTimeVariant: Boolean

    var prevOrNextExerciseOnWatchAllowed: Boolean

    var host: String
    var appStoreUrl: String
    var email: String
    var debugCode: String

    var maxBodyGraphs: Int
    var allowChangeHistoryPeriod: Boolean
    var historyPeriodType: String
    var allowChangeProgressPeriod: Boolean
    var progressPeriodType: String

    var maxWorkoutsForSharing: Int

    var prefNameForAnalytic: String
    var companionAppInstallAllowed: Boolean
    var allowThExerciseAnalogs: Boolean
    var maxIdlePlannedWorkouts: Int

    var noRateDuration: Long
    var noRateBeforeWorkouts: Int
    var rateAfterNewRecord: Boolean
    var rateAfterFinishWorkout: Boolean
    var rateAfterOpenTrainingStat: Boolean

    var tooltipDurationForUnderstand: Long
    var maxWorkoutsForExport: Int
    var allowLockedPrograms: Boolean
    var repeatSkippedTooltipAfter: Long
    var suggestProOnExerciseImageAfter: Long

    fun init(listener: ConfigListener? = null)

    interface ConfigListener {
        fun onFirebaseInitialized()
    }
}
