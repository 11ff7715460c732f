/*
 * Workout data source. wearWorkoutFlow streams workout state, and the suspend calls fetch the
 * current workout, add a set or finish an exercise, each reporting a result.
 */
package com.torlaria.gymup.wear.domain.repository

import com.torlaria.gymup.common.domain.SearchWExerciseOptions
import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearWorkout
import com.torlaria.gymup.common.domain.WearWorkoutResult
import kotlinx.coroutines.flow.Flow

interface WearWorkoutRepo {
    val wearWorkoutFlow: Flow<WearWorkout>

    /**
     * Calling without options passes null as the search options.
     */
    suspend fun getCurrentWearWorkout(options: SearchWExerciseOptions? = null): WearWorkoutResult
    suspend fun addSetToWExercise(wearSet: WearSet): SimpleResult
    suspend fun finishWExercise(wExerciseId: Long): SimpleResult
}
