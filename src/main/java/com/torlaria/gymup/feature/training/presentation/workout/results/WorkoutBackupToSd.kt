/*
 * Runs a workout-type local backup through the view model's backup repository and returns the
 * repository's result.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType

suspend fun WorkoutResultsViewModel.backupWorkoutToSd(): Boolean {
    return localBackupRepo.backup(BackupType.WORKOUT, false)
}
