/*
 * Passes each message received from a paired wearable straight to WearManager.INSTANCE, which does
 * all the handling.
 */
package com.torlaria.gymup.presentation.wear;

import com.torlaria.gymup.data.legacy.wear.WearManager;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class MessageFromWearService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        WearManager.INSTANCE.registerIncomingMessage(messageEvent);
    }
}
