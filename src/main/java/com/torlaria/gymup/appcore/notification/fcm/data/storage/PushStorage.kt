/*
 * Turns incoming Firebase messages into app-level Push values and republishes them. At
 * construction, it subscribes on an IO coroutine to RemoteMessageStorage's flow, maps each message
 * with toPush and emits the result on pushes.
 */
package com.torlaria.gymup.appcore.notification.fcm.data.storage

import com.torlaria.gymup.appcore.notification.fcm.data.Push
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PushStorage(
    remoteMessageStorage: RemoteMessageStorage
) {

    private val _pushes = MutableSharedFlow<Push>()
    val pushes: SharedFlow<Push> = _pushes.asSharedFlow()

    init {
        remoteMessageStorage.remoteMessages.onEach {
            // _pushes has no replay, so a Push emitted while nothing collects pushes is dropped;
            // with collectors, emit waits until each one takes it.
            _pushes.emit(it.toPush())
        }.launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * Title, body and image stay null when the message has no notification part, while its data
     * map is passed through.
     */
    private fun RemoteMessage.toPush(): Push {
        return Push(
            title = notification?.title,
            description = notification?.body,
            imageUrl = notification?.imageUrl?.toString(),
            data = data
        )
    }

}
