/*
 * Works out an exercise's state from whether it belongs to a workout, that workout's state, its
 * own finish time and its last set. The rules are checked in a fixed order, and the first match
 * returns, so reordering them changes results. GetRootExercisesSmartUseCase groups exercises by
 * this result.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_FINISHED
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_NOT_ATTACHED_TO_WORKOUT
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_OTHER
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_PLANNED
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_PLANNED_AND_USED
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_PLANNED_WITH_SETS
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_FINISHED_IN_PAST
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_IN_PROCESS
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_PLANNED_AND_USED
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_PLANNED_NOT_USED

/**
 * For [wExercise] get its state.
 */
class GetWExerciseStateUseCase(
  private val workoutRepo: WorkoutRepo,
  private val getLastSetUseCase: GetLastSetUseCase
) {

  operator fun invoke(wExercise: WExercise): WExerciseState {

    // A workoutId of zero or below means the exercise belongs to no workout.
    if (wExercise.workoutId <= 0) return WEXERCISE_NOT_ATTACHED_TO_WORKOUT
    // An id with no stored workout yields WEXERCISE_OTHER.
    val workout = workoutRepo.getWorkout(wExercise.workoutId) ?: return WEXERCISE_OTHER

    val workoutState = workoutRepo.getWorkoutState(workout)

    // A planned-and-used workout outranks the exercise's own finish time.
    if (workoutState == WORKOUT_PLANNED_AND_USED) return WEXERCISE_PLANNED_AND_USED
    // A null or zero finish time counts as not finished.
    if ((wExercise.finishDateTime ?: 0L) > 0) return WEXERCISE_FINISHED // завершено (буквально)

    val lastSet = getLastSetUseCase.invoke(wExercise)

    // A planned workout that is not used splits only on whether any set exists.
    if (workoutState == WORKOUT_PLANNED_NOT_USED) {
      return if (lastSet == null) WEXERCISE_PLANNED
      else WEXERCISE_PLANNED_WITH_SETS
    }

    if (lastSet != null) {
      if (workoutState == WORKOUT_IN_PROCESS || workoutState == WORKOUT_IN_PROCESS_OVERDUE) {
        // The limit 0.5 * 60 * 60 * 1000 is 1,800,000 ms, or 30 minutes. A last set finished 10
        // minutes ago gives IN_PROCESS, and 40 minutes ago gives OVERDUE. A finish time in the
        // future gives a negative difference, which also counts as IN_PROCESS.
        return if ((System.currentTimeMillis() - lastSet.finishDateTime) < 0.5 * 60 * 60 * 1000) WEXERCISE_IN_PROCESS
        else WEXERCISE_IN_PROCESS_OVERDUE
      }
      // In a past workout, an exercise with sets but no finish time is treated as overdue.
      if (workoutState == WORKOUT_FINISHED_IN_PAST) return WEXERCISE_IN_PROCESS_OVERDUE
    }
    // Reached in any remaining case, including a running workout whose exercise has no sets.
    return WEXERCISE_OTHER
  }
}
