/*
 * Declares reading, counting, adding, copying and deleting of workout sets, with a Flow of
 * EntityAction events for observers of changes. Nullable returns such as getSet and
 * getLastAddedSet mean a lookup can find nothing, and callers must handle null.
 */
package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.Flow

interface SetRepo {
    // inner state
    fun getSets(wExerciseId: Long): List<WSet>
    fun getSet(setId: Long): WSet?
    val entityActionFlow: Flow<EntityAction<WSet>>

    // statistics
    fun getLastAddedSet(workoutId: Long): WSet?
    fun getSetsAmount(): Int
    fun getWorkoutDurationByLastSet(workout: Workout): Long?
    fun getLastSetForSingle(wExercise: WExercise): WSet?

    // changing actions
    fun saveSet(wSet: WSet)
    fun deleteSet(set: WSet)
    /**
     * Destination is the first parameter and source the second, so swapped arguments still
     * compile.
     */
    fun addSetsFromWExercise(destWExercise: WExercise, srcWExercise: WExercise)
    fun addSet(wExercise: WExercise, set: WSet)
    fun updateFormula(formulaThExercise: ThExercise, koef1: Float, koef2: Float)

    // other
    fun getDescription(set: WSet): String
    fun getSetsForWear(wExerciseId: Long, landmarkWExercise: WExercise?): List<WSet>
    /**
     * commentTo may be null, and the call returns an Int to the caller.
     */
    fun replaceSetComments(commentFrom: String, commentTo: String?): Int
    val setsComments: List<Comment>
}
