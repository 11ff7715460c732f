/*
 * Carries workout traffic between watch and phone. Outgoing requests are serialized and sent
 * through MessageEventStorage under fixed paths, while replies and pushes come back through
 * PhoneMessageStorage's flow. The init block starts collecting on an IO scope at construction and
 * forwards both workout cases into one flow. Because that flow keeps no replay, a caller expecting
 * the answer to requestCurrentWearWorkout should already be collecting wearWorkoutResponseFlow
 * before sending.
 */
package com.torlaria.gymup.wear.data.storage

import com.torlaria.gymup.common.domain.SearchWExerciseOptions
import com.torlaria.gymup.common.domain.SearchWExerciseOptionsJsonAdapter
import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearSetJsonAdapter
import com.torlaria.gymup.common.domain.WearWorkoutResponse
import com.torlaria.gymup.wear.domain.model.PhoneMessage
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class WearWorkoutStorage(
    messageStorage: PhoneMessageStorage,
    private val messageEventStorage: MessageEventStorage,
    private val moshi: Moshi
) {
    private val wearSetJsonAdapter by lazy { WearSetJsonAdapter(moshi) }
    private val searchWExerciseOptionsJsonAdapter by lazy { SearchWExerciseOptionsJsonAdapter(moshi) }

    /**
     * A null value means a workout message arrived but its payload gave no parsed response.
     */
    private val _wearWorkoutResponseFlow = MutableSharedFlow<WearWorkoutResponse?>()
    val wearWorkoutResponseFlow: SharedFlow<WearWorkoutResponse?> = _wearWorkoutResponseFlow.asSharedFlow()

    init {
        // Messages other than the two workout cases are ignored, and replies and pushes share one
        // flow, so a collector cannot tell which kind produced a value.
        messageStorage.phoneMessages.onEach { phoneMessage ->
            when (phoneMessage) {
                is PhoneMessage.WorkoutResponse -> _wearWorkoutResponseFlow.emit(phoneMessage.wearWorkoutResponse)
                is PhoneMessage.WorkoutPush -> _wearWorkoutResponseFlow.emit(phoneMessage.wearWorkoutResponse)
                else -> {}
            }
        }.launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * The result comes straight from sendMsg; nothing here waits for an updated workout to come
     * back.
     */
    suspend fun addSetToWExercise(wearSet: WearSet): SimpleResult {
        val json = wearSetJsonAdapter.toJson(wearSet)
        return messageEventStorage.sendMsg("/gymup_wear_add_set", json)
    }

    suspend fun requestCurrentWearWorkout(
        options: SearchWExerciseOptions?
    ): SimpleResult {
        // A null options value is sent as an empty payload rather than as JSON null.
        val optionsAsJson = if (options == null) "" else {
            searchWExerciseOptionsJsonAdapter.toJson(options)
        }
        return messageEventStorage.sendMsg(
            "/gymup_wear_workout_request",
            optionsAsJson
        )
    }

    suspend fun finishWExercise(wExerciseId: Long): SimpleResult {
        // The id is sent as plain decimal text, so 42 becomes the payload 42 with no JSON
        // wrapping.
        return messageEventStorage.sendMsg(
            "/gymup_wear_finish_exercise",
            wExerciseId.toString()
        )
    }
}
