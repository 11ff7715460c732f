/*
 * Receives the broadcast built by getStartIntent and forwards the notification id it carries to
 * NotifService, which Koin supplies on first use.
 */
package com.torlaria.gymup.appcore.notification.showing.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.torlaria.gymup.appcore.notification.showing.NotifService

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Passes the id of a dismissed notification on to [NotifService].
 */
class NotificationDismissReceiver : BroadcastReceiver(), KoinComponent {
    private val notifService by inject<NotifService>()

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra yields -1, which is still passed on.
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, -1)
        notifService.regDismissNotification(notificationId)
    }

    companion object {
        private const val NOTIFICATION_ID = "notificationId"

        /**
         * The explicit component targets this receiver, and the id is stored under the same key
         * that onReceive reads.
         */
        fun getStartIntent(context: Context, notificationId: Int): Intent {
            return Intent(context, NotificationDismissReceiver::class.java).also {
                it.putExtra(NOTIFICATION_ID, notificationId)
            }
        }
    }
}
