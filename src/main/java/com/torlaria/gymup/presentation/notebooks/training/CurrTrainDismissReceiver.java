/*
 * Handles the notification's dismiss broadcast by pausing the active workout alarm through
 * ActiveWorkoutManager, then clearing the app's notifications through PushManager.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlaria.gymup.data.legacy.PushManager;

/**
 * Broadcast receiver from notification dismiss button.
 */
public class CurrTrainDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ActiveWorkoutManager.INSTANCE.pauseAlarm();
        PushManager.get().clearNotifications();
    }
}
