package com.torlaria.gymup.presentation.notebooks.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/**
 * Broadcast receiver of {@link AlarmManager}.
 */
public class CurrTrainAlarmReceiver extends BroadcastReceiver {
    /** This is {@link AlarmManager} callback for main alarm. */
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("received alarm broadcast");
        // The main alarm re-checks every alarm, not only its own; the tag only names which trigger
        // ran the check.
        ActiveWorkoutManager.INSTANCE.checkAllAlarms("alarmManager_mainAlarm");
    }
}
