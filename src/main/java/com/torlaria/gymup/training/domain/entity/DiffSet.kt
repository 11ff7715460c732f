/*
 * Pairs an optional current set with an optional landmark set for one numbered row, and sorts
 * which of the two are present into four integer type codes.
 */
package com.torlaria.gymup.training.domain.entity

data class DiffSet(
    val currentMeasures: Measures,
    var currentSet: WSet?,
    var landmarkSet: WSet?,
    var num: Int
) {
    /**
     * Prefers currentSet and throws NullPointerException when both are null, so call it only when
     * getType() is not TYPE_EMPTY.
     */
    fun getTopSet() = currentSet ?: landmarkSet!!

    /**
     * For example, a null currentSet with a non-null landmarkSet gives TYPE_PREVIOUS, which is 3.
     */
    fun getType(): Int {
        return if (currentSet == null) {
            if (landmarkSet == null) {
                TYPE_EMPTY
            } else {
                TYPE_PREVIOUS
            }
        } else {
            if (landmarkSet == null) {
                TYPE_CURRENT
            } else {
                TYPE_CURRENT_WITH_PREVIOUS
            }
        }
    }

    companion object {
        const val TYPE_CURRENT = 1
        const val TYPE_CURRENT_WITH_PREVIOUS = 2
        const val TYPE_PREVIOUS = 3
        const val TYPE_EMPTY = 4
    }
}
