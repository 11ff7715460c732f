/*
 * Declares the app configuration contract. It has an init call that can report through
 * ConfigListener when Firebase is ready. It also holds mutable settings for content limits,
 * rate-prompt triggers and delays, feature switches, tooltip timing, billing options and the
 * preference name used for analytics.
 */
package com.torlaria.gymup.core.config

interface ConfigProvider {
    /**
     * The listener defaults to null, so callers can initialise without waiting for
     * onFirebaseInitialized.
     */
    fun init(listener: ConfigListener? = null)

    val primitiveInfo: String

    var appStoreUrl: String

    var host: String

    var debugCode: String?

    var email: String

    var maxBodyGraphs: Int
    var maxIdlePlannedWorkouts: Int
    var maxWorkoutsForExport: Int
    var maxWorkoutsForSharing: Int
    var historyPeriodType: String?
    var progressPeriodType: String?

    var rateAfterFinishWorkout: Boolean
    var rateAfterNewRecord: Boolean
    var rateAfterOpenTrainingStat: Boolean
    var noRateBeforeWorkouts: Int
    var noRateDuration: Long

    var allowBackView: Boolean
    var allowGotoRecord: Boolean
    var allowChangeHistoryPeriod: Boolean
    var allowChangeProgressPeriod: Boolean
    var allowThExerciseAnalogs: Boolean
    var allowCustomAlarm: Boolean
    var allowLockedPrograms: Boolean
    var allowLockedThExercise: Boolean

    var tooltipDurationForUnderstand: Long
    var repeatSkippedTooltipAfter: Long
    var suggestProOnExerciseImageAfter: Long

    var companionAppInstallAllowed: Boolean
    var webBillingAllowed: Boolean
    var checkStoreForWebBilling: Boolean
    var googlePlayBillingIsAvailableForApp: Boolean
    var upperPrice: Boolean
    var showOneTimeVariant: Boolean

    /**
     * AnalyticManagerImpl.logSharedPreferencesValue ignores an empty name, so an empty value here
     * turns that logging off.
     */
    var prefNameForAnalytic: String

    // переключения между упражнениями на часах
    var prevOrNextExerciseOnWatchAllowed: Boolean

    interface ConfigListener {
        fun onFirebaseInitialized()
    }
}
