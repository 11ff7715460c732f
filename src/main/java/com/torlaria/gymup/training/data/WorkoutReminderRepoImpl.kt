/*
 * Schedules a single pending workout reminder through WorkManager and pushes the notification for
 * today's planned workout. updateWorkoutReminder first loads two preferences into fields. It then
 * finds the earliest moment either setting could apply and looks up the planned workout for that
 * moment. Finally it computes that workout's own reminder time and enqueues unique work that
 * replaces any earlier request. Both time helpers read those fields, so they must be loaded first,
 * which is why the update is synchronized.
 */
package com.torlaria.gymup.training.data

import android.text.TextUtils

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.torlaria.app_wear.utils.DateUtils
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.feature.training.data.WorkoutReminderWorker
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.training.domain.repository.WorkoutReminderRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Repository to schedule workout reminder
 */
class WorkoutReminderRepoImpl(
    private val app: GymupApp,
    private val prefRepo: PrefRepo,
    private val pushRepo: PushRepo,
    private val workoutRepo: WorkoutRepo,
    private val analyticRepo: AnalyticRepo,
) : WorkoutReminderRepo {
    /**
     * Minutes after midnight of the workout day. A non-digit value such as the default "disabled"
     * turns this reminder off.
     */
    private var remindWorkoutDay: String? = null
    /**
     * Minutes before the workout start. Any non-digit value turns this reminder off.
     */
    private var remindBeforeWorkout: String? = null

    /**
     * Вернет ближайшее возможное по настройкам время для тренировки
     * @return ближайшее время, если настройки включают какое-то время, или
     * -1 если таких настроек нет
     */
    private fun getNearestPossibleReminderTime(): Long {
        var timeMillis1: Long = -1
        // Example: "540" gives today at 09:00. If it is already 10:00, that time has passed, so
        // tomorrow at 09:00 is used.
        if (TextUtils.isDigitsOnly(remindWorkoutDay)) {
            // сегодняшний день в 00:00:00 плюс заданное количество минут
            val min = Integer.parseInt(remindWorkoutDay!!)
            val day = Calendar.getInstance()
            DateUtils.removeTime(day)
            day.add(Calendar.MINUTE, min)
            // если это время уже прошло, то переносим на следующий день
            if (day.timeInMillis < System.currentTimeMillis()) {
                day.add(Calendar.DAY_OF_YEAR, 1)
            }
            timeMillis1 = day.timeInMillis
        }
        var timeMillis2: Long = -1
        if (TextUtils.isDigitsOnly(remindBeforeWorkout)) {
            val min = Integer.parseInt(remindBeforeWorkout!!)
            timeMillis2 = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(min.toLong())
        }

        // Returns the earlier of the enabled candidates. A disabled setting stays -1 and is
        // ignored.
        if (timeMillis1 > 0 && timeMillis2 > 0) return min(timeMillis1, timeMillis2)
        if (timeMillis1 > 0) return timeMillis1
        return if (timeMillis2 > 0) timeMillis2 else -1
    }

    /**
     * @param workout_ plan
     * @return reminder time for workout
     */
    private fun getWorkoutReminderTime(workout_: Workout): Long {
        val workoutTime = Calendar.getInstance()
        workoutTime.timeInMillis = workout_.startDateTime

        // нужно взять максимально близкое время (ближе к текущему)
        var timeMillis1: Long = -1
        if (TextUtils.isDigitsOnly(remindWorkoutDay)) {
            val reminderTime = Calendar.getInstance()
            val min = Integer.parseInt(remindWorkoutDay!!)
            DateUtils.removeTime(workoutTime)
            reminderTime.timeInMillis = workoutTime.timeInMillis
            reminderTime.add(Calendar.MINUTE, min)
            timeMillis1 = reminderTime.timeInMillis
        }
        var timeMillis2: Long = -1
        if (TextUtils.isDigitsOnly(remindBeforeWorkout)) {
            val min = Integer.parseInt(remindBeforeWorkout!!)
            timeMillis2 = workout_.startDateTime - TimeUnit.MINUTES.toMillis(min.toLong())
        }
        val currentMillis = System.currentTimeMillis()
        // Only a candidate still in the future is usable. Example: for a workout at 18:00, a day
        // value of "540" gives 09:00 and a before value of "60" gives 17:00. At 12:00 this returns
        // 17:00, and at 08:00 it returns the earlier 09:00. A disabled setting stays -1, which
        // always counts as past.
        if (timeMillis1 > currentMillis && timeMillis2 < currentMillis) return timeMillis1
        if (timeMillis2 > currentMillis && timeMillis1 < currentMillis) return timeMillis2
        return if (timeMillis1 > currentMillis && timeMillis2 > currentMillis) min(timeMillis1, timeMillis2) else -1
    }

    /**
     * Schedules reminder work at given time
     * @param remindTime reminder time in milliseconds
     */
    private fun scheduleWorkoutReminder(remindTime: Long) {
        // The delay is measured from the current moment, so it counts down to remindTime rather
        // than to a fixed offset.
        val delay = remindTime - System.currentTimeMillis()
        val request = OneTimeWorkRequest.Builder(WorkoutReminderWorker::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .build()
        // REPLACE under a fixed unique name keeps at most one pending reminder, and each call
        // cancels the one before it.
        WorkManager.getInstance(app).enqueueUniqueWork(
            WorkoutReminderWorker.ID, ExistingWorkPolicy.REPLACE, request
        )

        Timber.i(
            "The signal is planned for %s (in %s minutes)",
            DateUtils.getMyDateTime1(app, remindTime),
            TimeUnit.MILLISECONDS.toMinutes(delay)
        )

        analyticRepo.logEvent("reminder_scheduled")
    }

    /**
     * Shows reminder notification if there is workout plan today.
     */
    override fun remindIfNecessary() {
        val workout = workoutRepo.getPlannedForTodayWorkout()
        if (workout != null) {
            pushRepo.pushWorkoutReminderNotification(workout)
            analyticRepo.logEvent("reminder_pushed")
        }
    }

    override fun updateWorkoutReminder(): Long {
        return updateWorkoutReminder(0)
    }

    /**
     * Guards the two shared fields, since the async variant runs this on an IO thread while other
     * callers may run it at the same time.
     */
    @Synchronized
    override fun updateWorkoutReminder(offset: Long): Long {
        remindWorkoutDay = prefRepo.getString("remindWorkoutDay", "disabled")
        remindBeforeWorkout = prefRepo.getString("remindBeforeWorkout", "60")
        var reminderTime: Long

        // This moment only selects which planned workout to remind about. The actual reminder time
        // is recomputed from that workout below.
        reminderTime = getNearestPossibleReminderTime()
        reminderTime += offset

        if (reminderTime == -1L) return -1
        val workout = workoutRepo.getPlannedWorkout(reminderTime) ?: return -1

        reminderTime = getWorkoutReminderTime(workout)
        if (reminderTime == -1L) return -1
        scheduleWorkoutReminder(reminderTime)

        return reminderTime
    }

    override fun updateWorkoutReminderAsync() {
        // A new scope is created on each call. The work is not tied to any lifecycle, and the
        // returned time is discarded.
        CoroutineScope(Dispatchers.IO).launch {
            updateWorkoutReminder()
        }
    }
}
