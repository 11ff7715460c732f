/*
 * Warns shortly before the current training's interval timer ends. It follows the same flow as the
 * end-of-interval alarm but has its own preferences, channel, sound and notification id. onReceive
 * sets the app and CurrTrain fields that the helpers read, and ignores a null intent, a missing
 * training or a stopped timer. It then applies the "preAlarm_" preferences. Unlike the main alarm,
 * it does not refresh outdated state or record an end time, and both vibration and the
 * notification are off by default.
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
 * This class is used to alarm about that user have to be ready to start ex/s.
 */
public class CurrTrainPreAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "gymup-" + CurrTrainPreAlarmReceiver.class.getSimpleName();

    private GymupApplication app;
    private CurrTrain currTrain;


    /**
     * Makes the same choice as the main alarm, with its own request codes: a broadcast
     * PendingIntent means the next set, otherwise the next exercise. The channel is
     * "channelPreAlarm", and the builder gets PRIORITY_DEFAULT rather than PRIORITY_MAX.
     */
    private Notification buildNotification(boolean isSystemSignalingOnly) {
        PendingIntent pi = currTrain.getTrainingPendingIntent(9513);
        PendingIntent broadcastPendingIntent = currTrain.getBroadcastPendingIntent(7418);
        String activeTimerName = app.getString(broadcastPendingIntent != null ?
                R.string.train_beReadyForSet_msg : R.string.train_beReadyForExercise_msg);

        NotificationCompat.Builder b = new NotificationCompat.Builder(app, "channelPreAlarm");
        b.d(R.drawable.ic_timer_white_24dp);
        b.b(app.getString(R.string.train_remain10sec_title));
        b.a((CharSequence) activeTimerName);
        b.d(true);
        b.a(true);
        b.c(NotificationCompat.PRIORITY_DEFAULT);
        b.a(broadcastPendingIntent != null ? broadcastPendingIntent : pi);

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
                "gymup:wakeLockPreAlarm");
        wakeLockAlarm.acquire();
        wakeLockAlarm.release();
    }


    private void vibrate(long duration) {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }


    private void playPreAlarmSound() {
        app.playPreAlarm();
    }


    /**
     * The id 225374 differs from the main alarm's, so the two notifications never replace each
     * other; each one is removed after 3000 ms.
     */
    private void showNotification(boolean isSystemSignalingOnly) {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.notify(225374,
                buildNotification(isSystemSignalingOnly)
        );
        new Handler().postDelayed(() -> nm.cancel(225374), 3000);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        app = (GymupApplication) context.getApplicationContext();
        if (intent == null) {
            return;
        }

        currTrain = app.getCurrTrain();
        if (currTrain == null || currTrain.getTraining() == null) {
            return;
        }
        // No updateState call comes before this check, so an outdated state is read as it stands.
        if (!currTrain.isTimerRunning()) {
            return;
        }

        // preAlarm work: vibrating, showing notification and play sound
        boolean isSystemSignalingOnly =
                app.getBooleanPref("isSystemSignalingOnly", false);
        if (!isSystemSignalingOnly) {
            boolean isLight =
                    app.getBooleanPref("preAlarm_isLight", false);
            if (isLight) {
                acquireWakeLock();
            }
            String carcassSound =
                    app.preferences.getString("preAlarm_soundType", "built_in");
            if (!carcassSound.equals("0")) {
                playPreAlarmSound();
            }
            String vibrateType =
                    app.preferences.getString("preAlarm_vibrateType", "0");
            if (!vibrateType.equals("0")) {
                vibrate(Long.parseLong(vibrateType));
            }
        }
        // This preference defaults to false, so the pre-alarm shows a notification only when it is
        // turned on.
        if (app.getBooleanPref("preAlarm_isNotify", false)) {
            showNotification(isSystemSignalingOnly);
        }
    }
}
