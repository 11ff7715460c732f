/*
 * Holds the app's settings as one immutable value with a default for every field, so an instance
 * can be built with no arguments and single values changed by name or with copy(). Fields cover
 * rating-prompt rules, tooltip timing, billing switches, AI section options, feature allowances
 * and numeric limits. The class adds no behaviour beyond what a data class generates.
 */
package com.torlaria.gymup.appcore.config

/**
 * Duration fields are in milliseconds, built from day, hour and minute factors: noRateDuration is
 * 5*24*60*60*1000 = 432,000,000 ms (five days), and timeToShowAiSectionMs is 3,600,000 ms (one
 * hour).
 */
data class ConfigParams(
    val debugCode: String = "45",
    val host: String = "trainer.example",
    val email: String = "support@trainer.example",
    val appStoreUrl: String = "https://apps.apple.com/ru/app/keynote/id1560475376",
    val noRateDuration: Long = 5 * 24 * 60 * 60 * 1000,
    val noRateBeforeWorkouts: Int = 5,
    val rateAfterFinishWorkout: Boolean = true,
    val rateAfterOpenTrainingStat: Boolean = true,
    val rateAfterNewRecord: Boolean = true,

    val repeatSkippedTooltipAfter: Long = 24 * 60 * 60 * 1000,
    val tooltipDurationForUnderstand: Long = 3_000,

    val historyPeriodType: String = "last5w",
    val progressPeriodType: String = "last5w",
    val companionAppInstallAllowed: Boolean = false,

    val googlePlayBillingIsAvailableForApp: Boolean = false,
    val upperPrice: Boolean = false,
    val showOneTimeVariant: Boolean = true,
    val webBillingAllowed: Boolean = false,
    val checkStoreForWebBilling: Boolean = true,

    val showAiSection: Boolean = true,
    val allowAiAnalyzeWorkoutOnlyIfPro: Boolean = false,
    val timeToShowAiSectionMs: Long = 1 * 60 * 60 * 1000,

    val maxWorkoutsForSharing: Int = 3,
    val suggestProOnExerciseImageAfter: Long = 10L * 24 * 60 * 60 * 1000,

    val allowLockedPrograms: Boolean = false,
    val allowLockedThExercise: Boolean = false,
    val allowCustomAlarm: Boolean = false,
    val allowThExerciseAnalogs: Boolean = false,

    val allowChangeHistoryPeriod: Boolean = false,
    val allowChangeProgressPeriod: Boolean = false,
    val allowGotoRecord: Boolean = false,
    val allowBackView: Boolean = false,

    val maxIdlePlannedWorkouts: Int = 1,
    val maxBodyGraphs: Int = 3,
    val maxWorkoutsForExport: Int = 3,

    val prevOrNextExerciseOnWatchAllowed: Boolean = true,

    val prefNameForAnalytic: String = "",

    val checkLicenseOnSignIn: Boolean = false
)
