/*
 * Rebuilds stored statistics for all workouts, oldest first, reporting progress as it goes. For
 * each workout it first recalculates its finished root exercises, then recalculates the workout
 * itself if it finished in the past.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class RecalculateAllStatisticUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val calcAndSaveWorkoutStatisticUseCase: CalcAndSaveWorkoutStatisticUseCase,
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase
) {
    suspend operator fun invoke(onProgress: suspend (Float) -> Unit) {
        val allWorkouts = workoutRepo.getWorkouts(orderTimeAsc = true)
        // An empty workout list makes no progress calls and saves nothing.
        allWorkouts.forEachIndexed { index, w ->
            coroutineContext.ensureActive()
            // Progress is a percentage reported before the workout is processed. With 4 workouts
            // this reports 25, 50, 75 and then 100.
            onProgress((index + 1).toFloat() / allWorkouts.size * 100)
            wExerciseRepo.getWorkoutRootExercises(w.id).forEach { we ->
                if (getWExerciseStateUseCase(we) == WExerciseState.WEXERCISE_FINISHED)
                    calcAndSaveWExerciseStatisticUseCase(we)
            }
            if (workoutRepo.getWorkoutState(w) == WorkoutState.WORKOUT_FINISHED_IN_PAST)
                calcAndSaveWorkoutStatisticUseCase(w)
        }
    }
}
