/*
 * Builds and posts the app's system notifications for a workout in progress: an ongoing main
 * notification, short-lived alarm and pre-alarm notifications, and a planned-workout reminder.
 * Each builder reads the current state of ActiveWorkoutManager when it is called, so that state
 * has to be updated before updateMainNotification or a push method runs. On API 26 and up the four
 * channels are registered in the init block, before any builder uses their ids. The last main
 * notification built is cached in activeNotification, which clearNotifications resets while it
 * cancels the main, alarm and pre-alarm notifications.
 */
package com.torlaria.gymup.common.model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.ui.AlarmService
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.ui.ActiveWorkoutManager
import com.torlaria.gymup.training.data.CurrTrainDismissReceiver

/**
 * As a Kotlin object, its properties and init block run once, on first access, so the channels
 * exist before any notification is built.
 */
object PushManager {

    private val app = GymupApp.get()
    private val notificationManager: NotificationManager? =
        app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Each kind of notification has a fixed id, so posting the same kind again replaces the one
     * already shown instead of adding another. Only the main id is public.
     */
    const val NOTIFICATION_ID_MAIN = 92101
    private const val ALARM_NOTIFICATION_ID = 98939
    private const val PREALARM_NOTIFICATION_ID = 225374
    private const val NOTIFICATION_ID_REMINDER = 549876

    private const val CHANNEL_TRAINING_ID = "channelTraining"
    private const val CHANNEL_MAIN_ALARM_ID = "channelMainAlarm"
    private const val CHANNEL_PRE_ALARM_ID = "channelPreAlarm"
    private const val CHANNEL_WORKOUT_REMINDER_ID = "workoutReminder"

