/*
 * Exports all workouts, newest first, as one text. Each workout is rendered by
 * GetWorkoutContentAsTextUseCase and followed by four newlines, and progress is reported after
 * each one. When limited, the output stops after the configured maximum and ends with a
 * restriction message.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class GetWorkoutsAsTextUseCase(
    private val workoutRepo: WorkoutRepo,
    private val getWorkoutContentAsTextUseCase: GetWorkoutContentAsTextUseCase,
    private val configProvider: ConfigProvider,
    private val resProvider: ResProvider,
) {

    suspend operator fun invoke(
        limitWorkoutsAmount: Boolean,
        onProgress: (progress: Float) -> Unit,
    ): String {
        val sb = StringBuilder()
        val workouts = workoutRepo.getWorkouts(
            orderTimeAsc = false
        )
        var workoutNum = 1
        // Cancellation is checked at the start of each workout, so a cancelled export stops
        // between workouts.
        workouts.forEach { workout ->
            currentCoroutineContext().ensureActive()

            val workoutText = getWorkoutContentAsTextUseCase(workout)
            workoutText.append("\n\n\n\n")
            sb.append(workoutText)

            // Progress is a percentage of all workouts, so the 3rd of 12 reports 25. It is
            // reported before the limit check, so a truncated export ends below 100.
            onProgress(workoutNum.toFloat().div(workouts.size).times(100f))
            if (limitWorkoutsAmount && workoutNum >= configProvider.config.maxWorkoutsForExport) {
                sb.append(resProvider.getStr(R.string.pref_freeRestrict_msg))
                return sb.toString()
            }
            workoutNum++
        }
        return sb.toString()
    }
}
