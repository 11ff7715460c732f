/*
 * Builds the workout settings screen from R.xml.pref_workout and reacts to changes in its two
 * reminder preferences. Each change logs an analytics event with the new value. It then posts
 * onRemindOptionsChanged to the main thread 100 ms later. That method asks WorkoutReminderManager
 * to reschedule and toasts either the next reminder time or a not-found message.
 */
package com.torlaria.gymup.feature.main.presentation.more.workout

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.core.toHumanDateTime
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import org.koin.android.ext.android.inject

class PreferencesWorkoutFragment : PreferencesBaseFragment() {
    private val analyticManager: AnalyticManager by inject()
    private val workoutReminderManager: WorkoutReminderManager by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_workout, null)

        setChangeListener("remindWorkoutDay") { _, newValue ->
            analyticManager.logEvent("reminder_workoutDayPref_changed", newValue.toString())
            // The listener runs before the preference stores its new value, which happens only
            // after true is returned, so the reschedule is posted to run afterwards.
            Handler(Looper.getMainLooper()).postDelayed({
                onRemindOptionsChanged()
            }, 100)
            true
        }
        setChangeListener("remindBeforeWorkout") { _, newValue ->
            analyticManager.logEvent("reminder_beforeWorkoutPref_changed", newValue.toString())
            Handler(Looper.getMainLooper()).postDelayed({
                onRemindOptionsChanged()
            }, 100)
            true
        }
    }

    private fun onRemindOptionsChanged() {
        // The screen may have been left during the 100 ms delay: the reminder is still updated,
        // but no text is looked up and no toast is shown.
        var msg = context?.getString(R.string.reminder_notFound_msg)
        // Reschedules whether or not the fragment is still attached; a null result keeps the
        // not-found text.
        val nextRemind = workoutReminderManager.updateWorkoutReminder()
        if (nextRemind != null && context != null) {
            msg = nextRemind.toHumanDateTime(context)
        }
        // With a null context the safe call skips evaluating getString, which needs an attached
        // fragment.
        context?.toast(
            getString(
                R.string.reminder_nearestRemind_msg,
                msg
            )
        )
    }
}
