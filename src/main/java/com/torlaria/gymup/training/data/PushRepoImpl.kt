/*
 * Builds and posts the app's workout notifications. On Android O and later the four channels are
 * created once, when the object is built, and each builder must name one of those channel ids.
 * updateMainNotification rebuilds the ongoing workout notification from ActiveWorkoutRepo state,
 * keeps it in activeNotification and posts it under a fixed id. The alarm and pre-alarm pushes
 * post short notices that a main-looper Handler cancels after 3 seconds. Taps open MainActivity
 * through PendingIntents that all use cancelFlags, and clearNotifications cancels the three
 * workout ids and drops the kept notification.
 */
package com.torlaria.gymup.training.data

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
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat

import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.main.presentation.MainActivity
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.PushRepo

class PushRepoImpl(
    private val context: Context,
    private val resRepo: ResRepo
) : PushRepo {

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_CANCEL_CURRENT alone.
     * CANCEL_CURRENT drops a matching earlier PendingIntent, so the new extras, such as the id,
     * are the ones delivered.
     */
    private val cancelFlags: Int by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
    }
    /**
     * Holds the last main notification posted by updateMainNotification, and null after
     * clearNotifications.
     */
    private var activeNotification: Notification? = null
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * NotificationChannel exists only from API 26, and notifications posted there need their
     * channel to exist first. Creating an existing channel id again only refreshes its name.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationsChannels()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationsChannels() {
        var channel: NotificationChannel = NotificationChannel(
            "channelTraining",
            resRepo.res.getString(R.string.notification_channelWorkout_msg),
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)

        channel = NotificationChannel(
            "channelMainAlarm",
            resRepo.res.getString(R.string.notification_channelMainAlarm_msg),
            NotificationManager.IMPORTANCE_HIGH
        )
        // This alarm channel has high importance but no sound of its own. Any sound comes from the
        // builder, when system signaling is asked for.
        channel.setSound(null, null)
        notificationManager.createNotificationChannel(channel)

        channel = NotificationChannel(
            "channelPreAlarm",
            resRepo.res.getString(R.string.notification_channelPreAlarm2_msg),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.setSound(null, null)
        notificationManager.createNotificationChannel(channel)

        channel = NotificationChannel(
            "workoutReminder",
            resRepo.res.getString(R.string.notification_channelPlannedWorkout_msg),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)
    }

    private fun getAlarmNotification(
        activeWorkoutRepo: ActiveWorkoutRepo,
        isSystemSignaling: Boolean
    ): Notification {
        // With no active workout the intent carries id -1. Each notification uses its own request
        // codes, so rebuilding one with CANCEL_CURRENT doesn't cancel the PendingIntents another
        // notification still holds.
        val pWorkout = getPendingIntentToWorkout(activeWorkoutRepo.getActiveWorkout()?.id ?: -1, 8723)
        val pWExercise = activeWorkoutRepo.getActiveWExercise()?.let {
            getPendingIntentToWExercise(it.id, 1436)
        }
        // Whether an active exercise exists decides both texts and the tap target. With one, the
        // text asks for a new set and a tap opens that exercise. Without one, it asks for a new
        // exercise and a tap opens the workout.
        val msg: String = resRepo.res.getString(
            if (pWExercise != null)
                R.string.notification_letsStartNewSet_msg
            else
                R.string.notification_letsStartNewExercise_msg
        )
        val builder = NotificationCompat.Builder(context, "channelMainAlarm")
            .setSmallIcon(R.drawable.ic_timer_off_white_24dp)
            .setContentTitle(resRepo.res.getString(R.string.bandNotification_timeExpired_msg))
            .setContentText(msg)
            .setUsesChronometer(true)
            .setLights(resRepo.res.getColor(R.color.orangedeep_accent), 3000, 1000)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pWExercise ?: pWorkout)

        // Builder defaults are applied only when the caller asks for system signaling. Otherwise
        // the channel and builder settings alone govern the alert.
        if (isSystemSignaling)
            builder.setDefaults(-1)

        return builder.build()
    }

    private fun getMainNotification(activeWorkoutRepo: ActiveWorkoutRepo): Notification {
        var title = ""
        var content = ""
        var bmpIcon: Bitmap? = null
        var pExercise: PendingIntent? = null

        // Fallback chain: the next exercise in the superset, else the active exercise, else a
        // summary of the active workout. The first one that isn't null fills the title and
        // content, and with none of them both stay empty.
        activeWorkoutRepo.getNextWExerciseInSuperset()?.let { ex ->
            title = ex.commonTitle
            content = ex.complexStrategy
            (ex.thExercise!!.bestThumb as? BitmapDrawable)?.let {
                bmpIcon = it.bitmap
            }
            pExercise = getPendingIntentToWExercise(ex.id, 956)
        } ?: run {
            activeWorkoutRepo.getActiveWExercise()?.let { ex ->
                title = ex.commonTitle
                content = ex.complexStrategy
                (ex.thExercise!!.bestThumb as? BitmapDrawable)?.let {
                    bmpIcon = it.bitmap
                }
                pExercise = getPendingIntentToWExercise(ex.id, 956)
            } ?: run {
                activeWorkoutRepo.getActiveWorkout()?.let { w ->
                    title = if (w.isLandmarkExists)
                        w.landmark ?: title
                    else
                        resRepo.res.getString(R.string.msg_workout)

                    val exercises = w.straightExercises
                    val count = exercises.size
                    // pas counts unfinished exercises, so the progress shows finished out of
                    // total. For example, 5 exercises with 2 unfinished give arguments 3 and 5.
                    val pas = exercises.count { it.state != WExercise.WExerciseState.WEXERCISE_FINISHED }
                    content = String.format(
                        resRepo.res.getString(R.string.timer_trainingProgress_msg),
                        count - pas,
                        count
                    )
                }
            }
        }

        var icon: Int = R.drawable.ic_fitness_center_white_24dp
        // if time is expired
        activeWorkoutRepo.getAlarmTime().let {
            if (it > 0 && it < System.currentTimeMillis()) {
                title = "${resRepo.res.getString(R.string.notification_timeIsOver_msg)} $title"
                icon = R.drawable.ic_notifications_active_white_24dp
            }
        }

        val pWorkout = getPendingIntentToWorkout(activeWorkoutRepo.getActiveWorkout()?.id ?: -1, 187)
        val builder = NotificationCompat.Builder(context, "channelTraining")
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(icon)
            .setUsesChronometer(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(true) // can't be swiped off
            .setContentIntent(pExercise ?: pWorkout) //  the intent fires when you press on the notification itself

        // The large icon is set only when a bitmap thumbnail was found above.
        if (bmpIcon != null) builder.setLargeIcon(bmpIcon)

        // The button order is fixed: the workout button always, the sets button only when an
        // exercise intent exists, then close.
        builder.addAction(
            0, resRepo.res.getString(R.string.notification_toExercises_action),
            pWorkout
        )

        if (pExercise != null) {
            builder.addAction(
                0, resRepo.res.getString(R.string.notification_toSets_action),
                pExercise
            )
        }
        // close button
        val dismissIntent = Intent(context, CurrTrainDismissReceiver::class.java)
        // Tapping close sends a broadcast to CurrTrainDismissReceiver rather than opening an
        // activity.
        val pDismissTraining = PendingIntent.getBroadcast(
            context,
            873,
            dismissIntent,
            cancelFlags
        )

        builder.addAction(
            0, resRepo.res.getString(R.string.action_close),
            pDismissTraining
        )

        return builder.build()
    }

    /**
     * The exercise id travels in the MainActivity start intent under "openWExerciseWithId".
     * Because of CANCEL_CURRENT, the newest id is delivered for a given request code.
     */
    private fun getPendingIntentToWExercise(wExerciseId: Long, requestCode: Int): PendingIntent? {
        val launchIntent = MainActivity.getStartIntent(
            context, "openWExerciseWithId", wExerciseId
        )

        return PendingIntent.getActivity(context, requestCode, launchIntent, cancelFlags)
    }

    private fun getPendingIntentToWorkout(workoutId: Long, requestCode: Int): PendingIntent? {
        val launchIntent = MainActivity.getStartIntent(
            context, "openWorkoutWithId", workoutId
        )

        return PendingIntent.getActivity(context, requestCode, launchIntent, cancelFlags)
    }

    private fun getPreAlarmNotification(
        activeWorkoutRepo: ActiveWorkoutRepo,
        isSystemSignaling: Boolean
    ): Notification {
        val pWorkout = getPendingIntentToWorkout(activeWorkoutRepo.getActiveWorkout()?.id ?: -1, 9513)
        val pWExercise = activeWorkoutRepo.getActiveWExercise()?.let {
            getPendingIntentToWExercise(it.id, 7418)
        }
        val msg: String = resRepo.res.getString(
            if (pWExercise != null)
                R.string.notification_beReadyForSet_msg
            else
                R.string.notification_beReadyForExercise_msg
        )
        val builder = NotificationCompat.Builder(context, "channelPreAlarm")
            .setSmallIcon(R.drawable.ic_timer_white_24dp)
            .setContentTitle(resRepo.res.getString(R.string.notification_remain10sec2_msg))
            .setContentText(msg)
            .setUsesChronometer(true)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pWExercise ?: pWorkout)

        if (isSystemSignaling)
            builder.setDefaults(-1)

        return builder.build()
    }

    private fun getReminderPendingIntent(): PendingIntent {
        val launchIntent = MainActivity.getStartIntent(context)
        return PendingIntent.getActivity(context, 549876, launchIntent, cancelFlags)
    }

    private fun getWorkoutReminderNotification(todayPlannedWorkout: Workout): Notification {
        val builder = NotificationCompat.Builder(context, "workoutReminder")
            .setSmallIcon(R.drawable.ic_access_time_white_24dp)
            .setContentTitle(resRepo.res.getString(R.string.notification_todayWorkout_title))
            .setContentText(todayPlannedWorkout.title)
            .setDefaults(-1)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(getReminderPendingIntent())

        // The launcher icon is turned into a bitmap for the large icon. If the drawable can't be
        // loaded, no large icon is set.
        ResourcesCompat.getDrawable(
            resRepo.res,
            R.mipmap.ic_launcher,
            null
        )?.let {
            val iconBmp = MyLib.getBitmapFromDrawable(it)
            builder.setLargeIcon(iconBmp)
        }

        return builder.build()
    }

    /**
     * These ids match the ones used by updateMainNotification and the alarm and pre-alarm pushes.
     * The workout reminder, id 549876, stays posted.
     */
    override fun clearNotifications() {
        notificationManager.cancel(92101)
        notificationManager.cancel(98939)
        notificationManager.cancel(225374)
        setActiveNotification(null)
    }

    override fun getActiveNotification(): Notification? {
        return activeNotification
    }

    override fun pushAlarmNotification(
        activeWorkoutRepo: ActiveWorkoutRepo,
        isSystemSignaling: Boolean
    ) {
        notificationManager.notify(
            98939,
            getAlarmNotification(activeWorkoutRepo, isSystemSignaling)
        )
        // Posting to the main looper lets the cancel run even when the caller's thread has no
        // Looper. The alarm is removed 3000 ms after it appears, whether or not it was tapped.
        Handler(Looper.getMainLooper()).postDelayed({
            notificationManager.cancel(98939)
        }, 3000)
    }

    override fun pushPreAlarmNotification(
        activeWorkoutRepo: ActiveWorkoutRepo,
        isSystemSignaling: Boolean
    ) {
        notificationManager.notify(
            225374,
            getPreAlarmNotification(activeWorkoutRepo, isSystemSignaling)
        )

        // Same 3-second removal as the alarm, applied to the pre-alarm id.
        Handler(Looper.getMainLooper()).postDelayed({
            notificationManager.cancel(225374)
        }, 3000)
    }

    /**
     * This has no timed cancel. The reminder stays until tapped, which auto-cancels it, or until
     * it is dismissed.
     */
    override fun pushWorkoutReminderNotification(todayPlannedWorkout: Workout) {
        notificationManager.notify(
            549876,
            getWorkoutReminderNotification(todayPlannedWorkout)
        )
    }

    override fun setActiveNotification(activeNotification: Notification?) {
        this.activeNotification = activeNotification
    }

    /**
     * The notification is stored before it is posted, so getActiveNotification returns exactly the
     * one shown under id 92101.
     */
    override fun updateMainNotification(activeWorkoutRepo: ActiveWorkoutRepo) {
        setActiveNotification(getMainNotification(activeWorkoutRepo))
        notificationManager.notify(92101, getActiveNotification())
    }
}
