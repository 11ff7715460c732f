/*
 * WorkManager worker that logs each wake-up, asks the reminder manager whether to remind now, and
 * then schedules its next run. It reports success on every run.
 */
package com.torlaria.gymup.common.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torlaria.gymup.analytic.model.AnalyticManager;
import com.torlaria.gymup.training.model.WorkoutReminderManager;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/** This is just an alarm. It is woke up once per hour and makes reminder decision. See {@link WorkoutReminderManager}. */
public class WorkoutRemindedWorker extends Worker {
    public static String ID = "workoutReminderWorker";

    public WorkoutRemindedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Timber.i("I'm awake and gonna check reminders");
        AnalyticManager.logEvent("reminder_wokeUp");
        WorkoutReminderManager.INSTANCE.remindIfNecessary();
        long delay1h = TimeUnit.HOURS.toMillis(1);
        // Rescheduling comes after the reminder check, so each run queues the next one, 3,600,000
        // ms later.
        WorkoutReminderManager.INSTANCE.updateWorkoutReminder(delay1h);
        return Result.success();
    }
}
