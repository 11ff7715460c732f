/*
 * Holds process-wide state. On start it records the package name and version, notes whether the
 * database file already existed, and opens the writable database and default preferences that
 * activities reach through app. When the database file is more than a week old, two background
 * threads fetch news and latest-version data into static fields of BaseActivity. It also tracks
 * the current training, exercise and approach, which the three handle...Event methods update from
 * events raised elsewhere while starting or resetting TimerService with rest-time alarms.
 * clearCurrentTraining drops all three and stops the service.
 */
package com.torlaria.gymup.controller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torlaria.gymup.common.AppConfig;
import com.torlaria.gymup.common.Prefs;
import com.torlaria.gymup.controller.train.TimerService;
import com.torlaria.gymup.model.DbHelper;
import com.torlaria.gymup.model.News;
import com.torlaria.gymup.model.VersionInfo;
import com.torlaria.gymup.model.train.Approach;
import com.torlaria.gymup.model.train.Training;
import com.torlaria.gymup.model.train.TrainingExercise;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainApplication extends Application
{
    public SharedPreferences preferences;
    /**
     * Opened in onCreate, which runs before any activity is created; DiariesActivity passes it to
     * model constructors.
     */
    public SQLiteDatabase database;
    private static final String TAG = "gymup-" + MainApplication.class.getSimpleName();

    // текущая тренировка, текущее упражнение и текущий подход
    private Training currentTraining;
    /**
     * Set only to an exercise of the current training and cleared together with it in
     * clearCurrentTraining.
     */
    private TrainingExercise currentExercise;
    private Approach currentApproach;

    /**
     * Language code of the locale at start, refreshed by onConfigurationChanged. It is static, so
     * any class can read it without the application instance.
     */
    public static String language;

//=================================== Application ============================================

    @Override
    public void onCreate() {
        language = Locale.getDefault().getLanguage();

        AppConfig.packageName = getPackageName();
        try {
            PackageInfo pi=getPackageManager().getPackageInfo(AppConfig.packageName,0);
            AppConfig.versionName = pi.versionName;
            AppConfig.versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage()==null?"error":e.getMessage());
        }

        // Path under the system data directory. Its existence, checked before DbHelper opens the
        // database, is what marks a first launch.
        String appDBPath = "//data//" + AppConfig.packageName + "//databases//";
        File appDB = new File(Environment.getDataDirectory(), appDBPath);
        File databaseFile = new File(appDB, "gymup.db");

        // запоминаем, есть ли в приложении база данных
        // если её нет, значит это первый запуск приложения
        AppConfig.isFirstLaunch = !databaseFile.exists();

        DbHelper mDbHelper=new DbHelper(this);
        // Opened only after the existence check above, so that check reflects the state before
        // this open.
        database=mDbHelper.getWritableDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        com.vk.sdk.f.a(this);

        // For example, on a later launch a file last modified eight days ago starts both fetches.
        // A file modified two days ago, or a first launch, starts neither.
        boolean isNewsLoadingNow = !AppConfig.isFirstLaunch && (System.currentTimeMillis() - databaseFile.lastModified() > TimeUnit.DAYS.toMillis(7));
        if (isNewsLoadingNow) {
            Thread loadingInfoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri.Builder builder = new Uri.Builder();
                        builder.appendQueryParameter("os", "android");
                        // Adds lang=ru only for a Russian locale; otherwise the query carries just
                        // os=android.
                        if(Prefs.getLocale(MainApplication.this).getLanguage().equals("ru")) {
                            builder.appendQueryParameter("lang", "ru");
                        }
                        String response = Prefs.sendRequest(
                                "http://app-server.example/app/get_news.php",
                                builder.build().getEncodedQuery());
                        // A missing "news" object makes the next line throw, and the catch then
                        // sets news to null.
                        JSONObject jsonRootObject = new JSONObject(response);
                        JSONObject jsonObject = jsonRootObject.optJSONObject("news");
                        int id = jsonObject.getInt("id");
                        String title = jsonObject.getString("title");
                        // Blank strings become null; for example, a title of spaces only becomes
                        // null.
                        if (title != null && title.trim().equals("")) {
                            title = null;
                        }
                        String summary = jsonObject.getString("summary");
                        if (summary != null && summary.trim().equals("")) {
                            summary = null;
                        }
                        String url = jsonObject.getString("url");
                        if (url != null && url.trim().equals("")) {
                            url = null;
                        }

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.this);
                        int savedNewsId = Prefs.getIntPref(MainApplication.this, preferences, "lastNewsId", -1);
                        // A news item is published only if its id differs from the stored
                        // lastNewsId and it has a summary. Otherwise BaseActivity.news is left as
                        // it was.
                        if (id != savedNewsId && summary != null) {
                            BaseActivity.news = new News(id, title, summary, url);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage()==null?"error":e.getMessage());
                        BaseActivity.news = null;
                    }
                }
            });
            loadingInfoThread.start();


            Thread loadingVersionsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri.Builder builder = new Uri.Builder();
                        builder.appendQueryParameter("os", "android");
                        if(Prefs.getLocale(MainApplication.this).getLanguage().equals("ru")) {
                            builder.appendQueryParameter("lang", "ru");
                        }
                        String response = Prefs.sendRequest(
                                "http://app-server.example/app/get_actual_version.php",
                                builder.build().getEncodedQuery());
                        JSONObject jsonRootObject = new JSONObject(response);
                        JSONObject jsonObject = jsonRootObject.optJSONObject("current_version");
                        int actualVersionCode = jsonObject.getInt("code");
                        String actualVersionName = jsonObject.getString("name");
                        if (actualVersionName != null && actualVersionName.trim().equals("")) {
                            actualVersionName = null;
                        }
                        String actualVersionDescription = jsonObject.getString("description");
                        if (actualVersionDescription != null && actualVersionDescription.trim().equals("")) {
                            actualVersionDescription = null;
                        }

                        // For example, installed code 42, server code 45 and a stored
                        // lastRemindedVersionCode of 45 publish nothing, while a stored 44
                        // publishes version 45.
                        if (AppConfig.versionCode < actualVersionCode) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.this);
                            int savedRemindedVersionCode = Prefs.getIntPref(MainApplication.this, preferences, "lastRemindedVersionCode", -1);
                            if (actualVersionCode != savedRemindedVersionCode) {
                                BaseActivity.newVersion = new VersionInfo(
                                        actualVersionCode,
                                        actualVersionName,
                                        actualVersionDescription);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage()==null?"error":e.getMessage());
                        BaseActivity.newVersion = null;
                    }
                }
            });
            loadingVersionsThread.start();

        }

        // Runs after both threads have started, so the fetches may still be in progress when the
        // first activity starts.
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the static language in step with locale changes made while the process lives.
        language = newConfig.locale.getLanguage();
    }

