/*
 * Builds and posts the app's workout notifications: an ongoing notification for the workout in
 * progress, short rest-timer alarm and pre-alarm popups, and a reminder for a workout planned for
 * today. Each push method asks a private builder for a Notification. The builders read the current
 * state from ActiveWorkoutRepo and take names and thumbnails from ThExerciseRepo and WorkoutRepo,
 * and the push method posts the result under a fixed ID from the companion object. Channels are
 * created in the constructor on Android O and later, and every builder names one of those four
 * channel IDs. Tapping a notification opens MainActivity with an extra that selects the workout or
 * exercise screen.
 */
package com.torlaria.gymup.training.data.repository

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
import com.torlaria.app_wear.utils.toHumanDateTime
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.exercise.domain.getComplexStrategy
import com.torlaria.gymup.main.presentation.MainActivity
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.data.CurrTrainDismissReceiver
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class PushRepoImpl(
    private val context: Context,
    private val resRepo: ResRepo,
    private val localeRepo: LocaleRepo,
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo
) : PushRepo {

    /**
     * Shared by all push and cancel calls. Each notification is identified by its ID here, so
     * notifying again with the same ID replaces the earlier one.
     */
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Holds the last ongoing workout notification built by updateMainNotification, so callers of
     * PushRepo can read it. clearNotifications resets it to null.
     */
    override var activeNotification: Notification? = null // текущее активное уведомление

    /**
     * Runs only at construction. It must not reach anything that uses cancelFlags, because that
     * lazy delegate is initialized after this block, in declaration order.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationsChannels()
        }
    }

    /**
     * Opens MainActivity with no extra, so the reminder lands on the app's start screen rather
     * than on a specific workout.
     */
    private fun getReminderPendingIntent(): PendingIntent {
        val intent = MainActivity.getStartIntent(context)
        return PendingIntent.getActivity(context, 549876, intent, cancelFlags)
    }

    /**
     * Creating a channel whose ID already exists only updates it, so running this on every
     * construction is harmless. The two alarm channels are high importance but silenced with
     * setSound(null, null), while the workout progress channel stays low importance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationsChannels() {
        var channel = NotificationChannel(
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
        channel.setSound(null, null)
        notificationManager.createNotificationChannel(channel)

        channel = NotificationChannel(
            "channelPreAlarm",
            resRepo.res.getString(R.string.notification_channelPreAlarm2_msg),
            NotificationManager.IMPORTANCE_HIGH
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

    // Сброс нотификаций текущей тренировки
    override fun clearNotifications() {
        // The planned-workout reminder ID is not cancelled here, so a reminder survives the end of
        // a workout.
        notificationManager.cancel(NOTIFY_ID_CURR_TRAINING)
        notificationManager.cancel(NOTIFY_ID_ALARM)
        notificationManager.cancel(NOTIFY_ID_PREALARM)
        activeNotification = null
    }

    override fun updateMainNotification(activeWorkoutRepo: ActiveWorkoutRepo) {
        // Rebuilds the notification from scratch each time. A new Notification gets a fresh
        // timestamp, so the chronometer enabled in getMainNotification counts from this latest
        // update.
        activeNotification = getMainNotification(activeWorkoutRepo)
        notificationManager.notify(NOTIFY_ID_CURR_TRAINING, activeNotification)
    }

    /**
     * Формирование основной нитификации во время текущей тренировки.
     */
    private fun getMainNotification(activeWorkoutRepo: ActiveWorkoutRepo): Notification {
        // Set in each branch below, either to the set screen of the shown exercise or to null when
        // no exercise is active. A null value later drops the sets action and falls back to the
        // workout intent.
        val intentToSet: PendingIntent?
        var smallIcon: Int = R.drawable.ic_fitness_center_white_24dp
        var contentTitle = ""
        var contentText = ""
        var largeIcon: Bitmap? = null
        // The next superset exercise takes priority over the active exercise, so during a superset
        // rest the notification already shows what comes next.
        if (activeWorkoutRepo.nextWExerciseInSuperset != null) { // следующее упражнение в суперсете
            val nextWExerciseInSuperset = activeWorkoutRepo.nextWExerciseInSuperset!!
            contentTitle = getNotificationTitle(nextWExerciseInSuperset)
            contentText =
                nextWExerciseInSuperset.getComplexStrategy(resRepo.res, localeRepo.metricSystem)
            val thex =
                thExerciseRepo.getThExercise(nextWExerciseInSuperset.thExerciseId)!!
            // Only a BitmapDrawable thumbnail becomes the large icon. Any other drawable type
            // leaves largeIcon null, and the notification has no large icon.
            val b = thExerciseRepo.getBestThumb(thex)

            if (b is BitmapDrawable) {
                largeIcon = b.bitmap
            }
            // Uses the same request code, 956, as the active-exercise branch. With
            // FLAG_CANCEL_CURRENT the previous PendingIntent is replaced, so the extra always
            // carries the exercise shown now.
            intentToSet =
                getPendingIntentToWExercise(nextWExerciseInSuperset.id, 956)
        }
        else if (activeWorkoutRepo.activeWExercise != null) { // текущее упражнение
            val activeWExercise = activeWorkoutRepo.activeWExercise!!
            contentTitle = getNotificationTitle(activeWExercise)
            contentText =
                activeWExercise.getComplexStrategy(resRepo.res, localeRepo.metricSystem)
            val thex = thExerciseRepo.getThExercise(activeWExercise.thExerciseId)!!
            val b = thExerciseRepo.getBestThumb(thex)

            if (b is BitmapDrawable) {
                largeIcon = b.bitmap
            }
            intentToSet =
                getPendingIntentToWExercise(activeWExercise.id, 956)
        }
        else { // упражнение завершено
            val workout = activeWorkoutRepo.activeWorkout
            if (workout != null) {
                // A workout with a dayId (program day) is titled by its landmark, or gets an empty
                // title if the landmark is null. Other workouts get the generic workout label.
                if (workout.dayId != null) // программа
                    contentTitle = workout.landmark ?: ""
                else contentTitle = resRepo.res.getString(R.string.msg_workout) // тренировка
                val wExercises: List<WExercise> =
                    workoutRepo.getWorkoutStraightExercises(workout)
                val count = wExercises.size
                var notFinishedCount = 0
                // Counts exercises not in the WEXERCISE_FINISHED state. For example, 5 exercises
                // with 2 unfinished give format(3, 5), meaning 3 of 5 done.
                for (wExercise in wExercises) {
                    if (workoutRepo.getWExerciseState(wExercise) !==
                        WExerciseState.WEXERCISE_FINISHED
                    ) {
                        notFinishedCount++
                    }
                }
                contentText =
                    resRepo.res.getString(R.string.timer_trainingProgress_msg)
                        .format(count - notFinishedCount, count)
            }
            // There is no exercise to jump to, so only the workout intent and the exercises and
            // close actions remain.
            intentToSet = null
        }

        val alarmTime = activeWorkoutRepo.alarmTime
        // A null alarm, or one still in the future, leaves the title and icon unchanged. Once the
        // time has passed, the title gets the time-is-over prefix (for example "<prefix> Bench
        // press") and the small icon switches to the active-alarm one.
        if (alarmTime != null) {
            if (alarmTime < System.currentTimeMillis()) {
                // время истекло
                contentTitle =
                    resRepo.res.getString(R.string.notification_timeIsOver_msg) + " " + contentTitle
                smallIcon = R.drawable.ic_notifications_active_white_24dp
            }
        }

        // Marked ongoing, so the user cannot swipe it away. It goes away only through
        // clearNotifications or the close action.
        val b = NotificationCompat.Builder(context, "channelTraining")
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(smallIcon)
            .setUsesChronometer(true)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setOngoing(true)

        val workout = activeWorkoutRepo.activeWorkout
        // A missing workout passes -1 as the id extra. The same workout intent serves both as the
        // fallback content intent and as the exercises action.
        val intentToWorkout =
            getPendingIntentToWorkout(workout?.id ?: -1, 187)
        b.setContentIntent(intentToSet ?: intentToWorkout)
            .setLargeIcon(largeIcon)

            .addAction(
                0,
                resRepo.res.getString(R.string.msg_exercises),
                intentToWorkout
            )

        // The sets action appears only when an exercise branch set intentToSet. The buttons are
        // therefore either exercises, sets, close or just exercises, close.
        if (intentToSet != null) {
            b.addAction(
                0,
                resRepo.res.getString(R.string.notification_toSets_action),
                intentToSet
            )
        }
        // The close action sends a broadcast to CurrTrainDismissReceiver instead of opening the
        // app.
        val dismissIntent = Intent(context, CurrTrainDismissReceiver::class.java)

        val dismissPendingIntent = PendingIntent.getBroadcast(
            context, 873,
            dismissIntent, cancelFlags
        )
        b.addAction(
            0,
            resRepo.res.getString(R.string.action_close),
            dismissPendingIntent
        )
        return b.build()
    }

    /**
     * Each caller passes its own request code. This keeps the workout intents of different
     * notifications as distinct PendingIntents, so they do not replace one another.
     */
    private fun getPendingIntentToWorkout(workoutId: Long, requestCode: Int): PendingIntent {
        val intent = MainActivity.getStartIntent(
            context = context,
            extraKey = "openWorkoutWithId",
            extraValue = workoutId
        )
        return PendingIntent.getActivity(
            /* context = */ context,
            /* requestCode = */ requestCode,
            /* intent = */ intent,
            /* flags = */ cancelFlags
        )
    }

    private fun getPendingIntentToWExercise(wExerciseId: Long, requestCode: Int): PendingIntent {
        val intent = MainActivity.getStartIntent(
            context = context,
            extraKey = "openWExerciseWithId",
            extraValue = wExerciseId
        )
        return PendingIntent.getActivity(
            /* context = */ context,
            /* requestCode = */ requestCode,
            /* intent = */ intent,
            /* flags = */ cancelFlags
        )
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same request code, so new
     * extras take effect. FLAG_IMMUTABLE is added from API 23, where it first exists; Android 12
     * and later require a mutability flag.
     */
    private val cancelFlags: Int by lazy {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
    }


    /**
     * Posts the alarm, then schedules its removal on the main thread 3000 ms later, so it shows
     * only briefly. A second call within that window replaces the alarm and schedules another
     * cancel.
     */
    override fun pushAlarmNotification(activeWorkoutRepo: ActiveWorkoutRepo) {
        notificationManager.notify(NOTIFY_ID_ALARM, getAlarmNotification(activeWorkoutRepo))

        val mainLooper = Looper.getMainLooper()
        val handler = Handler(mainLooper)
        val r = Runnable { notificationManager.cancel(NOTIFY_ID_ALARM) }
        handler.postDelayed(r, 3000)
    }

    private fun getAlarmNotification(activeWorkoutRepo: ActiveWorkoutRepo): Notification {
        val workout = activeWorkoutRepo.activeWorkout
        val intentToWorkout = getPendingIntentToWorkout(workout?.id ?: -1, 8723)

        // -1 marks that there is no exercise. As in getMainNotification, the next superset
        // exercise is preferred over the active one.
        var wExerciseId: Long = -1
        if (activeWorkoutRepo.nextWExerciseInSuperset != null)
            wExerciseId = activeWorkoutRepo.nextWExerciseInSuperset!!.id
        else if (activeWorkoutRepo.activeWExercise != null)
            wExerciseId = activeWorkoutRepo.activeWExercise!!.id
        val intentToSet =
            if (wExerciseId != -1L) getPendingIntentToWExercise(wExerciseId, 1436) else null

        // The text asks for a new set when there is an exercise to open, and for a new exercise
        // otherwise.
        val contentTextId =
            if (intentToSet != null) R.string.notification_letsStartNewSet_msg
            else R.string.notification_letsStartNewExercise_msg

        val b = NotificationCompat.Builder(context, "channelMainAlarm")
            .setSmallIcon(R.drawable.ic_timer_off_white_24dp)
            .setContentTitle(resRepo.res.getString(R.string.bandNotification_timeExpired_msg))
            .setContentText(resRepo.res.getString(contentTextId))
            .setUsesChronometer(true)
            .setLights(resRepo.res.getColor(R.color.orangedeep_accent), 3000, 1000)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_MAX)
            .setContentIntent(intentToSet ?: intentToWorkout)

        return b.build()
    }

    /**
     * Follows the same show-then-cancel pattern as pushAlarmNotification, with a three-second
     * delay under its own ID.
     */
    override fun pushPreAlarmNotification(activeWorkoutRepo: ActiveWorkoutRepo) {
        notificationManager.notify(
            NOTIFY_ID_PREALARM,
            getPreAlarmNotification(activeWorkoutRepo)
        )

        val mainLooper = Looper.getMainLooper()
        val handler = Handler(mainLooper)
        val r = Runnable { notificationManager.cancel(NOTIFY_ID_PREALARM) }
        handler.postDelayed(r, 3000)
    }

    private fun getPreAlarmNotification(activeWorkoutRepo: ActiveWorkoutRepo): Notification {
        val workout = activeWorkoutRepo.activeWorkout
        val intentToWorkout = getPendingIntentToWorkout(workout?.id ?: -1, 9513)

        // Unlike the alarm, only activeWExercise is considered here; the next superset exercise is
        // ignored.
        val wExercise = activeWorkoutRepo.activeWExercise
        val intentToSet =
            if (wExercise != null) getPendingIntentToWExercise(wExercise.id, 7418) else null

        val contentTextId =
            if (intentToSet != null) R.string.notification_beReadyForSet_msg
            else R.string.notification_beReadyForExercise_msg

        val b = NotificationCompat.Builder(context, "channelPreAlarm")
            .setSmallIcon(R.drawable.ic_timer_white_24dp)
            .setContentTitle(resRepo.res.getString(R.string.notification_remain10sec2_msg))
            .setContentText(resRepo.res.getString(contentTextId))
            .setUsesChronometer(true)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setContentIntent(intentToSet ?: intentToWorkout)

        return b.build()
    }

    /**
     * Uses an ID that clearNotifications does not cancel. The reminder stays until it is tapped
     * (it auto-cancels) or replaced by the next reminder.
     */
    override fun pushWorkoutReminderNotification(todayPlannedWorkout: Workout) {
        notificationManager.notify(
            NOTIFY_ID_TODAY_PLANNED_WORKOUT,
            getWorkoutReminderNotification(todayPlannedWorkout)
        )
    }

    private fun getWorkoutReminderNotification(todayPlannedWorkout: Workout): Notification {
        val b = NotificationCompat.Builder(context, "workoutReminder")
            .setSmallIcon(R.drawable.ic_access_time_white_24dp)
            .setContentTitle(resRepo.res.getString(R.string.notification_todayWorkout_title))
            .setContentText(getTitle(todayPlannedWorkout))
            .setDefaults(-1)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_MAX)
            .setContentIntent(getReminderPendingIntent())
        // The launcher icon is converted to a bitmap for the large icon. If the drawable cannot be
        // loaded, the reminder goes out without one.
        val d = ResourcesCompat.getDrawable(resRepo.res, R.mipmap.ic_launcher, null)
        if (d != null) b.setLargeIcon(MediaHelper.getBitmapFromDrawable(d))

        return b.build()
    }

    /**
     * Joins a non-empty name, a non-empty landmark and the start date-time with " • ". For
     * example, name "Legs" with a null landmark gives "Legs • <start date-time>". The date part is
     * always present.
     */
    private fun getTitle(workout: Workout): String {
        val parts = ArrayList<String>()
        val name = workout.name
        if (name != null && name.isNotEmpty()) parts.add(name)
        val landmark = workout.landmark
        if (landmark != null && landmark.isNotEmpty()) parts.add(landmark)
        parts.add(workout.startDateTime.toHumanDateTime(context))
        return parts.joinToString(" \u2022 ")
    }

    /**
     * Формирование текста для нотификации текущей тренировки.
     */
    private fun getNotificationTitle(wExercise: WExercise): String {
        val sb = StringBuilder()
        // An exercise without children shows its own best name. A superset lists its children
        // numbered from 1, for example "<superset title>: 1. Squat 2. Lunge".
        if (!wExercise.hasChild) { // одиночное упражнение
            val thex = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
            sb.append(thex.getBestName())
        } else { // суперсет
            sb.append(resRepo.res.getString(R.string.exercise_superset_title))
            sb.append(":")
            var i = 1
            for (childWExercise in workoutRepo.getChildWExercises(wExercise)) {
                val thex = thExerciseRepo.getThExercise(childWExercise.thExerciseId)!!
                sb.append(
                    String.format(
                        " %d. %s", i, thex.getBestName()
                    )
                )
                i++
            }
        }
        return sb.toString()
    }

    companion object {
        /**
         * Distinct IDs let the four kinds of notification coexist. Notifying with one of them
         * replaces only the notification of that kind.
         */
        private const val NOTIFY_ID_ALARM = 98939
        private const val NOTIFY_ID_PREALARM = 225374
        private const val NOTIFY_ID_TODAY_PLANNED_WORKOUT = 549876
        private const val NOTIFY_ID_CURR_TRAINING = 92101
    }

}
