/*
 * Receives messages from a paired wearable through Play services and passes each event unchanged
 * to the shared WearSyncManager instance.
 */
package com.torlaria.gymup.main.wear;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class MessageFromWearService extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent event) {
        wearsync.WearSyncManager.getInstance().handleMessage(event);
    }
}
