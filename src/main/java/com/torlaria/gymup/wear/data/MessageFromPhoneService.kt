/*
 * Wearable listener service that passes each message received from a connected node on to
 * MessageEventStorage.
 */
package com.torlaria.gymup.wear.data

import com.torlaria.gymup.wear.data.storage.MessageEventStorage
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

class MessageFromPhoneService : WearableListenerService(), KoinComponent {
    /**
     * Lazily resolved from Koin on the first message, so the application must have started Koin
     * already.
     */
    private val messageEventStorage: MessageEventStorage by inject()

    override fun onMessageReceived(messageEvent: MessageEvent) {
        messageEventStorage.onMessageReceived(messageEvent)
    }
}
