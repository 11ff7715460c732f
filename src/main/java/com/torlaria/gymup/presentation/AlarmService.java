/*
 * Keeps a service in the foreground while polling the active-workout alarms once a second.
 * onStartCommand pins it to the status bar with PushManager's active notification, or stops it
 * when there is none, and then starts the polling loop if none is queued. onDestroy removes the
 * pending run, so the loop ends with the service.
 */
package com.torlaria.gymup.presentation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.PushManager;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;

import timber.log.Timber;

public class AlarmService extends Service {
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself one second later only while checkAllAlarms returns true, so a false result
     * ends the loop until the next start command.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.i("check alarms");
            if (ActiveWorkoutManager.INSTANCE.checkAllAlarms("foregroundService")) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AlarmService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.i("onStartCommand");
        // закрепляем сервис в status bar
        if (PushManager.get().getActiveNotification() != null) {
            startForeground(92101, PushManager.get().getActiveNotification());
        } else {
            // Without a notification the service cannot be foreground, so it leaves foreground
            // state without removing any shown notification, logs the failure and asks to stop.
            stopForeground(false);
            FbManager.logEvent("service_foreground_failed");
            stopSelf();
        }
        // Runnable posts are queued as messages with code 0, so this check keeps repeated start
        // commands from launching a second loop.
        if (! mHandler.hasMessages(0)) {
            Timber.i("handler is started");
            mHandler.post(mRunnable);
        }
        // Below Android O the system restarts the service after killing it; from O on it does not.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
        Timber.i("onDestroy");
    }
}
