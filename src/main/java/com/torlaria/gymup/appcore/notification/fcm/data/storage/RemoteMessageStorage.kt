/*
 * Relays Firebase messages into a shared flow that PushStorage collects. onMessageReceived
 * launches a separate IO coroutine for each message, so the caller returns without waiting for
 * collectors to take it.
 */
package com.torlaria.gymup.appcore.notification.fcm.data.storage

import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class RemoteMessageStorage {

    private val _remoteMessages = MutableSharedFlow<RemoteMessage>()
    val remoteMessages: SharedFlow<RemoteMessage> = _remoteMessages.asSharedFlow()

    fun onMessageReceived(remoteMessage: RemoteMessage) {
        CoroutineScope(Dispatchers.IO).launch {
            _remoteMessages.emit(remoteMessage)
        }
    }
}
