package com.torlaria.gymup.config.model

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import java.util.concurrent.TimeUnit

/**
 * The remote settings of the mid generation (its GymupApp calls init() once at start).
 * Every value has a local default; init() fetches the remote config and, when the fetch completes,
 * each key that has a remote value replaces its default. Durations are milliseconds.
 */
object ConfigManager {

    var backend: String = "https://app.example"
    var land: String = "https://app.example"

    var noRateDuration: Long = TimeUnit.DAYS.toMillis(5)
    var noRateBeforeWorkouts: Int = 5
    var rateAfterFinishWorkout: Boolean = true
    var rateAfterOpenTrainingStat: Boolean = true
    var rateAfterNewRecord: Boolean = true

    var repeatSkippedTooltipAfter: Long = TimeUnit.DAYS.toMillis(1)
    var tooltipDurationForUnderstand: Long = 3000

    var historyPeriodType: String = "last5w"
    var progressPeriodType: String = "last5w"

    var upperPrice: Boolean = false
    var showOneTimeVariant: Boolean = true
    var webBillingAllowed: Boolean = false
    var checkStoreForWebBilling: Boolean = true

    var allowLockedThExercise = false
    var allowCustomAlarm = false
    var allowThExerciseAnalogs = false
    var allowChangeHistoryPeriod = false
    var allowChangeProgressPeriod = false
    var allowGotoRecord = false
    var allowBackView = false

    var maxIdlePlannedWorkouts = 1
    var maxBodyGraphs = 3
    private var maxWorkoutsForSharing = 3
    private var maxWorkoutsForExport = 3
    private var suggestProOnExerciseImageAfter: Long = TimeUnit.DAYS.toMillis(10)

    fun getMaxWorkoutsForSharing(): Int = maxWorkoutsForSharing

    fun getMaxWorkoutsForExport(): Int = maxWorkoutsForExport

    fun getSuggestProOnExerciseImageAfter(): Long = suggestProOnExerciseImageAfter

    fun init() {
        val frc = FirebaseRemoteConfig.getInstance()
        // Runs whether the fetch succeeded or not: values activated earlier still count as remote.
        frc.fetchAndActivate().addOnCompleteListener { updateParams(frc) }
    }

    private fun updateParams(frc: FirebaseRemoteConfig) {
        fun remote(key: String): FirebaseRemoteConfigValue? =
            frc.getValue(key).takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE }

        fun string(key: String, def: String) = remote(key)?.asString() ?: def
        fun long(key: String, def: Long) = remote(key)?.asLong() ?: def
        fun int(key: String, def: Int) = remote(key)?.asLong()?.toInt() ?: def
        fun boolean(key: String, def: Boolean) = remote(key)?.asBoolean() ?: def

        backend = string("backend", backend)
        land = string("land", land)
        noRateDuration = long("noRateDuration", noRateDuration)
        noRateBeforeWorkouts = int("noRateBeforeWorkouts", noRateBeforeWorkouts)
        rateAfterFinishWorkout = boolean("rateAfterFinishWorkout", rateAfterFinishWorkout)
        rateAfterOpenTrainingStat = boolean("rateAfterOpenTrainingStat", rateAfterOpenTrainingStat)
        rateAfterNewRecord = boolean("rateAfterNewRecord", rateAfterNewRecord)
        repeatSkippedTooltipAfter = long("repeatSkippedTooltipAfter", repeatSkippedTooltipAfter)
        tooltipDurationForUnderstand = long("tooltipDurationForUnderstand", tooltipDurationForUnderstand)
        historyPeriodType = string("historyPeriodType", historyPeriodType)
        progressPeriodType = string("progressPeriodType", progressPeriodType)
        upperPrice = boolean("upperPrice", upperPrice)
        showOneTimeVariant = boolean("show_gold_onetime", showOneTimeVariant)
        webBillingAllowed = boolean("webBillingAllowed", webBillingAllowed)
        checkStoreForWebBilling = boolean("checkStoreForWebBilling", checkStoreForWebBilling)
        allowLockedThExercise = boolean("allowLockedThExercise", allowLockedThExercise)
        allowCustomAlarm = boolean("allowCustomAlarm", allowCustomAlarm)
        allowThExerciseAnalogs = boolean("allowThExerciseAnalogs", allowThExerciseAnalogs)
        allowChangeHistoryPeriod = boolean("allowChangeHistoryPeriod", allowChangeHistoryPeriod)
        allowChangeProgressPeriod = boolean("allowChangeProgressPeriod", allowChangeProgressPeriod)
        allowGotoRecord = boolean("allowGotoRecord", allowGotoRecord)
        allowBackView = boolean("allowBackView", allowBackView)
        maxIdlePlannedWorkouts = int("maxIdlePlannedWorkouts", maxIdlePlannedWorkouts)
        maxBodyGraphs = int("maxBodyGraphs", maxBodyGraphs)
        maxWorkoutsForSharing = int("restriction_max_workouts_for_sharing", maxWorkoutsForSharing)
        maxWorkoutsForExport = int("maxWorkoutsForExport", maxWorkoutsForExport)
        suggestProOnExerciseImageAfter = long("suggestProOnExerciseImageAfter", suggestProOnExerciseImageAfter)
    }
}
