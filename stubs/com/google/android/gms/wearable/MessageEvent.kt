// Stand-in for com.google.android.gms.wearable.MessageEvent (play-services-wearable), not served by Maven Central.
package com.google.android.gms.wearable

class MessageEvent(val path: String, val data: ByteArray, val sourceNodeId: String, val requestId: Int)
