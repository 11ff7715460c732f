/*
 * Ends the current training when its dismiss broadcast arrives: it cancels the training's pending
 * alarms and then finishes the training, and does nothing if no training is current.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlaria.gymup.main.GymupApplication;

/**
 * This class is used to dismiss current training.
 */
public class CurrTrainDismissReceiver extends BroadcastReceiver {
    private static final String TAG = "gymup-" + CurrTrainDismissReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final GymupApplication app = GymupApplication.getInstance();
        if (app.getCurrTrain() == null) return;
        app.getCurrTrain().cancelAlarms();
        app.getCurrTrain().finishTraining();
    }
}
