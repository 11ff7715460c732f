// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), not served by Maven Central.
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null
) {
    class Notification(val title: String?, val body: String?, val imageUrl: Uri?)
}
