/*
 * Builds and posts the app's workout notifications: an ongoing one for the active workout,
 * short-lived timer alarm and pre-alarm ones, and a workout reminder. A lazily created singleton
 * holds the system NotificationManager. On Android O and later, its constructor registers the four
 * channels once, so they exist before any notify call that names them. Notification content is
 * read from ActiveWorkoutManager each time a notification is built. Taps and actions are broadcast
 * PendingIntents to NotificationClickReceiver that carry the workout id and, when an exercise is
 * active, the root exercise id. The last ongoing notification built is kept so callers can read it
 * back, and clearNotifications cancels the workout, alarm and pre-alarm notifications together and
 * stops AlarmService.
 */
package com.torlaria.gymup.data.legacy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.AlarmService;
import com.torlaria.gymup.presentation.SplashActivity;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.torlaria.gymup.presentation.notebooks.training.CurrTrainDismissReceiver;
import com.torlaria.gymup.presentation.notebooks.training.NotificationClickReceiver;

import java.util.List;

/**
 * Provides access to create and deliver notifications.
 */
public class PushManager {
    /**
     * Fixed ids: posting again with the same id replaces the notification on screen, and cancel
     * removes it by that id. The reminder id is also used as the request code of the reminder's
     * PendingIntent.
     */
    public static final int NOTIFICATION_ID_MAIN = 92101;
    private static final int ALARM_NOTIFICATION_ID = 98939;
    private static final int PREALARM_NOTIFICATION_ID = 225374;
    public static final int NOTIFICATION_ID_REMINDER = 549876;

    /**
     * Each builder names its channel by one of these strings, so each must match an id registered
     * in createNotificationsChannels.
     */
    private static final String CHANNEL_TRAINING_ID = "channelTraining";
    private static final String CHANNEL_MAIN_ALARM_ID = "channelMainAlarm";
    private static final String CHANNEL_PRE_ALARM_ID = "channelPreAlarm";
    private static final String CHANNEL_WORKOUT_REMINDER_ID = "workoutReminder";
    private static PushManager sPushManager = null;
    private final GymupApp mApp = GymupApp.get();
    private final NotificationManager mNotificationManager;
    /**
     * Last workout notification built by updateMainNotification; it is null before the first
     * update and again after clearNotifications.
     */
    private Notification mActiveNotification;

    /**
     * The unsynchronized check is the fast path once the instance exists; the check inside the
     * lock makes two threads racing on the first call construct only one instance.
     */
    public static PushManager get() {
        if (sPushManager != null) return sPushManager;

        synchronized (PushManager.class) {
            if (sPushManager == null) {
                sPushManager = new PushManager();
                return sPushManager;
            }
        }

        return sPushManager;
    }

