package com.torlaria.gymup.presentation.notebooks.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/**
 * Broadcast receiver of {@link AlarmManager}.
 */
public class CurrTrainPreAlarmReceiver extends BroadcastReceiver {
    /** This is {@link AlarmManager} callback for pre-alarm. */
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("received pre alarm broadcast");
        // Same full check as the main alarm receiver; only the tag passed differs.
        ActiveWorkoutManager.INSTANCE.checkAllAlarms("alarmManager_preAlarm");
    }
}
