/*
 * Reacts to the two workout reminder preferences. Each change is logged with its new value through
 * FbManager, and then onRemindOptionsChanged is posted to the main thread 100 ms later. That
 * method asks WorkoutReminderManager to reschedule and shows a toast with the nearest reminder
 * time or a not-found message.
 */
package com.torlaria.gymup.presentation.more

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.preference.Preference
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.data.legacy.FbManager
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutReminderManager

class PreferencesWorkoutFragment : PreferencesBaseFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        setChangeListener("remindWorkoutDay") { _, newV ->
            FbManager.logEventSegment("reminder_workoutDayPref_changed", "$newV")
            // The change listener runs before the preference saves its new value. Posting the
            // update lets it run after this listener has returned and the value has been stored.
            Handler(Looper.getMainLooper()).postDelayed({ onRemindOptionsChanged() }, 100)
            true
        }

        setChangeListener("remindBeforeWorkout") { _, newV ->
            FbManager.logEventSegment("reminder_beforeWorkoutPref_changed", "$newV")
            Handler(Looper.getMainLooper()).postDelayed({ onRemindOptionsChanged() }, 100)
            true
        }
    }

    /**
     * Call this when remind options have been changed.
     */
    private fun onRemindOptionsChanged() {
        var nearestRemindTimeStr = context?.getString(R.string.reminder_notFound_msg)

        // A result of 0 or below keeps the not-found text. The rescheduling still runs when the
        // fragment has no context, but no toast is then shown.
        val nearestRemindTime = WorkoutReminderManager.get().updateWorkoutReminder()
        if (nearestRemindTime > 0) {
            nearestRemindTimeStr = DateUtils.getMyDateTime1(mAct, nearestRemindTime)
        }
        context?.let { it.toast(it.getString(R.string.reminder_nearestRemind_msg, nearestRemindTimeStr)) }
    }


    companion object
{
    @JvmStatic
    fun newInstance(rootKey: String): PreferencesWorkoutFragment {
        val frag = PreferencesWorkoutFragment()
        frag.arguments = bundleOf(ARG_PREFERENCE_ROOT to rootKey)
        return frag
    }
}
}
