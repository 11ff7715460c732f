/*
 * Signals, when the alarm broadcast arrives, that the current training's interval timer has run
 * out. onReceive loads the app and its CurrTrain into fields that the helper methods read, so the
 * helpers work only after those assignments. It refreshes outdated state, drops the broadcast if
 * no timer is running, and records when the last set ended. Then, depending on preferences, it
 * wakes the screen, plays a sound, vibrates and shows a short-lived notification. With
 * isSystemSignalingOnly set, the receiver's own effects are skipped and the notification builder
 * gets NotificationCompat.DEFAULT_ALL instead.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.GymupApplication;

/**
 * This class is used to alarm the end of time interval.
 */
public class CurrTrainAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "gymup-" + CurrTrainAlarmReceiver.class.getSimpleName();

    /**
     * Assigned at the start of each onReceive; every helper relies on it being set first.
     */
    private GymupApplication app;
    private CurrTrain currTrain;

    /**
     * If CurrTrain supplies a broadcast PendingIntent, the text says to start a new set and that
     * intent is attached. Otherwise the text says to start a new exercise and the training-screen
     * intent is used instead.
     */
    private Notification buildNotification(boolean isSystemSignalingOnly) {
        PendingIntent pIntent = currTrain.getTrainingPendingIntent(8723);
        PendingIntent broadcastPendingIntent = currTrain.getBroadcastPendingIntent(1436);
        String activeTimerName = app.getString(broadcastPendingIntent != null ?
                R.string.train_letsStartNewSet_msg : R.string.train_letsStartNewExercise_msg);

        NotificationCompat.Builder b = new NotificationCompat.Builder(app, "channelMainAlarm");
        b.d(R.drawable.ic_timer_off_white_24dp);
        b.b(app.getString(R.string.bandNotification_timeExpired_msg));
        b.a((CharSequence) activeTimerName);
        b.d(true);
        b.setLights(app.getResources().getColor(R.color.orangedeep_accent),
                3000,
                1000);
        b.a(true);
        b.c(NotificationCompat.PRIORITY_MAX);
        b.a(broadcastPendingIntent != null ? broadcastPendingIntent : pIntent);
        if (isSystemSignalingOnly) {
            b.b(NotificationCompat.DEFAULT_ALL);
        }
        return b.a();
    }


    @SuppressLint("WakelockTimeout")
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        PowerManager.WakeLock wakeLockAlarm = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "gymup:wakeLockAlarm");
        wakeLockAlarm.acquire();
        wakeLockAlarm.release();
    }


    private void vibrate(long duration) {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }


    private void playAlarmSound() {
        app.playAlarm();
    }


    /**
     * Posts under the fixed id 98939, so a second alarm replaces the first. A Handler on the
     * current thread cancels the notification 3000 ms later.
     */
    private void showNotification(boolean isSystemSignalingOnly) {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.notify(98939,
                buildNotification(isSystemSignalingOnly)
        );
        new Handler().postDelayed(() -> nm.cancel(98939), 3000);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        app = (GymupApplication) context.getApplicationContext();

        currTrain = app.getCurrTrain();
        if (currTrain == null || currTrain.getTraining() == null) {
            return;
        }

        // Stale state is refreshed first so that isTimerRunning below reflects the current timer.
        if (currTrain.isStateOutdated) {
            currTrain.updateState();
        }
        if (!currTrain.isTimerRunning()) {
            return;
        }

        // Example: with 45000 ms elapsed at time T, lastWorkoutEndTime becomes T minus 45000; an
        // elapsed time of zero leaves the old value.
        if (currTrain.getElapsedTime() > 0) {
            long lastWorkoutEndTime = System.currentTimeMillis() - currTrain.getElapsedTime();
            app.lastWorkoutEndTime = lastWorkoutEndTime;
        }

        // alarm work: vibrating, showing notification and play sound
        boolean isSystemSignalingOnly = app.getBooleanPref("isSystemSignalingOnly", false);
        if (!isSystemSignalingOnly) {
            boolean isLight = app.getBooleanPref("alarm_isLight", false);
            if (isLight) {
                acquireWakeLock();
            }
            // Any value but "0" plays the sound, including the default "built_in".
            String carcassSound = app.preferences.getString("alarm_soundType", "built_in");
            if (!carcassSound.equals("0")) {
                playAlarmSound();
            }
            String vibrateType = app.preferences.getString(
                    "alarm_vibrateType", "500");
            // The value is a vibration length in milliseconds, default "500", and "0" turns
            // vibration off. A non-numeric value makes Long.parseLong throw NumberFormatException.
            if (!vibrateType.equals("0")) {
                vibrate(Long.parseLong(vibrateType));
            }
        }
        // This preference defaults to true, so the notification shows unless it is turned off, in
        // system-only mode too.
        if (app.getBooleanPref("alarm_isNotify", true)) {
            showNotification(isSystemSignalingOnly);

        }
    }
}
