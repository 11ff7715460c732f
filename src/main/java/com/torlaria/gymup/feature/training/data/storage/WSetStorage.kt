package com.torlaria.gymup.feature.training.data.storage

import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.training.data.storage.entity.WSetSt

interface WSetStorage {
    /**
     * @return id
     */
    fun addWSet(wSet: WSetSt): Long

    /**
     * Updates an existing set. addWSet is the call that inserts one and returns its id.
     */
    fun saveWSet(wSet: WSetSt)

    /**
     * Returns null when no set has this id.
     */
    fun getWSet(setId: Long): WSetSt?

    /**
     * gets sets for [wExerciseId]
     */
    fun getSets(wExerciseId: Long): List<WSetSt>

    /**
     * gets last wSet in wExercise or null
     */
    fun getLastSet(wExerciseId: Long): WSetSt?
    fun deleteSet(setId: Long)

    /**
     * gets date of last set in workout
     * @return null if not found
     */
    fun getLastSetDateTime(workoutId: Long, workoutStartDateTime: Long): Long?

    /**
     * gets last added wSet in workout or null
     */
    fun getLastAddedSet(workoutId: Long): WSetSt?
    fun replaceSetComments(commentFrom: String, commentTo: String?): Int
    fun getSetsComments(): List<CommentSt>
    fun getSetsAmount(): Int

    /**
     * Applies both coefficients to the sets of a single thExercise in one call.
     */
    fun updateSetsFormulaForThExercise(thExerciseId: Long, koef1: Float, koef2: Float)
}
