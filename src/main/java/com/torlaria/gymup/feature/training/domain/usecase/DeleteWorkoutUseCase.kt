/*
 * Deletes a workout together with its cached data. The workout and its exercises are first evicted
 * from the repository caches. Then the workout it was planned from, if any, has its plannedTo link
 * cleared and saved. Only then is the workout itself deleted.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import timber.log.Timber

class DeleteWorkoutUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo
) {
    operator fun invoke(workout: Workout) {
        workoutRepo.cachedWorkouts.remove(workout.id)
        // Filter builds a separate map, so removing entries from the cache inside forEach never
        // changes the collection being iterated.
        wExerciseRepo.cachedWExercises
            .filter { it.value.workoutId == workout.id }
            .forEach { wExerciseRepo.cachedWExercises.remove(it.key) }

        val plannedFromId = workout.plannedFrom
        if (plannedFromId != null) {
            // A failed lookup is logged and treated as missing, so the deletion still goes ahead.
            val plannedFrom = try {
                workoutRepo.getWorkout(plannedFromId)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            plannedFrom?.let {
                it.plannedTo = 0L  // we delete plannedTo in the plannedFrom
                workoutRepo.saveWorkout(it)
            }
        }

        workoutRepo.delete(workout)
    }
}
