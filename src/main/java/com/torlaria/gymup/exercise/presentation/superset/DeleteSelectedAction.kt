/*
 * Deletes each selected exercise item and then refreshes the fragment. An item is removed through
 * programRepo when the fragment has a day and through workoutRepo when it has a workout. If
 * anything was removed from the workout that is currently active, a full update runs. After that
 * the fragment's edits are fixed and its sections redrawn.
 */
package com.torlaria.gymup.exercise.presentation.superset

import com.torlaria.gymup.exercise.presentation.BaseExerciseItem
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.training.domain.entity.WExercise

class DeleteSelectedAction(
    private val selectedItems: List<BaseExerciseItem>,
    private val fragment: SupersetInfoAeFragment,
) : () -> Unit {
    override fun invoke() {
        var wExerciseDeleted = false

        selectedItems.forEach {
            val baseExercise = it.baseExercise

            fragment.day?.let { day ->
                fragment.programRepo.deleteExercise(day, baseExercise as Exercise)
            }
            fragment.workout?.let {
                fragment.workoutRepo.deleteWExercise(baseExercise as WExercise)
                wExerciseDeleted = true
            }
        }

        val activeWorkoutId = fragment.activeWorkoutRepo.activeWorkout?.id

        // When there is neither a workout nor an active workout, both ids are null and compare
        // equal, but the flag is still false, so no update runs.
        if (activeWorkoutId == fragment.workout?.id && wExerciseDeleted) {
            fragment.updateAllUseCase.executeAsync("delete selected superset wExercises in active workout")
        }

        fragment.fixDataEditing()
        fragment.updateAllSections()
    }
}
