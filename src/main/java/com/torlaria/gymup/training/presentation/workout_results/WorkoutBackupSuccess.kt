package com.torlaria.gymup.training.presentation.workout_results

import com.torlaria.gymup.backup_local.domain.entity.BackupType

internal class WorkoutBackupSuccess(
    private val model: WorkoutResultsViewModel
) {
    /**
     * Runs a local backup of type WORKOUT and returns the repository's boolean result.
     */
    suspend operator fun invoke(): Boolean {
        return model.localBackupRepo.backup(BackupType.WORKOUT, false)
    }
}
