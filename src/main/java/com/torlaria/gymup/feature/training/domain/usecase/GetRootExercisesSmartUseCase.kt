/*
 * Orders a workout's root exercises by their state, for display. Each exercise goes into one of
 * three groups: in process (which also takes overdue), finished, or everything else. Only the
 * in-process group is re-sorted: the exercise whose last set finished latest comes first. The
 * other two groups keep the order the repository returned. The workout's own state then decides
 * the order of the groups, so a workout finished in the past shows its finished exercises first.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_FINISHED
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState

/**
 * Накладывает на корневые упражнения тренировки [workout] сортировку и возвращает результат.
 */
class GetRootExercisesSmartUseCase(
  private val workoutRepo: WorkoutRepo,
  private val wExerciseRepo: WExerciseRepo,
  private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
  private val getLastSetUseCase: GetLastSetUseCase
) {
  /**
   * Exercise state is looked up once per exercise, but the last set is looked up twice in every
   * comparison made by the sort.
   */
  operator fun invoke(workout: Workout): List<WExercise> {
    val wExerciseListAfterSort = ArrayList<WExercise>()

    val wExercisesInProcess = ArrayList<WExercise>()
    val wExercisesNotInProcess = ArrayList<WExercise>()
    val wExercisesFinished = ArrayList<WExercise>()

    // бьем на группы
    val wExercises = wExerciseRepo.getWorkoutRootExercises(workout.id)
    for (wExercise: WExercise in wExercises) {
      when (getWExerciseStateUseCase.invoke(wExercise)) {
        // Overdue exercises share the in-process group, so they are sorted by last set time
        // together with the active ones.
        WEXERCISE_IN_PROCESS, WEXERCISE_IN_PROCESS_OVERDUE -> wExercisesInProcess.add(
          wExercise
        )

        // Every other state falls to the else branch and goes to the not-in-process group:
        // planned, planned with sets, planned and used, not attached and other.
        WEXERCISE_FINISHED -> wExercisesFinished.add(wExercise)
        else -> wExercisesNotInProcess.add(wExercise)
      }
    }
    // сортируем "в работе", по последнему подходу, у кого последний был позже, тот выше
    wExercisesInProcess.sortWith { o1, o2 ->
      val t2 = getLastSetUseCase.invoke(o2)?.finishDateTime ?: 0L
      val t1 = getLastSetUseCase.invoke(o1)?.finishDateTime ?: 0L
      // Arguments are swapped to sort newest first: last sets at 2000 and 1000 order the 2000 one
      // first. An exercise with no last set counts as time 0 and sinks to the bottom.
      t2.compareTo(t1)
    }

    // собираем список
    if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
      wExerciseListAfterSort.addAll(wExercisesFinished)
      wExerciseListAfterSort.addAll(wExercisesInProcess)
      wExerciseListAfterSort.addAll(wExercisesNotInProcess)
    } else {
      wExerciseListAfterSort.addAll(wExercisesInProcess)
      wExerciseListAfterSort.addAll(wExercisesNotInProcess)
      wExerciseListAfterSort.addAll(wExercisesFinished)
    }

    return wExerciseListAfterSort
  }

}
