package com.torlaria.gymup.feature.program.data.storage.entity

/**
 * Stored day row of the "day" table: comment holds the day's description, userComment the comment.
 */
data class DaySt(
    val id: Long,
    val programId: Long,
    val name: String,
    val comment: String?,
    val userComment: String?,
    val orderNum: Long,
    val color: Int?
)
