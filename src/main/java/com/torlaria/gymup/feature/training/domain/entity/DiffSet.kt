/*
 * Pairs a current set with a landmark set under one set number, and classifies which of the two is
 * present.
 */
package com.torlaria.gymup.feature.training.domain.entity

data class DiffSet(
    val currentMeasures: Measures,
    var currentSet: WSet?,
    var landmarkSet: WSet?,
    var num: Int
) {
    companion object {
        const val TYPE_CURRENT = 1
        const val TYPE_CURRENT_WITH_PREVIOUS = 2
        const val TYPE_PREVIOUS = 3
        const val TYPE_EMPTY = 4
    }

    /**
     * Prefers the current set, but throws NullPointerException when both sets are null, so check
     * that type is not TYPE_EMPTY first.
     */
    val topSet: WSet
        get() = currentSet ?: landmarkSet!!
    val type: Int
        get() {
            // The four presence combinations map to four codes: current only gives 1, both give 2,
            // landmark only gives 3, neither gives 4.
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
}
