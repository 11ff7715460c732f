/*
 * Copies edited fields onto a workout and saves it through WorkoutRepo. When a program day is
 * chosen, the landmark label is built from the day and its program.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class SaveWorkoutUseCase(
    private val workoutRepo: WorkoutRepo,
    private val programRepo: ProgramRepo
) {
    fun execute(workout: Workout, startDateTime: Long?, name: String?, landmarkType: LandmarkType, landmark: Landmark?, color: Int?) {
        // A null start time falls back to the current wall-clock time in milliseconds.
        workout.startDateTime = startDateTime ?: System.currentTimeMillis()
        workout.name = name
        when (landmarkType) {
            LandmarkType.PROGRAM -> {
                // With PROGRAM but no landmark or day, dayId and landmark keep their previous
                // values. The label joins the day name and the program name with ". ".
                landmark?.day?.let { day ->
                    workout.dayId = day.id
                    workout.landmark = day.name + ". " + programRepo.getProgram(day.programId)?.name
                }
            }
            // Both fields are cleared so the workout no longer points at a day.
            LandmarkType.NO_LANDMARK -> {
                workout.dayId = null
                workout.landmark = null
            }
        }
        // A null color is stored as is.
        workout.color = color
        workoutRepo.saveWorkout(workout)
    }
}
