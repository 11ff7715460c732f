/*
 * Decodes raw events from MessageEventStorage into typed PhoneMessage values and republishes them
 * on a shared flow. The init block starts collecting on an IO-dispatcher scope as soon as the
 * object is built, so no call is needed to begin. Each event's path picks the PhoneMessage case,
 * and the byte payload is parsed as JSON only for the alarm and workout paths. The flow keeps no
 * replay, so messages that arrive before anyone subscribes are lost.
 */
package com.torlaria.gymup.wear.data.storage

import com.torlaria.gymup.common.domain.WearAlarm
import com.torlaria.gymup.common.domain.WearAlarmJsonAdapter
import com.torlaria.gymup.common.domain.WearWorkoutResponse
import com.torlaria.gymup.common.domain.WearWorkoutResponseJsonAdapter
import com.torlaria.gymup.wear.domain.model.PhoneMessage
import com.google.android.gms.wearable.MessageEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

// Turns message events received from the phone into PhoneMessage values
class PhoneMessageStorage(
    messageEventStorage: MessageEventStorage,
    private val moshi: Moshi
) {
    /**
     * Adapters are built on first use, so a path that never arrives never creates its adapter.
     */
    private val wearWorkoutResponseJsonAdapter by lazy { WearWorkoutResponseJsonAdapter(moshi) }
    private val wearAlarmJsonAdapter by lazy { WearAlarmJsonAdapter(moshi) }

    /**
     * With no replay or buffer, emit suspends until every current collector takes the value, and a
     * value emitted with no collectors is dropped.
     */
    private val _phoneMessages = MutableSharedFlow<PhoneMessage>()
    val phoneMessages: SharedFlow<PhoneMessage> = _phoneMessages.asSharedFlow()

    init {
        messageEventStorage.messageEvents.onEach {
            _phoneMessages.emit(it.toPhoneMessage())
        }.launchIn(CoroutineScope(Dispatchers.IO))
    }

    private fun MessageEvent.toPhoneMessage(): PhoneMessage {
        // Payload bytes are decoded with the default charset before JSON parsing.
        val data = String(this.data)

        return when (this.path) {
            "/gymup_phone_alarm_push" -> {
                // A parse exception, or a null from fromJson, gives AlarmPush(null) instead of
                // throwing, so a bad payload still reaches collectors.
                val wearAlarm: WearAlarm? = runCatching {
                    wearAlarmJsonAdapter.fromJson(data)
                }.getOrNull()
                PhoneMessage.AlarmPush(wearAlarm)
            }

            "/gymup_phone_workout_response" -> {
                val wearWorkout: WearWorkoutResponse? = runCatching {
                    wearWorkoutResponseJsonAdapter.fromJson(data)
                }.getOrNull()
                PhoneMessage.WorkoutResponse(wearWorkout)
            }

            "/gymup_phone_workout_push" -> {
                // Uses the same response type as the reply path; only the wrapping case differs,
                // so collectors can tell a reply from an unrequested push.
                val wearWorkout: WearWorkoutResponse? = runCatching {
                    wearWorkoutResponseJsonAdapter.fromJson(data)
                }.getOrNull()
                PhoneMessage.WorkoutPush(wearWorkout)
            }

            "/gymup_phone_close" -> {
                PhoneMessage.Close
            }

            else -> {
                // An unrecognised path still emits Unknown rather than being skipped.
                PhoneMessage.Unknown
            }
        }
    }
}
