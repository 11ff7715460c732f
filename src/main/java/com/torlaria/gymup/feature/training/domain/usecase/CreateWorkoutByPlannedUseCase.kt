/*
 * Starts a workout from a planned one. It creates a new Workout that copies the plan's user, day,
 * name, landmark, comment and color, uses the current time, and passes the plan's id. It then
 * links the plan to the new workout through plannedTo and adds the plan's exercises to it.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class CreateWorkoutByPlannedUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo
) {

    operator fun invoke(plannedWorkout: Workout): Workout {
        val workout = Workout(
            Long.MIN_VALUE,
            plannedWorkout.userId,
            plannedWorkout.dayId,
            System.currentTimeMillis(),
            null,
            plannedWorkout.name,
            plannedWorkout.landmark,
            plannedWorkout.comment,
            plannedWorkout.id,
            null,
            plannedWorkout.color,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        )
        // workout.id is read only after this call, both for plannedTo and for every exercise added
        // below.
        workoutRepo.addWorkout(workout)

        plannedWorkout.plannedTo = workout.id
        workoutRepo.saveWorkout(plannedWorkout)

        var counter = 1
        // Root exercises are renumbered 1, 2, 3 and so on, in the order the repository returns
        // them.
        wExerciseRepo.getWorkoutRootExercises(plannedWorkout.id).forEach { srcExerciseIt ->
            srcExerciseIt.orderNum = counter.toLong()
            if (!srcExerciseIt.hasChild) {
                wExerciseRepo.addExerciseToWorkout(workout.id, srcExerciseIt)
            } else {
                // Children are read before their parent is added. Each child's parentId is taken
                // from srcExerciseIt.id after the add, so it holds whatever id the parent has at
                // that point.
                val childWExercises = wExerciseRepo.getChildWExercises(srcExerciseIt)
                wExerciseRepo.addExerciseToWorkout(workout.id, srcExerciseIt)
                childWExercises.forEach { childWExercise ->
                    childWExercise.parentId = srcExerciseIt.id
                    wExerciseRepo.addExerciseToWorkout(workout.id, childWExercise)
                }
            }
            counter++
        }
        return workout
    }
}
