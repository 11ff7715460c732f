/*
 * Mutable comment model with usage count and favorite and selection flags.
 */
package com.torlaria.gymup.comment.domain

data class Comment(
    var type: CommentType,
    var favoriteCommentId: Long,
    var text: String,
    var usedAmount: Int,
    var thExerciseId: Long?,
    var favorite: Boolean,
    var selected: Boolean
)
