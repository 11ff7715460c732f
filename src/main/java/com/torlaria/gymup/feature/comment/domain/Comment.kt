package com.torlaria.gymup.feature.comment.domain

/**
 * favorite is nullable, so it may be unset rather than true or false.
 */
data class Comment(
    var type: CommentType,
    var favoriteCommentId: Long,
    var text : String,
    /**
     * How much the comment was used before.
     */
    var usedAmount : Int,
    var thExerciseId : Long?,
    var favorite : Boolean?,
    var selected : Boolean
)
