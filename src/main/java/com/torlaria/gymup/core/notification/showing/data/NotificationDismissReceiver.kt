/*
 * Receives the broadcast sent by notification taps that have no deeplink and forwards the
 * notification id to the NotifService injected by Koin, which emits it to observers.
 * getStartIntent builds the explicit intent that carries the id under a private extra key.
 */
package com.torlaria.gymup.core.notification.showing.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.torlaria.gymup.core.notification.showing.NotifService

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NotificationDismissReceiver : BroadcastReceiver(), KoinComponent {
    private val notifService: NotifService by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra yields -1, which is forwarded unchanged.
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, -1)
        notifService.regDismissNotification(notificationId)
    }

    companion object {
        private const val NOTIFICATION_ID = "notificationId"

        fun getStartIntent(context: Context, notificationId: Int): Intent {
            return Intent(context, NotificationDismissReceiver::class.java).apply {
                putExtra(NOTIFICATION_ID, notificationId)
            }
        }
    }
}
