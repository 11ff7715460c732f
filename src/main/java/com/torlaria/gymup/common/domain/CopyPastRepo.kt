/*
 * Declares a clipboard for copying programs, days, exercises and workout exercises and pasting
 * them into the current user, a program, a day, a workout or a superset. Programs, days and
 * exercises each have a clear call, and workout exercises share the exercise clear.
 */
package com.torlaria.gymup.common.domain

import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout

interface CopyPastRepo {
    val copiedProgramsAmount: Int
    val copiedDaysAmount: Int
    val copiedExercisesAmount: Int

    fun addProgramsToCopied(programs: List<Program>)
    fun pasteProgramsToCurrentUser()
    fun clearProgramsBuffer()

    fun addDaysToCopied(days: List<Day>)
    fun pasteDaysToProgram(program: Program)
    fun clearDaysBuffer()

    fun addExercisesToCopied(exercises: List<Exercise>)
    fun pasteExercisesToDay(day: Day)
    /**
     * Superset pastes take an exercise rather than a container.
     */
    fun pasteExercisesToDaySuperset(transitingExercise: Exercise)

    fun addWExercisesToCopied(wExercises: List<WExercise>)
    fun pasteExercisesToWorkout(workout: Workout)
    fun pasteExercisesToWorkoutSuperset(transitingExercise: WExercise)
    fun clearExercisesBuffer()
}
