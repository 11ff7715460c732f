/*
 * Lists the kinds of item a comment can be attached to.
 */
package com.torlaria.gymup.feature.comment.domain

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
    TYPE_EXERCISE_STRATEGY
}
