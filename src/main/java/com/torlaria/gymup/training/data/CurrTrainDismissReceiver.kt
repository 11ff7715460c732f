/*
 * When the user dismisses the notification, the receiver pauses the active workout alarm and then
 * clears the notifications through PushRepo.
 */
package com.torlaria.gymup.training.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.training.domain.repository.PushRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Broadcast receiver for canceling currTrain operation on notification dismiss by user.
 */
class CurrTrainDismissReceiver : BroadcastReceiver(), KoinComponent {
    /**
     * Both dependencies are resolved lazily from Koin the first time onReceive uses them.
     */
    private val pushRepo: PushRepo by inject()
    private val activeWorkoutRepo: ActiveWorkoutManager by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // The alarm is paused first, and the notifications are cleared only after that.
        activeWorkoutRepo.pauseAlarm()
        pushRepo.clearNotifications()
    }
}
