/*
 * Holds one stored month record with an id, an optional user id, a year-month string and an
 * optional comment.
 */
package com.torlaria.gymup.training.data.storage.entity

data class MonthSt(
    var id: Long,
    var userId: Long?,
    var yearmonth: String,
    var comment : String?,
)
