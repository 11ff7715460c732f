/*
 * Groups the selected workout exercises into one superset under a parent exercise that has
 * children. The first selected exercise with children becomes the parent; otherwise a new empty
 * parent is created in the workout. Every other selected exercise, or the children of a selected
 * parent, is moved under it and saved.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class CombineToSupersetUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val prefProvider: PrefProvider
) {

    operator fun invoke(selectedWExercises: List<WExercise>) {
        // An empty selection or a missing workout ends the call with no change. The workout is
        // taken from the first selected exercise only.
        val firstExercise = selectedWExercises.firstOrNull() ?: return
        val workoutId = firstExercise.workoutId
        val workout = workoutRepo.getWorkout(workoutId) ?: return

        var parentExercise = selectedWExercises.firstOrNull { it.hasChild }

        if (parentExercise == null) {
            parentExercise = wExerciseRepo.createEmptyWExercise().apply {
                hasChild = true
                // A new parent takes the lowest order number in the selection, so the superset
                // sits where the earliest selected exercise stood.
                orderNum = selectedWExercises.minOf { it.orderNum }
                this.workoutId = workout.id

                if (prefProvider.getBoolean("calcRestTime", true)) {
                    restAfterWarming = prefProvider.restTime1
                    restAfterWorking = prefProvider.restTime2
                    restAfterExercise = prefProvider.restTime3
                }
            }
            wExerciseRepo.addExerciseToWorkout(workout.id, parentExercise!!)
        }

        // Moved exercises get order numbers from a counter seeded with the current time in
        // milliseconds, so they keep selection order, for example 5000, 5001, 5002.
        var newOrderNum = System.currentTimeMillis()
        selectedWExercises.forEach { sourceWExercise ->
            if (sourceWExercise.id == parentExercise!!.id) {
                return@forEach
            }

            if (sourceWExercise.hasChild) {
                val directChildren = wExerciseRepo.getChildWExercises(sourceWExercise)
                directChildren.forEach { child ->
                    child.parentId = parentExercise!!.id
                    child.orderNum = newOrderNum++
                    wExerciseRepo.saveWExercise(child)
                }
                // A selected exercise that was itself a parent is deleted after its children are
                // moved, which leaves a single level of nesting.
                wExerciseRepo.deleteWExercise(sourceWExercise)
            } else {
                sourceWExercise.parentId = parentExercise!!.id
                sourceWExercise.orderNum = newOrderNum++
                wExerciseRepo.saveWExercise(sourceWExercise)
            }
        }
    }
}
