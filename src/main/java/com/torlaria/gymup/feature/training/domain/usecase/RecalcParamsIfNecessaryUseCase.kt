/*
 * Runs a one-time data backfill, gated by the lastDatabaseCorrectionNum preference. When the
 * stored number differs from the current one, it computes statistics for finished workouts that
 * lack them. It also fills in lastUsageTime for th-exercises, ThBParams and ThBPoses that have
 * none, saving each changed item back through its repository.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Рассчитать недостающие данные.
 * @return true - если пересчёт был произведён
 */
class RecalcParamsIfNecessaryUseCase(
    private val prefProvider: PrefProvider,
    private val thExerciseRepo: ThExerciseRepo,
    private val workoutRepo: WorkoutRepo,
    private val thBParamRepo: ThBParamRepo,
    private val thBPoseRepo: ThBPoseRepo,
    private val calcAndSaveWorkoutStatisticUseCase: CalcAndSaveWorkoutStatisticUseCase
) {
    suspend fun execute(): Boolean {
        // An absent preference counts as 0, so on a first run 0 differs from 1 and the backfill
        // runs; once 1 is stored, execute returns false without doing anything.
        val lastDatabaseCorrectionNum = prefProvider.getIntOrNull("lastDatabaseCorrectionNum") ?: 0
        val currentDatabaseCorrectionNum = 1
        if (currentDatabaseCorrectionNum == lastDatabaseCorrectionNum) {
            return false
        }
        // The number is saved before the work starts, so a later call returns false even if this
        // pass throws partway through.
        prefProvider.saveInt("lastDatabaseCorrectionNum", currentDatabaseCorrectionNum)
        withContext(Dispatchers.IO) {
            // calc and save stats for finished workouts
            workoutRepo.getWorkouts()
                .filter {
                    // A null repsAmount marks a workout as lacking statistics, and of those only
                    // workouts in state WORKOUT_FINISHED_IN_PAST are recalculated.
                    it.repsAmount == null
                            && workoutRepo.getWorkoutState(it) == WorkoutState.WORKOUT_FINISHED_IN_PAST
                }
                .forEach { calcAndSaveWorkoutStatisticUseCase(it) }
            // last usage time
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

        return true
    }
}
