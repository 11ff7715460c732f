/*
 * Immutable value holding a month's id, optional user id, yearmonth text and optional comment.
 */
package com.torlaria.gymup.feature.training.data.storage.entity

data class MonthSt(
    val id: Long,
    val userId: Long?,
    val yearmonth: String,
    val comment: String?
)
