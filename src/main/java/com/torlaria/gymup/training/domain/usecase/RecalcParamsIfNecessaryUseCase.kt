/*
 * Runs the one-time data correction when the stored correction number differs from
 * DATABASE_CORRECTION_NUM. It saves the new number before doing any work, then repairs the data on
 * the IO dispatcher and returns true. If the stored number already matches, it returns false and
 * changes nothing.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Once per database correction number, recalculates the statistic of finished workouts that have none
 * and fills in the missing last usage time of th_exercise, th_bparam and th_bpose
 */
class RecalcParamsIfNecessaryUseCase(
    private val prefRepo: PrefRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val workoutRepo: WorkoutRepo,
    private val thBParamRepo: ThBParamRepo,
    private val thBPoseRepo: ThBPoseRepo
) {
    suspend fun execute(): Boolean {
        // Raising this constant makes the correction run once more on every install. A missing
        // preference reads as null, which never equals it, so the first launch also runs the
        // correction.
        val DATABASE_CORRECTION_NUM = 1
        val lastDatabaseCorrectionNum = prefRepo.getIntOrNull("lastDatabaseCorrectionNum")
        if (lastDatabaseCorrectionNum == DATABASE_CORRECTION_NUM) {
            return false
        }

        // The number is saved before the repairs. If a repair throws or the process dies partway
        // through, later calls return false and the remaining entities stay unrepaired.
        prefRepo.saveInt("lastDatabaseCorrectionNum", DATABASE_CORRECTION_NUM)

        withContext(Dispatchers.IO) {
            workoutRepo.getWorkouts()
                .filter {
                    // A null repsAmount marks a workout without a statistic. Only workouts in the
                    // WORKOUT_FINISHED_IN_PAST state are recalculated.
                    it.repsAmount == null
                            && workoutRepo.getWorkoutState(it) == WorkoutState.WORKOUT_FINISHED_IN_PAST
                }
                .forEach {
                    workoutRepo.calcAndSaveWorkoutStatistic(it)
                }

            // Each step below handles only entities whose lastUsageTime is null and saves them one
            // at a time, so values that are already set are never overwritten.
            thExerciseRepo.getThExercises(null)
                .filter { it.lastUsageTime == null }
                .forEach { thEx ->
                    thEx.lastUsageTime = thExerciseRepo.findLastUsageTime(thEx.id)
                    thExerciseRepo.saveThExercise(thEx)
                }

            thBParamRepo.getThBParams()
                .filter { it.lastUsageTime == null }
                .forEach { thP ->
                    thP.lastUsageTime = thBParamRepo.findLastUsageTime(thP.id)
                    thBParamRepo.saveThBParam(thP)
                }

            thBPoseRepo.getThBPoses()
                .filter { it.lastUsageTime == null }
                .forEach { thPose ->
                    thPose.lastUsageTime = thBPoseRepo.findLastUsageTime(thPose.id)
                    thBPoseRepo.saveThBPose(thPose)
                }
        }

        return true
    }
}
