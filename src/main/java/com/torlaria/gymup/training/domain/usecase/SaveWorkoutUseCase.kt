/*
 * Copies edited header values onto a Workout and saves it through WorkoutRepo. For a program
 * landmark, the stored landmark text is built from the chosen day's name and the name of the day's
 * program.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class SaveWorkoutUseCase(
    private val workoutRepo: WorkoutRepo,
    private val programRepo: ProgramRepo
) {
    fun execute(
        workout: Workout,
        startDateTime: Long?,
        name: String?,
        landmarkType: LandmarkType,
        landmark: Landmark?,
        color: Int?
    ) {
        // A null start time is replaced with the current time.
        workout.startDateTime = startDateTime ?: System.currentTimeMillis()
        workout.name = name
        when (landmarkType) {
            LandmarkType.PROGRAM -> {
                // If the landmark or its day is null, dayId and landmark keep their earlier
                // values. For example, day "Legs" in program "Split" gives "Legs. Split". A
                // program not found yields "Legs. null".
                landmark?.day?.let { day ->
                    workout.dayId = day.id
                    val program = programRepo.getProgram(day.programId)
                    workout.landmark = day.name + ". " + program?.name
                }
            }
            LandmarkType.NO_LANDMARK -> {
                workout.dayId = null
                workout.landmark = null
            }
            else -> {}
        }
        workout.color = color
        workoutRepo.saveWorkout(workout)
    }
}
