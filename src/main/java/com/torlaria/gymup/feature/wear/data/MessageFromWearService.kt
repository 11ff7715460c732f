/*
 * Receives messages from Wear and forwards each event unchanged to the Koin-injected WearService,
 * which is resolved lazily on first access.
 */
package com.torlaria.gymup.feature.wear.data

import com.torlaria.gymup.feature.wear.domain.WearService
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import org.koin.android.ext.android.inject

class MessageFromWearService : WearableListenerService() {
    private val wearService: WearService by inject()

    override fun onMessageReceived(messageEvent: MessageEvent) {
        wearService.registerIncomingMessage(messageEvent)
    }
}
