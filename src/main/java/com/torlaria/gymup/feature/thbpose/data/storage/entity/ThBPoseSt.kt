/*
 * One th_bpose row; title and lastUsageTime may come back null.
 */
package com.torlaria.gymup.feature.thbpose.data.storage.entity

data class ThBPoseSt(
    val id: Long,
    val title: String?,
    val isAddedByUser: Boolean,
    val lastUsageTime: Long?
)
