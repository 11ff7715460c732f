// Stand-in for com.google.android.gms.wearable.Wearable (play-services-wearable), not served by Maven Central.
// No watch device: a message bus inside this process with one node (this device). A capability is reachable
// once something added it with CapabilityClient.addLocalCapability; sendMessage to the node hands the message
// to every MessageClient listener and every created WearableListenerService, on the sending thread.
package com.google.android.gms.wearable

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

object Wearable {

    internal val localNode = Node("local", "This device")
    internal val capabilities: MutableSet<String> = CopyOnWriteArraySet()
    internal val listeners: MutableSet<MessageClient.OnMessageReceivedListener> = CopyOnWriteArraySet()
    internal val services: MutableSet<WearableListenerService> = CopyOnWriteArraySet()
    private val requestIds = AtomicInteger()

    /**
     * Both getters ignore the context, which the library uses; every client here works on the
     * shared sets in this object.
     */
    @JvmStatic
    fun getCapabilityClient(context: Context): CapabilityClient = CapabilityClient()

    @JvmStatic
    fun getMessageClient(context: Context): MessageClient = MessageClient()

    internal fun deliver(path: String, data: ByteArray): Int {
        val requestId = requestIds.incrementAndGet()
        val event = MessageEvent(path, data, localNode.id, requestId)
        listeners.forEach { it.onMessageReceived(event) }
        services.forEach { it.onMessageReceived(event) }
        return requestId
    }
}
