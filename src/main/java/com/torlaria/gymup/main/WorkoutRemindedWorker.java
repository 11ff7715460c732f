/*
 * Background worker that, on each run, logs the wake-up, checks the workout reminders and asks the
 * reminder to schedule its next run one hour later. It then returns the Result.c() value.
 */
package com.torlaria.gymup.main;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torlaria.gymup.main.notebooks.training.WorkoutReminder;

import java.util.concurrent.TimeUnit;

import logging.ErrorLogger;

import core.Analytics;

public class WorkoutRemindedWorker extends Worker {
    public static String workTag = "workoutReminderWorker";

    public WorkoutRemindedWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public ListenableWorker.Result doWork() {
        ErrorLogger.log("I'm awake and gonna check reminders");
        Analytics.logEvent("reminder_wokeUp");
        WorkoutReminder.getInstance().checkReminders();

        // One hour in milliseconds, 3600000, is passed as the delay before the next reminder
        // check.
        long nextTimeInterval = TimeUnit.HOURS.toMillis(1);
        WorkoutReminder.getInstance().scheduleNext(nextTimeInterval);
        return ListenableWorker.Result.c();
    }
}
