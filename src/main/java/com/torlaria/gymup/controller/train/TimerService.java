/*
 * Runs a rest timer as a foreground service. A start command stores the alarm time and signal flag
 * in static fields, loads the training or training exercise to show, posts an ongoing notification
 * and, for a positive alarm time, starts a background thread. That thread holds a partial wake
 * lock and polls until the alarm time passes or the static alarm time is replaced, waking the
 * screen and playing a preliminary sound at ten seconds left. When time is reached and signalling
 * is still wanted, it alarms, swaps in an expired notification and resets the timer; other code
 * reads the static state and sets isSettingsChanged to make the thread reload preferences.
 */
package com.torlaria.gymup.controller.train;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.b.aj;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torlaria.gymup.R;
import com.torlaria.gymup.util.Prefs;
import com.torlaria.gymup.model.train.Training;
import com.torlaria.gymup.model.train.TrainingExercise;
import com.torlaria.gymup.controller.DiariesActivity;
import com.torlaria.gymup.controller.MainApplication;

/*
 * Service for background running timer.
 * Show notification with initial parameters. Timer text changes independently.
 */
public class TimerService extends Service{
    private static final String logTag = "gymup-" + TimerService.class.getSimpleName();
    /**
     * Polled by the alarm thread after each sleep; when true it is cleared and loadSettings runs,
     * so preference changes reach a timer already counting down.
     */
    public static boolean isSettingsChanged; // set to reload settings in the alarm thread

    /**
     * The alarm thread compares this with its own snapshot, so storing a new time or -1 ends an
     * older thread's wait without an alarm.
     */
    private static long alarmTime; // time when timer must alarm. -1 - free service
    /**
     * Read at the ten-second mark and when time is reached; false skips the screen wake,
     * pre-signal and the whole final alarm, including the expired notification.
     */
    private static boolean needSignal; // whether signal, vibro etc are needed

    private MainApplication app;
    private Training training = null; // training which notification shows
    private TrainingExercise trainingExercise = null; // training exercise which notification shows

    /**
     * Handed to playSound, which releases it on completion and falls back to signalPool when it is
     * null or fails to start.
     */
    private MediaPlayer signalPlayer = null;
    /**
     * Each pool gets one sample in loadSettings, which the play calls address as sound ID 1.
     */
    private SoundPool signalPool, preSignalPool;
    private boolean isSignal, isPreSignal;
    private boolean isVibro;
    private boolean isLed;
    private boolean isBand;
    private boolean isWakeScreen;
    /**
     * Compared with "nothing" and "pause" in playSound; any other value, such as the default
     * "quiter", requests ducking focus.
     */
    private String backMusicAction;
    /**
     * With 1 the alarm thread sounds and vibrates itself; with 2 sound and vibration are left to
     * the expired notification's defaults.
     */
    private int alarmType;
    /**
     * Set by playSound and read by the completion listener, so focus is abandoned only when this
     * playback obtained it.
     */
    private boolean hasAudioFocus;

    static {
        // Starts as a free timer (-1) with signalling allowed.
        needSignal = true;
        isSettingsChanged = false;
        alarmTime = -1;
    }

    /*
     * Set "needSignal" to false. After it alarm does not run signal, vibro etc.
     */
    public static void suppressSignal() {
        needSignal = false;
    }

    /*
     * Set "needSignal" to true. After it alarm can run signal, vibro etc.
     */
    public static void enableSignal() {
        needSignal = true;
    }


    public static boolean isNeedSignal() {
        return needSignal;
    }

    /*
     * Return Timer's alarm time in milliseconds (as System.currentTimeMillis()).
     * Return "-1" if Timer is free.
     */
    public static long getAlarmTime() {
        return alarmTime;
    }

    /*
     * Return count of seconds before alarm by Timer.
     */
    public static long getSecondsLeft() {
        // Integer division truncates, so the +1 rounds up: 9500 ms left gives 9 + 1 = 10, and
        // exactly 10000 ms gives 11.
        return (alarmTime - System.currentTimeMillis()) / 1000 + 1;
    }

