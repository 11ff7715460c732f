/*
 * Receives Firebase Cloud Messaging callbacks and passes each new token and each incoming message
 * to a Koin-injected storage, then logs an analytics event for it. The service only forwards data,
 * and other code reads it from the storages.
 */
package com.torlaria.gymup.appcore.notification.fcm.data

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.notification.fcm.data.storage.RemoteMessageStorage
import com.torlaria.gymup.appcore.notification.fcm.data.storage.TokenStorage
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

class FcmMessagingService : FirebaseMessagingService() {

    /**
     * The dependencies are injected lazily by Koin, so each one is resolved only when a callback
     * first uses it.
     */
    private val tokenStorage: TokenStorage by inject()
    private val remoteMessageStorage: RemoteMessageStorage by inject()

    private val analyticManager: AnalyticManager by inject()

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        tokenStorage.onTokenReceived(token)

        analyticManager.logEvent("fcm_new_token")
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The raw RemoteMessage goes to storage as it is; this method does no parsing or
        // filtering.
        remoteMessageStorage.onMessageReceived(remoteMessage)

        analyticManager.logEvent("fcm_message_received")
    }
}
