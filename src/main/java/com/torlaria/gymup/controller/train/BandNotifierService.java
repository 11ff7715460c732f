/*
 * Shows a short-lived time-expired notification, then clears it. Each start command removes the
 * app's notifications, posts one under the fixed id 1406, and schedules a main-thread callback
 * that clears notifications again two seconds later and stops the service. Binding is not
 * supported, and no state is kept between starts.
 */
package com.torlaria.gymup.controller.train;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.b.aj;

import com.torlaria.gymup.R;

public class BandNotifierService extends Service {
    private static final String TAG = "gymup-" + BandNotifierService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent p_intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The icon depends on the platform: API level 10 and below get the gray drawable, and
        // later levels get the white one.
        int iconRes;

        if (Build.VERSION.SDK_INT <= 10) {
            iconRes = R.drawable.ic_notifications_active_gray_24dp_38dp;
        } else {
            iconRes = R.drawable.ic_notifications_active_white_24dp;
        }
        final aj.d mBuilder = new aj.d(this)
                .a(iconRes)
                .a(getString(R.string.bandNotification_timeExpired_msg))
                .a(true);
        final NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first leaves the new time-expired notification as the only one from this app.
        notificationManager.cancelAll();
        // The notification is built from the chosen icon and the time-expired message. Reusing the
        // fixed id means a repeated start replaces it instead of stacking a second one.
        notificationManager.notify(1406, mBuilder.a());

        // через 2 секунды убираем все уведомления
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                notificationManager.cancelAll();
                stopSelf();
            }
        };
        // After 2000 ms this removes all of the app's notifications, including any posted in the
        // meantime, and stops the service.
        new Handler().postDelayed(runnable, 2000);

        return super.onStartCommand(intent, flags, startId);
    }
}
