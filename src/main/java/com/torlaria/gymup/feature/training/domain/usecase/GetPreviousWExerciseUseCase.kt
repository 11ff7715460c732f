package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

/**
 * Use when need to get most 'recent' 'similar' [WExercise] to this.
 *
 * Look for most 'recent' 'similar' [WExercise] instance via the repository, optionally checking the program day,
 * measures, strategy and visual label like in the current [wExerciseSrc], then pick the most relevant one
 * in its workout.
 *
 * @return [WExercise] instance like this or null if such not found
 */
class GetPreviousWExerciseUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val getMostRelevantWExerciseInWorkoutUseCase: GetMostRelevantWExerciseInWorkoutUseCase,
) {
    operator fun invoke(
        wExerciseSrc: WExercise,
        isCheckProgramDay: Boolean,
        isCheckMeasures: Boolean,
        isCheckStrategy: Boolean,
        isCheckVisualLabel: Boolean,
    ): WExercise? {
        // Returns null when the source's own workout or the found exercise's workout no longer
        // exists.
        val srcWorkout = workoutRepo.getWorkout(wExerciseSrc.workoutId) ?: return null
        val mostRecentWExercise = wExerciseRepo.getPreviousWExercise(
            srcWorkout, wExerciseSrc, isCheckProgramDay, isCheckMeasures, isCheckStrategy, isCheckVisualLabel
        )
        if (mostRecentWExercise == null) return null
        val mostRecentWorkout = workoutRepo.getWorkout(mostRecentWExercise.workoutId) ?: return null
        // The found exercise is used only to pick its workout. The choice is redone there, so the
        // result can differ from it when that workout holds the same thExercise several times, and
        // wExerciseSrc.innerPosition may change.
        return getMostRelevantWExerciseInWorkoutUseCase(wExerciseSrc, workoutForSearch = mostRecentWorkout)
    }
}
