package com.torlaria.gymup.data.legacy.notebooks.training;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.PushManager;
import com.torlaria.gymup.presentation.WorkoutRemindedWorker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Класс для
 * - напоминания о запланированной тренировке
 */
public class WorkoutReminderManager {
    private final GymupApp mApp;

    @SuppressLint("StaticFieldLeak")
    private static WorkoutReminderManager sWorkoutReminderManager;

    private Handler mHandler;
    private String mRemindWorkoutDay;
    private String mRemindBeforeWorkout;


    public static WorkoutReminderManager get() {
        if (sWorkoutReminderManager == null) {
            synchronized (WorkoutReminderManager.class) {
                if (sWorkoutReminderManager == null)
                    sWorkoutReminderManager = new WorkoutReminderManager();
            }
        }
        return sWorkoutReminderManager;
    }

    /**
     * Subscribes once, for the life of the singleton, to workout changes. A change to a planned
     * workout that has not started yet triggers a reminder refresh one second later.
     */
    private WorkoutReminderManager() {
        mApp = GymupApp.get();

        // Handler() binds to the looper of the calling thread, so the first get() must run on a
        // thread that has one, such as the main thread.
        mHandler = new Handler();

        // Подписываемся на изменение тренировки
        WorkoutManager.get().addWorkoutChangeListener(workout -> {
            if (workout != null) {
                // Если тренировка не была запланирована, игнорируем
                if ((workout.plannedFrom == -1) && (workout.plannedTo == -1)
                ) {
                    return;
                }
                // Если тренировка уже началась, игнорируем
                if (workout.startDateTime < System.currentTimeMillis()) {
                    return;
                }
                // Если обновление напоминания уже запланировано, не дублируем его
                if (mHandler.hasMessages(0)) return;
                mHandler.postDelayed(this::updateWorkoutReminderAsync, 1_000);
            }
        });
    }

    /**
     * В фоновом режиме обновляет напоминание о следующей запланированной тренировке.
     */
    public void updateWorkoutReminderAsync() {
        // Starts a new thread per call. updateWorkoutReminder is synchronized, so overlapping
        // calls run one after another.
        new Thread(this::updateWorkoutReminder).start();
    }

    /**
     * Обновляет напоминание о следующей запланированной тренировке.
     * @return Метка в милисекундах (System.currentTimeMillis()), отражающая, на которое время
     * запланирован сигнал напоминания. При -1 сигнала нет (напоминание отключено или нет
     * планируемых тренировок)
     */
    public long updateWorkoutReminder() {
        return updateWorkoutReminder(0);
    }

    /**
     * Обновляет напоминание о следующей запланированной тренировке.
     * @param extraDelay дополнительная задержка в милисекундах, прибавляемая к ближайшему
     *                   возможному времени напоминания
     * @return Метка в милисекундах (System.currentTimeMillis()), отражающая, на которое время
     * запланирован сигнал напоминания. При -1 сигнала нет (напоминание отключено или нет
     * планируемых тренировок)
     */
    public synchronized long updateWorkoutReminder(long extraDelay) {
        // Both settings are reread on every call so changes take effect. A non-numeric value such
        // as "disabled" turns that rule off.
        mRemindWorkoutDay = PrefManager.get().getString("remindWorkoutDay", "disabled");
        mRemindBeforeWorkout = PrefManager.get().getString("remindBeforeWorkout", "60");

        // The steps are: the earliest moment a reminder could fire, then the planned workout for
        // it, then that workout's reminder time, then scheduling. Any -1 or null result returns -1
        // without scheduling, so an already queued reminder stays as it was.
        long nearestAlarmDateTime = getNearestPossibleReminderTime() + extraDelay ;
        if (nearestAlarmDateTime == -1) return -1;

        Workout plannedWorkout = WorkoutManager.get().getPlannedWorkout(nearestAlarmDateTime);
        if (plannedWorkout == null) return -1;

        long alarmDateTime = getWorkoutReminderTime(plannedWorkout);
        if (alarmDateTime == -1) return -1;

        scheduleWorkoutReminder(alarmDateTime);
        return alarmDateTime;
    }

    /**
     * Оповещает напоминание о запланированной тренировки сразу (если таков есть на сегодня)
     */
    public void remindIfNecessary() {
        // Pushes straight away whenever a workout is planned for today. Nothing here prevents a
        // repeat push.
        Workout plannedForTodayWorkout = WorkoutManager.get().getPlannedForTodayWorkout();
        if (plannedForTodayWorkout != null) {
            PushManager.get().pushWorkoutReminderNotification(plannedForTodayWorkout);
            FbManager.logEvent("reminder_pushed");
        }
    }

