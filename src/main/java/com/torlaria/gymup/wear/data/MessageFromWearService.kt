/*
 * Receives messages sent by paired watch nodes and passes each one unchanged to the WearRepo from
 * Koin, which routes it by path.
 */
package com.torlaria.gymup.wear.data

import com.torlaria.gymup.wear.domain.WearRepo
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import org.koin.android.ext.android.getKoinScope

class MessageFromWearService : WearableListenerService() {

    /**
     * Resolved from Koin when the first message arrives, not when the service is created.
     */
    private val wearRepo by lazy {
        getKoinScope().get<WearRepo>()
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        wearRepo.registerIncomingMessage(messageEvent)
    }
}
