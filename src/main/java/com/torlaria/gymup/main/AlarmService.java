/*
 * Keeps a foreground service alive and runs a once-per-second check loop on its main-thread
 * handler. The loop only writes a log line and reposts itself while the training manager's
 * "foregroundService" flag is on. onStartCommand either promotes the service to foreground or
 * stops it, then starts the loop if it is not already pending. onDestroy cancels the loop.
 */
package com.torlaria.gymup.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.torlaria.gymup.main.notebooks.training.TrainingManager;

import logging.ErrorLogger;

import core.Analytics;
import core.ForegroundNotifier;

public class AlarmService extends Service {
    private final Handler handler = new Handler();
    private final Runnable checkAlarmsRunnable = new Runnable() {
        @Override
        public void run() {
            ErrorLogger.log("check alarms");
            // Повторяем проверку каждую секунду, пока включён режим foreground-сервиса.
            if (TrainingManager.getInstance().isFlagEnabled("foregroundService")) {
                // Reposting `this` keeps a single chain going; once the flag is off, no new post
                // is made and the loop ends by itself.
                handler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Creates an intent for starting the alarm service.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AlarmService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending check so the runnable does not keep firing after the service is
        // gone.
        handler.removeCallbacks(checkAlarmsRunnable);
        ErrorLogger.log("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ErrorLogger.log("onStartCommand");
        // With no notification available, the service cannot go foreground, so it records the
        // failure and stops itself.
        if (ForegroundNotifier.getInstance().getNotification() != null) {
            startForeground(92101, ForegroundNotifier.getInstance().getNotification());
        } else {
            stopForeground(false);
            Analytics.logEvent("service_foreground_failed");
            stopSelf();
        }

        // A posted Runnable is queued as a message with `what` 0, so a pending check makes this
        // false and repeated start commands do not start a second loop.
        if (!handler.hasMessages(0)) {
            ErrorLogger.log("handler is started");
            handler.post(checkAlarmsRunnable);
        }

        // Below Android O the system is asked to recreate the service after it is killed; from O
        // on it is not.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }
}
