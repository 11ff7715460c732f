/*
 * One-off commands for the workout add/edit screen: go back, open a workout, show the Pro dialog
 * for unused planned workouts, open the rest-time dialog, or show a toast.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import com.torlaria.gymup.feature.training.domain.entity.Workout

sealed class Command {
	data object NavigateBack: Command()
	class NavigateToWorkoutScreen(val workoutId: Long, val actionOnStart: Int?): Command()
	class ShowNeedProForPlanningDialog(val notUsedPlannedWorkouts: List<Workout>): Command()
	data object OpenRestTimeDialog: Command()
	data class ShowToast(val msg: String): Command()
}