    public static void reset() {
        // Also clears needSignal, so a thread still waiting on the old time skips its alarm; the
        // next start intent sets the flag again.
        alarmTime = -1;
        needSignal = false;
    }

    /*
     * play sound, pauses background music if need. If can't - plays the sound pool.
     */
    private void playSound(MediaPlayer player, SoundPool soundPool) {
        boolean isPlayed = true;

        hasAudioFocus = false;
        final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested only when background music is playing and the preference allows
        // interfering: "pause" asks for full focus, other values for transient ducking focus.
        if (!backMusicAction.equals("nothing") && am.isMusicActive()){
            if (am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, backMusicAction.equals("pause") ?
                    AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) ==
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                hasAudioFocus = true;
                // Leaves half a second after focus is granted before the signal starts.
                SystemClock.sleep(500);
            }
        }

        try {
            if (player != null){
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mp){
                        if (hasAudioFocus) {
                            am.abandonAudioFocus(null);
                        }
                        mp.release();
                    }
                });
                // On success the listener above releases the player and returns focus once
                // playback ends.
                player.start();
            } else {
                isPlayed = false;
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage() == null ? "error" : e.getMessage());
            isPlayed = false;
        }

        // Fallback when there was no player or starting it threw: the pool sample plays once (loop
        // 0) at full volume and normal rate.
        if (!isPlayed) {
            if (soundPool != null) {
                try {
                    soundPool.play(1, 1 /*left volume*/, 1 /*right volume*/, 0, 0, 1);
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage() == null ? "error" : e.getMessage());
                }
                if (hasAudioFocus) {
                    am.abandonAudioFocus(null);
                }
            }
        }
    }

    private void playSoundPool(SoundPool soundPool) {
        if (soundPool != null) {
            try {
                soundPool.play(1, 1 /*left volume*/, 1 /*right volume*/, 0, 0, 1);
            } catch (Exception e) {
                Log.e(logTag, e.getMessage() == null ? "error" : e.getMessage());
            }
        }
    }

    /*
     * Read settings from Shared Preferences and setup appropriate fields.
     * also set up sound
     */
    private void loadSettings() {
        isSignal = Prefs.getBoolean(this, app.preferences, "isSignal", true);
        isPreSignal = Prefs.getBoolean(this, app.preferences, "isPreSignal", false);
        isVibro = Prefs.getBoolean(this, app.preferences, "isVibro", true);
        isLed = Prefs.getBoolean(this, app.preferences, "isLed", true);
        isBand = Prefs.getBoolean(this, app.preferences, "isBand", true);
        isWakeScreen = Prefs.getBoolean(this, app.preferences, "isWakeScreen", false);
        backMusicAction = app.preferences.getString("backMusicAction", "quiter");

        alarmType = Prefs.getInt(this, app.preferences, "alarmType", 1);

        // setup sounds
        preSignalPool = null;
        // The pre-signal pool was just cleared, so with the option off playSoundPool receives null
        // and stays silent.
        if (isPreSignal) {
            preSignalPool = com.torlaria.gymup.util.Prefs.createSoundPool();
            preSignalPool.load(this,  R.raw.preliminary_sound, 1);
        }

        if (isSignal) {
            int resource = R.raw.timer;
            int soundNum = Prefs.getInt(this, app.preferences, "alarmSoundNum", 1);
            // Only values 1 to 3 pick a sound; any other number keeps the first timer sound.
            switch (soundNum) {
                case 1:
                    resource = R.raw.timer;
                    break;
                case 2:
                    resource = R.raw.timer2;
                    break;
                case 3:
                    resource = R.raw.timer3;
                    break;
            }

            signalPool = com.torlaria.gymup.util.Prefs.createSoundPool();
            signalPool.load(this, resource, 1);
        }
    }



    /*
     * Start background thread.
     * In thread:
     * 1) In right time plays signal, vibrates, shows notification
     * 2) Sleeps
     * 3) Read settings changing
     */
    private void startAlarmThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Snapshot used to detect that another start or reset replaced the alarm while
                // this thread slept.
                long autoAlarmTime = alarmTime;

                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "MymWakeLock");
                // Keeps the CPU running through the sleeps so the alarm fires with the screen off;
                // released at the end of run.
                wakeLock.acquire();

                // Holds milliseconds: 5 s steps while far from the alarm.
                long sleepSeconds = 5000;
                while (autoAlarmTime == alarmTime && System.currentTimeMillis() < autoAlarmTime) {
                    // Once less than 6000 ms remain, steps drop to 1000 ms for the rest of the
                    // wait; with 30 s set, the thread sleeps 5 s until about 5 s remain, then 1 s
                    // at a time.
                    if (autoAlarmTime - System.currentTimeMillis() < sleepSeconds + 1000) {
                        sleepSeconds = 1000;
                    }

                    SystemClock.sleep(sleepSeconds);

                    if (isSettingsChanged) {
                        isSettingsChanged = false;
                        loadSettings();
                    }

                    // getSecondsLeft is 10 when between 9000 and 9999 ms remain.
                    if (getSecondsLeft() == 10 && needSignal) {
                        if (isWakeScreen) {
                            wakeScreen();
                        }
                        if (isPreSignal) {
                            playSoundPool(preSignalPool);
                        }
                    }
                }

                // Alarms only if the timer was not reset or restarted meanwhile and signalling is
                // still wanted.
                if (alarmTime != -1 && needSignal && autoAlarmTime == alarmTime) {
                    if (alarmType == 1 && isSignal) {
                        playSound(signalPlayer, signalPool);
                    }
                    if (alarmType == 1 && isVibro) {
                        vibrate();
                    }
                    showNotification(true);
                    if (isBand) {
                        startService(new Intent(app, BandNotifierService.class));
                    }

                    // Frees the timer so getAlarmTime reports -1 after the alarm.
                    reset();
                }
                wakeLock.release();
            }
        }).start();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 500 ms.
        vibrator.vibrate(500);
    }

    /*
     * Wake screen
     */
    private void wakeScreen() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeL = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MymWakeLock");
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; ON_AFTER_RELEASE lets it stay
        // on a while after the immediate release.
        wakeL.acquire();
        wakeL.release();
    }

    /*
     * Show notification with Timer info. If Timer finished, notification is alarming
     */
    private void showNotification(boolean isTimerFinished) {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);

        // set intent by click at notification
        Intent intent = new Intent(this, DiariesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Reads training without a null check, so a training must have been loaded by
        // onStartCommand before this runs.
        intent.putExtra("training_id", training.id);
        if (trainingExercise != null) {
            intent.putExtra("training_exercise_id", trainingExercise.id);
        }
        // The request code comes from the current time truncated to int, giving each notification
        // its own pending intent with the current extras.
        PendingIntent pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        // set intent by click stop button
        Intent intent2 = new Intent(getApplicationContext(), TimerService.class);
        intent2.putExtra("is_stop_yourself", true);
        // The close button sends the stop flag back to this service's onStartCommand.
        PendingIntent service = PendingIntent.getService(this, 0, intent2, 0);
        contentView.setOnClickPendingIntent(R.id.ib_close, service);

        // set content for notification
        if (isTimerFinished) {
            contentView.setTextViewText(R.id.tv_alarmMsg, getResources().getString(R.string.notification_timeExpired_msg));
        } else {
            contentView.setTextViewText(R.id.tv_alarmMsg, "");
            // Counts up from zero, showing time since the notification was posted.
            contentView.setChronometer(R.id.ch_leftTime, SystemClock.elapsedRealtime(), null, true);
        }

        contentView.setViewVisibility(R.id.image_exercise, View.GONE);
        String trainingName = "";
        if (training.hasName()) {
            trainingName = training.name;
        } else {
            trainingName = getString(R.string.training);
        }
        if (trainingExercise == null) {
            contentView.setTextViewText(R.id.tv_primary,
                    trainingName);
            // Secondary line shows workouts left and total; 8 workouts with 3 finished formats 5
            // and 8.
            int workoutsCount = training.getWorkouts(false).getCount();
            int finishedWorkoutsCount = training.getFinishedWorkoutsCount();
            contentView.setTextViewText(R.id.tv_secondary,
                    String.format(
                            getString(R.string.timer_trainingProgress_msg),
                            workoutsCount - finishedWorkoutsCount,
                            workoutsCount));
        } else {
            contentView.setTextViewText(R.id.tv_primary,
                    trainingExercise.getName());
            contentView.setTextViewText(R.id.tv_secondary,
                    trainingName);
            if (trainingExercise.hasImage()) {
                // The first linked exercise's image is cast to BitmapDrawable to get a bitmap for
                // the remote view.
                Drawable drw = trainingExercise.exercises.get(0).getImage();
                Bitmap bitmap = ((BitmapDrawable) drw).getBitmap();
                contentView.setImageViewBitmap(R.id.image_exercise, bitmap);
                contentView.setViewVisibility(R.id.image_exercise, View.VISIBLE);
            }
        }

        // build notification
        int smallIconId;
        // Devices at API level 10 or below get gray icons, newer ones white.
        if (Build.VERSION.SDK_INT <= 10){
            smallIconId = isTimerFinished ?
                    R.drawable.ic_notifications_active_gray_24dp_38dp :
                    R.drawable.ic_fitness_center_gray_24dp_38dp;
        } else {
            smallIconId = isTimerFinished ?
                    R.drawable.ic_notifications_active_white_24dp :
                    R.drawable.ic_fitness_center_white_24dp;
        }
        aj.d builder = new aj.d(this)
                .a(smallIconId)
                .a(contentView)
                .a(pi);
        if (isTimerFinished) {
            // LED applies to both alarm types; sound and vibrate flags are added only for type 2,
            // because type 1 already played them in the alarm thread.
            int defaults = 0;
            if (isLed) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            if (alarmType == 2) {
                if (isSignal) {
                    defaults |= Notification.DEFAULT_SOUND;
                }
                if (isVibro) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
            }
            // Defaults are applied only when at least one flag was set.
            if (defaults > 0) {
                builder.b(defaults);
            }
        }
        Notification notification = builder.a();

        // The same id is used for running and expired notifications, so the expired one replaces
        // the running one.
        startForeground(1102, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MainApplication) getApplication();
        loadSettings();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no timer data, so nothing changes.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        boolean isStopYourself = intent.getBooleanExtra("is_stop_yourself", false);
        if (isStopYourself) {
            // Removes the notification and stops the service; reset also makes a running alarm
            // thread leave its loop without alarming.
            stopForeground(true);
            stopSelf();
            reset();
        } else {
            // Missing extras give -1 (no alarm) and signalling enabled.
            alarmTime = intent.getLongExtra("alarm_time", -1);
            needSignal = intent.getBooleanExtra("is_need_signal", true);
            long trainingId = intent.getLongExtra("training_id", -1);
            long trainingExerciseId = intent.getLongExtra("exercise_id", -1);

            training = null;
            trainingExercise = null;

            // An exercise id takes precedence, and its training is taken from the exercise.
            if (trainingExerciseId != -1) {
                trainingExercise = new TrainingExercise(this, app.database, trainingExerciseId);
                training = trainingExercise.getTraining();
            } else if (trainingId != -1) {
                training = new Training(this, app.database, trainingId);
            }

            showNotification(false);
            // Zero or -1 only shows the notification, with no alarm thread.
            if (alarmTime > 0) {
                startAlarmThread();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
