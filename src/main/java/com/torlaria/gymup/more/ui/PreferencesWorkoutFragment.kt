/*
 * Reacts to changes of the "remindWorkoutDay" and "remindBeforeWorkout" preferences. Each change
 * logs an analytics event carrying the new value. About 100 ms later, the workout reminder is
 * rescheduled through WorkoutReminderManager.updateWorkoutReminder, and a toast shows the nearest
 * reminder time or a not-found message.
 */
package com.torlaria.gymup.more.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.training.model.WorkoutReminderManager

class PreferencesWorkoutFragment : PreferencesBaseFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        setChangeListener("remindWorkoutDay") { preference, newValue ->
            AnalyticManager.logEvent("reminder_workoutDayPref_changed", newValue.toString())
            // Posting to the main looper delays the reschedule until after this listener has
            // returned.
            Handler(Looper.getMainLooper()).postDelayed({ onRemindOptionsChanged() }, 100L)
            // Returning true accepts the new value.
            true
        }

        setChangeListener("remindBeforeWorkout") { preference, newValue ->
            AnalyticManager.logEvent("reminder_beforeWorkoutPref_changed", newValue.toString())
            Handler(Looper.getMainLooper()).postDelayed({ onRemindOptionsChanged() }, 100L)
            true
        }
    }

    private fun onRemindOptionsChanged() {
        var nearestTime = context?.getString(R.string.reminder_notFound_msg)
        val nearestMillis = WorkoutReminderManager.updateWorkoutReminder()
        // A result above 0 is formatted as a date and time. A result of 0 or below keeps the
        // not-found text.
        if (nearestMillis > 0) {
            nearestTime = DateUtils.getMyDateTime1(act as Context, nearestMillis)
        }
        // With the safe call, no toast is shown and its text is not built when the fragment has no
        // context.
        context?.toast(getString(R.string.reminder_nearestRemind_msg, nearestTime))
    }
}
