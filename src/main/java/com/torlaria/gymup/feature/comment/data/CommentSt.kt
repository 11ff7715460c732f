/*
 * Immutable holder of a comment's text, an amount and an optional thExerciseId.
 */
package com.torlaria.gymup.feature.comment.data

data class CommentSt(
    val text: String,
    val amount: Int,
    val thExerciseId: Long?
)
