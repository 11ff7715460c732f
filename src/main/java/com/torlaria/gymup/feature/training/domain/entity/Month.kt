/*
 * Mutable holder for a year and month, with an optional user id and comment.
 */
package com.torlaria.gymup.feature.training.domain.entity

data class Month(
    var id: Long,
    var userId: Long?,
    var year: Int,
    var month: Int,
    var comment: String?
)
