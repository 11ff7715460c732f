/*
 * Schedules and shows a reminder notification for the next planned workout. updateWorkoutReminder
 * reads two preferences into fields: a minute-of-day time to remind on the workout day, and a
 * number of minutes before the start. It then derives the earliest moment a reminder could fire,
 * asks WorkoutRepo for the planned workout at that moment, and computes that workout's own
 * reminder time. The result is enqueued as a single unique WorkManager job for
 * WorkoutReminderWorker. remindAboutWorkout builds and posts the notification itself.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.Context
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.notification.showing.NOTIFICATION_ID_REMINDER
import com.torlaria.gymup.appcore.notification.showing.Notif
import com.torlaria.gymup.appcore.notification.showing.NotifService
import com.torlaria.gymup.appcore.notification.showing.Priority
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.core.toHumanDateTime
import com.torlaria.gymup.feature.training.data.WorkoutReminderWorker
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Reminder about planned workout
 */
class WorkoutReminderManagerImpl(
    private val context: Context,
    private val prefProvider: PrefProvider,
    private val notifService: NotifService,
    private val workoutRepo: WorkoutRepo,
    private val analyticManager: AnalyticManager
) : WorkoutReminderManager {

    /**
     * Filled from preferences at the start of each updateWorkoutReminder call and read only by the
     * private time helpers, so those helpers depend on that call having run first.
     */
    private var remindWorkoutDay: String? = null
    private var remindBeforeWorkout: String? = null


    override fun updateWorkoutReminderAsync() {
        // Runs the update on the IO dispatcher without waiting, and the returned time is
        // discarded.
        CoroutineScope(Dispatchers.IO).launch {
            updateWorkoutReminder()
        }
    }

    override fun updateWorkoutReminder(): Long? {
        return updateWorkoutReminder(offset = 0)
    }

    /**
     * The two preference fields are shared, so synchronization stops parallel updates from mixing
     * each other's settings.
     */
    @Synchronized
    override fun updateWorkoutReminder(offset: Long): Long? {
        remindWorkoutDay = prefProvider.getString("remindWorkoutDay", "disabled")
        remindBeforeWorkout = prefProvider.getString("remindBeforeWorkout", "60")
        // The earliest possible reminder moment, shifted by offset, is the time passed to
        // getPlannedWorkout to pick the workout.
        val possibleReminderTime = getNearestPossibleReminderTime() + offset
        if (possibleReminderTime == -1L) return null

        val planned = workoutRepo.getPlannedWorkout(possibleReminderTime) ?: return null
        val reminderTime = getWorkoutReminderTime(planned)
        // -1 means neither reminder for this workout lies in the future.
        if (reminderTime == -1L) return null

        scheduleWorkoutReminder(reminderTime)
        return reminderTime
    }

    override fun remindIfNecessary() {
        // Nothing is shown unless a workout is planned for today.
        workoutRepo.getPlannedForTodayWorkout()?.let { remindAboutWorkout(it) }
    }

    override fun remindAboutWorkout(workout: Workout) {
        // The name and landmark are added only when non-empty, and the start time is always added,
        // giving for example "Legs • Gym • <date time>".
        val textParts: MutableList<String?> = mutableListOf()
        if (!workout.name.isNullOrEmpty())
            textParts.add(workout.name)
        if (!workout.landmark.isNullOrEmpty())
            textParts.add(workout.landmark)
        textParts.add(workout.startDateTime.toHumanDateTime(context))
        val text: String = textParts.joinToString(separator = " • ")

        // Null if the launcher drawable cannot be loaded, and the notification then has no large
        // icon.
        val bitmap =
            ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_launcher, null)
                ?.let { MediaHelper.getBitmapFromDrawable(it) }
        val notif = Notif(
            channel = "workoutReminder",
            id = NOTIFICATION_ID_REMINDER,
            title = context.getString(R.string.notification_todayWorkout_title),
            text = text,
            smallIconResId = R.drawable.ic_access_time_white_24dp,
            largeIconBitmap = bitmap,
            autoCancel = true,
            priority = Priority.MAX,
            contentDeeplink = "gymup-internal://home"
        )
        notifService.showNotification(notif)

        analyticManager.logEvent("reminder_pushed")
    }

    /**
     * Возвращает время, когда нужно вывести сигнал (учитывая настройки remindWorkoutDay и
     * remindBeforeWorkout) для ближайшей планируемой тренировки.
     */
    private fun getNearestPossibleReminderTime(): Long {
        // -1 marks a disabled or non-numeric setting; both signals are checked with > 0 below.
        var remindDaySignal: Long = -1
        if (remindWorkoutDay != null && TextUtils.isDigitsOnly(remindWorkoutDay)) {
            val minutesSinceDayStart = remindWorkoutDay!!.toInt()
            val c = Calendar.getInstance()
            DateHelper.removeTime(c)
            c.add(Calendar.MINUTE, minutesSinceDayStart)
            // A day time that has already passed today moves to tomorrow: with 480 (08:00) at
            // 10:00 now, the signal becomes 08:00 tomorrow.
            if (c.timeInMillis < System.currentTimeMillis()) c.add(Calendar.DAY_OF_YEAR, 1)
            remindDaySignal = c.timeInMillis
        }

        var remindBeforeSignal: Long = -1
        if (remindBeforeWorkout != null && TextUtils.isDigitsOnly(remindBeforeWorkout)) {
            val minutes = remindBeforeWorkout!!.toInt()
            // Counted forward from now, so a workout starting within this many minutes is still in
            // reach.
            remindBeforeSignal = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes.toLong())
        }

        // With both settings active, the earlier moment wins; with neither, -1 is returned.
        if (remindDaySignal > 0 && remindBeforeSignal > 0) {
            return min(remindDaySignal, remindBeforeSignal)
        }
        if (remindDaySignal > 0) {
            return remindDaySignal
        }
        if (remindBeforeSignal > 0) {
            return remindBeforeSignal
        }
        return -1
    }

    /**
     * Возвращает время, когда нужно вывести сигнал (учитывая настройки remindWorkoutDay и
     * remindBeforeWorkout), для выбранной тренировки.
     *
     * @param workout тренировка, о предстоящем старте которой нужно напомнить
     * @return время, когда нужно вывести сигнал
     */
    private fun getWorkoutReminderTime(workout: Workout): Long {
        val workoutTime = Calendar.getInstance()
        workoutTime.timeInMillis = workout.startDateTime

        var remindDaySignal: Long = -1
        if (remindWorkoutDay != null && TextUtils.isDigitsOnly(remindWorkoutDay)) {
            val minutesSinceDayStart = remindWorkoutDay!!.toInt()
            // A clone is used so that clearing the time of day does not change workoutTime.
            val c = workoutTime.clone() as Calendar
            DateHelper.removeTime(c)
            c.add(Calendar.MINUTE, minutesSinceDayStart)
            remindDaySignal = c.timeInMillis
        }

        var remindBeforeSignal: Long = -1
        if (remindBeforeWorkout != null && TextUtils.isDigitsOnly(remindBeforeWorkout)) {
            val minutes = remindBeforeWorkout!!.toInt()
            remindBeforeSignal = workout.startDateTime - TimeUnit.MINUTES.toMillis(minutes.toLong())
        }

        val currentTime = System.currentTimeMillis()
        // Example for a workout at 18:00 with 480 and 60: the day signal is 08:00 and the before
        // signal is 17:00. At 12:00 only 17:00 is ahead, so it is returned; at 07:00 both are
        // ahead, so 08:00 is returned. A disabled setting stays -1, which is below now, so the
        // other signal alone decides.
        if (remindDaySignal > currentTime && remindBeforeSignal < currentTime) {
            // напоминание перед тренировкой уже прошло
            return remindDaySignal
        } else if (remindBeforeSignal > currentTime && remindDaySignal < currentTime) {
            // напоминание в день тренировки уже прошло
            return remindBeforeSignal
        } else if (remindDaySignal > currentTime && remindBeforeSignal > currentTime) {
            // оба напоминания еще не прошли
            return min(remindDaySignal, remindBeforeSignal)
        }

        // Reached when both signals have passed, or when a signal falls exactly on the current
        // time.
        return -1
    }

    /**
     * Устанавливает сигнал напоминания о предстоящей тренировке на время [remindTime].
     */
    private fun scheduleWorkoutReminder(remindTime: Long) {
        val delay = remindTime - System.currentTimeMillis()
        val periodicWork = OneTimeWorkRequest.Builder(WorkoutReminderWorker::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .build()
        // The fixed unique name with REPLACE keeps only one pending reminder job, so each
        // reschedule cancels the previous one.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WorkoutReminderWorker.ID,
            ExistingWorkPolicy.REPLACE,
            periodicWork
        )

        Timber.i(
            "The signal is planned for %s (in %s minutes)",
            remindTime.toHumanDateTime(context),
            TimeUnit.MILLISECONDS.toMinutes(delay)
        )

        analyticManager.logEvent("reminder_scheduled")
    }

}
