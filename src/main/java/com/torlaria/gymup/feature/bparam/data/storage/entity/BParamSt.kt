/*
 * One row of the bparam table, with nullable fields for the columns that the storage reads as
 * possibly NULL.
 */
package com.torlaria.gymup.feature.bparam.data.storage.entity

data class BParamSt(
    val id: Long,
    val userId: Long?,
    val fixDateTime: Long,
    val thBParamId: Long,
    val size: Float,
    val comment: String?,
    val fixDayId: Long?,
)
