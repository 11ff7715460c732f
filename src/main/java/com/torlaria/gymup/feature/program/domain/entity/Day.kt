package com.torlaria.gymup.feature.program.domain.entity

/**
 * A day of a user's program. A new day keeps the id Long.MIN_VALUE until the repo stores it.
 */
data class Day(
    var id: Long = Long.MIN_VALUE,
    var programId: Long,
    var name: String,
    var description: String?,
    var comment: String? = null,
    var orderNum: Long,
    var color: Int? = null
)
