/*
 * Plans and shows notifications for upcoming planned workouts, driven by two preferences: a fixed
 * minute of the workout day, and a lead time in minutes before the start. updateWorkoutReminder
 * loads both preferences into fields, then finds the earliest moment a reminder could fire. It
 * looks up the planned workout for that moment, works out that workout's own reminder time, and
 * enqueues a unique WorkManager job for it. The private helpers read those fields, so they rely on
 * the preferences being loaded first. The worker side calls remindIfNecessary or
 * remindAboutWorkout to build the notification and log analytics.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.Context
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torlaria.gymup.R
import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.core.toHumanDateTime
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.notification.showing.NOTIFICATION_ID_REMINDER
import com.torlaria.gymup.appcore.notification.showing.Notif
import com.torlaria.gymup.appcore.notification.showing.NotifService
import com.torlaria.gymup.appcore.notification.showing.Priority
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.feature.training.data.WorkoutReminderWorker
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.min

class WorkoutReminderRepoImpl(
    private val context: Context,
    private val prefProvider: PrefProvider,
    private val notifService: NotifService,
    private val workoutRepo: WorkoutRepo,
    private val analyticManager: AnalyticManager
) : WorkoutReminderRepo {
    /**
     * Both values are strings from preferences, and any value that is not all digits (such as the
     * "disabled" default) turns that rule off in the helpers.
     */
    private var remindWorkoutDay: String? = null // minutes from 00:00
    private var remindBeforeWorkout: String? = null // minutes

    /**
     * Runs on a fresh IO scope and discards the returned time, so callers get no result and no
     * cancellation handle.
     */
    override fun updateWorkoutReminderAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            updateWorkoutReminder()
        }
    }

    override fun updateWorkoutReminder(): Long? {
        return updateWorkoutReminder(0)
    }

    /**
     * Synchronized so that concurrent calls cannot overwrite the preference fields while another
     * call's helpers are reading them.
     */
    @Synchronized
    override fun updateWorkoutReminder(offset: Long): Long? {
        remindWorkoutDay = prefProvider.getString("remindWorkoutDay", "disabled")
        remindBeforeWorkout = prefProvider.getString("remindBeforeWorkout", "60")

        // The offset shifts the moment passed to the planned-workout lookup, and the no-argument
        // overload passes 0.
        val nearestPossibleReminderTime = getNearestPossibleReminderTime() + offset
        if (nearestPossibleReminderTime == -1L) { // reminder disabled
            return null
        }

        val plannedWorkout = workoutRepo.getPlannedWorkout(nearestPossibleReminderTime)
        if (plannedWorkout == null) { // no planned workout
            return null
        }

        // This second pass measures both rules against the found workout's start instead of
        // against now.
        val realReminderTime = getWorkoutReminderTime(plannedWorkout)
        if (realReminderTime == -1L) { // no reminder time left in the future
            return null
        }

        // The job is scheduled only when a reminder time in the future was found.
        scheduleWorkoutReminder(realReminderTime)

        return realReminderTime
    }

    override fun remindIfNecessary() {
        val plannedForTodayWorkout = workoutRepo.getPlannedForTodayWorkout()
        if (plannedForTodayWorkout != null) {
            remindAboutWorkout(plannedForTodayWorkout)
        }
    }

    /**
     * The body joins the non-empty name, the non-empty landmark and the start date-time with " •
     * ". For example, name "Legs" with an empty landmark gives "Legs • <start>". The launcher icon
     * is passed as a bitmap when the drawable resolves, otherwise null.
     */
    override fun remindAboutWorkout(workout: Workout) {
        val toShow = ArrayList<String?>()
        if (!workout.name.isNullOrEmpty()) {
            toShow.add(workout.name)
        }
        if (!workout.landmark.isNullOrEmpty()) {
            toShow.add(workout.landmark)
        }
        toShow.add(workout.startDateTime.toHumanDateTime(context))
        val body = toShow.joinToString(" • ")
        val icon = ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_launcher, null)
        val notif = Notif(
            "workoutReminder",
            NOTIFICATION_ID_REMINDER,
            context.getString(R.string.notification_todayWorkout_title),
            body,
            R.drawable.ic_access_time_white_24dp,
            icon?.let { MediaHelper.getBitmapFromDrawable(it) },
            true,
            Priority.MAX,
            contentDeeplink = "gymup-internal://home"
        )
        notifService.showNotification(notif)

        analyticManager.logEvent("reminder_pushed")
    }

    /**
     * The day rule gives today's midnight plus the set minutes, moved to tomorrow if that moment
     * has passed, and the lead rule gives now plus the lead. The earlier positive value wins, or
     * -1 if both rules are off. For example, with 480 and 60 at 09:00, the day rule gives tomorrow
     * 08:00 and the lead rule gives 10:00 today, so the result is 10:00 today.
     */
    private fun getNearestPossibleReminderTime(): Long {
        val remindWorkoutDayMs = if ((remindWorkoutDay != null) && TextUtils.isDigitsOnly(remindWorkoutDay)) {
            val minFromMidnight = remindWorkoutDay!!.toInt()
            val calendar = Calendar.getInstance()
            DateHelper.removeTime(calendar)
            calendar.add(Calendar.MINUTE, minFromMidnight)
            if (calendar.timeInMillis < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
            calendar.timeInMillis
        } else {
            -1
        }

        val remindBeforeWorkoutMs =
            if ((remindBeforeWorkout != null) && TextUtils.isDigitsOnly(remindBeforeWorkout)) {
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(remindBeforeWorkout!!.toInt().toLong())
            } else {
                -1
            }

        return if (remindWorkoutDayMs > 0 && remindBeforeWorkoutMs > 0) {
            min(remindWorkoutDayMs, remindBeforeWorkoutMs)
        } else if (remindWorkoutDayMs > 0) {
            remindWorkoutDayMs
        } else if (remindBeforeWorkoutMs > 0) {
            remindBeforeWorkoutMs
        } else {
            -1
        }
    }

    /**
     * Works from the workout's start. For example, for a workout at 18:00 with 480 and 60, the
     * candidates are 08:00 and 17:00 that day, and at 12:00 only 17:00 is in the future, so 17:00
     * is returned.
     */
    private fun getWorkoutReminderTime(workout: Workout): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = workout.startDateTime

        val remindWorkoutDayMs = if ((remindWorkoutDay != null) && TextUtils.isDigitsOnly(remindWorkoutDay)) {
            val minFromMidnight = remindWorkoutDay!!.toInt()
            // The calendar already holds the workout start, so the day rule lands on the workout's
            // own day rather than today.
            DateHelper.removeTime(calendar)
            calendar.add(Calendar.MINUTE, minFromMidnight)
            calendar.timeInMillis
        } else {
            -1
        }
        val remindBeforeWorkoutMs = if ((remindBeforeWorkout != null) && TextUtils.isDigitsOnly(remindBeforeWorkout)) {
            workout.startDateTime - TimeUnit.MINUTES.toMillis(remindBeforeWorkout!!.toInt().toLong())
        } else {
            -1
        }

        val current = System.currentTimeMillis()

        // A disabled rule yields -1 and so always counts as past, while a value exactly equal to
        // current matches no branch and leads to -1.
        return when {
            remindWorkoutDayMs > current && remindBeforeWorkoutMs < current -> {
                remindWorkoutDayMs
            }
            remindBeforeWorkoutMs > current && remindWorkoutDayMs < current -> {
                remindBeforeWorkoutMs
            }
            remindWorkoutDayMs > current && remindBeforeWorkoutMs > current -> {
                min(remindWorkoutDayMs, remindBeforeWorkoutMs)
            }
            else -> {
                -1
            }
        }
    }

    /**
     * The delay is the gap from now, and REPLACE under WorkoutReminderWorker.ID leaves only the
     * latest reminder job queued. The minutes in the log are truncated.
     */
    private fun scheduleWorkoutReminder(remindTime: Long) {
        val waitMillis = remindTime - System.currentTimeMillis()
        val workRequest = OneTimeWorkRequest.Builder(WorkoutReminderWorker::class.java)
            .setInitialDelay(waitMillis, TimeUnit.MILLISECONDS)
            .build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniqueWork(
            WorkoutReminderWorker.ID,
            ExistingWorkPolicy.REPLACE,
            workRequest
        )
        Timber.i(
            "The signal is planned for %s (in %s minutes)",
            remindTime.toHumanDateTime(context), TimeUnit.MILLISECONDS.toMinutes(waitMillis)
        )

        analyticManager.logEvent("reminder_scheduled")
    }

}
