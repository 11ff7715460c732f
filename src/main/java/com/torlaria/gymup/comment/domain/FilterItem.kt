/*
 * Mutable filter options that default to no substring, both flags off and sortBy 0, which matches
 * neither companion sort constant.
 */
package com.torlaria.gymup.comment.domain

/**
    A class with the filter settings.
*/
data class FilterItem(
    var substring: String? = null,
    var favoriteOnly: Boolean = false,
    var thExerciseOnly: Boolean = false,
    var sortBy: Int = 0,
    var thExerciseId: Long? = null
) {
    companion object {
        const val SORT_BY_ALPHABET = 1
        const val SORT_BY_USING = 2
    }
}
