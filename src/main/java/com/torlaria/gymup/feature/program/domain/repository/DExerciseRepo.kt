/*
 * Contract for exercises within program days: lookups by id, day, parent or program, creating and
 * saving, attaching to a day, deletion, and a flow of change events.
 */
package com.torlaria.gymup.feature.program.domain.repository

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import kotlinx.coroutines.flow.Flow

interface DExerciseRepo {
    fun getExercise(exerciseId: Long?): Exercise?

    fun getFirstExerciseWithThExercise(thExerciseId: Long): Exercise?

    fun getRootExercises(dayId: Long): List<Exercise>

    /**
     * Exercises whose parentId is the given exercise; the use cases read them when copying or
     * regrouping supersets.
     */
    fun getChildExercises(exerciseId: Long): List<Exercise>

    fun getThExIdsForProgram(programId: Long): List<Long>

    fun getThExIdsForDay(dayId: Long): List<Long>

    fun createEmptyExercise(): Exercise

    fun saveExercise(exercise: Exercise)

    fun addExerciseToDay(day: Day, exercise: BaseExercise)

    /**
     * Удаляет упражнение (не с дочерними!)
     */
    fun deleteExercise(exercise: Exercise)

    val entityActionFlow: Flow<EntityAction<BaseExercise>>

    fun ruleFromRes(exercise: Exercise): String?
}
