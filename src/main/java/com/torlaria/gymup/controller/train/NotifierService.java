/*
 * Posts a single training notification that opens the diary screen, remembering the last training
 * context so that a later rest-timer start can repost it. A normal start copies its extras into
 * the static fields and shows the notification. A start carrying isRestTimeExpired reuses those
 * stored fields and switches to the expired icons. showNotification builds the tap intent, picks
 * icons and an exercise image, and posts under a fixed id. Destroying the service cancels every
 * notification it posted.
 */
package com.torlaria.gymup.controller.train;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.b.aj;
import android.util.Log;

import com.torlaria.gymup.R;
import com.torlaria.gymup.util.ExerciseImages;
import com.torlaria.gymup.controller.DiariesActivity;

import java.io.IOException;
import java.io.InputStream;

public class NotifierService extends Service {
    private static final String logTag = "gymup-" + NotifierService.class.getSimpleName();
    private NotificationManager notificationManager;
    private Context context;
    /**
     * Static, so the values outlive a single onStartCommand call and are read back by the
     * isRestTimeExpired branch; -1 and null mean unset.
     */
    public static long trainingId = -1, workoutId = -1, thExId = -1;
    public static String thExNames = null, landmark = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent.hasExtra("isRestTimeExpired")) { // отправим уведомление
                // Reposts only after an earlier normal start has stored a training id; otherwise
                // nothing is shown.
                if (trainingId != -1) {
                    showNotification(trainingId, landmark, workoutId, thExNames, thExId, true);
                }
            } else {
                // Missing extras fall back to -1 or null, which later suppresses the exercise
                // extra, the image lookup or the custom title.
                trainingId = intent.getLongExtra("training_id", -1);
                landmark = intent.getStringExtra("landmark");
                workoutId = intent.getLongExtra("workout_id", -1);
                thExNames = intent.getStringExtra("thExNames");
                thExId = intent.getLongExtra("th_ex_id", -1);

                // отправим уведомление
                showNotification(trainingId, landmark, workoutId, thExNames, thExId, false);
            }
        } catch (Exception e) {
            // Catches every failure, including the NullPointerException a null intent would raise
            // at hasExtra, so the service keeps running.
            Log.e(logTag, e.getMessage() == null ? "error" : e.getMessage());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification(long trainingId, String landmark, long openExerciseId, String thExName, long thExId, boolean isExpired) {
        // Casting the millisecond clock keeps only its low 32 bits, so consecutive calls usually
        // get distinct request codes and separate PendingIntents.
        int notificationRequestCode = (int) System.currentTimeMillis();

        // показать уведомления
        Intent intentDa = new Intent(context, DiariesActivity.class);
        intentDa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentDa.putExtra("training_id", trainingId);
        // The value passed here is workoutId from onStartCommand, stored under
        // training_exercise_id.
        if (openExerciseId != -1) {
            intentDa.putExtra("training_exercise_id", openExerciseId);
        }

        PendingIntent piDa = PendingIntent.getActivity(context, notificationRequestCode, intentDa, 0);
        aj.d builder = new aj.d(this);
        // API level 10 and below uses the gray drawables, newer levels the white ones; isExpired
        // picks the bell icon over the fitness one in both.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            builder.a(
                    isExpired ?
                            R.drawable.ic_notifications_active_gray_24dp_38dp :
                            R.drawable.ic_fitness_center_gray_24dp_38dp);
        } else {
            builder.a(
                    isExpired ?
                            R.drawable.ic_notifications_active_white_24dp :
                            R.drawable.ic_fitness_center_white_24dp);
        }

        InputStream ims = null;
        Bitmap bitmap = null;
        // An IOException from a missing asset is only logged, leaving ims null and falling through
        // to the launcher bitmap.
        if (thExId != -1) {
            try {
                ims = context.getAssets().open("th_exercises/man/" +
                        ExerciseImages.getImageName(thExId) + "_1.jpg");
            } catch (IOException e) { // file not exists
                String message = (e.getMessage() == null) ? "error" : e.getMessage();
                Log.e(logTag, message);
            }
            // load image as Bitmap
            if (ims != null) {
                // decodeStream returns null for undecodable data, which also triggers the launcher
                // fallback below.
                bitmap = BitmapFactory.decodeStream(ims);
            }
        }
        builder.a(bitmap == null ?
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher) :
                bitmap);

        // A null landmark falls back to the R.string.training text.
        builder.a(landmark == null ? getString(R.string.training) : landmark);
        if (openExerciseId != -1) {
            builder.b(thExName);
        }
        builder.a(piDa);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.a();
        // The constant id 1 makes each call replace the previous notification instead of stacking
        // a new one.
        notificationManager.notify(1, notification);
    }
}
