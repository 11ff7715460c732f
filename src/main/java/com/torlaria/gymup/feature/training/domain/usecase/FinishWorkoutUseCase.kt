/*
 * Finishes a workout without deleting it. Root exercises that are still in process are closed
 * first, each at its last set's finish time. Then the workout is marked finished and its
 * statistics are computed. Afterwards the app-wide refresh runs if this was the active workout,
 * milestone analytics fire in the background, and the wear app is closed if it was showing this
 * workout.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.wear.domain.WearService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Finish workout normally (without its deleting).
 */
class FinishWorkoutUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val wearService: WearService,
    private val analyticManager: AnalyticManager,
    private val updateAllUseCase: UpdateAllUseCase,
    // sub-use-cases
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val calcAndSaveWorkoutStatisticUseCase: CalcAndSaveWorkoutStatisticUseCase,
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase,
    private val getLastSetUseCase: GetLastSetUseCase,
    private val setWExerciseFinishedUseCase: SetWExerciseFinishedUseCase
) {

    fun execute(workout: Workout, finishingTime: Long) {
        val wExercises = wExerciseRepo.getWorkoutRootExercises(workout.id)
        wExercises.forEach { wExercise ->
            when (getWExerciseStateUseCase(wExercise)) {
                WExerciseState.WEXERCISE_IN_PROCESS,
                WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE -> {
                    // With no last set, or no finish time on it, the exercise is closed at the
                    // current moment.
                    val lastSetFinishDateTime = getLastSetUseCase(wExercise)?.finishDateTime
                        ?: System.currentTimeMillis()
                    setWExerciseFinishedUseCase(wExercise, lastSetFinishDateTime)
                    // Exercise statistics are recomputed here only for exercises that have
                    // children.
                    if (wExercise.hasChild) {
                        calcAndSaveWExerciseStatisticUseCase(wExercise)
                    }
                }
                else -> Unit
            }
        }
        // A failure in marking the workout finished or in computing its statistics is only logged,
        // so the refresh, analytics and wear steps below still run.
        try {
            workoutRepo.setWorkoutFinished(workout, finishingTime)
            calcAndSaveWorkoutStatisticUseCase(workout)
        } catch (e: Exception) {
            Timber.e(e)
        }

        val activeWorkout = activeWorkoutManager.activeWorkout
        // The refresh is triggered only when the finished workout is the one currently active.
        if (activeWorkout != null && activeWorkout.id == workout.id) {
            updateAllUseCase.executeAsync("finish active workout")
        }
        activeWorkoutManager.checkVolumeAfterWorkout()
        fixEventsAsync()

        // The wear app is closed only if it was online and last showed this same workout.
        if (wearService.wearWasOnline && wearService.lastWearWorkoutId == workout.id) {
            wearService.closeWearApp()
        }
    }

    /**
     * Launches on a new IO scope and returns at once, so execute does not wait for the count query
     * or the logging.
     */
    private fun fixEventsAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            val count = workoutRepo.getFinishedWorkoutsAmount()
            // Thresholds are cumulative, not exclusive: with 12 finished workouts the 3, 5 and 10
            // events are all logged, and they are logged again on every later finish.
            if (count >= 3) {
                analyticManager.logEvent("workout_finished_3")
            }
            if (count >= 5) {
                analyticManager.logEvent("workout_finished_5")
            }
            if (count >= 10) {
                analyticManager.logEvent("workout_finished_10")
            }
            if (count >= 50) {
                analyticManager.logEvent("workout_finished_50")
            }
            if (count >= 100) {
                analyticManager.logEvent("workout_finished_100")
            }
            if (count >= 500) {
                analyticManager.logEvent("workout_finished_500")
            }
            if (count >= 1000) {
                analyticManager.logEvent("workout_finished_1000")
            }
        }
    }
}
