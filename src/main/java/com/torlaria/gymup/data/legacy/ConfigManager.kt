/*
 * Holds app-wide settings (contact and backend addresses, rating prompt rules, feature switches,
 * ad probabilities and limits) as mutable defaults that Firebase Remote Config can override. init
 * fetches and activates remote values. Its completion listener then copies each remotely sourced
 * value over its field, logs one remotely chosen preference and notifies the optional listener.
 * All typed getters go through getFbValue, so a field changes only when its key came from the
 * remote source. Debug helpers force ad probabilities to 1 or ad delays to 0, and getPrimitiveInfo
 * dumps the fields by reflection.
 */
package com.torlaria.gymup.data.legacy

import com.torlaria.gymup.data.legacy.monetization.Placement
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.torlaria.gymup.common.model.PrefManager
import java.util.concurrent.TimeUnit

object ConfigManager {

    /**
     * A fixed constant; unlike the var fields below, it is never read from remote config.
     */
    const val THUMBNAIL_MIN_SIDE = 200
    /**
     * Set only in init; getFbValue and logSharedPreferencesValue read it, and both run only from
     * init's completion listener, after it is set.
     */
    private lateinit var mFrc: FirebaseRemoteConfig

    var debugCode: String = "45"
    var email: String = "support@app.example"
    var backend: String = "https://app.example"
    var land: String = "https://app.example"
    var appStoreUrl: String = "https://apps.apple.com/ru/app/keynote/id0000000000"
    /**
     * Duration defaults are milliseconds built with TimeUnit, e.g. 5 days = 432,000,000; remote
     * overrides for this and the other Long durations are assigned as-is, so they must be
     * milliseconds too.
     */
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

    var showProVariant: Boolean = false
    var allowLockedPrograms = false
    var allowLockedThExercise = false
    var allowCustomAlarm = false
    var allowThExerciseAnalogs = false
    var allowChangeHistoryPeriod = false
    var allowChangeProgressPeriod = false
    var allowGotoRecord = false
    var allowBackView = false

    var showOneTimeVariant: Boolean = true
    var webBillingAllowed: Boolean = false
    var checkStoreForWebBilling: Boolean = true

    var noInterDurationAfterFirstLaunch = TimeUnit.HOURS.toMillis(1)
    var noBannerDurationAfterFirstLaunch = TimeUnit.HOURS.toMillis(1)
    var noInterDurationAfterLastInter = TimeUnit.HOURS.toMillis(1)

    /**
     * Each Placement starts at probability 0.0, and updateParamsByFirebase changes prob in place,
     * so holders of these instances see the new value. The remote keys for the interstitials drop
     * the prefix, e.g. afterSet_inter feeds workout_afterSet_inter.
     */
    var afterSet = Placement("workout_afterSet_inter", 0.0)
    var afterWExercise = Placement("workout_afterWExercise_inter", 0.0)
    var afterWorkout = Placement("workout_afterWorkout_inter", 0.0)
    var afterThExercise = Placement("handbook_afterThExercise_inter", 0.0)
    var mainBanner = Placement("main_banner", 0.0)
    var notebookBanner = Placement("notebook_banner", 0.0)
    var handbookBanner = Placement("handbook_banner", 0.0)

    var maxWorkoutsForSharing = 3
    var suggestProOnExerciseImageAfter: Long = TimeUnit.DAYS.toMillis(10)
    var maxIdlePlannedWorkouts = 1
    var maxBodyGraphs = 3
    var maxWorkoutsForExport = 3

    /**
     * Called once per init, after remote values are applied and the preference log is done.
     */
    interface ConfigListener {
        fun onFirebaseInitialized()
    }

    fun init(listener: ConfigListener? = null) {
        mFrc = FirebaseRemoteConfig.getInstance()
        // The completion listener runs whether the fetch succeeds or fails; on failure, getValue
        // can still report values activated by an earlier fetch as remote, otherwise the defaults
        // stay.
        val task = mFrc.fetchAndActivate()
        task.addOnCompleteListener {
            updateParamsByFirebase()
            logSharedPreferencesValue()
            listener?.onFirebaseInitialized()
        }
    }

