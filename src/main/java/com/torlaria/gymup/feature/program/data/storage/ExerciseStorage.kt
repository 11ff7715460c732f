/*
 * Declares exercise persistence: ThEx ids used by a day or program, the first exercise tied to a
 * ThEx id, exercises listed as roots of a day or as children of another exercise, and get, add,
 * save and delete of single exercises.
 */
package com.torlaria.gymup.feature.program.data.storage

import com.torlaria.gymup.feature.program.data.storage.entity.ExerciseSt

interface ExerciseStorage {

    fun getThExIdsForDay(dayId: Long): List<Long>

    fun getThExIdsForProgram(programId: Long): List<Long>

    fun getFirstExerciseWithThExercise(thExerciseId: Long): ExerciseSt?

    fun getRootExercises(dayId: Long): List<ExerciseSt>

    fun getChildExercises(exerciseId: Long): List<ExerciseSt>

    fun getExercise(exerciseId: Long): ExerciseSt?

    fun addExerciseToDay(exercise: ExerciseSt): Long

    fun saveExercise(exercise: ExerciseSt)

    fun deleteExercise(exerciseId: Long)

}
