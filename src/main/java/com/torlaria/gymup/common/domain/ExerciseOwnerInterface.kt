/*
 * Contract for objects that hold exercises and let callers add or delete one.
 */
package com.torlaria.gymup.common.domain

import com.torlaria.gymup.feature.program.domain.entity.Exercise

interface ExerciseOwnerInterface {
    fun addExercise(exercise: Exercise)
    fun deleteExercise(exercise: Exercise)
}
