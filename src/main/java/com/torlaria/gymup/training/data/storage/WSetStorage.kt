/*
 * Declares persistence for workout set records, with reads keyed by exercise, workout or set id,
 * writes on WSetSt rows, and queries or bulk replacement of set comments.
 */
package com.torlaria.gymup.training.data.storage

import com.torlaria.gymup.common.data.storage.entity.CommentSt
import com.torlaria.gymup.training.data.storage.entity.WSetSt
import com.torlaria.gymup.training.data.storage.entity.WorkoutSt

interface WSetStorage {

    /**
     * The WSetSt? results mean a lookup may find no matching set.
     */
    fun getSets(wExerciseId: Long): List<WSetSt>

    fun getLastAddedSet(workoutId: Long): WSetSt?

    fun getLastSet(wExerciseId: Long): WSetSt?

    fun getWSet(setId: Long): WSetSt?

    fun addWSet(wSet: WSetSt): Long

    fun saveWSet(wSet: WSetSt)

    fun deleteSet(setId: Long)

    fun getSetsAmount(): Int

    fun updateSetsFormulaForThExercise(thExerciseId: Long, koef1: Float, koef2: Float)

    fun getLastSetDateTime(workout: WorkoutSt): Long?

    fun replaceSetComments(commentFrom: String, commentTo: String): Int

    fun getSetsComments(): List<CommentSt>

}
