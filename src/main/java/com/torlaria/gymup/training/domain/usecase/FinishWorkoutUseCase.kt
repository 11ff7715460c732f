/*
 * Closes a workout in a fixed order. First it finishes each root exercise that is still in process
 * or overdue. Then it marks the workout finished and saves its statistics. After that it runs the
 * follow-up effects: a full update when this is the active workout, the volume check, milestone
 * analytics on a background coroutine, and closing the watch app when it last tracked this
 * workout.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.wear.domain.WearRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class FinishWorkoutUseCase(
    private val workoutRepo: WorkoutRepo,
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val wearRepo: WearRepo,
    private val analyticRepo: AnalyticRepo,
    private val updateAllUseCase: UpdateAllUseCase
) {
    /**
     * Runs on the caller's thread. Only the milestone logging is launched on a coroutine, so that
     * logging may still be running when execute returns.
     */
    fun execute(workout: Workout, finishingTime: Long) {
        // exercises still in process get finished at the time of their last set (or now)
        workoutRepo.getWorkoutRootExercises(workout.id).forEach { exercise ->
            val wExerciseState = workoutRepo.getWExerciseState(exercise)

            // Only exercises in one of the two in-process states are touched. All other exercises
            // keep their stored finish state.
            if (wExerciseState == WExerciseState.WEXERCISE_IN_PROCESS ||
                wExerciseState == WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
            ) {
                val lastSet = workoutRepo.getLastSet(exercise)
                // The last set's finish time wins over the clock. For example, a set finished at
                // 10:05 closes the exercise at 10:05 even if the workout is finished at 10:30. If
                // there is no set, the current time is used. The finishingTime parameter is not
                // used for exercises.
                val dateFinish = lastSet?.finishDateTime ?: System.currentTimeMillis()

                workoutRepo.setWExerciseFinished(exercise, dateFinish)
                // Statistics are recalculated only for exercises that have children.
                if (exercise.hasChild) {
                    workoutRepo.calcAndSaveWExerciseStatistic(exercise)
                }
            }
        }

        // An exception here is logged and swallowed, so the later steps still run. If
        // setWorkoutFinished throws, the workout statistics are not calculated.
        try {
            workoutRepo.setWorkoutFinished(workout, finishingTime)
            workoutRepo.calcAndSaveWorkoutStatistic(workout)
        } catch (e: Exception) {
            Timber.e(e)
        }

        val activeWorkout = activeWorkoutRepo.activeWorkout
        // A null active workout never matches, so the update runs only when this workout is the
        // active one.
        if (activeWorkout?.id == workout.id) {
            updateAllUseCase.executeAsync("finish active workout")
        }

        activeWorkoutRepo.checkVolumeAfterWorkout()

        fixEventsAsync()

        if (wearRepo.wearWasOnline) {
            val lastWearWorkoutId: Long? = wearRepo.getLastWearWorkoutId()

            // The watch app is closed only if the watch was online and its stored id equals this
            // workout's id. A null id skips closing.
            if (lastWearWorkoutId != null && lastWearWorkoutId == workout.id) {
                wearRepo.closeWearApp()
            }
        }
    }

    private fun fixEventsAsync() {
        // A new scope is created on each call, so the job is tied to no lifecycle and is never
        // awaited.
        CoroutineScope(Dispatchers.IO).launch {
            val workoutsCount: Int = workoutRepo.getFinishedWorkoutsAmount()

            // The checks are independent, so each reached milestone is logged again on every
            // finish. For example, 12 finished workouts logs the 3, 5 and 10 events.
            if (workoutsCount >= 3) {
                analyticRepo.logEvent("workout_finished_3")
            }
            if (workoutsCount >= 5) {
                analyticRepo.logEvent("workout_finished_5")
            }
            if (workoutsCount >= 10) {
                analyticRepo.logEvent("workout_finished_10")
            }
            if (workoutsCount >= 50) {
                analyticRepo.logEvent("workout_finished_50")
            }
            if (workoutsCount >= 100) {
                analyticRepo.logEvent("workout_finished_100")
            }
            if (workoutsCount >= 500) {
                analyticRepo.logEvent("workout_finished_500")
            }
            if (workoutsCount >= 1000) {
                analyticRepo.logEvent("workout_finished_1000")
            }
        }
    }
}