//=========================================== "Current" stuffs ==============================

    /**
     * Возвращает текущую тренировку.
     * @return Training or null, if it hasn't
     */
    public Training getCurrentTraining() {
        return currentTraining;
    }

    /**
     * Обрабатывает событие, которое произошло с тренировкой training, и связанные с этим события.
     * @param training - тренировка
     * @param event - тип события
     */
    public void handleTrainingEvent(Training training, int event) {
        // Null is ignored. Event 1 makes a training with status 0 current, starts the timer
        // service for it and may raise the volume. Events 2 and 4 clear it when it is the current
        // one, and event 5 replaces the current instance with the given one.
        if (training == null) {
            return;
        }
        switch (event) {
            case 1:
                if (training.getStatus() == 0) {
                    currentTraining = training;
                    // Starting a training drops any approach left from before; currentExercise is
                    // not changed here.
                    currentApproach = null;
                    Intent timerIntent = new Intent(this, TimerService.class);
                    timerIntent.putExtra("training_id", training.id);
                    startService(timerIntent);
                    setMaxVolumeIfNeeded();
                }
                break;

            case 2:
            case 4:
                if (currentTraining != null) {
                    if (currentTraining.id == training.id) {
                        clearCurrentTraining(); // текущая тренировка закончилась
                    }
                }
                break;
            case 5:
                if (currentTraining != null) {
                    if (currentTraining.id == training.id) {
                        // Start times are compared before the stored object is replaced, so the
                        // timer resets only when they differ.
                        if (training.startTime != currentTraining.startTime) {
                            TimerService.reset(); // может изменить время таймера
                        }
                        currentTraining = training;
                    }
                }
                break;
        }
    }

    /**
     * Обрабатывает событие, которое произошло с упражнением exercise, и связанные с этим события.
     * @param exercise - упражнение
     * @param event - тип события
     */
    public void handleExerciseEvent(TrainingExercise exercise, int event) {
        // Only events for the current training count. For example, an exercise with trainingId 8
        // while training 7 is current is ignored.
        if (exercise == null || currentTraining == null) {
            return;
        }
        if (currentTraining.id != exercise.trainingId) {
            // это событие касается другой тренировки, здесь не учитываем
            return;
        }

        switch (event) {
            case 2:
                currentExercise = exercise;
                currentApproach = null;

                boolean isAutoStartTimerBetweenExercises = Prefs.getBooleanPref(this, preferences, "isAutoStartTimerBetweenExercises", true);
                int defaultRestTimeBetweenExercises = Prefs.getIntPref(this, preferences, "defaultRestTimeBetweenExercises", 120);
                // For example, finishTime 1,000,000 ms with the 120 s default gives an alarm at
                // 1,120,000 ms. The service starts only if now is still earlier, and timer mode 2
                // is set first.
                long alarmTime2 = exercise.finishTime + defaultRestTimeBetweenExercises * 1000;
                if (System.currentTimeMillis() < alarmTime2) {
                    BaseActivity.timerMode = 2;
                    Intent timerIntent = new Intent(this, TimerService.class);
                    timerIntent.putExtra("alarm_time", alarmTime2);
                    // The auto-start preference controls only whether the alarm gives a signal;
                    // the service is started either way.
                    timerIntent.putExtra("is_need_signal", isAutoStartTimerBetweenExercises);
                    timerIntent.putExtra("training_id", currentTraining.id);
                    startService(timerIntent);
                }
                break;

            case 3:
                if (currentExercise != null) {
                    if (currentExercise.id == exercise.id) {
                        // When the event concerns the current exercise, the training's last
                        // exercise becomes current and the timer is reset.
                        currentExercise = currentTraining.getLastExercise();
                        TimerService.reset();
                    }
                }
                break;

            case 4:
                // Drops the current approach if it belongs to this exercise and always resets the
                // timer. It then moves the current exercise in the same way as event 3.
                if (currentApproach != null) {
                    if (currentApproach.exerciseId == exercise.id) {
                        currentApproach = null;
                    }
                }
                TimerService.reset();

                if (currentExercise != null) {
                    if (currentExercise.id == exercise.id) {
                        currentExercise = currentTraining.getLastExercise();
                        TimerService.reset();
                    }
                }
                break;

            case 5:
                if (currentApproach != null) {
                    if (currentApproach.exerciseId == exercise.id) {
                        // Replays approach event 1 with this exercise's last approach, which
                        // recomputes and restarts the rest alarm.
                        handleApproachEvent(exercise.getLastApproach(), 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Обрабатывает событие, которое произошло с подходом.
     * @param approach - подход
     * @param event - тип события
     */
    public void handleApproachEvent(Approach approach, int event) {
        if (approach == null) {
            return;
        }
        // Only approaches in a training with status 0 and an exercise with status 0 or 2 are
        // handled; all others return early.
        if (approach.getExercise().getTraining().getStatus() != 0) {
            return;
        }

        int exerciseStatus = approach.getExercise().getStatus();
        if (exerciseStatus != 2 && exerciseStatus != 0) {
            return;
        }

        switch (event) {
            case 1:
                // текущие значения переустанавливаем
                currentTraining = approach.getExercise().getTraining();
                currentExercise = currentTraining.getLastExercise();
                currentApproach = approach;

                TrainingExercise exercise = approach.getExercise();
                boolean isAutoSetAlarm = Prefs.getBooleanPref(this, preferences, "isAutoSetAlarm", true);
                if (isAutoSetAlarm) {
                    // Rest time is computed once per exercise and saved: the calculator result if
                    // it is not -1, else the defaultRestTime preference with a 180 s fallback.
                    // Later approaches reuse the stored value.
                    if (exercise.restTime == -1) { // время отдыха ещё не задано
                        int calculatedRestTime = exercise.getTraining().getRestTimeCalculator().calcRestTime(exercise);
                        if (calculatedRestTime != -1) {
                            exercise.restTime = calculatedRestTime;
                        } else {
                            exercise.restTime = Prefs.getIntPref(this, preferences, "defaultRestTime", 180);
                        }
                        exercise.save();
                    }
                }
                // For example, an approach at 500,000 ms with restTime 90 gives 590,000 ms; if now
                // is already past that, the timer is reset instead. If restTime is still -1, as
                // when auto alarm is off and none was set, the alarm falls 1 s before the approach
                // and the timer resets.
                long alarmTime1 = approach.time + exercise.restTime * 1000;
                if (System.currentTimeMillis() < alarmTime1) {
                    BaseActivity.timerMode = 1;
                    Intent timerIntent = new Intent(this, TimerService.class);
                    timerIntent.putExtra("alarm_time", alarmTime1);
                    timerIntent.putExtra("is_need_signal", isAutoSetAlarm);
                    timerIntent.putExtra("exercise_id", approach.getExercise().id);
                    startService(timerIntent);
                } else {
                    TimerService.reset();
                }
                break;
            case 4:
                if (currentApproach != null) {
                    // If the affected approach is the current one, the exercise's last approach
                    // takes its place and the timer resets.
                    if (currentApproach.id == approach.id) {
                        currentApproach = currentApproach.getExercise().getLastApproach();
                        TimerService.reset();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Возвращает текущее упражнение.
     * @return - TrainingExercise or null, if it hasn't
     */
    public TrainingExercise getCurrentExercise() {
        return currentExercise;
    }

    /**
     * Возвращает текущий подход.
     * @return - Approach or null, if it hasn't
     */
    public Approach getCurrentApproach() {
        return currentApproach;
    }

    /**
     * Удаляет текущую тренировку, текущее упражнение, текущий подход
     */
    public void clearCurrentTraining() {
        currentTraining = null;
        currentExercise = null;
        currentApproach = null;

        TimerService.reset();
        stopService(new Intent(this, TimerService.class));
    }

    /**
     * Устанавливает на максимальную громкость выбранного канала, если это нужно.
     */
    private void setMaxVolumeIfNeeded() {
        // Acts only when both the signal and the auto-max-volume preferences are on; each defaults
        // to true.
        if (Prefs.getBooleanPref(this, preferences, "isSignal", true) && Prefs.getBooleanPref(this, preferences, "isAutoSetMaxVolume", true)) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // alarmType 1 uses the music stream and 2 the notification stream; other values change
            // nothing. The music stream is left alone while something is playing.
            int streamType = Prefs.getIntPref(this, preferences, "alarmType", 1);
            if (streamType == 1) {
                if (!am.isMusicActive()) { // нельзя устанавливать максимальную громкость для музыки, если музыка играет
                    am.setStreamVolume(AudioManager.STREAM_MUSIC,
                            am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
            } else if (streamType == 2) {
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                        am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
            }
        }
    }
}