    /**
     * Each field passes its current value as the fallback, so a key missing remotely leaves it
     * unchanged. Some keys differ from field names, e.g. show_pro sets showProVariant and
     * restriction_max_workouts_for_sharing sets maxWorkoutsForSharing.
     */
    private fun updateParamsByFirebase() {
        email = getString("email", email)
        backend = getString("backend", backend)
        land = getString("land", land)
        appStoreUrl = getString("appStoreUrl", appStoreUrl)
        noRateDuration = getLong("noRateDuration", noRateDuration)
        noRateBeforeWorkouts = getInt("noRateBeforeWorkouts", noRateBeforeWorkouts)
        rateAfterFinishWorkout = getBoolean("rateAfterFinishWorkout", rateAfterFinishWorkout)
        rateAfterOpenTrainingStat = getBoolean("rateAfterOpenTrainingStat", rateAfterOpenTrainingStat)
        rateAfterNewRecord = getBoolean("rateAfterNewRecord", rateAfterNewRecord)
        suggestProOnExerciseImageAfter = getLong("suggestProOnExerciseImageAfter", suggestProOnExerciseImageAfter)
        maxWorkoutsForSharing = getInt("restriction_max_workouts_for_sharing", maxWorkoutsForSharing)
        upperPrice = getBoolean("upperPrice", upperPrice)
        allowLockedPrograms = getBoolean("allowLockedPrograms", allowLockedPrograms)
        allowLockedThExercise = getBoolean("allowLockedThExercise", allowLockedThExercise)
        allowCustomAlarm = getBoolean("allowCustomAlarm", allowCustomAlarm)
        allowThExerciseAnalogs = getBoolean("allowThExerciseAnalogs", allowThExerciseAnalogs)
        allowChangeHistoryPeriod = getBoolean("allowChangeHistoryPeriod", allowChangeHistoryPeriod)
        allowChangeProgressPeriod = getBoolean("allowChangeProgressPeriod", allowChangeProgressPeriod)
        allowGotoRecord = getBoolean("allowGotoRecord", allowGotoRecord)
        allowBackView = getBoolean("allowBackView", allowBackView)
        maxIdlePlannedWorkouts = getInt("maxIdlePlannedWorkouts", maxIdlePlannedWorkouts)
        maxBodyGraphs = getInt("maxBodyGraphs", maxBodyGraphs)
        maxWorkoutsForExport = getInt("maxWorkoutsForExport", maxWorkoutsForExport)
        showProVariant = getBoolean("show_pro", showProVariant)
        showOneTimeVariant = getBoolean("show_gold_onetime", showOneTimeVariant)
        webBillingAllowed = getBoolean("webBillingAllowed", webBillingAllowed)
        checkStoreForWebBilling = getBoolean("checkStoreForWebBilling", checkStoreForWebBilling)
        upperPrice = getBoolean("upperPrice", upperPrice)
        repeatSkippedTooltipAfter = getLong("repeatSkippedTooltipAfter", repeatSkippedTooltipAfter)
        tooltipDurationForUnderstand = getLong("tooltipDurationForUnderstand", tooltipDurationForUnderstand)
        noInterDurationAfterFirstLaunch = getLong("noInterDurationAfterFirstLaunch", noInterDurationAfterFirstLaunch)
        noBannerDurationAfterFirstLaunch = getLong("noBannerDurationAfterFirstLaunch", noBannerDurationAfterFirstLaunch)
        noInterDurationAfterLastInter = getLong("noInterDurationAfterLastInter", noInterDurationAfterLastInter)

        afterSet.prob = getDouble("afterSet_inter", afterSet.prob)
        afterWExercise.prob = getDouble("afterWExercise_inter", afterWExercise.prob)
        afterWorkout.prob = getDouble("afterWorkout_inter", afterWorkout.prob)
        afterThExercise.prob = getDouble("afterThExercise_inter", afterThExercise.prob)
        mainBanner.prob = getDouble("main_banner", mainBanner.prob)
        notebookBanner.prob = getDouble("notebook_banner", notebookBanner.prob)
        handbookBanner.prob = getDouble("handbook_banner", handbookBanner.prob)
        debugCode = getString("debugCode", debugCode)
        progressPeriodType = getString("progressPeriodType", progressPeriodType)
        historyPeriodType = getString("historyPeriodType", historyPeriodType)
    }

    /**
     * Overwrites remote probabilities; if called before init's fetch completes, the completion
     * listener replaces these values again.
     */
    fun setProbabilitiesTo1() {
        afterSet.prob = 1.0
        afterWExercise.prob = 1.0
        afterWorkout.prob = 1.0
        afterThExercise.prob = 1.0
        mainBanner.prob = 1.0
        notebookBanner.prob = 1.0
        handbookBanner.prob = 1.0
    }

    /**
     * If init completes afterwards, remote values replace these zeros, while keys absent remotely
     * keep them.
     */
    fun setLoyaltyDurationsTo0() {
        noInterDurationAfterFirstLaunch = 0
        noBannerDurationAfterFirstLaunch = 0
        noInterDurationAfterLastInter = 0
    }

    fun getPrimitiveInfo(): String {
        var info = ""
        // Walks every field declared on this object's class and appends one name=value line each;
        // a field whose read throws IllegalAccessException is skipped, and with no readable field
        // the result is empty.
        for (f in this.javaClass.declaredFields) {
            try {
                info += "${f.name}=${f.get(this)}\n"
            } catch (ignore: IllegalAccessException) {
            }
        }
        return info
    }

    private fun logSharedPreferencesValue() {
        val fbValue = mFrc.getValue("prefName")
        // Only a preference name supplied remotely is logged; a default or empty name does
        // nothing.
        if (fbValue.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) return
        val prefName = fbValue.asString()
        if (prefName.isEmpty()) return;
        // The preference is read as a string with "default" as fallback, then logged as a segment
        // event named pref_ plus the name.
        val valueStr = PrefManager.get().getString(prefName, "default")
        FbManager.logEventSegment("pref_${prefName}", valueStr)
    }

    private fun getInt(key: String, defValue: Int): Int {
        val fbValue = getFbValue(key)
        // asLong returns a non-null value, so defValue applies only when getFbValue returned null;
        // toInt keeps the low 32 bits, so a remote value beyond Int range wraps.
        return fbValue?.asLong()?.toInt() ?: defValue
    }

    private fun getLong(key: String, defValue: Long): Long {
        val fbValue = getFbValue(key)
        return fbValue?.asLong() ?: defValue
    }

    private fun getDouble(key: String, defValue: Double): Double {
        val fbValue = getFbValue(key)
        return fbValue?.asDouble() ?: defValue
    }

    private fun getString(key: String, defValue: String): String {
        val fbValue = getFbValue(key)
        return fbValue?.asString() ?: defValue
    }

    private fun getBoolean(key: String, defValue: Boolean): Boolean {
        val fbValue = getFbValue(key)
        return fbValue?.asBoolean() ?: defValue
    }

    private fun getFbValue(key: String): FirebaseRemoteConfigValue? {
        val fbValue = mFrc.getValue(key)
        // Drops default and static values so callers fall back to the field's own current value.
        if (fbValue.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return fbValue
        }
        return null
    }
}
