/*
 * Background worker that, each time it runs, lets WorkoutReminderManager send any due reminder and
 * then passes a one-hour delay to updateWorkoutReminder.
 */
package com.torlaria.gymup.presentation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutReminderManager;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WorkoutRemindedWorker extends Worker {
    public static String ID = "workoutReminderWorker";

    public WorkoutRemindedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Timber.i("I'm awake and gonna check reminders");
        FbManager.logEvent("reminder_wokeUp");

        WorkoutReminderManager.get().remindIfNecessary();

        // One hour is 3,600,000 ms, handed to updateWorkoutReminder as the next interval.
        long nextTime = TimeUnit.HOURS.toMillis(1);
        WorkoutReminderManager.get().updateWorkoutReminder(nextTime);
        // Reports success whatever the reminder calls did; exceptions from them are not caught
        // here.
        return Result.success();
    }
}
