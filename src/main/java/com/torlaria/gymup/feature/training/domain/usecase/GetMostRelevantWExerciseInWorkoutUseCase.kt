package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState

/**
 * Use when need to find 'similar' [WExercise] instances in another workout. Look for [WExercise]s in the passed
 * workout with [WExercise.thExerciseId] like in the passed [wExerciseSrc].
 *
 * Among 'similar' [WExercise]s accounted for:
 * - the workout's contextual states (its [WorkoutState])
 * - the contextual states of calling 'similar' [WExercise]s (their [WExerciseState])
 * - the [WExercise.rule]
 * - the innerPosition of the [wExerciseSrc] inside the workout.
 *
 * The search algorithm may make changes to the [wExerciseSrc], namely the [wExerciseSrc.innerPosition].
 *
 * @param wExerciseSrc original 'similar' [WExercise]
 * @param workoutForSearch in this workout search instances of 'similar' [WExercise]s
 */
class GetMostRelevantWExerciseInWorkoutUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
) {
    operator fun invoke(wExerciseSrc: WExercise, workoutForSearch: Workout): WExercise? {
        // Without a thExerciseId no similar exercise can be matched, so the result is null.
        val srcThExerciseId = wExerciseSrc.thExerciseId ?: return null
        val similarWExercises = wExerciseRepo.getWorkoutStraightWExercises(workoutForSearch, srcThExerciseId)

        // With exactly one candidate it is returned unfiltered, even when it is unfinished or has
        // a different rule.
        var mostRelevantWExercise = similarWExercises.firstOrNull()
        if (similarWExercises.size > 1) {
            // there is disambiguation
            val filteredWExercises = similarWExercises.filter { wExercise ->
                // in past workout use only finished 'similar' exercises
                if (workoutRepo.getWorkoutState(workoutForSearch) == WorkoutState.WORKOUT_FINISHED_IN_PAST &&
                    getWExerciseStateUseCase(wExercise) != WExerciseState.WEXERCISE_FINISHED) {
                    return@filter false
                }
                wExercise.rule == wExerciseSrc.rule
            }
            // When no candidate passes the state and rule filters, the first similar exercise is
            // kept.
            mostRelevantWExercise = filteredWExercises.firstOrNull() ?: mostRelevantWExercise
            if (filteredWExercises.size > 1) {
                // there is disambiguation
                calcInnerPosition(wExerciseSrc)
                // The position is matched against the filtered similar exercises; with no match
                // the first filtered one is kept.
                mostRelevantWExercise = filteredWExercises.firstOrNull {
                    it.innerPosition == wExerciseSrc.innerPosition
                } ?: mostRelevantWExercise
            }
        }
        return mostRelevantWExercise
    }

    /**
     * Sets innerPosition to the 1-based ordinal of the source among same-thExercise straight
     * exercises of its own workout. For example, with A, B, A and the source as the last A, it is
     * 2.
     */
    private fun calcInnerPosition(wExerciseSrc: WExercise) {
        wExerciseSrc.innerPosition = null
        // Throws when the source's own workout is not found.
        val workout = workoutRepo.getWorkout(wExerciseSrc.workoutId)!!
        for (wExercise in wExerciseRepo.getWorkoutStraightExercises(workout)) {
            if (wExercise.thExerciseId == wExerciseSrc.thExerciseId) {
                wExerciseSrc.innerPosition = (wExerciseSrc.innerPosition ?: 0) + 1
            }
            if (wExercise.id == wExerciseSrc.id) {
                break
            }
        }
    }
}
