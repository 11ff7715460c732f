// Stand-in for com.google.android.gms.wearable.WearableListenerService (play-services-wearable), not served by
// Maven Central. A created instance receives the messages sent on the in-process bus (see Wearable.kt).
package com.google.android.gms.wearable

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class WearableListenerService : Service() {

    open fun onMessageReceived(messageEvent: MessageEvent) {}

    override fun onCreate() {
        super.onCreate()
        Wearable.services.add(this)
    }

    override fun onDestroy() {
        Wearable.services.remove(this)
        super.onDestroy()
    }

    /**
     * Gives no binder; the library's service returns one for Google Play services.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
