/*
 * Turns a request to workout storage and its later reply into one suspending call, and also
 * publishes each received workout as a replayed stream. The init block collects the storage's
 * response flow on an IO scope. handleWearWorkoutResponse checks each response and hands the
 * outcome to provideWearWorkoutResult, which emits successes and resumes the pending waiter.
 * getCurrentWearWorkout stores that waiter before it sends the request, and the volatile
 * continuation field is the state that the caller and the collector share.
 */
package com.torlaria.gymup.wear.data.repository

import com.torlaria.gymup.common.domain.SearchWExerciseOptions
import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearWorkout
import com.torlaria.gymup.common.domain.WearWorkoutError
import com.torlaria.gymup.common.domain.WearWorkoutResponse
import com.torlaria.gymup.common.domain.WearWorkoutResult
import com.torlaria.gymup.wear.data.storage.WearWorkoutStorage
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine

class WearWorkoutRepoImpl(private val wearWorkoutStorage: WearWorkoutStorage) : WearWorkoutRepo {

    /*
        continuation is used to "wait" [waitWearWorkout] currentWearWorkout until it is received
        through wearWorkoutResponseFlow.
        Used with handleWearWorkoutResponse(), which resumes it from Dispatchers.IO
    */
    @Volatile
    private var wearWorkoutResultContinuation: Continuation<WearWorkoutResult>? = null

    /*
        The broadcasting mechanism is used to transmit currentWearWorkout updates
        from repo to its subscribers
     */
    private val _wearWorkoutFlow = MutableSharedFlow<WearWorkout>(replay = 1)
    /**
     * Because of the replay of one, a subscriber that starts late still gets the latest successful
     * workout at once; error results never reach this stream.
     */
    override val wearWorkoutFlow = _wearWorkoutFlow.asSharedFlow()

    /**
     * Collection starts when the object is built, and the scope is not kept in a field, so no code
     * in this class cancels it.
     */
    init {
        wearWorkoutStorage.wearWorkoutResponseFlow
            .onEach { wearWorkoutResponse ->
                this.handleWearWorkoutResponse(wearWorkoutResponse)
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    override suspend fun addSetToWExercise(wearSet: WearSet) =
        wearWorkoutStorage.addSetToWExercise(wearSet)

    override suspend fun getCurrentWearWorkout(options: SearchWExerciseOptions?): WearWorkoutResult = coroutineScope {
        // The waiter is stored before the request goes out, so a response handled before the send
        // returns still finds it.
        val wearWorkoutResult = async(start = CoroutineStart.UNDISPATCHED) { waitWearWorkout() }
        when (wearWorkoutStorage.requestCurrentWearWorkout(options)) {
            // Suspends until the next response is handled; if the request itself fails, the
            // waiter is cancelled and no waiting happens.
            SimpleResult.Success -> wearWorkoutResult.await()
            is SimpleResult.Error -> {
                wearWorkoutResult.cancel()
                WearWorkoutResult.Error(WearWorkoutError.ERROR_TRANSFER)
            }
        }
    }

    override suspend fun finishWExercise(wExerciseId: Long) =
        wearWorkoutStorage.finishWExercise(wExerciseId)

    /**
     * This has no timeout: it returns only when provideWearWorkoutResult resumes the stored
     * continuation or when the caller's coroutine is cancelled.
     */
    private suspend fun waitWearWorkout(): WearWorkoutResult {
        return suspendCancellableCoroutine { continuation ->
            wearWorkoutResultContinuation = continuation
        }
    }

    /**
     * The checks run in order (null, then format version, then missing workout), and each failure
     * still resumes the waiter, so the caller gets an error instead of waiting forever; for
     * example, a response with formatVersion 3 gives ERROR_FORMAT even if it carries a workout.
     */
    private suspend fun handleWearWorkoutResponse(wearWorkoutResponse: WearWorkoutResponse?) {
        if (wearWorkoutResponse == null) {
            provideWearWorkoutResult(WearWorkoutResult.Error(WearWorkoutError.ERROR_PARSE))
            return
        }

        if (wearWorkoutResponse.formatVersion != 4) {
            provideWearWorkoutResult(WearWorkoutResult.Error(WearWorkoutError.ERROR_FORMAT))
            return
        }

        val wearWorkout = wearWorkoutResponse.wearWorkout
        if (wearWorkout == null) {
            provideWearWorkoutResult(WearWorkoutResult.Error(WearWorkoutError.ERROR_NO_WORKOUT))
            return
        } else {
            provideWearWorkoutResult(WearWorkoutResult.Success(wearWorkout))
        }
    }

    private suspend fun provideWearWorkoutResult(wearWorkoutResult: WearWorkoutResult) {
        if (wearWorkoutResult is WearWorkoutResult.Success) {
            // The emit comes before the resume, so the workout is already in the replay cache when
            // the caller gets its result.
            _wearWorkoutFlow.emit(wearWorkoutResult.wearWorkout)
        }
        wearWorkoutResultContinuation?.resumeWith(Result.success(wearWorkoutResult))
        // Clearing the field means a continuation is resumed at most once; a response that arrives
        // with no waiter only updates the flow.
        wearWorkoutResultContinuation = null
    }
}
