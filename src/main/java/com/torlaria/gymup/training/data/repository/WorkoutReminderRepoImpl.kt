/*
 * Schedules one WorkManager reminder for the next planned workout, using two preference strings:
 * "remindWorkoutDay" is minutes after midnight on the workout day, and "remindBeforeWorkout" is
 * minutes before the workout starts. updateWorkoutReminder(offset) loads both into fields and
 * finds the earliest moment any reminder could fire. It then asks WorkoutRepo for the planned
 * workout from that moment, computes that workout's own reminder time and enqueues it as unique
 * work. The private helpers read the fields, so the fields must be loaded first. remindIfNecessary
 * sends the notification for a workout planned today.
 */
package com.torlaria.gymup.training.data.repository

import android.content.Context
import android.text.TextUtils
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torlaria.app_wear.utils.DateHelper
import com.torlaria.app_wear.utils.toHumanDateTime
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.feature.training.data.WorkoutReminderWorker
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.training.domain.repository.WorkoutReminderRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class WorkoutReminderRepoImpl(
    private val context: Context,
    private val prefRepo: PrefRepo,
    private val pushRepo: PushRepo,
    private val workoutRepo: WorkoutRepo,
    private val analyticRepo: AnalyticRepo
) : WorkoutReminderRepo {

    /**
     * These are written at the start of each updateWorkoutReminder(offset) call and read by both
     * time helpers; a non-digit value such as "disabled" turns that mode off.
     */
    private var remindBeforeWorkout: String? = null
    private var remindWorkoutDay: String? = null

    /**
     * The update runs on a fresh IO-dispatcher scope, and the returned time and job are discarded.
     */
    override fun updateWorkoutReminderAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            updateWorkoutReminder()
        }
    }

    override fun updateWorkoutReminder(): Long? {
        return updateWorkoutReminder(0L)
    }

    /**
     * Synchronized so overlapping calls, such as those from updateWorkoutReminderAsync, cannot
     * interleave their writes to the shared preference fields.
     */
    @Synchronized
    override fun updateWorkoutReminder(offset: Long): Long? {
        remindWorkoutDay = prefRepo.getString("remindWorkoutDay", "disabled")
        remindBeforeWorkout = prefRepo.getString("remindBeforeWorkout", "60")

        // offset moves the start of the workout search later by that many milliseconds.
        val startRemindingTime = getNearestPossibleReminderTime() + offset
        if (startRemindingTime == -1L) {
            return null
        }
        // next possible planned workout
        val plannedWorkout = workoutRepo.getPlannedWorkout(startRemindingTime) ?: return null

        // The search start only bounds the lookup; the fire time is recomputed from the found
        // workout's start.
        val remindTime = getWorkoutReminderTime(plannedWorkout)
        if (remindTime == -1L) {
            return null
        }
        scheduleWorkoutReminder(remindTime)

        // Returns the scheduled epoch millis; on a null return nothing is enqueued, so any earlier
        // reminder stays in place.
        return remindTime
    }

    /**
     * Pushes a notification and logs "reminder_pushed" only when WorkoutRepo reports a workout
     * planned for today; otherwise it does nothing.
     */
    override fun remindIfNecessary() {
        val plannedForTodayWorkout = workoutRepo.getPlannedForTodayWorkout()
        if (plannedForTodayWorkout != null) {
            pushRepo.pushWorkoutReminderNotification(plannedForTodayWorkout)
            analyticRepo.logEvent("reminder_pushed")
        }
    }

    /**
     * Returns the earliest possible reminder time based on user settings.
     * Does not guarantee that there is a planned workout at this time.
     * If the reminder is disabled, returns -1.
     */
    private fun getNearestPossibleReminderTime(): Long {
        // Day mode takes the chosen minute of today, or of tomorrow if that moment has already
        // passed.
        val timeAtUserDayFromMidnight = remindWorkoutDay?.let {
            if (TextUtils.isDigitsOnly(it)) {
                val minutesFromMidnight = it.toInt()
                val calendar = Calendar.getInstance()
                DateHelper.removeTime(calendar)
                calendar.add(Calendar.MINUTE, minutesFromMidnight)
                // Example: "480" at 10:00 gives today 08:00, which is past, so tomorrow 08:00; at
                // 07:00 it gives today 08:00.
                if (calendar.timeInMillis < System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                }
                calendar.timeInMillis
            } else -1L
        } ?: -1L

        // Before mode: the earliest workout start that is still the chosen number of minutes away
        // is now plus that lead time.
        val timeFromNowTime = remindBeforeWorkout?.let {
            if (TextUtils.isDigitsOnly(it)) {
                val minutesFromNow = it.toInt()
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutesFromNow.toLong())
            } else -1L
        } ?: -1L

        // Non-positive values count as disabled. Example: at 10:00 with 480 and 60, tomorrow 08:00
        // and 11:00 are compared, and 11:00 is returned.
        return if (timeAtUserDayFromMidnight > 0 && timeFromNowTime > 0) {
            minOf(timeAtUserDayFromMidnight, timeFromNowTime)
        } else if (timeAtUserDayFromMidnight > 0) {
            timeAtUserDayFromMidnight
        } else if (timeFromNowTime > 0) {
            timeFromNowTime
        } else -1L
    }

    /**
     * Returns the reminder time for a given workout.
     * Considers user settings and the start time of the workout.
     * Used to accurately calculate the reminder time for each workout.
     * If there is no possible reminder time, returns -1.
     */
    private fun getWorkoutReminderTime(workout: Workout): Long {
        // The calendar is anchored on the workout's start, so day mode gives the chosen minute on
        // the workout's own date.
        val instance = Calendar.getInstance()
        instance.timeInMillis = workout.startDateTime
        // workout start day from midnight

        val timeAtUserDayFromMidnight = remindWorkoutDay?.let {
            if (TextUtils.isDigitsOnly(it)) {
                val minutesFromMidnight = it.toInt()
                DateHelper.removeTime(instance)
                instance.add(Calendar.MINUTE, minutesFromMidnight)
                instance.timeInMillis
            } else -1L
        } ?: -1L

        // Example: a workout at 18:00 with "60" gives 17:00.
        val timeFromWorkoutTime = remindBeforeWorkout?.let {
            if (TextUtils.isDigitsOnly(it)) {
                val minutesFromWorkout = it.toInt()
                workout.startDateTime - TimeUnit.MINUTES.toMillis(minutesFromWorkout.toLong())
            } else -1L
        } ?: -1L

        val currentTime = System.currentTimeMillis()

        // Only future candidates count, and a disabled -1 always counts as past. If one candidate
        // is ahead it wins; if both are ahead, the earlier wins. Example: at 16:00, a day time of
        // 08:00 is past and a before time of 17:00 is ahead, so 17:00 is returned.
        return if (timeAtUserDayFromMidnight > currentTime && timeFromWorkoutTime < currentTime) {
            timeAtUserDayFromMidnight
        } else if (timeFromWorkoutTime > currentTime && timeAtUserDayFromMidnight < currentTime) {
            timeFromWorkoutTime
        } else if (timeAtUserDayFromMidnight > currentTime && timeFromWorkoutTime > currentTime) {
            minOf(timeAtUserDayFromMidnight, timeFromWorkoutTime)
        } else -1L
    }

    private fun scheduleWorkoutReminder(remindTime: Long) {
        // The delay is measured against a fresh clock reading, so it is the time left from this
        // moment.
        val delay = remindTime - System.currentTimeMillis()

        val request = OneTimeWorkRequest.Builder(WorkoutReminderWorker::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .build()
        // The fixed unique name with REPLACE cancels any pending reminder, so only the newest
        // schedule remains.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WorkoutReminderWorker.ID,
            ExistingWorkPolicy.REPLACE, request
        )
        Timber.i(
            "The signal is planned for %s (in %s minutes)",
            remindTime.toHumanDateTime(context),
            TimeUnit.MILLISECONDS.toMinutes(delay)
        )
        analyticRepo.logEvent("reminder_scheduled")
    }
}
