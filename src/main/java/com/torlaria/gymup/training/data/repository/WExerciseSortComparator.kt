/*
 * Orders exercises by comparing their finishDateTime values and then their orderNum values, as a
 * function with the (WExercise, WExercise) -> Int shape of a comparator.
 */
package com.torlaria.gymup.training.data.repository

import com.torlaria.gymup.feature.training.domain.entity.WExercise

// Finished exercises first (by finish time), unfinished last; ties by order number
internal object WExerciseSortComparator : (WExercise, WExercise) -> Int {
    override operator fun invoke(ex1: WExercise, ex2: WExercise): Int {
        if (ex1.finishDateTime == null && ex2.finishDateTime != null) {
            return 1
        }
        if (ex1.finishDateTime != null && ex2.finishDateTime == null) {
            return -1
        }
        // Both times are set here, or neither is; the 0L fallback makes two unfinished exercises
        // equal, so they fall through to orderNum.
        val compare = (ex1.finishDateTime ?: 0L).compareTo(ex2.finishDateTime ?: 0L)
        if (compare == 0) {
            return ex1.orderNum.compareTo(ex2.orderNum)
        } else {
            return compare
        }
    }

}
