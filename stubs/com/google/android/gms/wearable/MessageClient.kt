// Stand-in for com.google.android.gms.wearable.MessageClient (play-services-wearable), not served by Maven Central.
package com.google.android.gms.wearable

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * The library's MessageClient is abstract; this stub is a concrete class with an internal
 * constructor.
 */
class MessageClient internal constructor() {

    fun interface OnMessageReceivedListener {
        fun onMessageReceived(messageEvent: MessageEvent)
    }

    /** Returns the request id; fails for an unknown node. */
    fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> =
        if (nodeId != Wearable.localNode.id) Tasks.forException(IllegalArgumentException("Unknown node $nodeId"))
        else Tasks.forResult(Wearable.deliver(path, data ?: ByteArray(0)))

    fun addListener(listener: OnMessageReceivedListener): Task<Void> {
        Wearable.listeners.add(listener)
        return Tasks.forResult(null)
    }

    fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> =
        Tasks.forResult(Wearable.listeners.remove(listener))
}
