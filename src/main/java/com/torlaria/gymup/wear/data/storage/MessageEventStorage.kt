/*
 * Passes Wear Data Layer messages in both directions. Incoming MessageEvents handed to
 * onMessageReceived are re-emitted on a shared flow that collectors subscribe to. Outgoing text
 * goes to every reachable node advertising the phone capability, and the outcome is reduced to one
 * SimpleResult.
 */
package com.torlaria.gymup.wear.data.storage

import android.content.Context

import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.common.domain.SimpleResultError
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class MessageEventStorage(
    private val context: Context,
) {
    /**
     * With no replay and no buffer, emit waits until every current subscriber takes the event, and
     * an event that arrives while nobody subscribes is dropped.
     */
    private val _messageEvents: MutableSharedFlow<MessageEvent> = MutableSharedFlow()
    // readonly version
    val messageEvents: SharedFlow<MessageEvent> = _messageEvents.asSharedFlow()

    fun onMessageReceived(messageEvent: MessageEvent) {
        // Each event is emitted from its own IO coroutine, so the caller never waits on slow
        // collectors. Events launched close together may reach collectors in a different order.
        CoroutineScope(Dispatchers.IO).launch {
            _messageEvents.emit(messageEvent)
        }
    }

    suspend fun sendMsg(path: String, message: String?): SimpleResult {
        val capabilityClient =
            Wearable.getCapabilityClient(context)

        // get all nodes capable our gymup
        val capabilities =
            capabilityClient.getAllCapabilities(CapabilityClient.FILTER_REACHABLE).await()
                ?: return SimpleResult.Error(SimpleResultError.NO_CONNECTED_DEVICE)

        // If the capability_gymup_phone entry is absent from the map, the result is NO_GYMUP.
        val capabilityInfo =
            capabilities["capability_gymup_phone"]
                ?: return SimpleResult.Error(SimpleResultError.NO_GYMUP)

        // One accepting node is enough. For example, with two nodes where one send fails, the
        // result is Success; with zero nodes it is FAILED_TO_SEND.
        var atLeastOnce = false
        capabilityInfo.nodes.forEach { node ->
            val messageClient = Wearable.getMessageClient(context)
            // A null message is sent with no payload.
            val task = messageClient.sendMessage(node.id, path, message?.toByteArray())
            // ensureActive rethrows if this coroutine was cancelled, so a cancellation is not
            // treated as just a failed send.
            try {
                task.await()
            } catch (e: Exception) {
                // A node that rejects the message does not stop the others.
                currentCoroutineContext().ensureActive()
            }
            // Once await has returned or thrown, the task is complete, so isSuccessful reflects
            // this node's outcome.
            if (task.isSuccessful) atLeastOnce = true
        }

        return if (atLeastOnce) {
            SimpleResult.Success
        } else {
            SimpleResult.Error(SimpleResultError.FAILED_TO_SEND)
        }
    }
}
