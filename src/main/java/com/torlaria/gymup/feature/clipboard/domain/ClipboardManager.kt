/*
 * Declares a copy-and-paste buffer for programs, days, exercises and workout exercises. Callers
 * add items to the buffer for a kind and then paste them into a target such as the current user, a
 * program, a day, a workout or a superset.
 */
package com.torlaria.gymup.feature.clipboard.domain

import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout

interface ClipboardManager {

    val copiedProgramsAmount: Int
    fun addProgramsToCopied(programs: List<Program>)
    fun pasteProgramsToCurrentUser()
    fun clearProgramsBuffer()

    val copiedDaysAmount: Int
    fun addDaysToCopied(days: List<Day>)
    fun pasteDaysToProgram(program: Program)
    fun clearDaysBuffer()

    val copiedExercisesAmount: Int
    fun addExercisesToCopied(exercises: List<Exercise>)
    fun pasteExercisesToDay(day: Day)
    fun pasteExercisesToDaySuperset(exercise: Exercise)
    fun clearExercisesBuffer()

    /**
     * Workout exercises have no amount property or clear method in this interface, unlike the
     * other three kinds.
     */
    fun addWExercisesToCopied(wExercises: List<WExercise>)
    fun pasteExercisesToWorkout(workout: Workout)
    fun pasteExercisesToWorkoutSuperset(exercise: WExercise)
}