    /**
     * FLAG_CANCEL_CURRENT drops any matching PendingIntent before making a new one, so the workout
     * or exercise id in the extras is always the current one. FLAG_IMMUTABLE is added only from
     * API 23, where the flag exists. The value is computed lazily, on first use.
     */
    private val cancelFlags by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
    }
    /**
     * Set only by updateMainNotification and reset to null by clearNotifications. Null means no
     * main notification has been built since the last clear.
     */
    var activeNotification: Notification? = null
        private set

    /**
     * If nothing is cached, this returns a freshly built notification without caching or posting
     * it.
     */
    fun getActiveNotificationOrCreate(): Notification {
        return activeNotification ?: getMainNotification()
    }

    /* Channels are only available on API >= 26 */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationsChannels() {
        // The training channel has low importance, so the frequently updated ongoing notification
        // does not make a sound or pop up. The alarm channel has high importance and the pre-alarm
        // channel has default importance.
        var channel = NotificationChannel(CHANNEL_TRAINING_ID,
            app.getString(R.string.notification_channelWorkout_msg),
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager?.createNotificationChannel(channel)

        channel = NotificationChannel(CHANNEL_MAIN_ALARM_ID,
            app.getString(R.string.notification_channelMainAlarm_msg),
            NotificationManager.IMPORTANCE_HIGH
        )
        // The alarm channels play no sound of their own. Audible signalling comes only from
        // setDefaults in the builders, when isSystemSignaling is true.
        channel.setSound(null, null)
        notificationManager?.createNotificationChannel(channel)

        channel = NotificationChannel(CHANNEL_PRE_ALARM_ID,
            app.getString(R.string.notification_channelPreAlarm2_msg),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.setSound(null, null)
        notificationManager?.createNotificationChannel(channel)

        channel = NotificationChannel(CHANNEL_WORKOUT_REMINDER_ID,
            app.getString(R.string.notification_channelPlannedWorkout_msg),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager?.createNotificationChannel(channel)
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationsChannels()
        }
    }

    /**
     * The reminder notification is not cancelled here. AlarmService is also stopped, so one call
     * ends every workout signal.
     */
    fun clearNotifications() {
        notificationManager?.cancel(NOTIFICATION_ID_MAIN)
        notificationManager?.cancel(ALARM_NOTIFICATION_ID)
        notificationManager?.cancel(PREALARM_NOTIFICATION_ID)
        activeNotification = null
        AlarmService.stopServiceIfStarted(app)
    }

    /** Rebuilds the main notification and pushes it */
    fun updateMainNotification() {
        // The notification is cached before it is posted, so getActiveNotificationOrCreate returns
        // the same object that is on screen.
        val notification = getMainNotification()
        activeNotification = notification
        notificationManager?.notify(NOTIFICATION_ID_MAIN, notification)
    }

    @Suppress("DEPRECATION")
    private fun getMainNotification(): Notification {
        var title = ""
        var text = ""
        var largeIcon: Bitmap? = null
        var thumbPendIntent: PendingIntent? = null
        // In a superset, the next exercise takes priority over the current one. The workout
        // summary below is used only when neither exists.
        val activeWExercise = ActiveWorkoutManager.nextWExerciseInSuperset
            ?: ActiveWorkoutManager.activeWExercise
        val activeWorkout = ActiveWorkoutManager.activeWorkout

        if (activeWExercise != null) {
            title = activeWExercise.commonTitle
            text = activeWExercise.complexStrategy
            val thumb = activeWExercise.thExercise.bestThumb
            // Only a BitmapDrawable thumb can be used as the large icon. Any other drawable, or
            // null, leaves the notification without one.
            largeIcon = (thumb as? BitmapDrawable)?.bitmap
            thumbPendIntent = getPendingIntentToWExercise(
                wExerciseId = activeWExercise.id,
                requestCode = 956
            )
        } else if (activeWorkout != null) {
            title = if (activeWorkout.isLandmarkExists) {
                activeWorkout.landmark
            } else {
                app.getString(R.string.msg_workout)
            }
            val allExCount = activeWorkout.straightExercises.size
            // For example, with 5 straight exercises of which 2 are not finished, unfExCount is 2
            // and the text is formatted with 3 done out of 5.
            val unfExCount = activeWorkout.straightExercises.count { wExercise ->
                wExercise.state != WExercise.WExerciseState.WEXERCISE_FINISHED
            }
            text = String.format(app.getString(R.string.timer_trainingProgress_msg), allExCount - unfExCount, allExCount)
        }

        var smallIconRes = R.drawable.ic_fitness_center_white_24dp
        // An alarmTime of 0 or less means no rest timer is set. A time already in the past means
        // the rest has run out, so the icon changes and the title gets the time-is-over prefix,
        // for example when alarmTime is one second before now.
        if (ActiveWorkoutManager.alarmTime > 0
            && ActiveWorkoutManager.alarmTime < System.currentTimeMillis()
        ) {
            smallIconRes = R.drawable.ic_notifications_active_white_24dp
            title = app.getString(R.string.notification_timeIsOver_msg) + " $title"
        }

        // -1 is passed when there is no active workout, so the intent is still built.
        val toWorkoutPendIntent = getPendingIntentToWorkout(
            workoutId = activeWorkout?._id ?: -1,
            requestCode = 187
        )

        // Tapping the notification opens the exercise when one is active, and the workout
        // otherwise.
        val pendingIntent = thumbPendIntent ?: toWorkoutPendIntent

        val builder = NotificationCompat.Builder(app, CHANNEL_TRAINING_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(smallIconRes)
            .setUsesChronometer(true)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
        if (largeIcon != null) builder.setLargeIcon(largeIcon)
        // The "to exercises" and close actions are always added. The "to sets" action is added
        // only when an exercise is active, giving two or three actions.
        builder.addAction(0, app.getString(R.string.notification_toExercises_action), toWorkoutPendIntent)
        if (thumbPendIntent != null) {
            builder.addAction(0, app.getString(R.string.notification_toSets_action), thumbPendIntent)
        }
        val closeIntent = Intent(app, CurrTrainDismissReceiver::class.java)
        // Closing sends a broadcast to CurrTrainDismissReceiver instead of opening an activity.
        val closePendIntent = PendingIntent.getBroadcast(app, 873,
            closeIntent, cancelFlags)
        builder.addAction(0, app.getString(R.string.action_close), closePendIntent)

        return builder.build()
    }

    /**
     * Each call site passes its own request code. Because of FLAG_CANCEL_CURRENT, sharing a code
     * would cancel the PendingIntent held by another notification.
     */
    private fun getPendingIntentToWorkout(workoutId: Long, requestCode: Int): PendingIntent? {
        val intent = MainActivity.getStartIntent(app, "openWorkoutWithId", workoutId)
        return PendingIntent.getActivity(app, requestCode, intent, cancelFlags)
    }

    private fun getPendingIntentToWExercise(wExerciseId: Long, requestCode: Int): PendingIntent? {
        val intent = MainActivity.getStartIntent(app, "openWExerciseWithId", wExerciseId)
        return PendingIntent.getActivity(app, requestCode, intent, cancelFlags)
    }

    /**
     * The alarm is posted and then removed 3000 ms later on the main looper, so it acts as a brief
     * signal rather than a lasting entry.
     */
    fun pushAlarmNotification(isSystemSignaling: Boolean){
        notificationManager?.notify(ALARM_NOTIFICATION_ID, getAlarmNotification(isSystemSignaling))
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            { notificationManager?.cancel(ALARM_NOTIFICATION_ID) }, 3000
        )
    }

    @Suppress("DEPRECATION")
    private fun getAlarmNotification(isSystemSignaling: Boolean): Notification {
        val activeWorkout = ActiveWorkoutManager.activeWorkout
        val toWorkoutPendIntent = getPendingIntentToWorkout(
            workoutId = activeWorkout?._id ?: -1,
            requestCode = 8723
        )

        val activeWExercise = ActiveWorkoutManager.activeWExercise
        val toWExercisePendIntent = activeWExercise?.let {
            getPendingIntentToWExercise(
                wExerciseId = it.id,
                requestCode = 1436
            )
        }

        // The text is chosen by whether an exercise is active: start a new set when one is, start
        // a new exercise when none is.
        @StringRes val resultTextRes = if (toWExercisePendIntent != null) {
            R.string.notification_letsStartNewSet_msg
        } else {
            R.string.notification_letsStartNewExercise_msg
        }

        // Maximum priority and lights in the accent color (3000 ms on, 1000 ms off) make the alarm
        // stand out. Auto-cancel removes it when it is tapped.
        val builder = NotificationCompat.Builder(app, CHANNEL_MAIN_ALARM_ID)
            .setSmallIcon(R.drawable.ic_timer_off_white_24dp)
            .setContentTitle(app.getString(R.string.bandNotification_timeExpired_msg))
            .setContentText(app.getString(resultTextRes))
            .setUsesChronometer(true)
            .setLights(app.resources.getColor(R.color.orangedeep_accent), 3000, 1000)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_MAX)
            .setContentIntent(toWExercisePendIntent ?: toWorkoutPendIntent)
        // The system default sound, vibration and lights are requested only when the caller asks
        // for system signalling.
        if (isSystemSignaling) {
            builder.setDefaults(Notification.DEFAULT_ALL)
        }

        return builder.build()
    }

    /**
     * Works like pushAlarmNotification, with its own id, so a pre-alarm and an alarm can be shown
     * at the same time.
     */
    fun pushPreAlarmNotification(isSystemSignaling: Boolean){
        notificationManager?.notify(PREALARM_NOTIFICATION_ID, getPreAlarmNotification(isSystemSignaling))
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            { notificationManager?.cancel(PREALARM_NOTIFICATION_ID) }, 3000
        )
    }

    @Suppress("DEPRECATION")
    private fun getPreAlarmNotification(isSystemSignaling: Boolean): Notification {
        val activeWorkout = ActiveWorkoutManager.activeWorkout
        val toWorkoutPendIntent = getPendingIntentToWorkout(
            workoutId = activeWorkout?._id ?: -1,
            requestCode = 9513
        )

        val activeWExercise = ActiveWorkoutManager.activeWExercise
        val toWExercisePendIntent = activeWExercise?.let {
            getPendingIntentToWExercise(
                wExerciseId = it.id,
                requestCode = 7418
            )
        }

        @StringRes val resultTextRes = if (toWExercisePendIntent != null) {
            R.string.notification_beReadyForSet_msg
        } else {
            R.string.notification_beReadyForExercise_msg
        }

        // Unlike the alarm, it sets no lights and uses default priority.
        val builder = NotificationCompat.Builder(app, CHANNEL_PRE_ALARM_ID)
            .setSmallIcon(R.drawable.ic_timer_white_24dp)
            .setContentTitle(app.getString(R.string.notification_remain10sec2_msg))
            .setContentText(app.getString(resultTextRes))
            .setUsesChronometer(true)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setContentIntent(toWExercisePendIntent ?: toWorkoutPendIntent)
        if (isSystemSignaling) {
            builder.setDefaults(Notification.DEFAULT_ALL)
        }

        return builder.build()
    }

    /**
     * Unlike the alarm notifications, the reminder is not removed on a timer or by
     * clearNotifications. It stays until it is tapped or dismissed.
     */
    fun pushWorkoutReminderNotification(todayPlannedWorkout: Workout){
        notificationManager?.notify(NOTIFICATION_ID_REMINDER, getWorkoutReminderNotification(todayPlannedWorkout))
    }

    @Suppress("DEPRECATION")
    private fun getWorkoutReminderNotification(todayPlannedWorkout: Workout): Notification {
        val builder = NotificationCompat.Builder(app, CHANNEL_WORKOUT_REMINDER_ID)
            .setSmallIcon(R.drawable.ic_access_time_white_24dp)
            .setContentTitle(app.getString(R.string.notification_todayWorkout_title))
            .setContentText(todayPlannedWorkout.getTitle())
            .setDefaults(Notification.DEFAULT_ALL)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_MAX)
            .setContentIntent(getReminderPendingIntent())
        // The launcher icon is turned into a bitmap for the large icon. If the drawable cannot be
        // loaded, the icon is skipped.
        val appIcon = ResourcesCompat.getDrawable(app.resources, R.mipmap.ic_launcher, null)
        if (appIcon != null) {
            builder.setLargeIcon(MyLib.getBitmapFromDrawable(appIcon))
        }
        return builder.build()
    }

    private fun getReminderPendingIntent(): PendingIntent {
        val intent = MainActivity.getStartIntent(app)
        // The reminder id is used as the request code, which keeps this PendingIntent separate
        // from the workout and exercise ones. The intent carries no workout id.
        return PendingIntent.getActivity(app, NOTIFICATION_ID_REMINDER, intent, cancelFlags)
    }
}
