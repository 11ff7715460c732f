/*
 * Runs a local backup of type WORKOUT through the view model's backup repository and returns the
 * Boolean result that the repository reports.
 */
package com.torlaria.gymup.training.presentation.workout_results

import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.training.presentation.workout.results.WorkoutResultsViewModel

internal class WorkoutBackupSuccess(
    private val model: WorkoutResultsViewModel
) {
    suspend operator fun invoke(): Boolean {
        return model.localBackupRepo.backup(BackupType.WORKOUT, false)
    }
}
