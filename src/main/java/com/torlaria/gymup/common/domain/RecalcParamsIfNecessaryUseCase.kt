package com.torlaria.gymup.common.domain

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecalcParamsIfNecessaryUseCase(
    private val prefRepo: PrefRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val workoutRepo: WorkoutRepo,
    private val thBParamRepo: ThBParamRepo,
    private val thBPoseRepo: ThBPoseRepo
) {
    /**
     * Recalculates all params which were not calculated during an upgrading if it is the first
     * launching of new app version.
     * @return true if it is a first launching of new version
     */
    suspend fun execute(): Boolean {
        // Corrects database if it opens for first time after the upgrade
        val lastCompleteCorrection = prefRepo.getIntOrNull("lastDatabaseCorrectionNum")
        // Only the stored value 1 counts as done; a missing or any other value runs the correction
        // again.
        if (1 == lastCompleteCorrection) return false // if correction has made earlier
        // The flag is saved before the work starts, so an interrupted run is not retried on the
        // next launch.
        prefRepo.saveInt("lastDatabaseCorrectionNum", 1)

        // The repository work runs on the IO dispatcher, and execute suspends until all three
        // passes finish.
        withContext(Dispatchers.IO) {
            // correct repeats for workouts
            val workoutsWithoutStatistic = workoutRepo.getWorkouts()
                .filter { it.repsAmount == null }
                .filter { workoutRepo.getWorkoutState(it) == WorkoutState.WORKOUT_FINISHED_IN_PAST }

            workoutsWithoutStatistic.forEach {
                workoutRepo.calcAndSaveWorkoutStatistic(it)
            }

            // correct missing lastUsageTime of exercises, body params and body poses
            thExerciseRepo.getThExercises(null)
                .filter { it.lastUsageTime == null }
                .forEach {
                    it.lastUsageTime = thExerciseRepo.findLastUsageTime(it.id)
                    thExerciseRepo.saveThExercise(it)
                }
            thBParamRepo.getThBParams()
                .filter { it.lastUsageTime == null }
                .forEach {
                    it.lastUsageTime = thBParamRepo.findLastUsageTime(it.id)
                    thBParamRepo.saveThBParam(it)
                }
            thBPoseRepo.getThBPoses()
                .filter { it.lastUsageTime == null }
                .forEach {
                    it.lastUsageTime = thBPoseRepo.findLastUsageTime(it.id)
                    thBPoseRepo.saveThBPose(it)
                }
        }

        // Returns true only when this call ran the correction.
        return true
    }
}
