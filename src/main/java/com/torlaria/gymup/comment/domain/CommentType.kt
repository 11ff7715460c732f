/*
 * Comment categories; CommentRepo.getFavoriteComments looks up favorites by one of these.
 */
package com.torlaria.gymup.comment.domain

enum class CommentType {
    TYPE_PROGRAM,
    TYPE_DAY,
    TYPE_MONTH,
    TYPE_WORKOUT,
    TYPE_WEXERCISE,
    TYPE_FIXDAY,
    TYPE_BPARAM,
    TYPE_BPHOTO,
    TYPE_SET,
    TYPE_EXERCISE_STRATEGY,
}
