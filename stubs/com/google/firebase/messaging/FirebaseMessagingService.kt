// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), not served by Maven Central.
// A message arrives by starting the service with an intent: its string extras become the message data,
// the extras "title", "body" and "image" (if any) its notification.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    /**
     * Never called here; the library calls it when a new token is issued.
     */
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            // Unlike the library, the notification fields title, body and image also stay in the
            // data map.
            val data = extras.keySet().mapNotNull { key -> extras.getString(key)?.let { key to it } }.toMap()
            val title = extras.getString("title")
            val body = extras.getString("body")
            val image = extras.getString("image")
            val notification = if (title != null || body != null || image != null)
                RemoteMessage.Notification(title, body, image?.let { Uri.parse(it) }) else null
            onMessageReceived(RemoteMessage(data, notification))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
