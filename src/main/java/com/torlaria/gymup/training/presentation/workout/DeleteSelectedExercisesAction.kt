/*
 * Deletes the exercises selected in the workout fragment, then refreshes dependent state and the
 * table.
 */
package com.torlaria.gymup.training.presentation.workout

internal class DeleteSelectedExercisesAction(
    private val fragment: WorkoutFragment,
) : () -> Unit {
    override fun invoke() = with(fragment) {
        items
            .filter { item -> item.selected }
            .forEach { item -> workoutRepo.deleteWExercise(item.wExercise) }

        // The active-workout state is rebuilt only if this workout is the active one; an empty
        // selection still reaches this check and the refresh.
        activeWorkoutRepo.getActiveWorkout()?.let { activeWorkout ->
            if (activeWorkout.id == workout.id) {
                updateAllUseCase.executeAsync("delete selected wExercise in active workout")
            }
        }
        requestDataAndUpdateTableSection()
    }
}
