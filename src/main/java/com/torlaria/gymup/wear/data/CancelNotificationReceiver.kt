/*
 * Broadcast receiver that cancels the current notification through the NotificationService it gets
 * from Koin.
 */
package com.torlaria.gymup.wear.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torlaria.gymup.wear.domain.service.NotificationService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CancelNotificationReceiver : BroadcastReceiver(), KoinComponent {
    private val notificationService: NotificationService by inject()

    /**
     * The intent's action and extras are ignored, so any delivered broadcast cancels.
     */
    override fun onReceive(context: Context, intent: Intent) {
        notificationService.cancelCurrentNotification()
    }
}
