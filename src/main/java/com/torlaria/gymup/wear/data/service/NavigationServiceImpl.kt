/*
 * Opens the workout screen as a fresh task, and broadcasts ACTION_CLOSE_ALL inside the process for
 * receivers registered with LocalBroadcastManager.
 */
package com.torlaria.gymup.wear.data.service

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torlaria.gymup.wear.domain.service.NavigationService
import com.torlaria.gymup.wear.presentation.workout.WorkoutActivity

class NavigationServiceImpl(
    private val context: Context
) : NavigationService {

    override fun openWorkoutScreen() {
        context.startActivity(
            WorkoutActivity.getStartIntent(context).apply {
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
                // clears any existing task, so the workout screen becomes its only activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        )
    }

    override fun closeApp() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("ACTION_CLOSE_ALL")
        )
    }
}
