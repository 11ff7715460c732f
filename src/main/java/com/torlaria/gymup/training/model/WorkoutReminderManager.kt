/*
 * Schedules one workout reminder through WorkManager from two preferences: a fixed time of day, in
 * minutes from midnight, and a lead time, in minutes before a workout starts. An update loads both
 * into the shared fields, takes the earliest moment either mode could fire, asks WorkoutManager
 * for a planned workout at that moment, computes that workout's reminder time and enqueues a
 * delayed worker for it. A non-digit preference value turns its mode off.
 */
package com.torlaria.gymup.training.model

import android.text.TextUtils

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.PushManager
import com.torlaria.gymup.common.model.WorkoutRemindedWorker
import com.torlaria.gymup.common.utils.DateUtils

import java.util.Calendar
import java.util.concurrent.TimeUnit

import timber.log.Timber

object WorkoutReminderManager {
    private val app = GymupApp.get()

    /**
     * Both fields are reloaded on each update and read by the private helpers, so they must be set
     * before those helpers run.
     */
    private var remindWorkoutDay //	время напоминания в минутах от начала дня
            : String? = null

    private var remindBeforeWorkout //	за сколько минут напоминать
            : String? = null

    fun updateWorkoutReminderAsync() {
        // Runs the update on a new thread, off the caller's thread.
        Thread { updateWorkoutReminder() }.start()
    }

    fun updateWorkoutReminder() = updateWorkoutReminder(offset = 0)

    // return: remind time or -1
    @Synchronized
    fun updateWorkoutReminder(offset: Long): Long {
        // Runs synchronized because concurrent calls share the two fields, and one caller
        // overwriting them mid-computation would mix settings.
        remindWorkoutDay = PrefManager.get().getString("remindWorkoutDay", "disabled")
        remindBeforeWorkout = PrefManager.get().getString("remindBeforeWorkout", "60")

        // With offset 0 and both modes disabled, the sum stays -1 and the update stops.
        val possibleNearestTime = getNearestPossibleReminderTime() + offset

        if (possibleNearestTime == -1L) return -1
        val workout = WorkoutManager.getPlannedWorkout(possibleNearestTime) ?: return -1
        val workoutReminderTime = getWorkoutReminderTime(workout)
        if (workoutReminderTime == -1L) return -1

        scheduleWorkoutReminder(workoutReminderTime)
        return workoutReminderTime
    }

    fun remindIfNecessary() {
        val workout = WorkoutManager.getPlannedForTodayWorkout()
        if (workout != null) {
            PushManager.pushWorkoutReminderNotification(workout)

            AnalyticManager.logEvent("reminder_pushed")
        }
    }

    /* first opportunity to remind */
    private fun getNearestPossibleReminderTime(): Long {
        // Example at 10:00 with "540" and "60": today's 09:00 has passed, so the day candidate
        // becomes 09:00 tomorrow, the lead candidate is 11:00 today, and 11:00 is returned.
        var possibleRemindAbsoluteTime: Long = -1
        var remindBeforeWorkoutTime: Long = -1

        if (TextUtils.isDigitsOnly(remindWorkoutDay)) {
            val remindWorkoutDayValue = remindWorkoutDay!!.toInt()
            possibleRemindAbsoluteTime = Calendar.getInstance().also { calendar ->
                DateUtils.removeTime(calendar)
                calendar.add(Calendar.MINUTE, remindWorkoutDayValue)            //"remind"-time in milliseconds
                if (calendar.timeInMillis < System.currentTimeMillis()) {       //today reminding time is out of date
                    calendar.add(Calendar.DAY_OF_YEAR, 1)   //start calculation for next day
                }
            }.timeInMillis
        }

        if (TextUtils.isDigitsOnly(remindBeforeWorkout)) {
            val remindBeforeWorkoutValue = remindBeforeWorkout!!.toInt()
            //время п тренировки (текущее + время за сколько напоминать)
            remindBeforeWorkoutTime =
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(remindBeforeWorkoutValue.toLong())
        }
        // A disabled mode leaves its candidate at -1, so only positive candidates take part in the
        // minimum.
        return if (possibleRemindAbsoluteTime > 0 && remindBeforeWorkoutTime > 0) {
            Math.min(possibleRemindAbsoluteTime, remindBeforeWorkoutTime)
        } else if (possibleRemindAbsoluteTime > 0) {
            possibleRemindAbsoluteTime
        } else if (remindBeforeWorkoutTime > 0) {
            remindBeforeWorkoutTime
        } else {
            -1
        }
    }

    private fun getWorkoutReminderTime(workout: Workout): Long {
        val calendar = Calendar.getInstance().also {
            it.timeInMillis = workout.startDateTime
        }

        var workoutStartAbsoluteTime: Long = -1
        var workoutBeginTime: Long = -1

        if (TextUtils.isDigitsOnly(remindWorkoutDay)) {
            val remindWorkoutDayValue = remindWorkoutDay!!.toInt()
            // Clearing the time keeps the workout's date, then the configured minutes give that
            // day's fixed reminder moment.
            DateUtils.removeTime(calendar)
            calendar.add(Calendar.MINUTE, remindWorkoutDayValue)            //"remind"-время в милисекундах
            workoutStartAbsoluteTime = calendar.timeInMillis
        }

        if (TextUtils.isDigitsOnly(remindBeforeWorkout)) {
            val remindBeforeWorkoutValue = remindBeforeWorkout!!.toInt()
            //время п тренировки (текущее + время за сколько напоминать)
            workoutBeginTime =
                workout.startDateTime - TimeUnit.MINUTES.toMillis(remindBeforeWorkoutValue.toLong())
        }

        // Example: a workout at 18:00 with "540" and "60". At 10:00 that day, 09:00 has passed, so
        // 17:00 is chosen. On the previous evening both lie ahead, and 09:00 wins. A disabled
        // candidate is -1, below now, so it acts as already passed.
        val now = System.currentTimeMillis()

        /*
    1. only the time-of-day reminder is still ahead
    2. only the before-workout reminder is still ahead
    3. both are still ahead: the earlier one
         */return if (workoutStartAbsoluteTime > now && workoutBeginTime < now) {
            workoutStartAbsoluteTime
        } else if (workoutBeginTime > now && workoutStartAbsoluteTime < now) {
            workoutBeginTime
        } else if (workoutStartAbsoluteTime > now && workoutBeginTime > now) {
            Math.min(workoutStartAbsoluteTime, workoutBeginTime)
        } else {
            -1
        }
    }

    private fun scheduleWorkoutReminder(workoutReminderTime: Long) {
        // The delay is measured from now, and the caller passes only times found to be later than
        // now.
        val delay = workoutReminderTime - System.currentTimeMillis()

        val request = OneTimeWorkRequest
            .Builder(WorkoutRemindedWorker::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .build()

        // REPLACE on the fixed unique ID keeps at most one pending reminder and cancels any
        // earlier one.
        WorkManager.getInstance(app)
            .enqueueUniqueWork(WorkoutRemindedWorker.ID, ExistingWorkPolicy.REPLACE, request)

        Timber.i(
            "The signal is planned for %s (in %s minutes)",
            DateUtils.getMyDateTime1(app, workoutReminderTime),
            TimeUnit.MILLISECONDS.toMinutes(delay)
        )
        AnalyticManager.logEvent("reminder_scheduled")
    }
}
