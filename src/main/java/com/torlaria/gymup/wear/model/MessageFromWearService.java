/*
 * Receives messages from a paired wearable and hands each one unchanged to WearManager's shared
 * instance.
 */
package com.torlaria.gymup.wear.model;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class MessageFromWearService extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        WearManager.INSTANCE.registerIncomingMessage(messageEvent);
    }
}
