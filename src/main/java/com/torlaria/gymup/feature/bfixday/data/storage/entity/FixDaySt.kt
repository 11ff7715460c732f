package com.torlaria.gymup.feature.bfixday.data.storage.entity

/**
 * One fixday row (a day's comment); nullable fields keep stored nulls.
 */
data class FixDaySt(
    val id: Long,
    val userId: Long?,
    val fixDateTime: Long,
    val comment: String?,
)
