/*
 * Serves a fixed, in-memory workout to the watch in place of a real data source, and each call
 * suspends for two seconds before answering. Reads and added sets both go through
 * getCurrentWearWorkout, which copies the fixed workout with new time-based ids and publishes it
 * on a shared flow. Finishing an exercise publishes a workout with no exercise and an all-finished
 * error instead. Added sets stay in the fixed exercise's list, so later reads include them.
 */
package com.torlaria.gymup.wear.data.repository

import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.domain.EventType
import com.torlaria.gymup.common.domain.SearchWExerciseOptions
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.common.domain.StepSettings
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearWExercise
import com.torlaria.gymup.common.domain.WearWExerciseError
import com.torlaria.gymup.common.domain.WearWorkout
import com.torlaria.gymup.common.domain.WearWorkoutResult
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class WearWorkoutRepoTestImpl : WearWorkoutRepo {

    /**
     * First of four sets; the other three are copies that differ only in id and effort.
     */
    private val wearSet = WearSet(
        1,
        20,
        SetType.CURRENT,
        5f,
        1f,
        0f,
        1,
        null,
        13,
        null,
        53,
        2f,
        Effort.EFFORT_WARMING
    )

    private val wearWExercise = WearWExercise(
        id = 81,
        isRepsLabeled = false,
        thExerciseName = "Barbell Bench Press - Medium Grip",
        plannedExercise = "2x10-12",
        isCurrent = true,
        isRestTimerOn = true,
        showWarmup = true,
        showStatsSeries = true,
        defaultRestTimeMin = 1,
        defaultRestTimeSec = 13,
        restLeftSec = 53,
        stepSettings = StepSettings(2.5f, 0.1f, 1f, 1f),
        prevStatsPs = "* - Sun, Mar 27, 2022 (42 d.a.)",
        sets = mutableListOf(
            wearSet,
            wearSet.copy(id = 2, effort = Effort.EFFORT_EASY),
            wearSet.copy(id = 3, effort = Effort.EFFORT_NORMAL),
            wearSet.copy(id = 4, effort = Effort.EFFORT_HARD),
        )
    )

    /**
     * Lazy, so startTime and lastEventTime are fixed on first access: startTime up to 100000 ms
     * before that moment, lastEventTime up to 100000 ms after it.
     */
    private val wearWorkout by lazy {
        WearWorkout(
            id = 42,
            startTime = System.currentTimeMillis() - (0..100000).random(),
            lastEventType = EventType.ADD_SET,
            lastEventTime = System.currentTimeMillis() + (0..100000).random(),
            wearWExercise = wearWExercise,
            error = null,
        )
    }

    /**
     * With replay = 1, a collector that subscribes late still gets the latest workout; nothing is
     * emitted until one of the methods runs.
     */
    private val _wearWorkoutFlow = MutableSharedFlow<WearWorkout>(replay = 1)
    override val wearWorkoutFlow = _wearWorkoutFlow.asSharedFlow()

    override suspend fun addSetToWExercise(wearSet: WearSet): SimpleResult {
        delay(2000)
        // The caller's id is replaced with the current time in milliseconds.
        val newWearSet = wearSet.copy(id = System.currentTimeMillis())
        wearWorkout.wearWExercise?.sets?.add(newWearSet)
        // Re-publishes the workout so collectors see the new set, adding a second two-second
        // delay.
        getCurrentWearWorkout()

        return SimpleResult.Success
    }

    override suspend fun getCurrentWearWorkout(options: SearchWExerciseOptions?): WearWorkoutResult {
        delay(2000)
        val step = options?.step
        // For step -1 this gives "Exercise N-1", for 2 "Exercise N+2", for 0 "Exercise N+0"; a
        // null options or step keeps the fixed name.
        val nextThExerciseName = if (step != null) {
            val starterString = if (step < 0) "Exercise N" else "Exercise N+"
            "$starterString$step"
        } else {
            wearWorkout.wearWExercise?.thExerciseName
        }
        // Only the emitted copy is renamed, so a later call without a step goes back to the fixed
        // name.
        val newWearWorkout = wearWorkout.copy(
            id = System.currentTimeMillis(),
            wearWExercise = wearWorkout.wearWExercise?.copy(id = System.currentTimeMillis(), thExerciseName = nextThExerciseName)
        )
        _wearWorkoutFlow.emit(newWearWorkout)

        return WearWorkoutResult.Success(newWearWorkout)
    }

    /**
     * wExerciseId is not read, and a later getCurrentWearWorkout call publishes the fixed exercise
     * again.
     */
    override suspend fun finishWExercise(wExerciseId: Long): SimpleResult {
        delay(2000)
        val newWearWorkout = WearWorkout(
            id = 42,
            startTime = System.currentTimeMillis() - (0..100000).random(),
            lastEventType = EventType.ADD_SET,
            lastEventTime = System.currentTimeMillis() + (0..100000).random(),
            wearWExercise = null,
            error = WearWExerciseError.ERROR_ALL_FINISHED,
        )
        _wearWorkoutFlow.emit(newWearWorkout)

        return SimpleResult.Success
    }
}
