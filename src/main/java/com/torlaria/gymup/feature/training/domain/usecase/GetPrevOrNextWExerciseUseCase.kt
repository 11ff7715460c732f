/*
 * Moves one exercise back or forward within a workout, wrapping around at both ends. Root
 * exercises come from GetRootExercisesSmartUseCase, and finished roots are dropped. A child
 * exercise moves among its siblings, and a root moves among the unfinished roots.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

/**
 * @param step -1 (to get previous wExercise) or +1 (to get next wExercise)
 */
class GetPrevOrNextWExerciseUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val getRootExercisesSmartUseCase: GetRootExercisesSmartUseCase,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
) {
    operator fun invoke(currentWExercise: WExercise, step: Int): WExercise? {
        val workout = workoutRepo.getWorkout(currentWExercise.workoutId) ?: return null
        val rootExercises = getRootExercisesSmartUseCase(workout)
        val actualRootExercises = mutableListOf<WExercise>()
        rootExercises.forEach { wExercise ->
            if (getWExerciseStateUseCase(wExercise) != WExerciseState.WEXERCISE_FINISHED) {
                actualRootExercises.add(wExercise)
            }
        }

        for (i in actualRootExercises.indices) {
            val root = actualRootExercises[i]
            if (root.hasChild) {
                val childWExercises = wExerciseRepo.getChildWExercises(root)
                for (ii in childWExercises.indices) {
                    if (childWExercises[ii].id == currentWExercise.id) {
                        // The wrap works for a step of ±1. With 3 children, index 0 and step -1
                        // gives -1, which wraps to 2, and index 2 and step +1 gives 3, which wraps
                        // to 0.
                        var newIndex = ii + step
                        if (newIndex < 0) newIndex = childWExercises.size - 1
                        if (newIndex >= childWExercises.size) newIndex = 0
                        return childWExercises[newIndex]
                    }
                }
            } else if (root.id == currentWExercise.id) {
                var newIndex = i + step
                if (newIndex < 0) newIndex = actualRootExercises.size - 1
                if (newIndex >= actualRootExercises.size) newIndex = 0
                val newRoot = actualRootExercises[newIndex]
                // A root with children is never returned itself. Its first child is returned, or
                // null if it has no children.
                if (newRoot.hasChild) {
                    val childWExercises = wExerciseRepo.getChildWExercises(newRoot)
                    return childWExercises.firstOrNull()
                } else {
                    return newRoot
                }
            }
        }
        // Returns null when the current exercise is not among the unfinished roots or their
        // children.
        return null
    }
}
