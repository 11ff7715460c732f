/*
 * Carries one set of filter and sort choices, each with a default, so an empty constructor means
 * no filtering.
 */
package com.torlaria.gymup.feature.comment.domain

/**
 * Settings for filtering and sorting favorite comments.
 */
data class FilterItem(
    var substring: String? = null,
    var favoriteOnly : Boolean = false,
    var thExerciseOnly : Boolean = false,
    var sortBy: Int = 0,
    var thExerciseId: Long? = null,
) {

    /**
     * Values for sortBy; its default of 0 matches neither.
     */
    companion object {
        const val SORT_BY_ALPHABET = 1
        const val SORT_BY_USING = 2
    }

}