    private PushManager() {
        // getSystemService can return null, and every method that posts or cancels returns early
        // in that case.
        mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older versions skip registration and
        // use the builders' priority and defaults instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationsChannels();
        }
    }

    public Notification getActiveNotification() {
        return mActiveNotification;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationsChannels() {
        if (mNotificationManager == null) return;

        // Low importance, so the ongoing workout notification shows without sound.
        NotificationChannel channelTraining = new NotificationChannel(
                CHANNEL_TRAINING_ID,
                mApp.getString(R.string.notification_channelWorkout_msg),
                NotificationManager.IMPORTANCE_LOW);
        mNotificationManager.createNotificationChannel(channelTraining);
        // High importance lets the alarm interrupt, while setSound(null, null) removes the
        // channel's own sound.
        NotificationChannel channelMainAlarm = new NotificationChannel(
                CHANNEL_MAIN_ALARM_ID,
                mApp.getString(R.string.notification_channelMainAlarm_msg),
                NotificationManager.IMPORTANCE_HIGH);
        channelMainAlarm.setSound(null, null);
        mNotificationManager.createNotificationChannel(channelMainAlarm);
        NotificationChannel channelPreAlarm = new NotificationChannel(
                CHANNEL_PRE_ALARM_ID,
                mApp.getString(R.string.notification_channelPreAlarm2_msg),
                NotificationManager.IMPORTANCE_DEFAULT);
        channelPreAlarm.setSound(null, null);
        mNotificationManager.createNotificationChannel(channelPreAlarm);

        // Default importance with the channel's default sound left in place.
        NotificationChannel channelWorkoutReminder = new NotificationChannel(
                CHANNEL_WORKOUT_REMINDER_ID,
                mApp.getString(R.string.notification_channelPlannedWorkout_msg),
                NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(channelWorkoutReminder);
    }

    /**
     * Noti for active workout and for alarm.
     */
    public void clearNotifications() {
        if (mNotificationManager == null) return;

        // The reminder notification is not cancelled here.
        mNotificationManager.cancel(NOTIFICATION_ID_MAIN);
        mNotificationManager.cancel(ALARM_NOTIFICATION_ID);
        mNotificationManager.cancel(PREALARM_NOTIFICATION_ID);
        mActiveNotification = null;

        // stop playing
        Intent intent = AlarmService.getStartIntent(mApp);
        // Stops AlarmService through the same intent its start intent helper builds.
        mApp.stopService(intent);
    }

    /**
     * Создает notification активной тренировки и заменяет текущий.
     */
    @MainThread
    public void updateMainNotification() {
        if (mNotificationManager == null) return;

        // Stored before notify, so getActiveNotification returns the same object that is on
        // screen.
        mActiveNotification = getMainNotification();
        mNotificationManager.notify(NOTIFICATION_ID_MAIN, mActiveNotification);
    }

    @NonNull
    private Notification getMainNotification() {
        Workout activeWorkout = ActiveWorkoutManager.INSTANCE.getActiveWorkout();
        WExercise lastWExercise = ActiveWorkoutManager.INSTANCE.getActiveWExercise(); // может быть как родительским, так и дочерним
        String contentTitle;
        String contentText;
        int notificationIconResId;
        Bitmap icon = null;

        if (lastWExercise == null) { // в тренировке еще не было сетов
            notificationIconResId = R.drawable.ic_fitness_center_white_24dp;
            contentTitle = activeWorkout.isLandmarkExists() ? activeWorkout.landmark : mApp.getString(R.string.msg_workout);
            // Progress counts finished top-level exercises: with 5 straight exercises, 2 of them
            // not finished, exercisesLeft is 2 and the text is formatted with 3 and 5.
            List<WExercise> straightExercises = activeWorkout.getStraightExercises();
            int exercisesNum = straightExercises.size();
            int exercisesLeft = 0;
            for (WExercise wExercise : straightExercises) {
                if (wExercise.getState() != WExercise.WExerciseState.WEXERCISE_FINISHED) {
                    exercisesLeft++;
                }
            }
            contentText = String.format(mApp.getString(R.string.timer_trainingProgress_msg), exercisesNum - exercisesLeft, exercisesNum);
        } else { // отображаем активное упражнение и стратегию
            contentText = lastWExercise.getComplexStrategy();
            contentTitle = lastWExercise.getCommonTitle();
            // A large icon is set only for an exercise with no children, and the cast assumes its
            // best thumbnail is a BitmapDrawable.
            if (!lastWExercise.hasChild) {
                icon = ((BitmapDrawable) lastWExercise.getThExercise().getBestThumb()).getBitmap();
            }

            notificationIconResId = R.drawable.ic_fitness_center_white_24dp;
        }

        // The timer counts as expired only when an alarm time is set (positive) and already past.
        // The title then gets the "time is over" prefix and the bell icon; an alarm time of 0
        // skips this.
        long timerExpTime = ActiveWorkoutManager.INSTANCE.getAlarmTime();
        if (timerExpTime > 0 && timerExpTime < System.currentTimeMillis()) {
            contentTitle = mApp.getString(R.string.notification_timeIsOver_msg) + " " + contentTitle;
            notificationIconResId = R.drawable.ic_notifications_active_white_24dp;
        }

        // Each PendingIntent has its own request code because intents to the same receiver that
        // differ only in extras would otherwise match one PendingIntent. FLAG_CANCEL_CURRENT then
        // replaces only the earlier one with the same code.
        PendingIntent pendingClickIntentToWorkout = getPendingIntentToWorkout(187);
        PendingIntent pendingClickIntentToWExercise = getPendingIntentToWExercise(956);
        // The chronometer shows elapsed time, and setOngoing keeps the user from swiping the
        // notification away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mApp, CHANNEL_TRAINING_ID)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(notificationIconResId)
                .setUsesChronometer(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true);
        // prefer opening the active exercise, fall back to the workout
        builder.setContentIntent(pendingClickIntentToWExercise != null ? pendingClickIntentToWExercise : pendingClickIntentToWorkout);

        if (icon != null) {
            builder.setLargeIcon(icon);
        }

        builder.addAction(0,
                mApp.getString(R.string.notification_toExercises_action),
                pendingClickIntentToWorkout);
        // The "to sets" action appears only when an exercise is active; the "to exercises" action
        // above is always added.
        if (pendingClickIntentToWExercise != null) { // only if WExercise exists
            builder.addAction(0,
                    mApp.getString(R.string.notification_toSets_action),
                    pendingClickIntentToWExercise);
        }

        // add Hide action
        Intent intent = new Intent(mApp, CurrTrainDismissReceiver.class);
        // The close action broadcasts to CurrTrainDismissReceiver under its own request code, so
        // it never collides with the click intents.
        PendingIntent pendingDismissIntent = PendingIntent.getBroadcast(mApp, 873, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(0, mApp.getString(R.string.action_close), pendingDismissIntent);

        return builder.build();
    }

    /**
     * Создает интент для открытия активной тренировки. ПРедназначен для вставки в Notification.
     */
    private PendingIntent getPendingIntentToWorkout(int requestCode) {
        Workout activeWorkout = ActiveWorkoutManager.INSTANCE.getActiveWorkout();
        // Returns null with no active workout.
        if (activeWorkout == null) return null;

        Intent intent = new Intent(mApp, NotificationClickReceiver.class);
        intent.putExtra("workoutId", activeWorkout._id);
        return PendingIntent.getBroadcast(mApp, requestCode,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Создает интент для открытия активного упр-ия. ПРедназначен для вставки в Notification.
     * Если активное упр-e отсутствует, вернет null
     */
    private PendingIntent getPendingIntentToWExercise(int requestCode) {
        WExercise activeWExercise = ActiveWorkoutManager.INSTANCE.getActiveWExercise();
        if (activeWExercise == null) return null;

        // A child exercise resolves to its parent's id, so the tap opens the root exercise.
        long wExerciseId = activeWExercise.isRoot() ? activeWExercise.id : activeWExercise.getParentWExercise().id;

        Intent intent = new Intent(mApp, NotificationClickReceiver.class);
        // The workout id comes from the exercise's owner, not from the active workout.
        intent.putExtra("workoutId", activeWExercise.getOwner()._id);
        intent.putExtra("wExerciseId", wExerciseId);

        return PendingIntent.getBroadcast(mApp, requestCode,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void pushAlarmNotification(boolean nofityWithDefaults) {
        if (mNotificationManager == null) return;

        // Posted, then removed 3000 ms later by a Handler on the calling thread's Looper, so the
        // alarm shows only briefly.
        mNotificationManager.notify(ALARM_NOTIFICATION_ID, getAlarmNotification(nofityWithDefaults));
        // cancel the notification after 3 seconds
        new Handler().postDelayed(() -> mNotificationManager.cancel(ALARM_NOTIFICATION_ID), 3000);
    }

    @NonNull
    private Notification getAlarmNotification(boolean notifyWithDefaults) {
        PendingIntent pendingClickIntentToWorkout = getPendingIntentToWorkout(8723);
        PendingIntent pendingClickIntentToWExercise = getPendingIntentToWExercise(1436);
        // The text depends on whether an exercise is active: "start a new set" when one is, "start
        // a new exercise" when none is.
        String contentText = mApp.getString(pendingClickIntentToWExercise != null ?
                R.string.notification_letsStartNewSet_msg :
                R.string.notification_letsStartNewExercise_msg);
        // Lights (deep orange, 3000 ms on, 1000 ms off), priority and defaults apply before O;
        // from O the channel's settings govern the alert.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mApp, CHANNEL_MAIN_ALARM_ID)
                .setSmallIcon(R.drawable.ic_timer_off_white_24dp)
                .setContentTitle(mApp.getString(R.string.bandNotification_timeExpired_msg))
                .setContentText(contentText)
                .setUsesChronometer(true)
                .setLights(mApp.getResources().getColor(R.color.orangedeep_accent), 3000, 1000)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingClickIntentToWExercise != null ?
                        pendingClickIntentToWExercise : pendingClickIntentToWorkout);
        // DEFAULT_ALL adds the default sound, vibration and lights only when the caller asks for
        // them.
        if (notifyWithDefaults) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        return builder.build();
    }

    public void pushPreAlarmNotification(boolean nofityWithDefaults) {
        if (mNotificationManager == null) return;

        // Same brief show-and-cancel pattern as the alarm, but under the pre-alarm id and channel.
        mNotificationManager.notify(PREALARM_NOTIFICATION_ID, getPreAlarmNotification(nofityWithDefaults));
        // cancel the notification after 3 seconds
        new Handler().postDelayed(() -> mNotificationManager.cancel(PREALARM_NOTIFICATION_ID), 3000);
    }

    @NonNull
    private Notification getPreAlarmNotification(boolean nofityWithDefaults) {
        // These request codes differ from the alarm's codes and the workout notification's codes,
        // so each notification's click intents stay separate.
        PendingIntent pendingClickIntentToWorkout = getPendingIntentToWorkout(9513);
        PendingIntent pendingClickIntentToWExercise = getPendingIntentToWExercise(7418);
        String contentText = mApp.getString(pendingClickIntentToWExercise != null ?
                R.string.notification_beReadyForSet_msg :
                R.string.notification_beReadyForExercise_msg);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mApp, CHANNEL_PRE_ALARM_ID)
                .setSmallIcon(R.drawable.ic_timer_white_24dp)
                .setContentTitle(mApp.getString(R.string.notification_remain10sec2_msg))
                .setContentText(contentText)
                .setUsesChronometer(true)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingClickIntentToWExercise != null ?
                        pendingClickIntentToWExercise : pendingClickIntentToWorkout);
        if (nofityWithDefaults) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        return builder.build();
    }

    public void pushWorkoutReminderNotification(Workout workout) {
        if (mNotificationManager == null) return;

        // Stays until tapped or dismissed and replaces any earlier reminder because the id is
        // fixed.
        mNotificationManager.notify(NOTIFICATION_ID_REMINDER, getWorkoutReminderNotification(workout));
    }

    @NonNull
    private Notification getWorkoutReminderNotification(Workout workout) {
        // Posted on the reminder channel, so on O and later it follows that channel's settings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mApp, CHANNEL_WORKOUT_REMINDER_ID)
                .setSmallIcon(R.drawable.ic_access_time_white_24dp)
                .setContentTitle(mApp.getString(R.string.notification_todayWorkout_title))
                .setContentText(workout.getTitle())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(getReminderPendingIntent());
        // The launcher icon becomes the large icon; it is left out if the drawable cannot be
        // loaded.
        Drawable drawable = ResourcesCompat.getDrawable(mApp.getResources(), R.mipmap.ic_launcher, null);
        if (drawable != null) {
            builder.setLargeIcon(MyLib.getBitmapFromDrawable(drawable));
        }
        return builder.build();
    }

    @NonNull
    private PendingIntent getReminderPendingIntent() {
        // Tapping the reminder opens the splash activity rather than a specific workout.
        Intent intent = SplashActivity.getIntent(mApp);
        return PendingIntent.getActivity(mApp, NOTIFICATION_ID_REMINDER, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