    /**
     * Вычисляет ближайшее возможное время напоминания о тренировке.
     * @return Время напоминания в милисекундах (System.currentTimeMillis()). При -1 напоминание
     * отключено.
     */
    private long getNearestPossibleReminderTime() {
        // With remindWorkoutDay "540" and remindBeforeWorkout "60" at 14:00, time1 is 09:00
        // tomorrow because today's 09:00 has passed. time2 is 15:00, so 15:00 is returned.
        long time1 = -1;
        if (TextUtils.isDigitsOnly(mRemindWorkoutDay)) {
            int remindWorkoutDayInt = Integer.parseInt(mRemindWorkoutDay);
            Calendar tmpFirstReminderC = Calendar.getInstance();
            DateUtils.removeTime(tmpFirstReminderC);
            tmpFirstReminderC.add(Calendar.MINUTE, remindWorkoutDayInt);
            if (tmpFirstReminderC.getTimeInMillis() < System.currentTimeMillis())
                tmpFirstReminderC.add(Calendar.DAY_OF_YEAR, 1);
            time1 = tmpFirstReminderC.getTimeInMillis(); //время в милисек.
        }

        long time2 = -1;
        if (TextUtils.isDigitsOnly(mRemindBeforeWorkout)) {
            int remindBeforeWorkoutInt = Integer.parseInt(mRemindBeforeWorkout);
            time2 = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(remindBeforeWorkoutInt);
        }

        // -1 marks a disabled rule, so when both are set the earlier one wins.
        if (time1 > 0 && time2 > 0) return Math.min(time1, time2);

        if (time1 > 0) return time1;
        if (time2 > 0) return time2;

        return -1;
    }

    /**
     * Вычисляет время напоминания о тренировке.
     * @param plannedWorkout Запланированная тренировка
     * @return Время напоминания в милисекундах (System.currentTimeMillis()), -1 означает, что
     * сигнала не будет.
     */
    private long getWorkoutReminderTime(Workout plannedWorkout) {
        // time1 is the workout's day, as trimmed by DateUtils.removeTime, plus remindWorkoutDay
        // minutes. time2 is the start minus remindBeforeWorkout minutes. For an 18:00 workout with
        // "540" and "60", these give 09:00 and 17:00. At 12:00 the result is 17:00.
        long time1 = -1;
        long time2 = -1;

        Calendar tmpWorkoutC = Calendar.getInstance();
        tmpWorkoutC.setTimeInMillis(plannedWorkout.startDateTime);

        if (TextUtils.isDigitsOnly(mRemindWorkoutDay)) {
            int remindWorkoutDayInt = Integer.parseInt(mRemindWorkoutDay);
            DateUtils.removeTime(tmpWorkoutC);
            tmpWorkoutC.add(Calendar.MINUTE, remindWorkoutDayInt);
            time1 = tmpWorkoutC.getTimeInMillis();
        }
        if (TextUtils.isDigitsOnly(mRemindBeforeWorkout)) {
            int remindBeforeWorkoutInt = Integer.parseInt(mRemindBeforeWorkout);
            time2 = plannedWorkout.startDateTime - TimeUnit.MINUTES.toMillis(remindBeforeWorkoutInt);
        }

        long now = System.currentTimeMillis();
        // Only times strictly after now count, and the earlier future one wins. A disabled rule's
        // -1 is always below now.
        if (time1 > now && time2 < now) return time1;
        else if (time2 > now && time1 < now) return time2;
        else if (time1 > now && time2 > now) return Math.min(time1, time2);
        else return -1;
    }

    /**
     * Планирует сигнал напоминания на конкретное время.
     *
     * @param alarmDateTime Время сигнала в милисекундах (System.currentTimeMillis()).
     */
    private void scheduleWorkoutReminder(long alarmDateTime) {
        long delay = alarmDateTime - System.currentTimeMillis();
        OneTimeWorkRequest workoutRemindedWorkRequest = new OneTimeWorkRequest.Builder(
                WorkoutRemindedWorker.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();
        // REPLACE under one unique name means only the latest scheduled reminder stays pending.
        WorkManager.getInstance(mApp).enqueueUniqueWork(
                WorkoutRemindedWorker.ID,
                ExistingWorkPolicy.REPLACE,
                workoutRemindedWorkRequest
        );
        Timber.i("The signal is planned for %s (in %s minutes)",
                DateUtils.getMyDateTime1(mApp, alarmDateTime), TimeUnit.MILLISECONDS.toMinutes(delay));
        FbManager.logEvent("reminder_scheduled");
    }
}
